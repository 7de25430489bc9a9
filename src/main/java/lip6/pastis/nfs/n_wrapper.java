/*
 * Runs the NFS server as a Runnable; any exception is printed and exits the process with status 1.
 */
package lip6.pastis.nfs;

/** Creates the NFS server over nfsserv.pastis and runs it. */
class n_wrapper implements Runnable {
  public void run() {
    try {
      new nfs_server(nfsserv.pastis).run();
    } catch (Exception e) {
      System.err.println("nfs_server: " + e);
      System.exit(1);
    }
  }
}
