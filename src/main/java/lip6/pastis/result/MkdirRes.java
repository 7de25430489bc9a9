/*
 * Adds nothing to CreateRes, so a directory's result reads like a file's.
 */
package lip6.pastis.result;

import lip6.pastis.Attributes;
import lip6.pastis.Handle;

/** The result of a mkdir: the directory and its attributes. */
public class MkdirRes extends CreateRes {
  public MkdirRes(Handle handle, Attributes attributes) {
    super(handle, attributes);
  }
}
