package unnamed;

import android.util.Log;

/**
 * Logs a throwable at error level with the given tag and event message.
 */
public final class LogUtil {
    public static void log(String tag, String event, Throwable t) {
        Log.e(tag, event, t);
    }
}
