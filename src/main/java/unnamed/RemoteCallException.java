package unnamed;

/**
 * An error reply to a method call.
 */
public class RemoteCallException extends RuntimeException {

    /** The error code. */
    public final String code;

    /** Further details of the error, or null. */
    public final Object details;

    /** An error with code, message and details. */
    public RemoteCallException(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
