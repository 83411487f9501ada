/*
 * Reports storage usable only when mounted read-write; a read-only mount counts as unavailable.
 */
package unnamed;

import android.os.Environment;

public final class StorageUtils {
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
