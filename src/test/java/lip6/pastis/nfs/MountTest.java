/*
 * Checks the MOUNT side: the NULL call, the one export of /pastis open to every group, mounting it
 * for the root handle, and that this handle names a directory. It also runs NFSServer with -help
 * in a child JVM.
 */
package lip6.pastis.nfs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import lip6.pastis.nfs.mount_auto.dirpath;
import lip6.pastis.nfs.mount_auto.exports;
import lip6.pastis.nfs.mount_auto.fhstatus;
import lip6.pastis.nfs.nfs_auto.attrstat;

import org.junit.BeforeClass;
import org.junit.Test;

public class MountTest {
  @BeforeClass
  public static void start() throws Exception {
    Servers.start();
  }

  @Test
  public void mountsTheRootDirectory() throws Exception {
    Servers.mount.MOUNTPROC_NULL_1();
    for (exports list : new exports[] {
        Servers.mount.MOUNTPROC_EXPORT_1(), Servers.mount.MOUNTPROC_EXPORTALL_1() }) {
      assertEquals("/pastis", list.value.ex_dir.value);
      assertEquals("*", list.value.ex_groups.value.gr_name.value);
      assertNull(list.value.ex_next.value);
    }
    fhstatus mnt = Servers.mount.MOUNTPROC_MNT_1(new dirpath("/pastis"));
    assertEquals(0, mnt.fhs_status);
    assertEquals(32, mnt.fhs_fhandle.value.length);
    // The root handle is the 32-byte SHA-256 of "/", so the mount gives the same bytes as
    // Servers.root.
    assertArrayEquals(Servers.root.data, mnt.fhs_fhandle.value);
    // DUMP gives no list even after MNT.
    assertNull(Servers.mount.MOUNTPROC_DUMP_1().value);

    attrstat attr = Servers.nfs.NFSPROC_GETATTR_2(Servers.fh(mnt.fhs_fhandle.value));
    assertEquals(0, attr.status);
    assertEquals(2, attr.attributes.type);
    assertEquals(nfs_misc.MISC_STDIR, attr.attributes.mode & nfs_misc.MISC_STDIR);

    // The unmounts are only called; nothing is asserted of them.
    Servers.mount.MOUNTPROC_UMNT_1(new dirpath("/pastis"));
    Servers.mount.MOUNTPROC_UMNTALL_1();
  }

  @Test
  public void helpPrintsTheUsage() throws Exception {
    String java = System.getProperty("java.home") + "/bin/java";
    Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
        NFSServer.class.getName(), "-help").redirectErrorStream(true).start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Reads all output before waitFor, so a full pipe cannot stall the child.
    p.getInputStream().transferTo(out);
    assertEquals(0, p.waitFor());
    assertTrue(out.toString(), out.toString().startsWith("usage: "));
  }
}
