package lip6.pastis.result;

/** The result of a rename. */
public class RenameRes {
}
