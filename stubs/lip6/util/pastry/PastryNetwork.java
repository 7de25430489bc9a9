/*
 * Stand-in for the utility that builds a Pastry network of PAST nodes in
 * this process, which no package registry serves: the nodes of one network
 * share one in-memory block storage, and each insert or lookup copies the
 * bytes, as a transfer over a network would.
 */
package lip6.util.pastry;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rice.p2p.past.Past;

public class PastryNetwork {
  private final Map<ByteBuffer, byte[]> blocks = new ConcurrentHashMap<>();
  private final Past[] nodes;

  public PastryNetwork(int size) {
    nodes = new Past[size];
    for (int i = 0; i < size; i++) {
      nodes[i] = new Past() {
        public void insert(byte[] id, byte[] content) {
          blocks.put(ByteBuffer.wrap(id.clone()), content.clone());
        }

        public byte[] lookup(byte[] id) {
          byte[] content = blocks.get(ByteBuffer.wrap(id));
          return content == null ? null : content.clone();
        }
      };
    }
  }

  public Past getPastNode(int i) {
    return nodes[i];
  }
}
