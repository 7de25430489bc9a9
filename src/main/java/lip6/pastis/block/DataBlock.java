/*
 * Pairs bytes with an offset, which write adds to its offset argument and read sets to the offset
 * asked for.
 */
package lip6.pastis.block;

/** Bytes of a file and the file offset where they stand. */
public class DataBlock {
  private final int offset;
  private final byte[] data;

  public DataBlock(int offset, byte[] data) {
    this.offset = offset;
    this.data = data;
  }

  public int getOffset() {
    return offset;
  }

  public byte[] getData() {
    return data;
  }
}
