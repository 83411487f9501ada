/*
 * Wraps the AppLog analytics SDK for one game build. applicationOnCreate must run first: it stores
 * the id and the preferences store that onRegister and onPurchase read, then configures and starts
 * AppLog. onResume and onPause pass activity lifecycle calls to AppLog. onRegister reports
 * registration once per stored id and records the time in seconds; onPurchase uses that time to
 * decide whether to report.
 */
package com.galdario.dytoutiaosdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Init {
    /**
     * Set only in applicationOnCreate, so onRegister or onPurchase called before it throws
     * NullPointerException.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Appended to the first-registration flag key, so each id keeps its own once-only flag in the
     * same file.
     */
    private static int tgid;
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public static void applicationOnCreate(Context context, int tougaoId, String app_id, String channel) {
        Log.i("dysdk", "applicationOnCreate");
        tgid = tougaoId;
        sharedPreferences = context.getSharedPreferences("DYSDK_TIAOTOU_INFO", Context.MODE_PRIVATE);

        // appid 与上报渠道参数
        InitConfig config = new InitConfig(app_id, channel);
        config.setUriConfig(0);
        config.setEnablePlay(true);
        config.setAbEnable(
                true
        );

        // 启动时立即激活上报
        config.setAutoStart(true);
        AppLog.init(context, config);
    }


    public static void onResume(Activity activity) {
        Log.i("dysdk", "onResume");
        AppLog.onResume(activity);
    }

    public static void onPause(Activity activity) {
        Log.i("dysdk", "onPause");
        AppLog.onPause(activity);
    }

    public static void onRegister() {
        Log.i("dysdk", "onRegister");
        // The default of true makes a fresh install, or a new tgid, count as a first registration.
        boolean isFirst = sharedPreferences.getBoolean("isTouTiaoLoginFrist" + tgid, true);
        if (!isFirst) {
            return;
        }
        // The method "wechat" and a success flag of true are sent for every registration.
        GameReportHelper.onEventRegister("wechat", true);

        // apply() writes to disk later, but the in-memory value changes at once, so a second call
        // in this process returns early.
        sharedPreferences.edit().putBoolean("isTouTiaoLoginFrist" + tgid, false).apply();

        long curSec = System.currentTimeMillis() / 1000L;
        // This key has no tgid suffix, so it holds the time of the latest first registration under
        // any id.
        sharedPreferences.edit().putLong("user_reg_time", curSec).apply();

    }

    public static void onPurchase(int amount) {
        Log.i("dysdk", "onPurchase");
        // With no recorded registration the default 0 makes bet about the whole epoch in seconds,
        // far above 86400, so nothing is reported.
        long user_reg_time = sharedPreferences.getLong("user_reg_time", 0L);
        long curSec = System.currentTimeMillis() / 1000L;
        // Example: registered at 1000 and buying at 87400 gives bet 86400, which is still reported
        // because the check is strictly greater; at 87401 it is skipped.
        long bet = curSec - user_reg_time;
        // 只上报注册后一天内的付费
        if (bet > 86400) {
            return;
        }
        // Only amount varies; every other argument is fixed for all purchases.
        GameReportHelper.onEventPurchase("gift", "flower", "008", 1, "wechat", "¥", true, amount);
    }
}
