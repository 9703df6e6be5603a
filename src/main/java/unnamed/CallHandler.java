package unnamed;

/**
 * Handles incoming method calls.
 */
public interface CallHandler {

    /** Handles call and answers through result. */
    void onMethodCall(Invocation call, CallResult result);
}
