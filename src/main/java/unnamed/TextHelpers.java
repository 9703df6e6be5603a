package unnamed;

/**
 * Text helpers.
 */
public final class TextHelpers {

    private TextHelpers() {
    }

    /** The first n characters of s, or all of s when it is shorter. */
    public static String take(String s, int n) {
        return s.length() <= n ? s : s.substring(0, n);
    }
}
