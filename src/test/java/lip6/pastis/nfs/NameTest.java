/*
 * Checks the name calls of the NFS server over one shared root: mkdir, lookup, paged readdir and
 * rmdir; remove and rename within and across directories; symbolic links; and NOENT for missing
 * names. Each test works under its own names, since names from other tests can stay in the root.
 */
package lip6.pastis.nfs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import lip6.pastis.nfs.nfs_auto.diropargs;
import lip6.pastis.nfs.nfs_auto.diropres;
import lip6.pastis.nfs.nfs_auto.entry;
import lip6.pastis.nfs.nfs_auto.nfs_fh;
import lip6.pastis.nfs.nfs_auto.nfscookie;
import lip6.pastis.nfs.nfs_auto.nfspath;
import lip6.pastis.nfs.nfs_auto.readdirargs;
import lip6.pastis.nfs.nfs_auto.readdirres;
import lip6.pastis.nfs.nfs_auto.renameargs;
import lip6.pastis.nfs.nfs_auto.symlinkargs;

import org.junit.BeforeClass;
import org.junit.Test;

public class NameTest {
  @BeforeClass
  public static void start() throws Exception {
    Servers.start();
  }

  private static diropres lookup(nfs_fh dir, String name) throws Exception {
    return Servers.nfs.NFSPROC_LOOKUP_2(Servers.where(dir, name));
  }

  /** Every name of a directory, page after page, and the size of the first page. */
  private static List<String> list(nfs_fh dir, int[] firstPage) throws Exception {
    List<String> names = new ArrayList<>();
    readdirargs args = new readdirargs();
    args.dir = dir;
    // A cookie of four zero bytes starts at the first entry, and count 8192 bounds each reply.
    args.cookie = new nfscookie(new byte[4]);
    args.count = 8192;
    while (true) {
      readdirres res = Servers.nfs.NFSPROC_READDIR_2(args);
      assertEquals(0, res.status);
      for (entry e = res.reply.entries; e != null; e = e.nextentry) {
        names.add(e.name.value);
        // The last entry's cookie makes the next call resume after it.
        args.cookie = e.cookie;
      }
      // Records the running total once, after the first page, and keeps it from then on.
      firstPage[0] = firstPage[0] == 0 ? names.size() : firstPage[0];
      if (res.reply.eof) {
        return names;
      }
    }
  }

  private static int rename(nfs_fh dir, String from, nfs_fh toDir, String to) throws Exception {
    renameargs args = new renameargs();
    args.from = Servers.where(dir, from);
    args.to = Servers.where(toDir, to);
    return Servers.nfs.NFSPROC_RENAME_2(args);
  }

  @Test
  public void directoriesLookupReaddirRmdir() throws Exception {
    diropres made = Servers.create(Servers.root, "d", true);
    assertEquals(0, made.status);
    assertEquals(2, made.diropres.attributes.type);
    diropres found = lookup(Servers.root, "d");
    assertEquals(2, found.diropres.attributes.type);
    assertArrayEquals(made.diropres.file.data, found.diropres.file.data);

    nfs_fh d = made.diropres.file;
    TreeSet<String> created = new TreeSet<>();
    for (int i = 0; i < 12; i++) {
      Servers.create(d, "f" + i, false);
      created.add("f" + i);
    }
    int[] firstPage = {0};
    List<String> names = list(d, firstPage);
    // With 12 entries and count 8192, the server puts 11 on the first page, so the loop needs a
    // second call.
    assertEquals(11, firstPage[0]);
    assertEquals(12, names.size());
    // Compared as sets, so the order of the pages does not matter.
    assertEquals(created, new TreeSet<>(names));

    Servers.create(d, "empty", true);
    assertEquals(0, Servers.nfs.NFSPROC_RMDIR_2(Servers.where(d, "empty")));
    assertEquals(nfs_server.NFSERR_NOENT, lookup(d, "empty").status);
  }

  @Test
  public void removeAndRename() throws Exception {
    nfs_fh dir = Servers.create(Servers.root, "rr", true).diropres.file;
    nfs_fh file = Servers.create(dir, "old", false).diropres.file;
    Servers.write(file, 0, "kept");
    Servers.create(dir, "other", false);

    // Within one directory, PastisImpl changes and stores a single Inode.
    assertEquals(0, rename(dir, "old", dir, "new"));
    assertEquals(nfs_server.NFSERR_NOENT, lookup(dir, "old").status);
    assertArrayEquals(file.data, lookup(dir, "new").diropres.file.data);
    // Rename only moves the block id, so the handle and its bytes follow the new name.
    assertEquals("kept", new String(Servers.read(lookup(dir, "new").diropres.file, 0, 10).reply.data));

    assertEquals(0, Servers.nfs.NFSPROC_REMOVE_2(Servers.where(dir, "other")));
    assertEquals(nfs_server.NFSERR_NOENT, lookup(dir, "other").status);
    // After other goes, new is the only name left.
    assertEquals(List.of("new"), list(dir, new int[1]));

    nfs_fh sub = Servers.create(dir, "sub", true).diropres.file;
    // Across directories, the source loses the name before the target gains it, and each is stored
    // in turn.
    assertEquals(0, rename(dir, "new", sub, "moved"));
    assertArrayEquals(file.data, lookup(sub, "moved").diropres.file.data);
    // The entries were new then sub; moving new out leaves only sub.
    assertEquals(List.of("sub"), list(dir, new int[1]));
  }

  @Test
  public void symlinkAndReadlink() throws Exception {
    symlinkargs args = new symlinkargs();
    args.from = Servers.where(Servers.root, "l");
    args.to = new nfspath("/x/y");
    args.attributes = Servers.sattr(0777, -1);
    assertEquals(0, Servers.nfs.NFSPROC_SYMLINK_2(args));
    diropres link = lookup(Servers.root, "l");
    // This is the NFS code for a symbolic link, where Pastis keeps type 2.
    assertEquals(5, link.diropres.attributes.type);
    assertEquals("/x/y", Servers.nfs.NFSPROC_READLINK_2(link.diropres.file).data.value);
  }

  @Test
  public void missingNamesAreNoent() throws Exception {
    diropargs missing = Servers.where(Servers.root, "missing");
    assertEquals(nfs_server.NFSERR_NOENT, Servers.nfs.NFSPROC_LOOKUP_2(missing).status);
    assertEquals(nfs_server.NFSERR_NOENT, Servers.nfs.NFSPROC_REMOVE_2(missing));
    // The source is checked first, so the missing name fails with nothing changed.
    assertEquals(nfs_server.NFSERR_NOENT, rename(Servers.root, "missing", Servers.root, "other"));
  }
}
