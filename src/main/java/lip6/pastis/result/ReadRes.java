/*
 * Holds a read's bytes and the file's attributes; the block keeps the requested offset even when
 * fewer bytes, or none, came back.
 */
package lip6.pastis.result;

import lip6.pastis.Attributes;
import lip6.pastis.block.DataBlock;

/** The bytes a read gives, and the file's attributes. */
public class ReadRes {
  private final DataBlock dataBlock;
  private final Attributes attr;

  public ReadRes(DataBlock dataBlock, Attributes attr) {
    this.dataBlock = dataBlock;
    this.attr = attr;
  }

  public DataBlock getDataBlock() {
    return dataBlock;
  }

  public Attributes getAttr() {
    return attr;
  }
}
