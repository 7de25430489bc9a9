/*
 * Wraps an entry name; directory maps are keyed by its toString.
 */
package lip6.pastis;

/** The name of an entry in a directory. */
public class Name {
  private final String name;

  public Name(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
