package unnamed;

/**
 * Helpers for the preferences messages.
 */
public final class InternalHelpers {

    private InternalHelpers() {
    }

    /**
     * The place of a value case in the order boolean, float, integer, long, string, string set,
     * double, bytes, not set: field numbers 1 to 8 give 0 to 7, and 0 (not set) gives 8.
     */
    public static int ordinalOf(int valueCase) {
        return valueCase == 0 ? 8 : valueCase - 1;
    }
}
