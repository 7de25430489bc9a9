/*
 * Wraps bytes as a block key; equals and hashCode go by contents, so equal bytes make equal keys.
 */
package lip6.pastis.block;

import java.io.Serializable;
import java.util.Arrays;

/** The 32-byte id of a block in the block store; ids compare by value. */
public class BlockId implements Serializable {
  private final byte[] id;

  /**
   * Keeps the array itself, not a copy.
   */
  public BlockId(byte[] id) {
    this.id = id;
  }

  public byte[] raw() {
    return id;
  }

  public boolean equals(Object o) {
    return o instanceof BlockId && Arrays.equals(id, ((BlockId) o).id);
  }

  public int hashCode() {
    return Arrays.hashCode(id);
  }
}
