package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A message of the preferences file's wire format.
 */
public abstract class ProtoMessage {

    /** Writes the message's fields to output. */
    public abstract void writeTo(CodedOutput output) throws IOException;

    /** A copy that a builder can change without touching this message. */
    abstract ProtoMessage copy();

    /** The number of bytes that writeTo writes; no schema is needed, so it may be null. */
    public int serializedSize(Object schema) throws IOException {
        return toByteArray().length;
    }

    /** The bytes that writeTo writes. */
    byte[] toByteArray() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutput output = new CodedOutput(bytes, 4096);
        writeTo(output);
        output.flush();
        return bytes.toByteArray();
    }
}
