/*
 * One readdir entry; its file id comes from the child's block id, so building it reads no child
 * inode.
 */
package lip6.pastis.result;

import lip6.pastis.Name;

/** A name in a directory and the file id of its inode. */
public class Entry {
  private final Name name;
  private final long fileId;

  public Entry(Name name, long fileId) {
    this.name = name;
    this.fileId = fileId;
  }

  public Name getName() {
    return name;
  }

  public long getFileId() {
    return fileId;
  }
}
