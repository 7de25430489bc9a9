/*
 * Holds the file's attributes after a write, including its new size and mtime.
 */
package lip6.pastis.result;

import lip6.pastis.Attributes;

/** The file's attributes after a write. */
public class WriteRes {
  private final Attributes attr;

  public WriteRes(Attributes attr) {
    this.attr = attr;
  }

  public Attributes getAttr() {
    return attr;
  }
}
