package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The StringSet message: repeated string strings = 1.
 */
public class StringSetProto extends ProtoMessage {

    private final StringList strings = new StringList();

    /** A builder for an empty set. */
    public static ProtoBuilder newBuilder() {
        return new ProtoBuilder(new StringSetProto());
    }

    /** Adds each of strings to the message, in order. */
    public static void addAllStrings(StringSetProto message, Iterable<String> strings) {
        for (String string : strings) {
            message.strings.add(string);
        }
    }

    /** The strings, in order. */
    public StringList getStrings() {
        return strings;
    }

    /** Writes each string as field 1. */
    @Override
    public void writeTo(CodedOutput output) throws IOException {
        for (String string : strings) {
            output.writeBytes(1, string.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    ProtoMessage copy() {
        StringSetProto copy = new StringSetProto();
        addAllStrings(copy, strings);
        return copy;
    }
}
