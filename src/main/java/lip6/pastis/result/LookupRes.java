/*
 * Holds what a lookup found; getType reads the type from the attributes rather than from a field
 * of its own.
 */
package lip6.pastis.result;

import lip6.pastis.Attributes;
import lip6.pastis.Handle;

/** The result of a lookup: the handle, attributes and type of the entry. */
public class LookupRes {
  private final Handle handle;
  private final Attributes attr;

  public LookupRes(Handle handle, Attributes attr) {
    this.handle = handle;
    this.attr = attr;
  }

  public Handle getHandle() {
    return handle;
  }

  public Attributes getAttr() {
    return attr;
  }

  public int getType() {
    return attr.getType();
  }
}
