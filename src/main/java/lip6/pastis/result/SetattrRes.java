/*
 * Reports attributes after a setattr, with the same directory flag as GetattrRes.
 */
package lip6.pastis.result;

import lip6.pastis.Attributes;

/** The attributes of an inode after a setattr. */
public class SetattrRes extends GetattrRes {
  public SetattrRes(Attributes attr, boolean directory) {
    super(attr, directory);
  }
}
