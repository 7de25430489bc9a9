package lip6.pastis;

/** The permissions an access asks for; PastisSync.access checks none. */
public class PermMask {
}
