package unnamed;

import android.util.Log;

import java.util.Locale;

/**
 * Logs the steps of a native library look-up.
 */
public class LibraryLinker {

    private static final String TAG = "LibraryLinker";

    /** Writes the formatted message, in the US locale, to the debug log. */
    public void log(String format, Object... args) {
        Log.d(TAG, String.format(Locale.US, format, args));
    }
}
