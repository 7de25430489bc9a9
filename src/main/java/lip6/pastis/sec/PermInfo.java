/*
 * Mode bits and owner, serialized with the attributes in each inode block; PastisImpl gives the
 * root mode 0755 and a fresh Authinfo.
 */
package lip6.pastis.sec;

import java.io.Serializable;

/** An inode's permission bits and owner. */
public class PermInfo implements Serializable {
  private int mode;
  private Authinfo authinfo;

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public Authinfo getAuthinfo() {
    return authinfo;
  }

  public void setAuthinfo(Authinfo authinfo) {
    this.authinfo = authinfo;
  }
}
