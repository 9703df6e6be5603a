package unnamed;

/**
 * Receives the reply to a method call.
 */
public interface CallResult {

    /** The call succeeded with result. */
    void success(Object result);
}
