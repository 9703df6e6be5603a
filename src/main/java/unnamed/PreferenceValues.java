package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Typed preference values by key, in insertion order; a frozen instance can no longer change.
 */
public class PreferenceValues {

    private final Map<PreferenceKey, Object> values;

    private final boolean frozen;

    /** An empty instance. */
    public PreferenceValues(boolean frozen) {
        this(new LinkedHashMap<>(), frozen);
    }

    /** An instance over values. */
    public PreferenceValues(Map<PreferenceKey, Object> values, boolean frozen) {
        this.values = values;
        this.frozen = frozen;
    }

    /** Throws IllegalStateException when the instance is frozen. */
    public void checkNotFrozen() {
        if (frozen) {
            throw new IllegalStateException("Preferences are frozen and can no longer change.");
        }
    }

    /** Sets the value of key. */
    public void put(PreferenceKey key, Object value) {
        checkNotFrozen();
        values.put(key, value);
    }

    /** An unmodifiable view of the values, in insertion order. */
    public Map<PreferenceKey, Object> asMap() {
        return Collections.unmodifiableMap(values);
    }
}
