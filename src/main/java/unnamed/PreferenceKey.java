package unnamed;

/**
 * The name of one preference, usable as a map key.
 */
public final class PreferenceKey {

    /** The preference's name. */
    public final String name;

    /** A key with the given name. */
    public PreferenceKey(String name) {
        this.name = name;
    }

    /** Keys are equal when their names are. */
    @Override
    public boolean equals(Object other) {
        return other instanceof PreferenceKey && name.equals(((PreferenceKey) other).name);
    }

    /** The name's hash code. */
    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
