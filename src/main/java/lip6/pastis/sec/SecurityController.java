package lip6.pastis.sec;

/** The security of the blocks; the block store and the file system are given it. */
public class SecurityController {
}
