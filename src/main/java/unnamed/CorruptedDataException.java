package unnamed;

import java.io.IOException;

/**
 * Thrown when the preferences file holds data that cannot be read back.
 */
public class CorruptedDataException extends IOException {

    /** An exception with message and cause, which may be null. */
    public CorruptedDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
