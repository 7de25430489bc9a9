/*
 * Stand-in for a node of the PAST storage layer of the Pastry substrate,
 * which no package registry serves: it inserts blocks and looks them up by id.
 */
package rice.p2p.past;

public interface Past {
  /**
   * These calls are synchronous on raw bytes here, while FreePastry's Past reports its results
   * through a Continuation.
   */
  void insert(byte[] id, byte[] content);

  /** @return the content stored under id, or null when there is none */
  byte[] lookup(byte[] id);
}
