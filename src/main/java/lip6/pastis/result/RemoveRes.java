package lip6.pastis.result;

/** The result of a remove. */
public class RemoveRes {
}
