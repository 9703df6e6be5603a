package unnamed;

/**
 * Failures for a state that the caller cannot handle.
 */
public final class ErrorHelpers {

    private ErrorHelpers() {
    }

    /** Throws IllegalStateException with the message. */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
