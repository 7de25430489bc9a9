/*
 * Wraps a symbolic link's target; PastisImpl stores its toString in the inode.
 */
package lip6.pastis;

/** The target of a symbolic link. */
public class Path {
  private final String path;

  public Path(String path) {
    this.path = path;
  }

  public String toString() {
    return path;
  }
}
