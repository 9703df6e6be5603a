package unnamed;

import java.io.IOException;

/**
 * Thrown when bytes are not a well-formed message.
 */
public class ProtoParseException extends IOException {

    /** An exception with message and the wire error that caused it. */
    public ProtoParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
