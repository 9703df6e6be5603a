package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Array helpers.
 */
public final class ArrayHelpers {

    private ArrayHelpers() {
    }

    /** A list over the elements, in order. */
    public static <T> List<T> listOf(T[] elements) {
        return Arrays.asList(elements);
    }
}
