/*
 * Keeps one shared table of command-line options, queried by name with a default.
 */
package lip6.pastis.misc;

import java.util.Hashtable;

/** The options of the command line, kept as "-name value" pairs. */
public class PastisConfiguration {
  private static final PastisConfiguration instance = new PastisConfiguration();
  private final Hashtable<String, String> options = new Hashtable<>();

  public static PastisConfiguration getInstance() {
    return instance;
  }

  public void parseArgs(String[] args) {
    // A dash argument takes the next argument as its value; other arguments and a final dash
    // argument are ignored, and a repeated name keeps the last value.
    for (int i = 0; i + 1 < args.length; i++) {
      if (args[i].startsWith("-")) {
        options.put(args[i].substring(1), args[++i]);
      }
    }
  }

  public String get(String name, String otherwise) {
    return options.getOrDefault(name, otherwise);
  }
}
