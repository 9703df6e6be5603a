package unnamed;

/**
 * Maps a value case's ordinal to the switch label that readPreferences handles it under.
 */
public final class ValueCaseMapping {

    private ValueCaseMapping() {
    }

    /** Boolean gives 1, float 2, double 3, integer 4, long 5, string 6, string set 7, bytes 8. */
    public static final int[] valueCaseOrdinals = {1, 2, 4, 5, 6, 7, 3, 8, 9};
}
