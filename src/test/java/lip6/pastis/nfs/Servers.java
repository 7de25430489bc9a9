/*
 * Boots, once per JVM, an embedded portmapper, a one-node in-memory PAST store, a Pastis instance
 * and the NFS server, then opens UDP mount and NFS clients on the loopback address and mounts
 * /pastis to get the root handle. Everything lives in static fields, so each test calls start()
 * first and then shares the helpers, which fill NFS v2 argument records and send them through the
 * shared nfs client.
 */
package lip6.pastis.nfs;

import java.net.InetAddress;

import lip6.pastis.Pastis;
import lip6.pastis.PastisImpl;
import lip6.pastis.misc.SynchronousCallback;
import lip6.pastis.nfs.mount_auto.dirpath;
import lip6.pastis.nfs.mount_auto.mount_client;
import lip6.pastis.nfs.nfs_auto.attrstat;
import lip6.pastis.nfs.nfs_auto.createargs;
import lip6.pastis.nfs.nfs_auto.diropargs;
import lip6.pastis.nfs.nfs_auto.diropres;
import lip6.pastis.nfs.nfs_auto.filename;
import lip6.pastis.nfs.nfs_auto.nfs_client;
import lip6.pastis.nfs.nfs_auto.nfs_fh;
import lip6.pastis.nfs.nfs_auto.nfstime;
import lip6.pastis.nfs.nfs_auto.readargs;
import lip6.pastis.nfs.nfs_auto.readres;
import lip6.pastis.nfs.nfs_auto.sattr;
import lip6.pastis.nfs.nfs_auto.writeargs;
import lip6.pastis.past.PastBlockStore;
import lip6.pastis.sec.SecurityController;
import lip6.util.pastry.PastryNetwork;

import org.acplt.oncrpc.OncRpcProtocols;
import org.acplt.oncrpc.apps.jportmap.OncRpcEmbeddedPortmap;

/**
 * Starts once for all tests a portmapper, unless one runs, and the servers
 * as NFSServer does; clients on 127.0.0.1 and the calls the tests share.
 */
class Servers {
  static PastBlockStore store;
  static mount_client mount;
  static nfs_client nfs;
  static nfs_fh root;

  /**
   * Being synchronized, concurrent callers wait here. The nfs field is set only once both NULL
   * calls have answered, so any later call returns at once.
   */
  static synchronized void start() throws Exception {
    if (nfs != null) {
      return;
    }
    new OncRpcEmbeddedPortmap();
    SecurityController sec = new SecurityController();
    store = new PastBlockStore(new PastryNetwork(1).getPastNode(0), sec);
    Pastis pastis = new PastisImpl(store, store, sec);
    SynchronousCallback callback = new SynchronousCallback();
    pastis.initialize(callback);
    // The server is started only after initialization has reported through the callback.
    callback.waitResult();
    new nfsserv(pastis);
    InetAddress lo = InetAddress.getByName("127.0.0.1");
    // The loop retries until both NULL procedures answer. A failure resets nfs so the loop goes
    // on, and the exception from attempt i == 20 is rethrown: 21 tries with 20 sleeps of 100 ms
    // between them.
    for (int i = 0; nfs == null; i++) {
      try {
        mount = new mount_client(lo, OncRpcProtocols.ONCRPC_UDP);
        nfs = new nfs_client(lo, OncRpcProtocols.ONCRPC_UDP);
        mount.getClient().setTimeout(2000);
        nfs.getClient().setTimeout(2000);
        mount.MOUNTPROC_NULL_1();
        nfs.NFSPROC_NULL_2();
      } catch (Exception notYetRegistered) {
        nfs = null;
        if (i == 20) {
          throw notYetRegistered;
        }
        Thread.sleep(100);
      }
    }
    // The file handle bytes from the mount reply are wrapped into the nfs_fh every test starts
    // from.
    root = fh(mount.MOUNTPROC_MNT_1(new dirpath("/pastis")).fhs_fhandle.value);
  }

  static nfs_fh fh(byte[] data) {
    nfs_fh fh = new nfs_fh();
    fh.data = data;
    return fh;
  }

  static diropargs where(nfs_fh dir, String name) {
    diropargs where = new diropargs();
    where.dir = dir;
    where.name = new filename(name);
    return where;
  }

  /** Attributes that set mode and size; -1 leaves a field alone. */
  static sattr sattr(int mode, int size) {
    sattr attr = new sattr();
    attr.mode = mode;
    attr.uid = attr.gid = -1;
    attr.size = size;
    attr.atime = new nfstime();
    attr.mtime = new nfstime();
    attr.atime.seconds = attr.atime.useconds = attr.mtime.seconds = attr.mtime.useconds = -1;
    return attr;
  }

  static diropres create(nfs_fh dir, String name, boolean directory) throws Exception {
    createargs args = new createargs();
    args.where = where(dir, name);
    // A size of -1 leaves the size alone, so creation sets only the mode: 0755 for a directory,
    // 0644 for a file.
    args.attributes = sattr(directory ? 0755 : 0644, -1);
    return directory ? nfs.NFSPROC_MKDIR_2(args) : nfs.NFSPROC_CREATE_2(args);
  }

  static attrstat write(nfs_fh file, int offset, String text) throws Exception {
    writeargs args = new writeargs();
    args.file = file;
    args.offset = offset;
    // The text is encoded in the platform default charset, and offset counts bytes.
    args.data = text.getBytes();
    return nfs.NFSPROC_WRITE_2(args);
  }

  static readres read(nfs_fh file, int offset, int count) throws Exception {
    readargs args = new readargs();
    args.file = file;
    args.offset = offset;
    args.count = count;
    // count caps the bytes read, so the reply may carry fewer near the end of the file.
    return nfs.NFSPROC_READ_2(args);
  }
}
