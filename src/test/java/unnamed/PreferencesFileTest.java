/*
 * Checks NotificationHelper's writer and reader for preference files. writePreferences serialises
 * a PreferenceValues through a PreferencesOutput onto a stream, and readPreferences parses a
 * stream back into a PreferenceValues whose asMap is keyed by PreferenceKey. The write and read
 * helpers send every test through a temporary file, so round trips, empty output, large output,
 * corrupt input and an unsupported value type are all checked on real bytes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesFileTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * The stream is closed after writePreferences returns, so the file length afterwards counts
     * every byte written.
     */
    private File write(PreferenceValues values) throws IOException {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            NotificationHelper.writePreferences(values, new PreferencesOutput(out));
        }
        return file;
    }

    private static Map<PreferenceKey, Object> read(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            return NotificationHelper.readPreferences(in).asMap();
        }
    }

    /**
     * Returns whatever read throws, so callers can check its exact type and message.
     */
    private Exception readFailure(byte[] bytes) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return assertThrows(Exception.class, () -> read(file));
    }

    @Test
    public void everyKindOfValueComesBackInOrder() throws IOException {
        // Built with false, this map accepts put; the map returned by readPreferences throws
        // IllegalStateException on put, as checked at the end.
        PreferenceValues values = new PreferenceValues(false);
        values.put(new PreferenceKey("flag"), true);
        // assertEquals on boxed values fails if a float comes back as a double or an int as a
        // long, so each type must return as the same kind, sign included.
        values.put(new PreferenceKey("ratio"), -1.5f);
        values.put(new PreferenceKey("precise"), -2.25);
        values.put(new PreferenceKey("count"), -7);
        values.put(new PreferenceKey("total"), -8_000_000_000L);
        // An empty string and, below, an empty byte array check that zero-length values survive.
        values.put(new PreferenceKey("name"), "");
        // b before a in a LinkedHashSet checks that set order survives, asserted below.
        values.put(new PreferenceKey("tags"), new LinkedHashSet<>(Arrays.asList("b", "a")));
        values.put(new PreferenceKey("blob"), new byte[]{1, -2, 3});
        values.put(new PreferenceKey("empty"), new byte[0]);

        PreferenceValues readBack;
        try (FileInputStream in = new FileInputStream(write(values))) {
            readBack = NotificationHelper.readPreferences(in);
        }

        Map<PreferenceKey, Object> map = readBack.asMap();
        List<String> names = new ArrayList<>();
        for (PreferenceKey key : map.keySet()) {
            names.add(key.name);
        }
        // Keys must come back in insertion order.
        assertEquals(Arrays.asList("flag", "ratio", "precise", "count", "total", "name", "tags", "blob", "empty"), names);
        for (Map.Entry<PreferenceKey, Object> entry : values.asMap().entrySet()) {
            Object value = map.get(entry.getKey());
            // Arrays use identity equality, so byte values are compared element by element.
            if (value instanceof byte[]) {
                assertArrayEquals((byte[]) entry.getValue(), (byte[]) value);
            } else {
                assertEquals(entry.getValue(), value);
            }
        }
        assertEquals(Arrays.asList("b", "a"), new ArrayList<>((Set<?>) map.get(new PreferenceKey("tags"))));
        assertThrows(IllegalStateException.class, () -> readBack.put(new PreferenceKey("x"), 1));
    }

    @Test
    public void nothingToWriteWritesNoBytes() throws IOException {
        // An empty map writes a zero-byte file, and a zero-byte file reads back as an empty map.
        File file = write(new PreferenceValues(false));

        assertEquals(0, file.length());
        assertTrue(read(file).isEmpty());
    }

    @Test
    public void contentLargerThanTheBufferIsWrittenWhole() throws IOException {
        // A 10000-character string plus 500 int entries push the file past 2 × 4096 bytes, so
        // output larger than that must arrive whole.
        char[] chars = new char[10000];
        Arrays.fill(chars, 'x');
        PreferenceValues values = new PreferenceValues(false);
        values.put(new PreferenceKey("long"), new String(chars));
        for (int i = 0; i < 500; i++) {
            values.put(new PreferenceKey("key" + i), i);
        }

        File file = write(values);

        assertTrue(file.length() > 2 * 4096);
        Map<PreferenceKey, Object> map = read(file);
        // 501 is the long string plus key0 through key499.
        assertEquals(501, map.size());
        assertEquals(new String(chars), map.get(new PreferenceKey("long")));
        assertEquals(499, map.get(new PreferenceKey("key499")));
    }

    @Test
    public void corruptFilesAreRejected() throws IOException {
        // Plain text fails to parse and surfaces as CorruptedDataException with a fixed message.
        Exception notProto = readFailure("not a preferences file".getBytes("UTF-8"));
        assertTrue(notProto instanceof CorruptedDataException);
        assertEquals("Unable to parse preferences proto.", notProto.getMessage());

        // An entry with key "k" and a value message that sets no case.
        Exception noCase = readFailure(new byte[]{0x0A, 0x05, 0x0A, 0x01, 'k', 0x12, 0x00});
        // A well-formed entry whose value sets nothing is rejected with its own message instead of
        // being read as null.
        assertTrue(noCase instanceof CorruptedDataException);
        assertEquals("Value case is null.", noCase.getMessage());
    }

    @Test
    public void anUnsupportedTypeFailsAndWritesNothing() throws IOException {
        PreferenceValues values = new PreferenceValues(false);
        values.put(new PreferenceKey("ok"), 1);
        // A char is not a supported type; ok comes first, yet the file stays empty, so the failure
        // happens before any byte is written.
        values.put(new PreferenceKey("bad"), 'c');
        File file = folder.newFile();

        try (FileOutputStream out = new FileOutputStream(file)) {
            IllegalStateException failure = assertThrows(IllegalStateException.class,
                    () -> NotificationHelper.writePreferences(values, new PreferencesOutput(out)));
            assertEquals("PreferencesSerializer does not support type: java.lang.Character", failure.getMessage());
        }
        // Zero length shows that not even the valid entry was partly written.
        assertEquals(0, file.length());
    }
}
