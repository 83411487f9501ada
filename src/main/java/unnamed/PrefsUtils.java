/*
 * Reads and writes string values in a named SharedPreferences file opened in private mode. putAll
 * batches every map entry into one editor and commits once.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class PrefsUtils {
    public static String getString(Context context, String name, String key, String defaultValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putAll(Context context, String name, Map<String, String> map) {
        SharedPreferences.Editor edit = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        if (edit != null) {
            for (String key : map.keySet()) {
                edit.putString(key, map.get(key));
            }
            // commit writes synchronously and returns a success flag that is ignored here. An
            // empty map still commits, leaving the file unchanged.
            edit.commit();
        }
    }
}
