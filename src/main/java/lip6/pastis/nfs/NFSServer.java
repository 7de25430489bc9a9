/*
 * Starts a single-node Pastis file system and hands it to `nfsserv`. `main` parses the options
 * first, so `-help` can print usage and exit before any network setup. The constructor then chains
 * a local Past node, a security controller and a Past-backed block store into `PastisImpl`. It
 * initializes that instance synchronously, exiting with status 1 on failure, and only afterwards
 * builds `nfsserv` on it.
 */
package lip6.pastis.nfs;

import lip6.pastis.Pastis;
import lip6.pastis.PastisImpl;
import lip6.pastis.misc.PastisConfiguration;
import lip6.pastis.misc.SynchronousCallback;
import lip6.pastis.past.PastBlockStore;
import lip6.pastis.sec.SecurityController;
import lip6.util.pastry.PastryNetwork;

import rice.p2p.past.Past;
import rice.pastry.Log;

/**
 * The Network File System server.
 *
 */

public class NFSServer 
{
  private static PastisConfiguration configuration =
    PastisConfiguration.getInstance();

  public NFSServer(String args[]) {
    Past pastNode = new PastryNetwork(1).getPastNode(0);
    SecurityController sec = new SecurityController();
    PastBlockStore blockStore = new PastBlockStore(pastNode, sec);

    // The one block store fills both block-store parameters of `PastisImpl`, and the same
    // `SecurityController` is shared with it.
    Pastis pastFile = new PastisImpl(blockStore, blockStore, sec);

    try {
      SynchronousCallback callback = new SynchronousCallback();
      pastFile.initialize(callback);
      // Blocks until initialization completes, so `nfsserv` never receives a half-initialized file
      // system.
      callback.waitResult();
    } catch (Exception e) {
      System.err.println(e.toString());
      System.exit(1);
    }

    new nfsserv(pastFile);
  }
  
  private static void parseArgs(String[] args) {
    configuration.parseArgs(args);
    // The help check runs after the configuration has consumed the arguments, so `-help` works
    // alongside other options.
    if (java.util.Arrays.asList(args).contains("-help")) printHelp();
    // Silences Pastry logging whatever the command line held.
    Log.init(new String[]{ "-silent" });
  }  

  private static void printHelp() {
    String[] helpMessages = new String[] {
      "usage: java pastis.nfs.NFSServer [options]",
      "options:",
      "  -help             prints this help message"
    };

    for (int i=0; i < helpMessages.length; i++) {
      System.err.println(helpMessages[i]);
    }

    System.exit(0);
  }
  
  public static void main(String args[]) {
    parseArgs(args);
    new NFSServer(args);
  }
}
