package unnamed;

/**
 * A key and value given to a new set of preference values.
 */
public class PreferencePair {
}
