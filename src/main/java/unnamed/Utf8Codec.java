package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * UTF-8 text to bytes and back.
 */
public final class Utf8Codec {

    private Utf8Codec() {
    }

    /** The UTF-8 bytes of text, ready to read from position 0. */
    public static ByteBuffer encode(String text) {
        return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The remaining bytes of buffer read as UTF-8 text. */
    public static String decode(ByteBuffer buffer) {
        return StandardCharsets.UTF_8.decode(buffer).toString();
    }
}
