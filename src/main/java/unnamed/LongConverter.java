package unnamed;

/**
 * Converts one long value to another.
 */
public interface LongConverter {

    /** The converted value. */
    long convert(long value);
}
