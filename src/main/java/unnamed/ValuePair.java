package unnamed;

/**
 * Two values held together, such as a channel id and its display name.
 */
public class ValuePair {

    /** The first value. */
    public final Object first;

    /** The second value. */
    public final Object second;

    /** Holds both values as given. */
    public ValuePair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
