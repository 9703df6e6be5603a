package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes wire-format values through a buffer of fixed size to an output stream.
 */
public class CodedOutput {

    private final OutputStream out;

    private final byte[] buffer;

    /** The number of bytes buffered and not yet written. */
    public int position;

    /** Writes to out through a buffer of bufferSize bytes; 0 suits an empty message. */
    public CodedOutput(OutputStream out, int bufferSize) {
        this.out = out;
        this.buffer = new byte[bufferSize];
    }

    /** Writes the buffered bytes out and empties the buffer. */
    public void flush() throws IOException {
        out.write(buffer, 0, position);
        position = 0;
    }

    /** Writes one byte, writing a full buffer out first. */
    private void writeByte(int value) throws IOException {
        if (position == buffer.length) {
            flush();
        }
        buffer[position++] = (byte) value;
    }

    /** Writes the field number and wire type of a field. */
    public void writeTag(int fieldNumber, int wireType) throws IOException {
        writeVarint((fieldNumber << 3) | wireType);
    }

    /** Writes value as a varint, seven bits a byte, low bits first. */
    public void writeVarint(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
    }

    /** Writes four bytes, low byte first. */
    public void writeFixed32(int value) throws IOException {
        for (int i = 0; i < 4; i++) {
            writeByte(value >>> (8 * i));
        }
    }

    /** Writes eight bytes, low byte first. */
    public void writeFixed64(long value) throws IOException {
        for (int i = 0; i < 8; i++) {
            writeByte((int) (value >>> (8 * i)));
        }
    }

    /** Writes a length-delimited field holding bytes. */
    public void writeBytes(int fieldNumber, byte[] bytes) throws IOException {
        writeTag(fieldNumber, 2);
        writeVarint(bytes.length);
        for (byte b : bytes) {
            writeByte(b);
        }
    }
}
