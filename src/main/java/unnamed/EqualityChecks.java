package unnamed;

import java.util.Objects;

/**
 * Equality checks.
 */
public final class EqualityChecks {

    private EqualityChecks() {
    }

    /** True when both are null or a equals b. */
    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
