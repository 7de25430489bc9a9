/*
 * Stand-in for the log set-up of the Pastry substrate, which no package
 * registry serves: the stand-in network writes no log, so nothing is set.
 */
package rice.pastry;

public class Log {
  public static void init(String[] args) {
  }
}
