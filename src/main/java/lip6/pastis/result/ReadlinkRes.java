/*
 * Carries a link's target as read back from the inode's link text.
 */
package lip6.pastis.result;

import lip6.pastis.Path;

/** The target of a symbolic link. */
public class ReadlinkRes {
  private final Path path;

  public ReadlinkRes(Path path) {
    this.path = path;
  }

  public Path getPath() {
    return path;
  }
}
