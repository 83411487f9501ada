/*
 * Shows a top-anchored dialog that waits three seconds and then posts an automatic login request,
 * unless the user taps its button first to open the regular login dialog. The countdown lives in
 * the timer field so the button handler and onDismiss can cancel it; canceling is what keeps a
 * closed dialog from still logging in. When the login reply arrives the dialog is dismissed first.
 * A successful reply fills Dy.info with result, user and token data before Dy.onLoginResult
 * reports code 0, and other replies lead to an SDK reinit, the login dialog, or a failure report
 * with code 1.
 */
package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.modle.DysdkResultBean;
import com.galdario.dysdk.modle.DysdkTokenInfoBean;
import com.galdario.dysdk.modle.DysdkUserInfoBean;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpHelper;

import org.json.JSONObject;

/**
 * 自动登陆窗口
 */

public class AutoLoginDialog extends DialogFragment implements View.OnClickListener
{
    /**
     * Set in onAttach to the host activity; the response callback uses it for toasts and for
     * reinitialising the SDK.
     */
    public Context context;
    /**
     * Created and started in onCreateView and null before that, so onDismiss checks it before
     * canceling.
     */
    public CountDownTimer timer;

    @Override
    public void onAttach(Activity activity)
    {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dysdk_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // When getDialog is null, no view is built and no countdown starts, so autoLogin never
        // runs.
        if (getDialog() == null) {
            return null;
        }
        // Outside touches and the back key cannot close the dialog, because the listener below
        // consumes back for both press and release. The dialog closes through the button, the
        // finished countdown or a dismiss call.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 拦截返回事件，不让系统处理
                    return true;
                }
                return false;
            }
        });
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        // With no window or no inflater the method returns null, and the auto login never starts.
        if (window != null && inflater != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.windowAnimations = R.style.dysdk_dialog_top_animation;
            // 设置窗口全屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            window.setAttributes(params);
            window.setGravity(Gravity.TOP);

            View rootView = inflater.inflate(R.layout.dysdk_auto_login_view, container);

            // 3 秒后自动登陆
            timer = new CountDownTimer(3000, 1000) {
                // onTick is left empty: with a 1000 ms interval it fires about once a second, but
                // only onFinish acts, after 3000 ms.
                @Override
                public void onTick(long millisUntilFinished)
                {
                }

                @Override
                public void onFinish()
                {
                    autoLogin();
                }
            };
            // Started before the button listener is wired; a tap cancels it, so autoLogin does not
            // run after a manual switch.
            timer.start();
            Button loginBtn = rootView.findViewById(R.id.dysdk_autologin_btn);
            loginBtn.setOnClickListener(this);
            return rootView;
        }
        return null;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Cancels a running countdown so autoLogin is not posted after the dialog is gone; once
        // onFinish has fired, cancel changes nothing.
        if (timer != null) {
            timer.cancel();
        }
        super.onDismiss(dialog);
    }

    /**
     * Posts the "login" action; this method adds no parameters beyond type=auto, and the reply is
     * handled entirely in the callback.
     */
    public final void autoLogin()
    {
        String params = "&type=auto";
        DysdkHttpHelper.getInstance().post("login", params, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean dysdkHttpBean)
            {
                // Dismissed before any branch runs, so every outcome, including the reinit and
                // login-dialog branches, starts with this dialog closed.
                AutoLoginDialog.this.dismiss();
                DysdkResBean dysdkResBean = new DysdkResBean();
                // A non-zero code on the HTTP bean skips parsing and becomes a failure report
                // carrying getMsg.
                if (dysdkHttpBean.getCode() == 0) {
                    try {
                        JSONObject returnData = new JSONObject(dysdkHttpBean.getReturnData());
                        int code = returnData.getInt("code");
                        // The server's own code: 1 is success. The -22 and -23 branches recover
                        // and, unlike the others, send nothing to Dy.onLoginResult.
                        if (code == 1) {
                            DysdkResultBean dysdkResultBean = new DysdkResultBean();
                            // getJSONObject, getString and getInt throw when a key is missing or
                            // has the wrong type, which jumps to the catch; anything already
                            // stored into Dy.info before that key stays stored.
                            JSONObject resultJSON = returnData.getJSONObject("result");
                            dysdkResultBean.setUrl(resultJSON.getString("url"));
                            Dy.info.setResult(dysdkResultBean);

                            // 构造用户数据 开始
                            DysdkUserInfoBean dysdkUserInfoBean = new DysdkUserInfoBean();
                            JSONObject userInfoJSON = returnData.getJSONObject("userInfo");
                            dysdkUserInfoBean.setUid(userInfoJSON.getInt("uid"));
                            dysdkUserInfoBean.setUname(userInfoJSON.getString("uname"));
                            dysdkUserInfoBean.setGameId(userInfoJSON.getInt("gid"));
                            dysdkUserInfoBean.setBindPhone(userInfoJSON.getString("bind_phone"));
                            dysdkUserInfoBean.setFcm(userInfoJSON.getInt("fcm"));
                            // user_pi is the only optional user field, and a missing value becomes
                            // an empty string instead of an error.
                            dysdkUserInfoBean.setPi(userInfoJSON.optString("user_pi",""));
                            Dy.info.setUserInfo(dysdkUserInfoBean);
                            // 构造用户数据 结束

                            // 构造TokenInfo数据 开始
                            DysdkTokenInfoBean dysdkTokenInfoBean = new DysdkTokenInfoBean();
                            JSONObject tokenInfoJSON = returnData.getJSONObject("tokenInfo");
                            dysdkTokenInfoBean.setToken(tokenInfoJSON.getString("token"));
                            dysdkTokenInfoBean.setTime(tokenInfoJSON.getInt("time"));
                            dysdkTokenInfoBean.setUid(tokenInfoJSON.getInt("uid"));
                            dysdkTokenInfoBean.setOutTime(tokenInfoJSON.getInt("out_time"));
                            // The game id comes from Dy.tgGameId, not from the tokenInfo reply.
                            dysdkTokenInfoBean.setGid(Dy.tgGameId);
                            Dy.info.setTokenInfo(dysdkTokenInfoBean);
                            // 构造TokenInfo数据 结束

                            dysdkResBean.setCode(0);
                            dysdkResBean.setMsg("登陆成功");
                            Dy.onLoginResult("login", dysdkResBean);
                        } else if (code == -22) {
                            Dy.reInitSdk(context);
                        } else if (code == -23) { // 登陆
                            Dy.showLoginDialog(0);
                        } else {
                            // For any other code the "result" field is read as a message string,
                            // shown as a toast and returned as the failure message.
                            Dy.showToast(context, returnData.getString("result"));
                            dysdkResBean.setCode(1);
                            dysdkResBean.setMsg(returnData.getString("result"));
                            Dy.onLoginResult("login", dysdkResBean);
                        }
                    } catch (Exception e) {
                        Dy.showToast(context, "解析数据失败");
                        dysdkResBean.setCode(1);
                        dysdkResBean.setMsg("解析数据失败");
                        Dy.onLoginResult("login", dysdkResBean);
                        e.printStackTrace();
                    }
                } else {
                    Dy.showToast(context, dysdkHttpBean.getMsg());
                    dysdkResBean.setCode(1);
                    dysdkResBean.setMsg(dysdkHttpBean.getMsg());
                    Dy.onLoginResult("login", dysdkResBean);
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Manual switch: the countdown is canceled before dismissing so it cannot fire autoLogin
        // while the login dialog opens.
        if (id == R.id.dysdk_autologin_btn) {
            if (timer != null) {
                timer.cancel();
            }
            AutoLoginDialog.this.dismiss();
            Dy.showLoginDialog(0);
        }
    }
}
