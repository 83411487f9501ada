package unnamed;

import java.io.File;

/**
 * Joins a directory and a name through File; for example, joinPath("a", "b.txt") gives a/b.txt on
 * Android.
 */
public final class FileUtils {
    public static String joinPath(String dir, String name) {
        return new File(dir, name).getPath();
    }
}
