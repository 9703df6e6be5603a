package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The Value message, one of: bool boolean = 1, float float = 2, int32 integer = 3,
 * int64 long = 4, string string = 5, StringSet string_set = 6, double double = 7, bytes bytes = 8.
 */
public class PreferenceValueProto extends ProtoMessage {

    private int valueCase;

    private Object value;

    /** The field number of the value that is set, or 0 when none is. */
    public int getValueCase() {
        return valueCase;
    }

    /** The boolean value. */
    public boolean getBoolean() {
        return (Boolean) value;
    }

    /** The float value. */
    public float getFloat() {
        return (Float) value;
    }

    /** The double value. */
    public double getDouble() {
        return (Double) value;
    }

    /** The integer value. */
    public int getInteger() {
        return (Integer) value;
    }

    /** The long value. */
    public long getLong() {
        return (Long) value;
    }

    /** The string value. */
    public String getString() {
        return (String) value;
    }

    /** The string set value. */
    public StringSetProto getStringSet() {
        return (StringSetProto) value;
    }

    /** The bytes value. */
    public ByteSequence getBytes() {
        return (ByteSequence) value;
    }

    /** A builder for a message with no value set. */
    public static ProtoBuilder newBuilder() {
        return new ProtoBuilder(new PreferenceValueProto());
    }

    /** Sets the boolean case. */
    public static void setBoolean(PreferenceValueProto message, boolean value) {
        message.set(1, value);
    }

    /** Sets the float case. */
    public static void setFloat(PreferenceValueProto message, float value) {
        message.set(2, value);
    }

    /** Sets the integer case. */
    public static void setInteger(PreferenceValueProto message, int value) {
        message.set(3, value);
    }

    /** Sets the long case. */
    public static void setLong(PreferenceValueProto message, long value) {
        message.set(4, value);
    }

    /** Sets the string case. */
    public static void setString(PreferenceValueProto message, String value) {
        message.set(5, value);
    }

    /** Sets the string set case. */
    public static void setStringSet(PreferenceValueProto message, StringSetProto value) {
        message.set(6, value);
    }

    /** Sets the double case. */
    public static void setDouble(PreferenceValueProto message, double value) {
        message.set(7, value);
    }

    /** Sets the bytes case. */
    public static void setBytes(PreferenceValueProto message, ByteSequence value) {
        message.set(8, value);
    }

    private void set(int valueCase, Object value) {
        this.valueCase = valueCase;
        this.value = value;
    }

    /** Writes the value that is set, and nothing when none is. */
    @Override
    public void writeTo(CodedOutput output) throws IOException {
        switch (valueCase) {
            case 1:
                output.writeTag(1, 0);
                output.writeVarint(getBoolean() ? 1 : 0);
                break;
            case 2:
                output.writeTag(2, 5);
                output.writeFixed32(Float.floatToRawIntBits(getFloat()));
                break;
            case 3:
                output.writeTag(3, 0);
                output.writeVarint(getInteger());
                break;
            case 4:
                output.writeTag(4, 0);
                output.writeVarint(getLong());
                break;
            case 5:
                output.writeBytes(5, getString().getBytes(StandardCharsets.UTF_8));
                break;
            case 6:
                output.writeBytes(6, getStringSet().toByteArray());
                break;
            case 7:
                output.writeTag(7, 1);
                output.writeFixed64(Double.doubleToRawLongBits(getDouble()));
                break;
            case 8:
                output.writeBytes(8, getBytes().bytes);
                break;
            default:
                break;
        }
    }

    @Override
    ProtoMessage copy() {
        PreferenceValueProto copy = new PreferenceValueProto();
        copy.set(valueCase, value);
        return copy;
    }
}
