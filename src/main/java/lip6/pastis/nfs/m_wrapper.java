/*
 * Runs the MOUNT server as a Runnable; any exception is printed and exits the process with status
 * 1.
 */
package lip6.pastis.nfs;

/** Creates the MOUNT server over nfsserv.pastis and runs it. */
class m_wrapper implements Runnable {
  public void run() {
    try {
      new mount_server(nfsserv.pastis).run();
    } catch (Exception e) {
      System.err.println("mount_server: " + e);
      System.exit(1);
    }
  }
}
