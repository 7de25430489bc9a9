/*
 * Carries a create's handle and attributes; for a file these are the cached inode's own object, so
 * later writes show in it.
 */
package lip6.pastis.result;

import lip6.pastis.Attributes;
import lip6.pastis.Handle;

/** The result of a create: the file and its attributes. */
public class CreateRes {
  private final Handle handle;
  private final Attributes attributes;

  public CreateRes(Handle handle, Attributes attributes) {
    this.handle = handle;
    this.attributes = attributes;
  }

  public Handle getHandle() {
    return handle;
  }

  public Attributes getAttributes() {
    return attributes;
  }
}
