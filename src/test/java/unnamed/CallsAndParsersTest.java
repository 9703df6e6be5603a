/*
 * Checks NotificationHelper as callers see it, through round trips: method calls and reply
 * envelopes encoded and decoded back, the metadata parser chosen for each MIME type, and a few
 * one-line calls. Every test uses the shared VARIANT_0 instance except one copyBytes check.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies working Android classes, such as org.json, on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsAndParsersTest {

    private final NotificationHelper helper = NotificationHelper.VARIANT_0;

    private static ByteBuffer utf8(String text) {
        return Utf8Codec.encode(text);
    }

    @Test
    public void aMethodCallComesBackWithItsArguments() throws Exception {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("ids", Arrays.asList(1, 2));
        arguments.put("name", "mix");

        // After encoding and decoding, the arguments come back as a JSONObject and the list inside
        // as a JSONArray, not as the Map and List that went in.
        Invocation call = helper.decodeMethodCall(helper.encodeMethodCall(new Invocation(0, "play", arguments)));

        assertEquals("play", call.method);
        JSONObject decoded = (JSONObject) call.arguments;
        assertEquals("mix", decoded.getString("name"));
        assertEquals(2, ((JSONArray) decoded.get("ids")).getInt(1));
        // Null arguments survive the round trip as null.
        assertNull(helper.decodeMethodCall(helper.encodeMethodCall(new Invocation(0, "stop", null))).arguments);
    }

    @Test
    public void malformedMethodCallsAreRejected() {
        // Trailing text, a non-object, a missing method and a non-string method are each rejected.
        for (String text : new String[]{"{\"method\":\"a\"} x", "[1]", "{\"args\":1}", "{\"method\":1}"}) {
            assertThrows(text, IllegalArgumentException.class, () -> helper.decodeMethodCall(utf8(text)));
        }
        // The message quotes the rejected text in full.
        assertEquals("Invalid method call: [1]",
                assertThrows(IllegalArgumentException.class, () -> helper.decodeMethodCall(utf8("[1]"))).getMessage());
    }

    @Test
    public void envelopesCarryAResultOrAnError() {
        assertEquals("ok", helper.decodeEnvelope(helper.encodeSuccessEnvelope("ok")));
        // A null result decodes back to null rather than throwing.
        assertNull(helper.decodeEnvelope(helper.encodeSuccessEnvelope(null)));

        RemoteCallException error = assertThrows(RemoteCallException.class,
                () -> helper.decodeEnvelope(helper.encodeErrorEnvelope("E1", "bad", "more")));
        assertEquals("E1", error.code);
        assertEquals("bad", error.getMessage());
        assertEquals("more", error.details);

        // Bytes from encodeError are not an envelope, so decoding them fails as invalid rather
        // than as a RemoteCallException.
        IllegalArgumentException invalid = assertThrows(IllegalArgumentException.class,
                () -> helper.decodeEnvelope(helper.encodeError("E2", "worse")));
        assertTrue(invalid.getMessage().startsWith("Invalid envelope: "));
    }

    @Test
    public void eachMetadataTypeGetsItsParser() {
        assertTrue(helper.createDecoder(new TrackFormat("application/id3")) instanceof Id3MetadataParser);
        assertTrue(helper.createDecoder(new TrackFormat("application/x-scte35")) instanceof SpliceMetadataParser);
        assertTrue(helper.createDecoder(new TrackFormat("application/x-icy")) instanceof IcyMetadataParser);
        // Event messages give variant 1 and application information tables variant 0.
        assertEquals(1, ((TaggedMetadataParser) helper.createDecoder(new TrackFormat("application/x-emsg"))).variant);
        assertEquals(0, ((TaggedMetadataParser) helper.createDecoder(new TrackFormat("application/vnd.dvb.ait"))).variant);
        for (String type : new String[]{"application/id3", "application/x-emsg", "application/x-scte35",
                "application/x-icy", "application/vnd.dvb.ait"}) {
            assertTrue(type, helper.supportsFormat(new TrackFormat(type)));
        }
    }

    @Test
    public void unsupportedMetadataTypesFail() {
        // A null MIME type is unsupported too, and the message then ends in "null" through string
        // concatenation.
        for (String type : new String[]{"video/mp4", null}) {
            assertFalse(helper.supportsFormat(new TrackFormat(type)));
            assertEquals("Attempted to create decoder for unsupported MIME type: " + type,
                    assertThrows(IllegalArgumentException.class,
                            () -> helper.createDecoder(new TrackFormat(type))).getMessage());
        }
    }

    @Test
    public void smallCalls() {
        Object[] answer = {"none"};
        // onMethodCall answers any method with success(null), replacing the "none" placeholder.
        helper.onMethodCall(new Invocation(0, "any", null), result -> answer[0] = result);
        assertNull(answer[0]);
        assertEquals(-5L, helper.convert(-5L));
        assertEquals("NoDeclaredBrand", NotificationHelper.NO_DECLARED_BRAND.toString());

        byte[] source = {1, 2, 3, 4, 5};
        assertArrayEquals(new byte[]{2, 3, 4}, helper.copyBytes(source, 1, 3));
        // copyBytes with offset 3 and size 3 over five bytes: the instance built with 26 pads the
        // missing byte with 0, giving 4, 5, 0, while VARIANT_0 throws IndexOutOfBoundsException.
        assertArrayEquals(new byte[]{4, 5, 0}, new NotificationHelper(26).copyBytes(source, 3, 3));
        assertThrows(IndexOutOfBoundsException.class, () -> helper.copyBytes(source, 3, 3));
    }
}
