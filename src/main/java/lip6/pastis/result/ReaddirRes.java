/*
 * Entries come in the order their names were added to the directory.
 */
package lip6.pastis.result;

import java.util.Vector;

/** The entries of a directory, a Vector of Entry. */
public class ReaddirRes {
  private final Vector<Entry> entries;

  public ReaddirRes(Vector<Entry> entries) {
    this.entries = entries;
  }

  public Vector<Entry> getEntries() {
    return entries;
  }
}
