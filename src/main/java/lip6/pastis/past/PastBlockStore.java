/*
 * Keys a Past node by BlockId bytes: store inserts a block and fetch looks one up. PastisImpl
 * takes one for inodes and one for data; the tests pass the same one for both.
 */
package lip6.pastis.past;

import lip6.pastis.block.BlockId;
import lip6.pastis.sec.SecurityController;

import rice.p2p.past.Past;

/** Stores and fetches blocks through a PAST node. */
public class PastBlockStore {
  private final Past past;

  public PastBlockStore(Past past, SecurityController sec) {
    this.past = past;
  }

  public void store(BlockId id, byte[] block) {
    past.insert(id.raw(), block);
  }

  /** @return the block, or null when the network holds none under that id */
  public byte[] fetch(BlockId id) {
    return past.lookup(id.raw());
  }
}
