package unnamed;

import java.util.Arrays;

/**
 * An immutable sequence of bytes.
 */
public final class ByteSequence {

    final byte[] bytes;

    private ByteSequence(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The number of bytes. */
    public int size() {
        return bytes.length;
    }

    /** Copies the first count bytes to the start of target. */
    public void copyTo(byte[] target, int count) {
        System.arraycopy(bytes, 0, target, 0, count);
    }

    /** A sequence holding a copy of size bytes of source from offset. */
    public static ByteSequence copyFrom(byte[] source, int offset, int size) {
        return new ByteSequence(Arrays.copyOfRange(source, offset, offset + size));
    }
}
