/*
 * Splash screen that starts the SDK setup and waits for it to finish before opening the game
 * activity. onResume calls GdSplashActivity.onCreate once per instance, guarded by isInited; on
 * Xiaomi devices above Android R it first pings a host on a background thread and, while offline,
 * shows a dialog pointing to the app settings. onSplashFinish starts a countdown that checks
 * GdSplashActivity.isInitDone each second and calls go when it is set, while running out the full
 * time kills the process. onDestroy resets the guard and cancels the countdown.
 */
package com.soldetix.init.gd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;

import com.galdario.dysdk.activity.DyskSplashActivity;
import com.soldetix.init.GdInit;
import com.soldetix.init.GdSplashActivity;

/**
 * Splash that runs GdSplashActivity init and then opens GdInit.mainActivity once isInitDone is
 * set.
 */
public class SplashActivity extends DyskSplashActivity {

    /**
     * Both fields are set to this activity in onCreate and passed to GdSplashActivity.onCreate.
     */
    Activity activity;
    Context context;

    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;

    @Override
    public void onSplashBefore(Context context, Bundle savedInstanceState) {
        // 启动页前必须执行的方法
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        this.context = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are handed to GdSplashActivity without calling super.
        GdSplashActivity.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    CountDownTimer timer;

    @Override
    public void onSplashFinish() {
        // 12 hours is 43,200,000 ms, which fits in an int; when setup has already finished the
        // countdown lasts 1000 ms.
        int time = 12 * 60 * 60 * 1000;
        if (GdSplashActivity.isInitDone) {
            time = 1000;
        }
        timer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling first keeps onFinish, which kills the process, from running after the
                // game has been opened.
                if (GdSplashActivity.isInitDone) {
                    timer.cancel();
                    go();
                }
            }

            @Override
            public void onFinish() {
                android.os.Process.killProcess(android.os.Process.myPid()); // 初始化超过12个小时 自动关闭应用
            }
        }.start();
    }

    private void go() {
        try {
            // The game activity is found by class name; if that class is missing the error is only
            // printed and the splash stays open.
            Intent intent = new Intent(this, Class.forName(GdInit.mainActivity));
            startActivity(intent);
            isInited = false;
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Guards onResume so setup starts once while the activity lives; go and onDestroy reset it.
     */
    private boolean isInited = false;

    @Override
    protected void onResume() {
        super.onResume();
        boolean checkNetwork = false;
        int sdkInt = Build.VERSION.SDK_INT;
        String brand = Build.MANUFACTURER;
        // Above R means API 31 or later, and the manufacturer is compared in lower case.
        if (sdkInt > Build.VERSION_CODES.R && brand != null && brand.toLowerCase().equals("xiaomi")) {
            checkNetwork = true;
        }
        if (checkNetwork) {
            // isNetWorkAvailable runs a ping and waits for it to exit, so it runs on its own
            // thread and its result is handled on the main thread, unless the splash is gone.
            new Thread(() -> {
                final boolean online = isNetWorkAvailable(this);
                runOnUiThread(() -> {
                    if (isDestroyed()) {
                        return;
                    }
                    // Once online, a shown no-network dialog is closed and setup starts; while
                    // offline each resume shows the dialog unless it is already showing.
                    if (online && !isInited) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        isInited = true;
                        GdSplashActivity.onCreate(activity, context);
                    } else if (!online) {
                        showNoNetWorkDialog(this);
                    }
                });
            }).start();
        } else {
            if (!isInited) {
                isInited = true;
                GdSplashActivity.onCreate(activity, context);
            }
        }
    }

    public void showNoNetWorkDialog(final Context context) {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        // The builder is reused, but its title, text and button are set again on each call; being
        // not cancelable, the dialog only closes through its button.
        if (alertDialogBuilder == null) {
            alertDialogBuilder = new AlertDialog.Builder(context);
        }
        //设置标题
        alertDialogBuilder.setTitle("温馨提示");
        //设置显示的内容
        alertDialogBuilder.setMessage("亲爱的玩家，检测到当前App无网络环境，请设置联网控制！");
        //设置点击空白区域不会消失
        alertDialogBuilder.setCancelable(false);
        //设置积极地按钮
        alertDialogBuilder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cast needs an Activity; the caller passes this splash.
                goToAppSetting((Activity) context);
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public static boolean isNetWorkAvailable(Context context) {
        Runtime runtime = Runtime.getRuntime();
        try {
            // One packet is sent and waitFor blocks until ping exits; exit code 0 means a reply
            // came, and any other code or exception gives false.
            Process ping = runtime.exec("/system/bin/ping -c 1 www.baidu.com");
            int exitCode = ping.waitFor();
            ping.destroy();
            if (0 == exitCode) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void goToAppSetting(Activity activity) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every version is handled: 9 and up opens the app details screen, 8 and below the old
        // settings class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInited = false;
        // A splash that is gone neither opens the game nor ends the process.
        if (timer != null) {
            timer.cancel();
        }
    }
}
