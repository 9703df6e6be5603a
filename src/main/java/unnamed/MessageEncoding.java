package unnamed;

import java.nio.ByteBuffer;

/**
 * Encodes error messages to bytes.
 */
public interface MessageEncoding {

    /** The bytes of an error with code and message. */
    ByteBuffer encodeError(String code, String message);
}
