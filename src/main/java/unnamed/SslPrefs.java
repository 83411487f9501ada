/*
 * Keeps an activity and a flag behind static accessors; setSslAccepted stores the choice as the
 * text true or false in default preferences.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public final class SslPrefs {
    public Activity activity;
    public boolean flag;

    public SslPrefs(Activity activity) {
        this.activity = activity;
    }

    public static void setFlag(SslPrefs prefs, boolean flag) {
        prefs.flag = flag;
    }

    public static Activity getActivity(SslPrefs prefs) {
        return prefs.activity;
    }

    public static void setSslAccepted(Context context, boolean accepted) {
        PreferenceUtil.putString(context, "ssl_accepted", String.valueOf(accepted));
    }

    public static void release(SslPrefs prefs) {
        // Dropping the activity reference stops this object from keeping it alive.
        prefs.flag = false;
        prefs.activity = null;
    }
}
