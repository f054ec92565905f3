/*
 * Path-string helpers that split on the last slash and the last dot without touching the file
 * system. Alongside them sit thin calls for checking and deleting a file, scanning it into the
 * media store, and formatting a size.
 */
package ad.config;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.Locale;

public final class FileUtils {

    /** "clip.gif" for ".../clip.gif". */
    public static String getFileName(String path) {
        // A path with no slash gives index 0, so the whole string is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** "clip" for ".../clip.gif". */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // A name whose only dot is the first character, such as .nomedia, gives an empty base
        // name.
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** "gif" for ".../clip.gif", without the dot; "" when the name has none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Only the last dot counts, so a.tar.gz gives gz.
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static void notifyMediaScanner(Context context, String path) {
        // With null MIME types and a null callback, the scan runs in the background and the caller
        // gets no notice when it finishes.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** "512 B", "1.5 KB", "2.0 MB" or "1.1 GB". */
    public static String formatFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        // The loop stops at GB, so 5 TB prints as 5120.0 GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Below 1024 the exact byte count is printed. Locale.US keeps the dot as the decimal
        // separator whatever the device locale.
        return unit == 0 ? size + " B" : String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
