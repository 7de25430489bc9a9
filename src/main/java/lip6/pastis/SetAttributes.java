/*
 * Adds setters to Attributes so a caller fills the fields it wants; PastisImpl then writes type,
 * file id and ctime itself on a new inode.
 */
package lip6.pastis;

import lip6.pastis.sec.PermInfo;

/** Attributes that a caller sets on create, mkdir, symlink and setattr. */
public class SetAttributes extends Attributes {
  public SetAttributes() {
  }

  /**
   * Copies every field and shares the PermInfo object.
   */
  public SetAttributes(Attributes a) {
    type = a.type;
    size = a.size;
    permInfo = a.permInfo;
    fileId = a.fileId;
    atime = a.atime;
    mtime = a.mtime;
    ctime = a.ctime;
  }

  public void setPermInfo(PermInfo permInfo) {
    this.permInfo = permInfo;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public void setAtime(long atime) {
    this.atime = atime;
  }

  public void setMtime(long mtime) {
    this.mtime = mtime;
  }
}
