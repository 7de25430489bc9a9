/*
 * Drives file calls through the NFS server that Servers starts before the tests, and checks what
 * PastisImpl does beneath it: where bytes land, size and mode, truncation and growth, caching
 * until commit, and stale handles. Names in the shared root may persist between tests, so each
 * test uses its own name. Creating a name that already exists gives back its handle.
 */
package lip6.pastis.nfs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Random;

import lip6.pastis.Handle;
import lip6.pastis.PastisImpl;
import lip6.pastis.block.BlockId;
import lip6.pastis.nfs.nfs_auto.attrstat;
import lip6.pastis.nfs.nfs_auto.diropres;
import lip6.pastis.nfs.nfs_auto.nfs_fh;
import lip6.pastis.nfs.nfs_auto.sattrargs;
import lip6.pastis.sec.SecurityController;

import org.junit.BeforeClass;
import org.junit.Test;

public class FileTest {
  @BeforeClass
  public static void start() throws Exception {
    Servers.start();
  }

  private static nfs_fh create(String name) throws Exception {
    diropres created = Servers.create(Servers.root, name, false);
    assertEquals(0, created.status);
    return created.diropres.file;
  }

  private static String read(nfs_fh file) throws Exception {
    return new String(Servers.read(file, 0, 100).reply.data);
  }

  private static attrstat setattr(nfs_fh file, int mode, int size) throws Exception {
    sattrargs args = new sattrargs();
    args.file = file;
    args.attributes = Servers.sattr(mode, size);
    return Servers.nfs.NFSPROC_SETATTR_2(args);
  }

  /** What a file system started anew over the same block store reads of the file. */
  private static String stored(nfs_fh file) throws Exception {
    // Its cache is empty, so load reads the inode and data blocks as last stored; only this file's
    // inode is read, so no initialize is needed.
    PastisSync fresh = new PastisSync(
        new PastisImpl(Servers.store, Servers.store, new SecurityController()));
    Handle h = new Handle(new BlockId(file.data));
    return new String(fresh.read(h, 0, 1 << 20, null).getDataBlock().getData());
  }

  @Test
  public void createWriteReadGetattr() throws Exception {
    nfs_fh file = create("a.txt");
    assertEquals(0, Servers.write(file, 0, "hello").status);
    assertEquals(0, Servers.write(file, 5, "world").status);
    assertEquals("helloworld", read(file));
    assertEquals("wor", new String(Servers.read(file, 5, 3).reply.data));
    // PastisImpl clamps both ends to the length 10, so the bytes are empty.
    assertEquals(0, Servers.read(file, 20, 10).reply.data.length);
    attrstat attr = Servers.nfs.NFSPROC_GETATTR_2(file);
    assertEquals(1, attr.attributes.type);
    assertEquals(10, attr.attributes.size);
    assertEquals(0644, attr.attributes.mode & 0777);
    // The name exists, so add returns the same handle and stores nothing.
    assertArrayEquals(file.data, create("a.txt").data);
  }

  @Test
  public void setattrTruncatesGrowsAndSetsMode() throws Exception {
    nfs_fh file = create("b.txt");
    Servers.write(file, 0, "helloworld");
    assertEquals(5, setattr(file, -1, 5).attributes.size);
    assertEquals("hello", read(file));
    attrstat grown = setattr(file, 0600, 7);
    assertEquals(0600, grown.attributes.mode & 0777);
    assertEquals(nfs_misc.MISC_STFILE, grown.attributes.mode & nfs_misc.MISC_STFILE);
    // Growing from 5 to 7 pads with zero bytes.
    assertEquals("hello\0\0", read(file));
    Servers.write(file, 9, "!");
    // Writing one byte at 9 grows the data from 7 to 10 and zero-fills bytes 7 and 8.
    assertEquals("hello\0\0\0\0!", read(file));
  }

  @Test
  public void writesReachTheStoreOnlyWhenCommitted() throws Exception {
    nfs_fh file = create("c.txt");
    Servers.write(file, 0, "later");
    // Only the cache holds the write; the stored inode still has no data block, so it reads empty.
    assertEquals("", stored(file));
    // This test never commits, so it polls up to 100 times, every 100 ms, for the bytes to be
    // stored.
    for (int i = 0; i < 100 && stored(file).isEmpty(); i++) {
      Thread.sleep(100);
    }
    assertEquals("later", stored(file));

    nfs_fh big = create("d.bin");
    for (int offset = 0; offset < 262144; offset += 4096) {
      Servers.write(big, offset, "x".repeat(4096));
    }
    // 64 writes of 4096 bytes make 262144, which is checked at once and lies within the 1 MiB that
    // stored reads.
    assertEquals(262144, stored(big).length());
  }

  @Test
  public void unknownHandleIsStale() throws Exception {
    byte[] madeUp = new byte[32];
    new Random(2).nextBytes(madeUp);
    assertEquals(nfs_server.NFSERR_STALE, Servers.nfs.NFSPROC_GETATTR_2(Servers.fh(madeUp)).status);
    assertEquals(nfs_server.NFSERR_STALE, Servers.read(Servers.fh(madeUp), 0, 1).status);
  }
}
