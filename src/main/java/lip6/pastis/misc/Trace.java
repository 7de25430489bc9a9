/*
 * Prints when level is at most the -trace value, which is parsed again on every call.
 */
package lip6.pastis.misc;

/** Traces to stderr, up to the level of the -trace option (default 1). */
public class Trace {
  public static void i(int level, String text) {
    if (level <= Integer.parseInt(PastisConfiguration.getInstance().get("trace", "1"))) {
      System.err.println(text);
    }
  }
}
