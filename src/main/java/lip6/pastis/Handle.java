/*
 * Wraps an inode's BlockId so handles can key the inode cache; equals and hashCode defer to
 * BlockId, which compares bytes.
 */
package lip6.pastis;

import lip6.pastis.block.BlockId;

/**
 * Names a file, directory or symbolic link: the id of its inode block.
 * Handles compare by value.
 */
public class Handle {
  final BlockId id;

  public Handle(BlockId id) {
    this.id = id;
  }

  public byte[] raw() {
    return id.raw();
  }

  public boolean equals(Object o) {
    return o instanceof Handle && id.equals(((Handle) o).id);
  }

  public int hashCode() {
    return id.hashCode();
  }
}
