/*
 * Raised when the inode store has no block under a handle's id.
 */
package lip6.pastis.result;

/** A handle that names no inode. */
public class StaleHandleException extends PastisException {
  public StaleHandleException(String message) {
    super(message);
  }
}
