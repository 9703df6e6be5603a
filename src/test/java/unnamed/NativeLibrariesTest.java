/*
 * Checks how NotificationHelper finds a native library inside the app's APKs, using Robolectric's
 * ApplicationInfo pointed at small zip files that each test builds in a temporary folder. setUp
 * writes a base APK and one split, each holding a few lib/<abi>/ entries, and installs their paths
 * as sourceDir and splitSourceDirs. The tests then call getApkPaths, findNativeLibrary with a
 * LibraryLinker, and listNativeLibraryDirs against those files. Only entry names matter here, not
 * real library content.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeLibrariesTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    private String base;

    private String split;

    /**
     * Writes each entry name as both the entry path and its content; the content is never read
     * back, so any bytes would do.
     */
    private String apk(String name, String... entries) throws IOException {
        File file = folder.newFile(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        return file.getPath();
    }

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Base holds libfoo.so under x86 and arm64-v8a; the split adds armeabi-v7a, a nested
        // lib/a/b folder and a different library under x86, giving each test cases that match and
        // cases that must not.
        base = apk("base.apk", "lib/x86/libfoo.so", "lib/arm64-v8a/libfoo.so", "classes.dex");
        split = apk("split.apk", "lib/armeabi-v7a/libfoo.so", "lib/a/b/libfoo.so", "lib/x86/libbar.so");
        ApplicationInfo info = app.getApplicationInfo();
        // Overwriting the application's ApplicationInfo redirects the helper's APK lookups to
        // these two files.
        info.sourceDir = base;
        info.splitSourceDirs = new String[]{split};
    }

    @Test
    public void findsTheFirstGivenAbiAndLogsEachLookUp() throws IOException {
        // The expected order is the base APK first, then the splits in the order given.
        assertArrayEquals(new String[]{base, split}, NotificationHelper.getApkPaths(app));

        // ABIs are tried in the order given: mips is absent everywhere, so arm64-v8a in base wins
        // even though base's x86 folder also holds libfoo.so.
        ZipEntryHandle found = NotificationHelper.findNativeLibrary(
                app, new String[]{"mips", "arm64-v8a", "x86"}, "libfoo.so", new LibraryLinker());

        assertEquals("lib/arm64-v8a/libfoo.so", found.zipEntry.getName());
        // The returned ZipFile stays open for the caller, which must close it, as done next.
        assertEquals(base, found.zipFile.getName());
        found.zipFile.close();
        // The miss on mips is still logged under the LibraryLinker tag, with the APK path in the
        // message.
        assertTrue(ShadowLog.getLogsForTag("LibraryLinker").stream().anyMatch(
                log -> log.msg.equals("Looking for lib/mips/libfoo.so in APK " + base + "...")));
    }

    @Test
    public void searchesTheSplitsAndReturnsNullWhenNothingMatches() throws IOException {
        // armeabi-v7a exists only in the split, so the search has to continue past the base APK.
        ZipEntryHandle found = NotificationHelper.findNativeLibrary(
                app, new String[]{"armeabi-v7a"}, "libfoo.so", new LibraryLinker());
        assertEquals(split, found.zipFile.getName());
        found.zipFile.close();

        // No APK has a mips folder, so the result is null rather than an exception.
        assertNull(NotificationHelper.findNativeLibrary(
                app, new String[]{"mips"}, "libfoo.so", new LibraryLinker()));
    }

    @Test
    public void listsEveryAbiFolderThatDirectlyHoldsTheLibrary() throws IOException {
        // Compared as sets, so order is not checked; lib/a/b is left out because it nests deeper
        // than one folder, and the split's x86 folder counts only through base, since it holds
        // libbar.so.
        assertEquals(new HashSet<>(Arrays.asList("x86", "arm64-v8a", "armeabi-v7a")),
                new HashSet<>(Arrays.asList(NotificationHelper.listNativeLibraryDirs(app, "libfoo.so"))));
        assertEquals(0, NotificationHelper.listNativeLibraryDirs(app, "libnone.so").length);

        // Each APK's zip is closed again: no open descriptor of this process points at it.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // Canonical paths are compared so a temporary folder reached through a symlink still
            // matches the descriptor targets.
            String target = fd.getCanonicalPath();
            assertTrue(target, !target.equals(new File(base).getCanonicalPath())
                    && !target.equals(new File(split).getCanonicalPath()));
        }
    }
}
