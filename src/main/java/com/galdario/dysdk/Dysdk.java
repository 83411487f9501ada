/*
 * Singleton entry point that a host game calls. Most calls read or write static fields of Dy or
 * call its methods, so state such as the info bean, login status, fragment manager and floating
 * ball is kept there, not in this object. initData stores the game identifiers. initSdk either
 * answers at once when Dy.sdkReady is set, or checks runtime permissions and, when any are
 * missing, hands the rest to dysdkPermissionsResult under request code 85. Server calls go through
 * DysdkHttpHelper. Login responses from checkGdt and handleLoginResponse both end in
 * parseLoginResponse, which fills Dy.info and passes a result bean to Dy.onLoginResult.
 */
package com.galdario.dysdk;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;

import com.galdario.dysdk.floating.DysdkFloatingMenuView;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.modle.DysdkInfoBean;
import com.galdario.dysdk.modle.DysdkPayInfoBean;
import com.galdario.dysdk.modle.DysdkReportingLogBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.modle.DysdkTokenInfoBean;
import com.galdario.dysdk.modle.DysdkUserInfoBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpHelper;
import com.galdario.dysdk.utils.DysdkLogoutListener;
import com.galdario.dysdk.utils.DysdkRegListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CallbackHolder;
import unnamed.FcmVerifyDialog;
import unnamed.FloatItem;
import unnamed.FloatingViewBuilder;
import unnamed.PayDialogFragment;
import unnamed.FloatingBall;
import unnamed.PublicAccountDialog;
import unnamed.ResultCallback;
import unnamed.SessionHolder;

public class Dysdk {
    /**
     * Created lazily by getInstance and reset to null by quit, so the first getInstance after quit
     * builds a new object.
     */
    public static Dysdk instance;

    /**
     * Builds a floating view labelled label with the dysdk_xyx drawable as its icon. Unlike
     * creatIcon, it keeps no reference to what the builder produces.
     */
    public void creatFloatView(Activity activity, String label) {
        new FloatingViewBuilder.Builder()
                .setContext(activity)
                .setColor(0x60FFFFFF)
                .setGravity(1)
                .setIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.dysdk_xyx))
                .build(label);
    }

    /**
     * Shows the draggable floating ball after making sure Dy.floatItems holds the menu. Items are
     * added only while that list is empty, so later calls reuse the first menu, and changes to
     * is_sign or the xzs array are not picked up. is_sign 1 adds a sign-in entry, 2 adds a top-up
     * entry, and any other value adds neither.
     */
    public void creatIcon(final Activity activity) {
        int is_sign = Dy.info.getIs_sign();
        if (Dy.floatItems.isEmpty()) {
            // The two fixed entries always come first and in this order, ahead of the optional
            // sign-in or top-up entry and the server-supplied ones.
            Dy.floatItems.add(new FloatItem("账号", 0x99000000, 0x99000000, "\uE75D", "0"));
            Dy.floatItems.add(new FloatItem("客服", 0x99000000, 0x99000000, "\uE604", "0"));

            if (is_sign == 1) {//签到
                Dy.floatItems.add(new FloatItem("签到", 0x99000000, 0x99000000, "\uEA18", "0"));
            } else if (is_sign == 2) {//充值
                Dy.floatItems.add(new FloatItem("充值", 0x99000000, 0x99000000, "\uEA18", "0"));
            }

            // Extra entries come from the xzs array. Each object needs title and icon and may
            // carry url. A missing title or icon throws JSONException, which ends the loop and
            // keeps the entries added so far.
            if (Dy.info.getXzs() != null && Dy.info.getXzs().length() > 0) {
                try {
                    JSONArray jArray = Dy.info.getXzs();
                    String title;
                    String url;
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jData = new JSONObject(jArray.get(i).toString());
                        title = jData.getString("title");
                        url = jData.optString("url", "");
                        Dy.floatItems.add(new FloatItem(title, 0x99000000, 0x99000000, jData.getString("icon"), "0", url));
                        // Besides becoming a menu item, the url of the entry titled as share is
                        // kept in Dy.shareUrl.
                        if("分享".equals(title)){
                            Dy.shareUrl = url;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        // The previous ball is closed and dropped before a new one is built, so repeated calls do
        // not stack balls.
        if(Dy.floatingBall!=null){
            Dy.floatingBall.close();
            Dy.floatingBall = null;
        }

        FloatingBall ball = new FloatingBall.Builder()
                .setContext(activity)
                .setIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.dysdk_dylogo))
                .setVisible(true)
                .setColor(0x60FFFFFF)
                .setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.dysdk_float_black_bg, null))
                .setGravity(1)
                .setDraggable(true)
                //菜单
                .setMenuListener(new DysdkFloatingMenuView.OnMenuClickListener() {
                    @Override
                    public void onMenuClick(int pos, String title, String url) {
                        if ("账号".equals(title)) {
                            Dy.showUserDialog();
                        }else if ("客服".equals(title)) {
                            Dy.showKefuDialog();
                        }else if ("签到".equals(title)) {
                            Dy.showSignPage();
                        }else if("充值".equals(title)){
                            Dy.showPtbPayDialog();
                        }else if("盒子".equals(title)){
                            Dy.openGameBox(activity);
                        }else if("试炼".equals(title)){
                            Dy.openWebLandscape(activity, url);
                        }else if("分享".equals(title)){
                            Dy.openAdEvent(url);
                        }else{
                            if(url!=null && !"".equals(url)){
                                Dy.openAdEvent(url);
                            }
                        }
                    }

                    @Override
                    public void dismiss() {
                    }
                });

        // Stored before the badge call, so Dy.floatingBall and the badged ball are the same
        // object.
        Dy.floatingBall = ball;

        // Marks the same sign-in or top-up entry that was chosen when the menu was built.
        if (is_sign == 1) {//签到
            ball.setItemBadge("签到", "1");
        } else if (is_sign == 2) {//充值
            ball.setItemBadge("充值", "1");
        }

    }

    /**
     * Verifies a third-party login by posting platform, open id and access token as a gdt request.
     * On response code 0, the returned body is parsed like a normal login response. listener is
     * not called here; it is stored in CallbackHolder before the request, and a failed check sends
     * code 1 to Dy.onLoginResult.
     */
    public void checkGdt(Context context, int platform, String openId, String token, DysdkCallbackListener listener){
        String param = "&type=login&platform=" + platform+"&open_id=" + openId+"&access_token=" + token;
        CallbackHolder.callbackListener = listener;
        DysdkHttpHelper.getInstance().post("gdt", param, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean res) {
                if (res.getCode() == 0) {
                    handleLoginResponse(context, res.getReturnData());
                } else {
                    DysdkResBean bean = new DysdkResBean();
                    bean.setCode(1);
                    bean.setMsg("验证失败");
                    Dy.onLoginResult("login", bean);
                }
            }
        });
    }

    /**
     * Reports a game event with a null callback, so the response is ignored. Player name and data
     * are URI-encoded; type, server id and player id are appended as they are. uid and pi come
     * from the user info in Dy.info, which parseLoginResponse fills on a successful login.
     */
    public void gameLog(DysdkReportingLogBean logInfo){
        String param = "&type=" + logInfo.getType()
                +"&server_id=" + logInfo.getServerId()
                +"&player_id=" + logInfo.getPlayerId()
                +"&player_name=" + Uri.encode(logInfo.getPlayerName())
                +"&data=" + Uri.encode(logInfo.getData());
        param += "&uid=" + Dy.info.getUserInfo().getUid()+"&pi=" + Dy.info.getUserInfo().getPi();
        long time = new Date().getTime();
        // sign is Dy.md5 over uid, server id, the millisecond time and a fixed suffix, joined with
        // no separators. For example, uid 42, server 7 and time 1000 give "4271000" followed by
        // the suffix. The same time value is sent as time.
        param+="&sign="+Dy.md5(Dy.info.getUserInfo().getUid()+logInfo.getServerId()+time+"YOUR_SIGN_SALT")+"&time="+time;

        DysdkHttpHelper.getInstance().post("gamelog", param, null);
    }

    public void setOaid(String oaid){
        Dy.oaid = oaid;
    }

    /**
     * Passes straight through to parseLoginResponse.
     */
    public static void handleLoginResponse(Context context,String jsonResult){
        parseLoginResponse(context, jsonResult);
    }

    /**
     * Code 1 means success. Code -22 calls Dy.reInitSdk and reports no login result. Any other
     * code reports failure with the server's result text. A missing field or malformed JSON
     * reports a parse failure. That includes a failure partway through the success branch, after
     * user info may already have been set on Dy.info.
     */
    public static void parseLoginResponse(Context context, String json){
        DysdkResBean resBean = new DysdkResBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.getInt("code");
            if (code == 1) {
                //登录成功后执行此操作
                DysdkUserInfoBean user = new DysdkUserInfoBean();
                JSONObject u1 = jsonObject.getJSONObject("userInfo");
                user.setUid(u1.getInt("uid"));
                user.setUname(u1.getString("uname"));//设置用户名字
                user.setGameId(u1.getInt("gid"));
                user.setBindPhone(u1.getString("bind_phone"));
                user.setFcm(u1.getInt("fcm"));
                user.setPi(u1.optString("user_pi",""));

                Dy.info.setUserInfo(user);
                DysdkTokenInfoBean token = new DysdkTokenInfoBean();
                u1 = jsonObject.getJSONObject("tokenInfo");
                token.setToken(u1.getString("token"));
                token.setTime(u1.getInt("time"));
                token.setUid(u1.getInt("uid"));
                token.setOutTime(u1.getInt("out_time"));
                // The token takes Dy.tgGameId from initData rather than a value from the response.
                token.setGid(Dy.tgGameId);
                Dy.info.setTokenInfo(token);

                JSONObject result = jsonObject.getJSONObject("result");
                String user_str = result.optString("user","");
                String pwd_str = result.optString("pwd","");
                // Credentials are saved only when both user and pwd are non-empty.
                if(!"".equals(user_str) && !"".equals(pwd_str)){
                    Dy.saveAccount(context, user_str, pwd_str);
                }

                resBean.setCode(0);
                resBean.setMsg("登陆成功");
                Dy.onLoginResult("login", resBean);

                // Status 3 is the state in which login opens the registration dialog; here it also
                // fires Dy.regListener. Status then becomes 1, the state in which the next login
                // shows the auto-login dialog.
                if(Dy.loginStatus==3){
                    Dy.regListener.callback();
                }

                Dy.loginStatus=1;

            } else if (code== -22) {
                Dy.reInitSdk(context);
            } else {
                resBean.setCode(1);
                resBean.setMsg(jsonObject.getString("result"));
                Dy.onLoginResult("login", resBean);
            }
        } catch (JSONException e) {
            resBean.setCode(1);
            resBean.setMsg("解析数据失败");
            Dy.onLoginResult("login", resBean);
            e.printStackTrace();
        }
    }

    public static Dysdk getInstance() {
        // Double-checked creation under the class lock.
        if (instance == null) {
            synchronized (Dysdk.class) {
                if (instance == null) {
                    instance = new Dysdk();
                }
            }
        }
        return instance;
    }

    public void saveCookie(){
        // Cookies are saved only once Dy.sdkReady is set.
        if(Dy.sdkReady){
            DysdkHttpHelper.getInstance().saveCookie();
        }
    }

    //初始化sdk
    public void initSdk(final Activity activity,DysdkCallbackListener listener) {
        // When the SDK is already ready, listener gets success at once. Otherwise it is only
        // stored in Dy.initCallback.
        DysdkResBean resBean = new DysdkResBean();
        Dy.initCallback = listener;
        if (Dy.sdkReady) {
            resBean.setCode(0);
            resBean.setMsg("初始化成功");
            Dy.initCallback.callback(resBean);
        }else{
            // pay and showFcm show their dialogs through Dy.fragmentManager, which is set here and
            // cleared by quit.
            Dy.fragmentManager = activity.getFragmentManager();
            Context context = activity.getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissionList = new ArrayList<>();
                // Phone state is requested only up to Android 9 (P). Storage and fine location are
                // checked on every version from 6 (M).
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ((context.checkSelfPermission(READ_PHONE_STATE)) != PackageManager.PERMISSION_GRANTED)){
                    permissionList.add(READ_PHONE_STATE);
                }
                if (context.checkSelfPermission(WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(WRITE_EXTERNAL_STORAGE);
                }
                if (context.checkSelfPermission(ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(ACCESS_FINE_LOCATION);
                }

                // With anything missing, the rest waits for request code 85, which the host must
                // forward from the activity's onRequestPermissionsResult to
                // dysdkPermissionsResult. Below M, permissions are granted at install, so
                // Dy.initSdk runs at once.
                if (permissionList.size() > 0) {
                    activity.requestPermissions(permissionList.toArray(new String[permissionList.size()]), 85);
                } else {
                    Dy.initSdk(context);
                }
            } else {
                Dy.initSdk(context);
            }

        }
    }

    public void login(DysdkCallbackListener listener) {
        // listener is only stored. Status 1 shows auto-login, 2 the login dialog, 3 registration,
        // and any other status shows nothing.
        CallbackHolder.callbackListener = listener;
        if(Dy.loginStatus==1){
            Dy.showAutoLoginDialog();
        }else if(Dy.loginStatus==2){
            Dy.showLoginDialog(0);
        }else if(Dy.loginStatus==3){
            Dy.showRegDialog(1);
        }
    }

    public void setRegcallback(DysdkRegListener regListener){
        Dy.regListener = regListener;
    }

    public void setLogoutcallback(DysdkLogoutListener logoutListener){
        Dy.logoutListener = logoutListener;
    }

    public void setShanYan(){
        // Sets Dy.useNewRegUi to true; nothing here sets it back.
        Dy.useNewRegUi = true;
    }

    public void logout(final DysdkCallbackListener listener) {

        DysdkHttpHelper.getInstance().post("logout", "", new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean res) {
                DysdkResBean resBean = new DysdkResBean();
                // Only a server success moves loginStatus to 2, the state in which the next login
                // shows the login dialog. On failure the status is unchanged and listener gets
                // code 1.
                if(res.getCode() == 0) {
                    //注销
                    Dy.loginStatus = 2;
                    resBean.setCode(0);
                    resBean.setMsg("成功退出当前登陆");
                } else {
                    resBean.setCode(1);
                    resBean.setMsg("退出失败");
                }
                listener.callback(resBean);
            }
        });

    }

    public DysdkInfoBean getDysdkInfos(){
        return Dy.info;
    }

    //初始化数据
    public void initData(int tgGameId,int gameId,String gameName, String channelType) {
        // Plain assignments to statics. tgGameId is later copied into each login token.
        Dy.tgGameId = tgGameId;
        Dy.gameId = gameId;
        Dy.gameName = gameName;
        Dy.channelType = channelType;
    }

    public void pay(DysdkPayInfoBean payInfo) {
        //进行充值
        Dy.payInfo = payInfo;
        DialogFragment fragment = new PayDialogFragment();
        if (Dy.isFragmentAbsent("dysdk_pay_fragment")) {
            fragment.show(Dy.fragmentManager, "dysdk_pay_fragment");
        }
    }

    //sdk退出
    public void quit(){
        // Clearing instance first means a later getInstance builds a new object. Setting sdkReady
        // false sends the next initSdk back through the permission path. Dialogs are dismissed
        // only while a fragment manager is held.
        instance = null;
        if(Dy.fragmentManager!=null){
            Dy.dismissAllDialogs();
            Dy.fragmentManager = null;
        }
        if(Dy.floatingBall!=null){
            Dy.floatingBall.close();
            Dy.floatingBall = null;
        }
        Dy.sdkReady = false;
    }

    /**
     * Shows the verification dialog with close_show 1 in its arguments, and sets
     * SessionHolder.resultCallback only in that case. On result code 1 it shows an alert that
     * cannot be cancelled. Its button logs out and, whatever the logout result, calls
     * Dy.logoutListener, relaunches the launch intent with CLEAR_TOP and kills this process.
     */
    public void showFcm(Activity activity) {
        DialogFragment fragment = new FcmVerifyDialog();
        if (Dy.isFragmentAbsent("dysdk_fcm_fragment")) {
            Bundle args = new Bundle();
            args.putInt("close_show", 1);
            fragment.setArguments(args);
            fragment.show(Dy.fragmentManager, "dysdk_fcm_fragment");

            SessionHolder.resultCallback = new ResultCallback() {
                @Override
                public void onResult(int code, String msg, String data) {
                    if (code == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("防沉迷提示");
                        builder.setMessage("认证成功需要重新登录游戏！");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout(new DysdkCallbackListener() {
                                    @Override
                                    public void callback(DysdkResBean res) {
                                        Dy.logoutListener.callback();
                                        // 重启应用
                                        PackageManager pm = activity.getPackageManager();
                                        Intent intent = pm.getLaunchIntentForPackage(activity.getPackageName());
                                        if (intent != null) {
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            activity.startActivity(intent);
                                        }
                                        // The process is killed even when no launch intent exists,
                                        // so in that case the app just exits.
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                });
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                }
            };
        }
    }

    public void showToast(Context context, String msg) {
        Dy.showToast(context, msg);
    }

    /**
     * Codes 86 to 89 each resume one follow-up action and look only at the first grant result.
     */
    public void dysdkPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 85: {

                // A denied phone-state result, or one for which a rationale should be shown,
                // clears Dy.imeiAllowed, and the same rule clears Dy.useFileStore for storage.
                // Location results are not inspected, and flags are only cleared here, never set.
                for (int i=0; i<permissions.length; i++) {
                    if (permissions[i].equals(READ_PHONE_STATE)) {
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            Dy.imeiAllowed = false;
                        }
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                        if (showRationale) {
                            Dy.imeiAllowed = false;
                        }
                    } else if (permissions[i].equals(WRITE_EXTERNAL_STORAGE)) {
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            Dy.useFileStore = false;
                        }
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                        if (showRationale) {
                            Dy.useFileStore = false;
                        }
                    }
                }

                // Initialization goes ahead whatever was granted.
                Dy.initSdk(activity);

                break;
            }
            case 86:
                // 处理权限申请结果
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限已授予，执行之前等待执行的保存图片操作
                    if (Dy.pendingBitmap != null) {
                        // Runs only when permission was granted and a bitmap is waiting. On denial
                        // the pending bitmap is dropped before the toast.
                        Dy.saveImage(activity);
                    }
                } else {
                    // 权限未被授予，显示 Toast 提示
                    Dy.pendingBitmap = null;
                    Dy.showToast(activity, "由于没有授权，账号截图保存失败");
                }
                break;
            case 87:
                if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Dy.callKefu runs only on a granted first result. Otherwise a toast is shown.
                    Dy.callKefu(activity);
                } else {
                    // 权限被拒绝，显示提示信息
                    Dy.showToast(activity, "需要权限才能拨打电话");
                }
                break;
            case 88:
                // 处理权限申请结果
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs only on a granted first result; a denial only shows a toast.
                    PublicAccountDialog.saveImageAndOpenWeChat(activity);
                } else {
                    // 权限未被授予，显示 Toast 提示
                    Dy.showToast(activity, "由于没有授权，公众号保存失败");
                }
                break;
            case 89:
                // Called without looking at any grant result.
                Dy.oneKeyLogin(activity);
                break;
        }
    }


}
