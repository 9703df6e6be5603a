package unnamed;

import java.nio.ByteBuffer;

/**
 * Encodes method calls and their reply envelopes to bytes and back.
 */
public interface MethodEncoding {

    /** The bytes of a method call. */
    ByteBuffer encodeMethodCall(Invocation methodCall);

    /** The method call that the bytes hold. */
    Invocation decodeMethodCall(ByteBuffer message);

    /** The bytes of a success reply holding result. */
    ByteBuffer encodeSuccessEnvelope(Object result);

    /** The bytes of an error reply. */
    ByteBuffer encodeErrorEnvelope(String code, String message, Object details);

    /** The result of a success reply; an error reply is thrown as RemoteCallException. */
    Object decodeEnvelope(ByteBuffer envelope);
}
