/*
 * Base of every failure that deliver sends to a callback's failed method.
 */
package lip6.pastis.result;

/** A call of the file system that failed. */
public class PastisException extends Exception {
  public PastisException(String message) {
    super(message);
  }
}
