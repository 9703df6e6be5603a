package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Iterable helpers.
 */
public final class IterableHelpers {

    private IterableHelpers() {
    }

    /** A set in iteration order, in which duplicates collapse into one element. */
    public static <T> Set<T> toSet(Iterable<T> elements) {
        Set<T> set = new LinkedHashSet<>();
        for (T element : elements) {
            set.add(element);
        }
        return set;
    }
}
