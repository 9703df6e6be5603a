package unnamed;

/**
 * Constants shared by the messages.
 */
public final class ProtoConstants {

    private ProtoConstants() {
    }

    /** The empty byte array, shared rather than allocated anew. */
    public static final byte[] EMPTY_BYTES = new byte[0];
}
