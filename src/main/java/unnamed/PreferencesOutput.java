package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The stream that the preferences are written to: writes and flush go to the file.
 */
public class PreferencesOutput extends OutputStream {

    private final FileOutputStream file;

    /** Writes to file. */
    public PreferencesOutput(FileOutputStream file) {
        this.file = file;
    }

    /** Writes one byte to the file. */
    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    /** Writes length bytes of bytes from offset to the file. */
    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        file.write(bytes, offset, length);
    }

    /** Flushes the file. */
    @Override
    public void flush() throws IOException {
        file.flush();
    }
}
