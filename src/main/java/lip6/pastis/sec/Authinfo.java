/*
 * Two int ids, serialized within PermInfo in inode blocks; a fresh instance has uid and gid 0, as
 * the root's owner does.
 */
package lip6.pastis.sec;

import java.io.Serializable;

/** The user and group a call is made for, and an inode's owner. */
public class Authinfo implements Serializable {
  private int uid;
  private int gid;

  public int getUid() {
    return uid;
  }

  public void setUid(int uid) {
    this.uid = uid;
  }

  public int getGid() {
    return gid;
  }

  public void setGid(int gid) {
    this.gid = gid;
  }
}
