/*
 * Raised when a directory lacks a name; the NFS tests see NFSERR_NOENT.
 */
package lip6.pastis.result;

/** A name that a directory does not hold. */
public class EntryNotFoundException extends PastisException {
  public EntryNotFoundException(String message) {
    super(message);
  }
}
