/*
 * Answers the version 1 mount protocol procedures on top of one Pastis instance. A mount request
 * always returns the Pastis root handle with status 0, whatever path the client asked for. Unmount
 * requests only trigger `nfs_misc.clean`. The dump procedure reports an empty mount list, and both
 * export procedures describe a single `/pastis` export open to the wildcard group `*`. Each
 * procedure first logs its name through `i`.
 */
package lip6.pastis.nfs;

import java.io.IOException;

import lip6.pastis.Pastis;
import lip6.pastis.misc.Trace;
import lip6.pastis.nfs.mount_auto.dirpath;
import lip6.pastis.nfs.mount_auto.exportnode;
import lip6.pastis.nfs.mount_auto.exports;
import lip6.pastis.nfs.mount_auto.fhandle;
import lip6.pastis.nfs.mount_auto.fhstatus;
import lip6.pastis.nfs.mount_auto.groupnode;
import lip6.pastis.nfs.mount_auto.groups;
import lip6.pastis.nfs.mount_auto.mount_absserver;
import lip6.pastis.nfs.mount_auto.mountlist;
import lip6.pastis.nfs.mount_auto.name;

import org.acplt.oncrpc.OncRpcException;

/**
 * Server for the services of the mount RPC program, version 1.
 */
public class mount_server
  extends mount_absserver
{
  /**
   * @param pastis root of the applied jpastis instance
   */
  mount_server(Pastis pastis) throws OncRpcException, IOException
  {
    // The constructor stores the file system used by `MOUNTPROC_MNT_1`; no other procedure reads
    // it.
    this.fs = pastis;
  }

  public void MOUNTPROC_NULL_1()
  {
    i("MOUNTPROC_NULL_1:");
  }

  public fhstatus MOUNTPROC_MNT_1(dirpath arg1)
  {
    /* will always point to the pastis root directory */        
    i("MOUNTPROC_MNT_1:");

    fhstatus result = new fhstatus();    
    // The raw bytes of the root handle become the NFS file handle that clients use as the starting
    // point for every later NFS call.
    result.fhs_fhandle = new fhandle(this.fs.getRootHandle().raw());
    // Status 0 is the mount protocol's success code, so a mount request never reports an error.
    result.fhs_status = 0;
    i("MOUNTPROC_MNT_1: returning handle " + result.fhs_fhandle);
    return result;
  }

  public mountlist MOUNTPROC_DUMP_1()
  {
    i("MOUNTPROC_DUMP_1:");
    // Mounts are not recorded, so the dump is always empty.
    return new mountlist();
  }

  public void MOUNTPROC_UMNT_1(dirpath arg1)
  {
    i("MOUNTPROC_UMNT_1:");
    // No per-client state is kept, so unmounting only requests a garbage collection.
    nfs_misc.clean();
  }

  public void MOUNTPROC_UMNTALL_1()
  {
    i("MOUNTPROC_UMNTALL_1:");
    nfs_misc.clean();
  }

  public exports MOUNTPROC_EXPORT_1()
  {
    /* We will only export the root directory */
    i("MOUNTPROC_EXPORT_1:");
    exportnode export = new exportnode();
    groupnode group = new groupnode();
    groups endOfGroups = new groups();
    groups groupList = new groups();
    // Both XDR linked lists end with a holder whose `value` is null: `endOfGroups` ends the group
    // list and `endOfExports` ends the export list.
    exports endOfExports = new exports();
    /* this will put '*' in the groups list */ 
    group.gr_name = new name("*");
    /* this will put NULL in the 'gr_next' field of groups */
    endOfGroups.value = null;
    group.gr_next = endOfGroups;

    // Exports in the export list
    export.ex_dir = new dirpath("/pastis");

    /* the 'ex_groups' field of export points now to the 
       root of the group list : wildcard '*' */
    groupList.value = group;
    export.ex_groups = groupList;
    
    export.ex_next = endOfExports;
    endOfExports.value = null;

    // Wraps the single export node as the head of the returned list.
    return new exports(export);
  }

  public exports MOUNTPROC_EXPORTALL_1()
  {
    i("MOUNTPROC_EXPORTALL_1:");
    // With one fixed export, the full listing is the same as the plain export listing.
    return MOUNTPROC_EXPORT_1();
  }

  private Pastis fs;

  private static final boolean t = true;
  private void i(String str)
  {
    // Traces at level 1 with a class prefix; for example, `i("MOUNTPROC_MNT_1:")` yields
    // `mount_server.MOUNTPROC_MNT_1:`.
    Trace.i(1, "mount_server." + str);
  }
}
