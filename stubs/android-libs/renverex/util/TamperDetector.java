// Stand-in for renverex.util.TamperDetector (the app-protection library whose CertificateChecker
// ships with the app), which no package registry serves; written from its caller HomeActivity,
// which finishes the screen on any result but 0. The original compares the APK against values
// baked in at protection time, which this stand-in does not have. It reports only what it can see:
// 0 when the installed APK is there and every entry carries a valid JAR signature, 1 when the APK
// cannot be found or read, 2 when an entry is unsigned or its signature does not verify.
package renverex.util;

import android.app.Activity;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class TamperDetector {

    public static int checkApk(final Activity activity) {
        final String path = activity.getApplicationInfo().sourceDir;
        if (path == null || !new File(path).isFile()) {
            return 1;
        }
        final byte[] buffer = new byte[8192];
        try (JarFile apk = new JarFile(path, true)) {
            boolean signed = false;
            for (Enumeration<JarEntry> entries = apk.entries(); entries.hasMoreElements(); ) {
                final JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                // Reading an entry to its end checks its digest against the signature files.
                try (InputStream in = apk.getInputStream(entry)) {
                    while (in.read(buffer) != -1) {
                    }
                }
                if (entry.getCodeSigners() == null) {
                    return 2;
                }
                signed = true;
            }
            return signed ? 0 : 2;
        } catch (SecurityException e) {
            return 2;
        } catch (Exception e) {
            return 1;
        }
    }
}
