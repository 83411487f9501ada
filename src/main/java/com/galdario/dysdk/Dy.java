/*
 * Holds the SDK's shared static state and drives its startup, login and dialog flows. initSdk
 * collects device identifiers, loads saved accounts and builds the common post data in info. It
 * then posts an init request whose reply fills info and initConfig, picks loginStatus, sets
 * sdkReady and reports to initCallback. onLoginResult passes a login result to the game's listener
 * and, on success, posts afterLogin to the main thread, which raises bind, verification, tip, ad
 * and update prompts from initConfig. showDialog does nothing while fragmentManager is null and
 * skips a tag that is already showing. Saved accounts live in accountList, with accountNames
 * mirroring it and storeAccounts persisting both as JSON.
 */
package com.galdario.dysdk;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.galdario.dysdk.activity.DysdkWebLandscapeActivity;
import com.galdario.dysdk.modle.DysdkInfoBean;
import com.galdario.dysdk.modle.DysdkPayInfoBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.modle.DysdkResultBean;
import com.galdario.dysdk.modle.DysdkUserInfoBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpHelper;
import com.galdario.dysdk.utils.DysdkLogoutListener;
import com.galdario.dysdk.utils.DysdkRegListener;
import com.soldetix.init.fragment.WebViewDailogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdDialogFragment;
import unnamed.AutoLoginDialog;
import unnamed.BindPhoneDialog;
import unnamed.CallbackHolder;
import unnamed.CommonDialogFragment;
import unnamed.FcmVerifyDialog;
import unnamed.FloatItem;
import unnamed.KefuDialog;
import unnamed.KefuInfo;
import unnamed.LoginDialogFragment;
import unnamed.LoginUiConfigFactory;
import unnamed.OneKeyRegisterDialogFragment;
import unnamed.FloatingBall;
import unnamed.PreferenceStore;
import unnamed.RegisterDialogFragment;
import unnamed.ToastHelper;
import unnamed.VipPayDialog;

/**
 * Sdk 的静态中枢：运行状态、初始化、登陆流程、弹窗页面和设备工具
 */
public class Dy {
    /**
     * Shared bean that initSdk fills with device ids, post data and init settings, and that the
     * login and page helpers read user, token and result data from.
     */
    public static DysdkInfoBean info = new DysdkInfoBean();
    public static DysdkPayInfoBean payInfo;
    /**
     * Every dialog helper here uses this manager; while it is null, isFragmentAbsent returns
     * false, so showDialog and dismissAllDialogs do nothing.
     */
    public static FragmentManager fragmentManager;
    /**
     * Created in initSdk, so loadAccounts, showRegDialog and afterLogin need initSdk to have run
     * first.
     */
    public static PreferenceStore prefStore;
    public static SharedPreferences preferences;
    public static FloatingBall floatingBall;
    public static List<FloatItem> floatItems = new ArrayList<>();
    //保存的账号，accountNames 与之一一对应
    public static final List<Account> accountList = new ArrayList<>();
    /**
     * Only storeAccounts rebuilds this list, so every change to accountList must be followed by
     * storeAccounts to keep the two lists aligned by index.
     */
    public static final List<String> accountNames = new ArrayList<>();
    //1 自动登陆，2 登陆框，3 注册框
    public static int loginStatus = 3;
    /**
     * Turns true only after an init reply with code 1; reInitSdk clears it, and the splash checks
     * it before replacing fragmentManager.
     */
    public static boolean sdkReady = false;
    public static DysdkCallbackListener initCallback;
    /**
     * login calls this without a null check when a login succeeds in state 3, so it must be set
     * before that.
     */
    public static DysdkRegListener regListener;
    public static DysdkLogoutListener logoutListener;
    public static int tgGameId;
    public static int gameId;
    public static String gameName = "";
    public static String channelType = "";
    public static String oaid = "";
    public static String cookie = "";
    public static String gameDir = "";
    /**
     * Cleared when the dysdk directory on external storage is neither present nor creatable.
     */
    public static boolean useFileStore = true;
    /**
     * When false, initSdk does not read the IMEI and the imei parameter carries whatever info
     * already held.
     */
    public static boolean imeiAllowed = true;
    /**
     * Chooses the one-key register dialog over the plain one in showRegDialog.
     */
    public static boolean useNewRegUi = false;
    public static boolean glViewAdded = false;
    /**
     * saveImage consumes this; it stays set while storage permission is being requested, so a
     * later call can still save it.
     */
    public static Bitmap pendingBitmap;
    /**
     * Holds the server-assigned password from showRegDialog in memory only.
     */
    public static String tempPassword = "";
    /**
     * When true, init sends shareCode as share_code.
     */
    public static boolean shareEnabled = false;
    public static String shareCode = "";
    public static String shareUrl = "";
    /**
     * Application context saved by initSdk; afterLogin shows its tip toast only when this is set.
     */
    public static Context appContext;
    //初始化返回的配置（广告、更新等登陆后的提示）
    public static JSONObject initConfig = new JSONObject();

    /**
     * Immutable pair of a saved account name and password, stored in the dysdk_accounts JSON under
     * the keys u and p.
     */
    public static class Account {
        public final String account;
        public final String password;

        public Account(String account, String password) {
            this.account = account;
            this.password = password;
        }

        public String getAccount() {
            return account;
        }

        public String getPassword() {
            return password;
        }
    }

    //初始化sdk：设备信息、存储、公共参数，然后请求服务器 init
    public static void initSdk(Context context) {
        // Keeping the application context rather than the caller's keeps appContext usable after
        // the calling activity ends.
        Context ctx = context.getApplicationContext();
        appContext = ctx;
        // When the directory can be neither found nor created, useFileStore turns off, yet gameDir
        // is still set to its path.
        File dir = new File(Environment.getExternalStorageDirectory(), "dysdk");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            useFileStore = false;
        }
        gameDir = dir.getAbsolutePath() + File.separator;
        preferences = ctx.getSharedPreferences("dysdk_SDKINFO", Context.MODE_PRIVATE);
        if (imeiAllowed) {
            // A failure here, such as a SecurityException without phone permission, only prints
            // and leaves the IMEI already in info.
            try {
                info.setImeiId(nullToEmpty(((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        info.setAndroidId(nullToEmpty(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID)));
        try {
            // A null WifiManager or connection info throws inside the try and leaves the MAC
            // unchanged.
            info.setMacAddr(nullToEmpty(((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getDefaultUserAgent can throw on some devices, so the system http.agent property is
            // the fallback.
            info.setAgent(WebSettings.getDefaultUserAgent(ctx));
        } catch (Exception e) {
            info.setAgent(System.getProperty("http.agent"));
        }
        // Metrics set before init are kept; the resource display metrics only fill a gap.
        if (info.getMetrics() == null) {
            info.setMetrics(ctx.getResources().getDisplayMetrics());
        }
        // An empty contact object gives the support dialog and callKefu something non-null before
        // init replies.
        if (info.getKefuInfo() == null) {
            info.setKefuInfo(new KefuInfo("", "", ""));
        }
        prefStore = new PreferenceStore(ctx);
        // Accounts load before the request, so the reply's choice between loginStatus 2 and 3 sees
        // them.
        loadAccounts();
        //Dysdk.initData 收到的是配置的 (gid, tgid)，tgGameId 即登陆交给游戏的 gid
        info.setPostData("tgid=" + gameId + "&gid=" + tgGameId + "&gname=" + Uri.encode(gameName)
                + "&channel=" + Uri.encode(nullToEmpty(channelType)) + "&imei=" + info.getImeiId()
                + "&android_id=" + info.getAndroidId() + "&mac=" + info.getMacAddr()
                + "&oaid=" + Uri.encode(nullToEmpty(oaid)) + "&model=" + Uri.encode(Build.MODEL)
                + "&os=" + Uri.encode(Build.VERSION.RELEASE));

        // share_code is added only when shareEnabled; for example, the code "ab c" gives
        // "&type=init&share_code=ab%20c".
        String param = "&type=init" + (shareEnabled ? "&share_code=" + Uri.encode(shareCode) : "");
        DysdkHttpHelper.getInstance().post("init", param, res -> {
            // The result starts as failure (code 1) with the transport message, so network errors,
            // server refusals and parse failures all reach initCallback as code 1.
            DysdkResBean resBean = new DysdkResBean();
            resBean.setCode(1);
            resBean.setMsg(res.getMsg());
            if (res.getCode() == 0) {
                try {
                    JSONObject json = new JSONObject(res.getReturnData());
                    // getInt throws when code is missing, which lands in the catch as a parse
                    // failure.
                    if (json.getInt("code") == 1) {
                        JSONObject result = json.getJSONObject("result");
                        initConfig = result;
                        info.setNeedBind(result.optInt("need_bind"));
                        info.setNeedFcm(result.optInt("need_fcm"));
                        info.setIs_ptb(result.optInt("is_ptb"));
                        info.setIs_sign(result.optInt("is_sign"));
                        info.setXzs(result.optJSONArray("xzs"));
                        JSONObject kefu = result.optJSONObject("kefu");
                        if (kefu != null) {
                            info.setKefuInfo(new KefuInfo(kefu.optString("qq_url"), kefu.optString("phone"), kefu.optString("gzh_url")));
                        }
                        info.setSdk_tips(result.optString("sdk_tips"));
                        info.setYybCutoverLogin(result.optInt("yyb_cutover_login"));
                        info.setYybCutoverPay(result.optInt("yyb_cutover_pay"));
                        // For example, is_login 0 with two saved accounts gives 2, and with none
                        // gives 3.
                        loginStatus = result.optInt("is_login") == 1 ? 1 : (accountList.size() > 0 ? 2 : 3);
                        sdkReady = true;
                        resBean.setCode(0);
                        resBean.setMsg("初始化成功");
                    } else {
                        resBean.setMsg(json.optString("result"));
                    }
                } catch (JSONException e) {
                    resBean.setMsg("解析数据失败");
                    e.printStackTrace();
                }
            }
            // With no initCallback set, the result is dropped.
            if (initCallback != null) {
                initCallback.callback(resBean);
            }
        });
    }

    /**
     * Clearing sdkReady first makes the SDK read as not ready until the new init reply arrives.
     */
    public static void reInitSdk(Context context) {
        sdkReady = false;
        initSdk(context);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    //用服务器会话自动登陆（网页注册后、会话失效时），结果交给游戏的登陆回调和 listener；注册后登陆成功时关闭 sdk 弹窗
    public static void login(Context context, final DysdkCallbackListener listener) {
        // The game's listener is swapped for a one-shot wrapper that restores it on its first
        // call, so only the next login result passes through here.
        final DysdkCallbackListener game = CallbackHolder.callbackListener;
        CallbackHolder.callbackListener = res -> {
            CallbackHolder.callbackListener = game;
            // Only a success from registration state 3 runs regListener, moves loginStatus to 1
            // and closes every SDK dialog.
            if (res.getCode() == 0 && loginStatus == 3) {
                regListener.callback();
                loginStatus = 1;
                dismissAllDialogs();
            }
            if (game != null) {
                game.callback(res);
            }
            // listener must not be null; it runs after the game's callback.
            listener.callback(res);
        };
        // The wrapper fires on the next result delivered through CallbackHolder.callbackListener,
        // for example by onLoginResult.
        showAutoLoginDialog();
    }

    /**
     * Skips when a fragment with this tag already exists or there is no manager, so repeated calls
     * don't stack copies; args may be null.
     */
    public static void showDialog(DialogFragment fragment, String tag, Bundle args) {
        if (isFragmentAbsent(tag)) {
            fragment.setArguments(args);
            fragment.show(fragmentManager, tag);
        }
    }

    /**
     * Bundle carrying only close_show, the extra that most dialogs here receive.
     */
    public static Bundle closeArgs(int closeShow) {
        Bundle args = new Bundle();
        args.putInt("close_show", closeShow);
        return args;
    }

    public static void showAutoLoginDialog() {
        showDialog(new AutoLoginDialog(), "dysdk_autologin_fragment", null);
    }

    public static void showLoginDialog(int closeShow) {
        showDialog(new LoginDialogFragment(), "dysdk_login_fragment", closeArgs(closeShow));
    }

    //注册框，账号密码由服务器分配
    public static void showRegDialog(final int closeShow) {
        DysdkHttpHelper.getInstance().post("get", "&type=reguser", res -> {
            // Empty strings are the fallback on any failure, and the dialog still opens with them.
            String user = "";
            String pwd = "";
            if (res.getCode() == 0) {
                try {
                    JSONObject json = new JSONObject(res.getReturnData());
                    if (json.getInt("code") == 1) {
                        user = json.getJSONObject("result").getString("user");
                        pwd = json.getJSONObject("result").getString("pwd");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The assigned name is persisted under gdsdk_tmp_user, while the password stays in
            // memory in tempPassword.
            prefStore.put("gdsdk_tmp_user", user);
            prefStore.flush();
            tempPassword = pwd;
            Bundle args = closeArgs(closeShow);
            args.putString("user", user);
            args.putString("pwd", pwd);
            // Both register UIs share one tag, so only one of them can be open.
            showDialog(useNewRegUi ? new OneKeyRegisterDialogFragment() : new RegisterDialogFragment(), "dysdk_reg_fragment", args);
        });
    }

    //手机注册页面，注册后页面通过 autoLogin 登陆
    public static void showPhoneRegDialog(int closeShow) {
        // Opens the sdkUrl page phonereg full-size with close_show 1.
        showWebView(info.getSdkUrl() + "phonereg", 1, 0, 0, 0, 0, null);
    }

    //本机号码一键登陆，取得的 token 提交服务器登陆
    public static void oneKeyLogin(final Context context) {
        final OneKeyLoginManager manager = OneKeyLoginManager.getInstance();
        manager.setAuthThemeConfig(LoginUiConfigFactory.buildLoginUiConfig(context));
        // The first callback reports whether the auth page could open; any code other than 1000
        // shows a toast pointing to other login methods.
        manager.openLoginAuth(false, (code, result) -> {
            if (code != 1000) {
                showToast(context, "本机号码登陆不可用，请使用其它方式登陆");
            }
        }, (code, result) -> {
            // Any code other than 1000 closes the auth page without contacting the server.
            if (code != 1000) {
                manager.finishAuthActivity();
                return;
            }
            try {
                // A result without a token throws here, and the catch below closes the auth page.
                String token = new JSONObject(result).getString("token");
                DysdkHttpHelper.getInstance().post("login", "&type=phone&token=" + token, res -> {
                    // The auth page closes on every server reply, before the reply is checked.
                    manager.finishAuthActivity();
                    if (res.getCode() != 0) {
                        showToast(context, res.getMsg());
                        return;
                    }
                    JSONObject json = null;
                    try {
                        json = new JSONObject(res.getReturnData());
                        // The url under result becomes info's result, which showUserDialog opens
                        // later.
                        JSONObject r = json.optJSONObject("result");
                        if (r != null) {
                            DysdkResultBean resultBean = new DysdkResultBean();
                            resultBean.setUrl(r.optString("url"));
                            info.setResult(resultBean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Parsing runs even when the JSON above failed, with the same raw reply.
                    Dysdk.parseLoginResponse(context, res.getReturnData());
                    // SDK dialogs close only when the reply's code is 1.
                    if (json != null && json.optInt("code") == 1) {
                        dismissAllDialogs();
                    }
                });
            } catch (JSONException e) {
                manager.finishAuthActivity();
                e.printStackTrace();
            }
        });
    }

    /**
     * The game's listener sees the result first; on success afterLogin is posted to the main
     * looper, so its dialogs open on the main thread even when this runs on another thread.
     */
    public static void onLoginResult(String type, DysdkResBean resBean) {
        if (CallbackHolder.callbackListener != null) {
            CallbackHolder.callbackListener.callback(resBean);
        }
        if (resBean.getCode() == 0) {
            new Handler(Looper.getMainLooper()).post(Dy::afterLogin);
        }
    }

    //登陆后按初始化配置：绑定手机、实名认证、提示、广告、更新
    public static void afterLogin() {
        DysdkUserInfoBean user = info.getUserInfo();
        // Without a manager or a logged-in user, nothing is prompted.
        if (fragmentManager == null || user == null) {
            return;
        }
        // Binding takes precedence: the verification dialog is considered only when binding is not
        // needed; bind opens with close_show 0 and verification with 1.
        if (info.getNeedBind() > 0 && "".equals(user.getBindPhone())) {
            showDialog(new BindPhoneDialog(), "dysdk_bindphone_fragment", closeArgs(0));
        } else if (info.getNeedFcm() > 0 && user.getFcm() == 0) {
            showDialog(new FcmVerifyDialog(), "dysdk_fcm_fragment", closeArgs(1));
        }
        if (!"".equals(info.getSdk_tips()) && appContext != null) {
            showToast(appContext, info.getSdk_tips());
        }
        JSONArray ads = initConfig.optJSONArray("ad");
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject ad = ads.optJSONObject(i);
            // Ad i is skipped when the time stored under isAdShow_ plus i falls on today; the
            // default 0 never does.
            if (ad == null || DateUtils.isToday(prefStore.getLong("isAdShow_" + i, 0))) {
                continue;
            }
            Bundle args = new Bundle();
            args.putString("img_url", ad.optString("img_url"));
            // Missing sizes default to 300 by 200.
            args.putInt("img_width", ad.optInt("img_width", 300));
            args.putInt("img_height", ad.optInt("img_height", 200));
            args.putString("event_url", ad.optString("event_url"));
            args.putInt("event_index", i);
            // Each ad has its own tag, so several ads can be open together.
            showDialog(new AdDialogFragment(), "dysdk_ad_fragment_" + i, args);
        }
        JSONObject update = initConfig.optJSONObject("update");
        if (update != null) {
            Bundle args = new Bundle();
            args.putString("title", "更新提示");
            args.putString("msg", update.optString("msg"));
            args.putString("cancel_btn", "取消");
            args.putString("confirm_btn", "更新");
            args.putBoolean("showCheckBox", false);
            args.putString("type", "update");
            // URL and file name travel as one string joined by "@@@".
            args.putString("data", update.optString("url") + "@@@" + update.optString("name"));
            showDialog(new CommonDialogFragment(), "dysdk_update_fragment", args);
        }
    }

    /**
     * Rebuilds accountList from the stored JSON; a bad entry stops loading there and keeps the
     * entries before it, then storeAccounts(false) refreshes accountNames without writing.
     */
    public static void loadAccounts() {
        accountList.clear();
        try {
            JSONArray list = new JSONArray(prefStore.getString("dysdk_accounts", "[]"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                accountList.add(new Account(item.getString("u"), item.getString("p")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        storeAccounts(false);
    }

    /**
     * Always rebuilds accountNames from accountList; writes to storage only when save is true.
     */
    public static void storeAccounts(boolean save) {
        accountNames.clear();
        JSONArray list = new JSONArray();
        try {
            for (Account a : accountList) {
                accountNames.add(a.account);
                list.put(new JSONObject().put("u", a.account).put("p", a.password));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (save) {
            prefStore.put("dysdk_accounts", list.toString());
            prefStore.flush();
        }
    }

    //保存账号，最近登陆的排在最前
    public static void saveAccount(Context context, String account, String password) {
        for (int i = accountList.size() - 1; i >= 0; i--) {
            if (accountList.get(i).account.equals(account)) {
                accountList.remove(i);
            }
        }
        accountList.add(0, new Account(account, password));
        storeAccounts(true);
    }

    //删除保存的第 pos 个账号，返回其账号名
    public static String removeAccount(Context context, int pos) {
        // A pos out of range throws IndexOutOfBoundsException before anything is written.
        Account removed = accountList.remove(pos);
        storeAccounts(true);
        return removed.account;
    }

    public static boolean isFragmentAbsent(String tag) {
        return fragmentManager != null && fragmentManager.findFragmentByTag(tag) == null;
    }

    public static void dismissAllDialogs() {
        if (fragmentManager == null) {
            return;
        }
        // dismissAllowingStateLoss lets this run after the activity saved its state without
        // throwing.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    public static void showToast(Context context, String msg) {
        ToastHelper.showToast(context, msg);
    }

    /**
     * Rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            // %032x pads with zeros, since BigInteger drops the digest's leading zero digits;
            // checked exceptions come back as RuntimeException.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    //网页弹窗，宽高不大于 0 时铺满，关闭时执行 onClose
    public static void showWebView(String url, int closeShow, int width, int height, int isBackgroundColor, int noPadding, final DysdkLogoutListener onClose) {
        // No tag check is made here, unlike showDialog.
        WebDialog fragment = new WebDialog();
        fragment.onClose = onClose;
        Bundle args = new Bundle();
        args.putString("webUrl", url);
        args.putInt("close_show", closeShow);
        args.putInt("webWidth", width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT);
        args.putInt("webHeight", height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT);
        args.putInt("isBackgroundColor", isBackgroundColor);
        args.putInt("no_padding", noPadding);
        //支付页面可开在另一网页弹窗之上（充值页面的支付宝H5支付）
        fragment.setArguments(args);
        fragment.show(fragmentManager, "dysdk_webview_fragment");
    }

    //系统重建弹窗时需要公开的静态类
    public static class WebDialog extends WebViewDailogFragment {
        public DysdkLogoutListener onClose;

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (onClose != null) {
                onClose.callback();
            }
        }
    }

    /**
     * Needs token info from a login; uid 7 with token abc gives "&uid=7&token=abc".
     */
    public static String userQuery() {
        return "&uid=" + info.getTokenInfo().getUid() + "&token=" + info.getTokenInfo().getToken();
    }

    public static void showUserDialog() {
        // Needs info's result, which oneKeyLogin sets from the login reply.
        showWebView(info.getResult().getUrl(), 1, 0, 0, 0, 0, null);
    }

    public static void showSignPage() {
        // Sign-in and platform currency pages share one endpoint and differ only in type.
        showWebView(info.getSdkUrl() + "signin?type=sign" + userQuery(), 1, 0, 0, 0, 0, null);
    }

    public static void showPtbPayDialog() {
        showWebView(info.getSdkUrl() + "signin?type=ptb" + userQuery(), 1, 0, 0, 0, 0, null);
    }

    public static void showKefuDialog() {
        showDialog(new KefuDialog(), "dysdk_kefu_fragment", null);
    }

    public static void openGameBox(Activity activity) {
        if (isFragmentAbsent("dysdk_vip_pay_fragment")) {
            // Shown on the activity's own fragment manager.
            new VipPayDialog().show(activity.getFragmentManager(), "dysdk_vip_pay_fragment");
        }
    }

    public static void openWebLandscape(Activity activity, String url) {
        activity.startActivity(new Intent(activity, DysdkWebLandscapeActivity.class).putExtra("webUrl", url));
    }

    public static void openAdEvent(String url) {
        showWebView(url, 1, 0, 0, 0, 0, null);
    }

    //查询订单支付结果，已支付时回调 listener
    public static void queryPayResult(final Context context, String orderId, final DysdkRegListener listener) {
        DysdkHttpHelper.getInstance().post("signin", "&type=payinfo&orderid=" + orderId, res -> {
            if (res.getCode() != 0) {
                showToast(context, res.getMsg());
                return;
            }
            try {
                JSONObject json = new JSONObject(res.getReturnData());
                // A server code other than 1 shows the result text; otherwise a result above 0,
                // such as 1, counts as paid and 0 is reported as a failure that may be network
                // delay.
                if (json.getInt("code") != 1) {
                    showToast(context, json.getString("result"));
                } else if (json.getInt("result") > 0) {
                    showToast(context, "支付成功");
                    if (listener != null) {
                        listener.callback();
                    }
                } else {
                    showToast(context, "支付失败，有可能为网络延迟");
                }
            } catch (JSONException e) {
                showToast(context, "解析数据失败");
                e.printStackTrace();
            }
        });
    }

    //保存 pendingBitmap 到相册，没有存储权限时先申请（86）
    public static void saveImage(Context context) {
        if (pendingBitmap == null) {
            return;
        }
        // Permission is only requested from an Activity; from any other context the save is tried
        // anyway.
        if (ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{WRITE_EXTERNAL_STORAGE}, 86);
            // pendingBitmap is kept, so calling again after the grant saves it.
            return;
        }
        if (saveBitmap(context, pendingBitmap, "dysdk_" + System.currentTimeMillis() + ".jpg")) {
            showToast(context, "账号截图已保存到相册");
        } else {
            showToast(context, "账号截图保存失败");
        }
        // Cleared after both success and failure.
        pendingBitmap = null;
    }

    public static boolean saveBitmap(Context context, Bitmap bitmap, String name) {
        // An existing directory is fine; a failure to open or write the file returns false.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The scanner broadcast makes the new file show in the gallery.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    //拨打客服电话，没有权限时先申请（87）
    public static void callKefu(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Returns after requesting, so the caller has to call again once permission is
            // granted.
            ActivityCompat.requestPermissions(activity, new String[]{CALL_PHONE}, 87);
            return;
        }
        // The number is empty until init supplies a support contact.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + info.getKefuInfo().getPhone())));
    }

    public static void downloadApk(Context context, String url, String name) {
        showToast(context, "开始下载，稍后开始安装");
        // An empty name falls back to the last path segment, so "a/b/game.apk" saves as game.apk.
        new CommonDialogFragment().startDownload(context, url, "".equals(name) ? url.substring(url.lastIndexOf('/') + 1) : name);
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    //下载完成后打开安装
    public static class DysdkDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With the id missing (-1), unknown or not finished, getUriForDownloadedFile gives
            // null and no install starts.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Uri uri = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getUriForDownloadedFile(id);
            if (uri != null) {
                // NEW_TASK is needed because a receiver's context is not an activity; the read
                // grant lets the installer open the file.
                context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }
            try {
                // Unregisters after the first broadcast; if it was not registered through a
                // context, the call throws and only prints.
                context.unregisterReceiver(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
