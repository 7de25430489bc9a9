package lip6.pastis;

/** Flags of a create; the NFS front passes none. */
public class CreateFlags {
}
