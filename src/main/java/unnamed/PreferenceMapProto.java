/*
 * Reads and writes the preferences file's top-level message, an ordered map from string keys to
 * PreferenceValueProto values. parseFrom walks the wire bytes with CodedInputStream: readFields
 * loops over tags, readNested confines that loop to one length-delimited submessage, and readValue
 * decodes one value field. writeTo goes the other way through CodedOutput, and copy lets
 * ProtoBuilder change a message that build already handed out.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The PreferenceMap message: map&lt;string, Value&gt; preferences = 1, each entry a message with
 * key = 1 and value = 2.
 */
public class PreferenceMapProto extends ProtoMessage {

    private static final int LENGTH_DELIMITED = 2;

    /**
     * LinkedHashMap keeps file order; a key seen twice keeps its first position but takes the
     * later value.
     */
    private final LinkedHashMap<String, PreferenceValueProto> preferences = new LinkedHashMap<>();

    /** Reads a whole message from input; malformed bytes throw ProtoParseException. */
    public static PreferenceMapProto parseFrom(InputStream input) throws IOException {
        PreferenceMapProto map = new PreferenceMapProto();
        CodedInputStream in = CodedInputStream.newInstance(input);
        try {
            readFields(in, tag -> {
                // Only field 1 as length-delimited (tag 10) is an entry; anything else returns
                // false, so readFields skips it.
                if (tag != (1 << 3 | LENGTH_DELIMITED)) return false;
                // An entry with no key field is stored under the empty string, and one with no
                // value field gets a value with no case set.
                String[] key = {""};
                PreferenceValueProto value = new PreferenceValueProto();
                readNested(in, entryTag -> {
                    if (entryTag == (1 << 3 | LENGTH_DELIMITED)) {
                        key[0] = in.readStringRequireUtf8();
                        return true;
                    }
                    // Tag 18 is field 2, the value; && runs readNested only for that tag, and its
                    // true result marks the field as read.
                    return entryTag == (2 << 3 | LENGTH_DELIMITED)
                            && readNested(in, valueTag -> readValue(in, valueTag, value));
                });
                map.preferences.put(key[0], value);
                return true;
            });
        } catch (InvalidProtocolBufferException e) {
            // Wire errors, including the end-group one from readFields, become
            // ProtoParseException; other IOExceptions from input pass through unchanged.
            throw new ProtoParseException(e.getMessage(), e);
        }
        return map;
    }

    private interface FieldReader {
        /** Reads the field with tag and returns true, or returns false to skip it. */
        boolean read(int tag) throws IOException;
    }

    private static void readFields(CodedInputStream in, FieldReader reader) throws IOException {
        // readTag's 0, at the end of input or at a pushed limit, ends the loop; a declined field
        // is skipped, and skipField's false on an end-group tag is an error.
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            if (!reader.read(tag) && !in.skipField(tag)) {
                throw new InvalidProtocolBufferException("Unexpected end-group tag.");
            }
        }
    }

    private static boolean readNested(CodedInputStream in, FieldReader reader) throws IOException {
        // The length varint bounds the submessage: pushLimit returns the outer limit, which
        // popLimit restores, so readFields stops at the submessage's end. Returning true lets
        // callers use it inside a && expression.
        int limit = in.pushLimit(in.readRawVarint32());
        readFields(in, reader);
        in.popLimit(limit);
        return true;
    }

    private static boolean readValue(CodedInputStream in, int tag, PreferenceValueProto value)
            throws IOException {
        // A tag is the field number shifted by 3, OR the wire type: 8 bool, 21 fixed32 float, 24
        // and 32 varints, 42, 50 and 66 length-delimited, 57 fixed64 double. Each setter replaces
        // the previous case, so the last value field wins.
        switch (tag) {
            case 1 << 3:
                PreferenceValueProto.setBoolean(value, in.readBool());
                return true;
            case 2 << 3 | 5:
                PreferenceValueProto.setFloat(value, in.readFloat());
                return true;
            case 3 << 3:
                PreferenceValueProto.setInteger(value, in.readInt32());
                return true;
            case 4 << 3:
                PreferenceValueProto.setLong(value, in.readInt64());
                return true;
            case 5 << 3 | LENGTH_DELIMITED:
                PreferenceValueProto.setString(value, in.readStringRequireUtf8());
                return true;
            case 6 << 3 | LENGTH_DELIMITED: {
                StringSetProto strings = new StringSetProto();
                // ArrayList.add returns true, so each field 1 string is kept in order, duplicates
                // included; other tags are skipped.
                readNested(in, stringTag -> stringTag == (1 << 3 | LENGTH_DELIMITED)
                        && strings.getStrings().add(in.readStringRequireUtf8()));
                PreferenceValueProto.setStringSet(value, strings);
                return true;
            }
            case 7 << 3 | 1:
                PreferenceValueProto.setDouble(value, in.readDouble());
                return true;
            case 8 << 3 | LENGTH_DELIMITED: {
                byte[] bytes = in.readByteArray();
                PreferenceValueProto.setBytes(value, ByteSequence.copyFrom(bytes, 0, bytes.length));
                return true;
            }
            default:
                return false;
        }
    }

    /** The entries, in file order. */
    public Map<String, PreferenceValueProto> getPreferencesMap() {
        return Collections.unmodifiableMap(preferences);
    }

    /** A builder for an empty map. */
    public static ProtoBuilder newBuilder() {
        return new ProtoBuilder(new PreferenceMapProto());
    }

    /** The message's own map, to put entries into. */
    public static Map<String, PreferenceValueProto> mutablePreferences(PreferenceMapProto message) {
        return message.preferences;
    }

    /** Writes each entry as a field 1 message holding its key and value. */
    @Override
    public void writeTo(CodedOutput output) throws IOException {
        for (Map.Entry<String, PreferenceValueProto> entry : preferences.entrySet()) {
            // Each entry is built in its own buffer because its length must be written before it.
            // For key "a" with boolean true the entry is 0A 01 61 12 02 08 01, written out as 0A
            // 07 followed by those seven bytes.
            ByteArrayOutputStream entryBytes = new ByteArrayOutputStream();
            CodedOutput entryOutput = new CodedOutput(entryBytes, 4096);
            entryOutput.writeBytes(1, entry.getKey().getBytes(StandardCharsets.UTF_8));
            entryOutput.writeBytes(2, entry.getValue().toByteArray());
            // Without flush, the bytes still in entryOutput's buffer would be missing from
            // entryBytes.
            entryOutput.flush();
            output.writeBytes(1, entryBytes.toByteArray());
        }
    }

    @Override
    ProtoMessage copy() {
        PreferenceMapProto copy = new PreferenceMapProto();
        // The copy is shallow: it shares the value messages, and only the map is new.
        copy.preferences.putAll(preferences);
        return copy;
    }
}
