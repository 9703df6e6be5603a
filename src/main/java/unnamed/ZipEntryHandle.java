package unnamed;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An entry found in an APK together with its still-open zip file, which the holder must close.
 */
public class ZipEntryHandle {

    /** Fixed at construction. */
    public final int variant;

    /** Fixed at construction. */
    public final boolean flag;

    /** The open zip file that holds zipEntry. */
    public ZipFile zipFile;

    /** The entry that was found. */
    public ZipEntry zipEntry;

    /** Keeps both arguments; the zip file and entry are filled in afterwards. */
    public ZipEntryHandle(int variant, boolean flag) {
        this.variant = variant;
        this.flag = flag;
    }
}
