package unnamed;

/**
 * Failures for an argument that the caller cannot handle.
 */
public final class FailureHelpers {

    private FailureHelpers() {
    }

    /** Throws IllegalArgumentException with the message. */
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
