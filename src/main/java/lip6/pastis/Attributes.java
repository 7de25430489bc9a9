/*
 * Holds an inode's metadata, serialized inside each inode block; PastisImpl and SetAttributes set
 * its package-private fields directly, and callers read them through getters.
 */
package lip6.pastis;

import java.io.Serializable;

import lip6.pastis.sec.PermInfo;

/**
 * The attributes of an inode.  Type 0 is a file, 1 a directory, 2 a
 * symbolic link; times are in milliseconds.
 */
public class Attributes implements Serializable {
  int type;
  long size;
  PermInfo permInfo;
  /**
   * Computed by PastisImpl from the inode's block id, and never negative.
   */
  long fileId;
  long atime;
  long mtime;
  long ctime;

  public int getType() {
    return type;
  }

  public long getSize() {
    return size;
  }

  public PermInfo getPermInfo() {
    return permInfo;
  }

  public long getFileId() {
    return fileId;
  }

  public long getAtime() {
    return atime;
  }

  public long getMtime() {
    return mtime;
  }

  public long getCtime() {
    return ctime;
  }
}
