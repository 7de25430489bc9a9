/*
 * Raised when an inode block will not deserialize or a file's data block is missing.
 */
package lip6.pastis.result;

/** A block that the block store fails to give. */
public class NetworkErrorException extends PastisException {
  public NetworkErrorException(String message) {
    super(message);
  }
}
