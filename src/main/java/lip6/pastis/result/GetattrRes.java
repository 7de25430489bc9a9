/*
 * Pairs attributes with a directory flag that PastisImpl takes from the type; SetattrRes reuses it
 * for setattr.
 */
package lip6.pastis.result;

import lip6.pastis.Attributes;

/** The attributes of an inode, and whether it is a directory. */
public class GetattrRes {
  private final Attributes attr;
  private final boolean directory;

  public GetattrRes(Attributes attr, boolean directory) {
    this.attr = attr;
    this.directory = directory;
  }

  public Attributes getAttr() {
    return attr;
  }

  public boolean isDirectory() {
    return directory;
  }
}
