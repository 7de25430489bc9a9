package lip6.pastis.result;

/** The result of a symlink. */
public class SymlinkRes {
}
