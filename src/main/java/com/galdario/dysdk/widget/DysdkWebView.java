/*
 * Hosts SDK web pages and bridges their JavaScript to native code. The two-argument constructor
 * configures settings and installs a WebChromeClient that replaces alert and confirm with the
 * SDK's own dialog. It also treats prompt() as a command channel: the message names a command, the
 * default value carries its argument, and the string passed to result.confirm becomes prompt's
 * return value. Commands read device identifiers, start login, downloads, sharing and HTTP posts,
 * and show toasts, the loading dialog or the recharge dialog. Dialogs go through
 * Dy.fragmentManager and appear only when no fragment with the same tag is already present.
 */
package com.galdario.dysdk.widget;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpHelper;

import unnamed.CommonDialogFragment;
import unnamed.ConfirmListener;
import unnamed.LoadingDialogFragment;
import unnamed.RechargeDialog;

public class DysdkWebView extends WebView {

    /**
     * Set only by the two-argument constructor. The prompt commands use it for login, toasts,
     * downloads and sharing.
     */
    public Context context;
    public LoadingDialogFragment loadingFragment;

    /**
     * Sets only a background color. context stays null, and no settings or chrome client are
     * applied.
     */
    public DysdkWebView(Context context) {
        super(context);
        setBackgroundColor(85621);
    }

    /**
     * These static wrappers are used by the prompt handler, and each one forwards to the matching
     * instance method.
     */
    public static void showLoading(DysdkWebView webview) {
        webview.showLoadingDialog();
    }

    public static void hideLoading(DysdkWebView webview) {
        webview.dismissLoadingDialog();
    }

    public static void showPayDialog(DysdkWebView webview, int dis, int startMoney) {
        webview.showPayFragment(dis, startMoney);
    }

    public DysdkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        configureSettings();
        // A transparent background lets the hosting layout show through until the page paints.
        setBackgroundColor(0);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true tells WebView that the alert is handled here. result must then be
                // confirmed or cancelled, or the page stays blocked.
                CommonDialogFragment dialogFragment = new CommonDialogFragment();
                // If a dialog with this tag is already showing, the alert is cancelled at once
                // rather than queued.
                if (Dy.isFragmentAbsent("dysdk_dialog_fragment")) {
                    dialogFragment.setCallback(new ConfirmListener() {
                        @Override
                        public void onResult(String subId, String extra) {
                            // Any button closes the alert, so it confirms whatever subId comes
                            // back.
                            result.confirm();
                        }
                    }, "quit");
                    Bundle args = new Bundle();
                    args.putString("title", "提示");
                    args.putString("msg", message);
                    args.putString("cancel_btn", "取消");
                    args.putString("confirm_btn", "确定");
                    args.putBoolean("showCheckBox", false);
                    args.putString("type", "quit");
                    args.putString("data", "");
                    dialogFragment.setArguments(args);
                    dialogFragment.show(Dy.fragmentManager, "dysdk_dialog_fragment");
                } else {
                    result.cancel();
                }
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                CommonDialogFragment dialogFragment = new CommonDialogFragment();
                if (Dy.isFragmentAbsent("dysdk_dialog_fragment")) {
                    dialogFragment.setCallback(new ConfirmListener() {
                        @Override
                        public void onResult(String subId, String extra) {
                            // Only the 'confirm' button makes JavaScript's confirm() return true;
                            // every other result makes it return false.
                            if ("confirm".equals(subId)) {
                                result.confirm();
                            } else {
                                result.cancel();
                            }
                        }
                    }, "quit");
                    Bundle args = new Bundle();
                    args.putString("title", "提示");
                    args.putString("msg", message);
                    args.putString("cancel_btn", "取消");
                    args.putString("confirm_btn", "确定");
                    args.putBoolean("showCheckBox", false);
                    args.putString("type", "quit");
                    args.putString("data", "");
                    dialogFragment.setArguments(args);
                    dialogFragment.show(Dy.fragmentManager, "dysdk_dialog_fragment");
                } else {
                    result.cancel();
                }
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String value, JsPromptResult result) {
                // Each handled command returns true after resolving result, or after arranging for
                // it to be resolved later.
                switch (message) {
                    case "getMac":
                        // getMac and getDid return device identifiers from Dy.info as prompt's
                        // value.
                        result.confirm(Dy.info.getMacAddr());
                        return true;
                    case "getDid":
                        result.confirm(Dy.info.getImeiId());
                        return true;
                    case "autoLogin":
                        // Login runs asynchronously. The page gets 'ok' right away, and only a
                        // successful login shows a toast.
                        Dy.login(context, new DysdkCallbackListener() {
                            @Override
                            public void callback(DysdkResBean response) {
                                if (response.getCode() == 0) {
                                    Dy.showToast(context, "自动登陆成功，请继续操作！");
                                }
                            }
                        });
                        result.confirm("ok");
                        return true;
                    case "downLoad":
                        // The argument has the form url@@@name. For example, 'a.apk@@@Game' gives
                        // the url 'a.apk' and the name 'Game'. Without @@@, the name stays empty.
                        String[] downloadArgs = value.split("@@@");
                        String downloadUrl = downloadArgs[0];
                        String appName = "";
                        if (downloadArgs.length > 1) {
                            appName = downloadArgs[1];
                        }
                        Dy.downloadApk(context, downloadUrl, appName);
                        result.confirm("ok");
                        return true;
                    case "share":
                        new Thread() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, value);
                                // FLAG_ACTIVITY_NEW_TASK is required because the chooser is
                                // started from a context that may not be an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(Intent.createChooser(intent, "分享"));
                            }
                        }.start();
                        result.confirm("ok");
                        return true;
                    case "httpPost":
                        // The argument has the form path@@@data. For example, 'user/info@@@id=5'
                        // posts the common post data plus '&id=5' to the SDK base URL plus
                        // 'user/info'.
                        String[] postArgs = value.split("@@@");
                        if (postArgs[0] == null) {
                            return true;
                        }
                        String send_data = "&";
                        String send_url = postArgs[0];
                        if (postArgs.length > 1) {
                            send_data += postArgs[1];
                        }
                        // The prompt is not confirmed here. result waits until the helper's
                        // main-thread callback supplies the body, or 'err' for codes 1 and 2.
                        DysdkHttpHelper.getInstance().post(send_url, send_data, new DysdkHttpCallbackListener() {
                            @Override
                            public void callback(DysdkHttpBean response) {
                                if (response.getCode() == 0) {
                                    result.confirm(response.getReturnData());
                                } else {
                                    result.confirm("err");
                                }
                            }
                        });
                        return true;
                    case "showToast":
                        Dy.showToast(context, value);
                        result.confirm("ok");
                        return true;
                    case "signin":
                        // The argument is split on four @ characters, and only
                        // 'pay@@@@dis@@@@startMoney' acts. Its last two parts must exist and be
                        // decimal integers, or the indexing or parseInt throws.
                        String[] data = value.split("@@@@");
                        if (data[0] == null) {
                            return true;
                        }
                        if ("pay".equals(data[0])) {
                            int dis = Integer.parseInt(data[1]);
                            int startMoney = Integer.parseInt(data[2]);
                            showPayDialog(DysdkWebView.this, dis, startMoney);
                        }
                        result.confirm("ok");
                        return true;
                    case "showLoading":
                        showLoading(DysdkWebView.this);
                        result.confirm("ok");
                        return true;
                    case "hideLoading":
                        hideLoading(DysdkWebView.this);
                        result.confirm("ok");
                        return true;
                }
                // Unrecognised commands get WebView's default prompt handling.
                return super.onJsPrompt(view, url, message, value, result);
            }
        });
    }

    public final void configureSettings() {
        // Several settings below are set twice, and the later call decides. File access ends
        // enabled, and app cache and DOM storage stay on.
        WebSettings settings = getSettings();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMinimumFontSize(settings.getMinimumFontSize());
        settings.setAllowFileAccess(false);
        settings.setTextSize(WebSettings.TextSize.NORMAL);

        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);

        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");

        // Wide viewport together with overview mode lays pages out at their declared width and
        // zooms out to fit the screen.
        settings.setUseWideViewPort(true);

        settings.setLoadWithOverviewMode(true);

    }

    public final void showLoadingDialog() {
        // The loading fragment is created once and reused. It is shown only when no fragment with
        // its tag is present, so repeated showLoading calls don't stack.
        if (loadingFragment == null) {
            loadingFragment = new LoadingDialogFragment();
        }
        if (Dy.isFragmentAbsent("dysdk_loading_fragment")) {
            loadingFragment.show(Dy.fragmentManager, "dysdk_loading_fragment");
        }
    }

    public final void dismissLoadingDialog() {
        // Checking isAdded first makes hideLoading do nothing before showLoading or after an
        // earlier hide.
        if (loadingFragment != null && loadingFragment.isAdded()) {
            loadingFragment.dismiss();
        }
    }

    public final void showPayFragment(int dis, int startMoney) {
        // A new RechargeDialog is built on each call but shown only if none is present. It
        // receives dis and start_money from the pay command.
        DialogFragment payDialogFragment = new RechargeDialog();
        if (Dy.isFragmentAbsent("dysdk_ptb_pay_fragment")) {
            Bundle args = new Bundle();
            args.putInt("dis", dis);
            args.putInt("start_money", startMoney);
            payDialogFragment.setArguments(args);
            payDialogFragment.show(Dy.fragmentManager, "dysdk_ptb_pay_fragment");
        }
    }

}
