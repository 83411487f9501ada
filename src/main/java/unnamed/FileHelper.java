package unnamed;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

public final class FileHelper {
    /** Text of the file at path under external storage, or null when it cannot be read. */
    public static String resolve(String path) {
        try {
            if (StorageUtils.isExternalStorageAvailable()) {
                return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), path).toPath()), "UTF-8");
            }
        } catch (Exception e) {
        }
        return null;
    }
}
