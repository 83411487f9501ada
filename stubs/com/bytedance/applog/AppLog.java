// Stand-in for the ad attribution SDK: no network, each call is written to android.util.Log under the tag "AppLog".
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppLog {
    static InitConfig config;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init " + initConfig + (initConfig.autoStart ? " activate" : ""));
    }

    public static void onResume(Activity activity) {
        log("onResume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        log("onPause " + activity.getClass().getName());
    }

    static void log(String line) {
        // Events sent before init are dropped, as nothing could carry them.
        Log.i("AppLog", config == null ? "dropped before init: " + line : line);
    }
}
