/*
 * Shows a dialog that cannot be cancelled, asking for a name and an ID number, then posts them to
 * the "verified" endpoint and acts on the server's code by updating shared user info, stored
 * preferences and the dialog itself. onAttach and onCreateView read the close_show argument and
 * build the view, storing rootView, which submit later uses to find the input fields. The verified
 * flag, set by submit's callback, goes out as 1 or 0 through SessionHolder.resultCallback whenever
 * the dialog is dismissed, whether after success, a pending result or the user confirming the
 * close prompt.
 */
package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmVerifyDialog extends DialogFragment implements View.OnClickListener {
    public Button submitButton;
    public Context hostContext;
    public View rootView;
    /**
     * Only 1 shows the close button; any other value, including 0 when the argument is absent,
     * hides it and leaves no manual way out.
     */
    public int closeShow = 0;
    /**
     * Set true on server code 0 or 1 and read only in onDismiss.
     */
    public boolean verified = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dysdk_fragment);
    }

    @Override
    public void onAttach(Activity activity) {
        this.hostContext = activity;
        if (getArguments() != null) {
            // getInt gives 0 when the key is missing.
            closeShow = getArguments().getInt("close_show");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no dialog there is no window to configure, so no view is built and rootView stays
        // null, which submit cannot handle.
        if (getDialog() == null) {
            return null;
        }

        // Arguments are read again here, so closeShow matches them before the close button is set
        // up.
        if (getArguments() != null) {
            closeShow = getArguments().getInt("close_show");
        }

        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true for both down and up events of the back key, consuming them so back
                // never dismisses the dialog.
                return keyCode == KeyEvent.KEYCODE_BACK;//监听返回键
            }
        });


        // 去掉Dialog默认的title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getDialog().getWindow();
        if (window == null || inflater == null) {
            return null;
        }

        //修改动画
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.dysdk_dialog_right_animation;
        // The immersive flag that hides the navigation bar applies only from KITKAT on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //隐藏导航栏
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        //应用window属性
        window.setAttributes(lp);

        //字体
        Typeface tf = Typeface.createFromAsset(this.getResources().getAssets(), "fonts/iconfont.ttf");
        //加载布局
        View view = inflater.inflate(R.layout.dysdk_fcm_view, container);

        TextView closeBtn = view.findViewById(R.id.dysdk_fcm_close_ttf);
        closeBtn.setTypeface(tf);
        if (closeShow == 1) {
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(this);
        } else {
            closeBtn.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.dysdk_fcm_user_ttf)).setTypeface(tf);

        ((TextView) view.findViewById(R.id.dysdk_fcm_idcard_ttf)).setTypeface(tf);

        submitButton = view.findViewById(R.id.dysdk_fcm_btn);
        submitButton.setOnClickListener(this);

        ViewGroup.LayoutParams submitlp = submitButton.getLayoutParams();
        // Forces the submit button to 46dp, converted to pixels, whatever the layout declares.
        submitlp.height = Dy.dp2px(46.0F);
        submitButton.setLayoutParams(submitlp);

        rootView = view;

        // Turns on hardware acceleration for the window when the inflated view does not already
        // have it.
        if (!view.isHardwareAccelerated()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        return view;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dysdk_fcm_close_ttf) {
            CommonDialogFragment dialog = new CommonDialogFragment();
            // Opens the prompt only when no fragment with this tag is showing, so repeated taps
            // cannot stack prompts.
            if (Dy.isFragmentAbsent("dysdk_dialog_fragment") && getFragmentManager() != null) {
                dialog.setCallback(new ConfirmListener() {

                    @Override
                    public void onResult(String type, String data) {
                        // Only a confirm dismisses; onDismiss then reports 0 unless verified was
                        // already set.
                        if ("confirm".equals(type)) {
                            dismiss();
                        }
                    }
                }, "quit");
                Bundle args = new Bundle();
                args.putString("title", "提示");
                args.putString("msg", "确定要放弃认证吗？放弃后将以游客的身份进入游戏，并受到防沉迷系统的限制！");
                args.putString("cancel_btn", "取消");
                args.putString("confirm_btn", "确定");
                args.putBoolean("showCheckBox", false);
                args.putString("type", "quit");
                args.putString("data", "");
                dialog.setArguments(args);
                dialog.show(getFragmentManager(), "dysdk_dialog_fragment");
            }
        } else if (id == R.id.dysdk_fcm_btn) {
            submit();
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (SessionHolder.resultCallback != null) {
            // Reports 1 or 0 with empty strings before the dismissal is passed on to the
            // superclass.
            SessionHolder.resultCallback.onResult(verified ? 1 : 0, "", "");
        }
        super.onDismiss(dialog);
    }

    public final void submit() {
        EditText nameEdit = rootView.findViewById(R.id.dysdk_fcm_uname_edit);
        EditText cardEdit = rootView.findViewById(R.id.dysdk_fcm_idcard_edit);

        String fcmAi = Dy.preferences.getString("fcm_ai", "");
        String uname = nameEdit.getText().toString().trim();
        String idcard = cardEdit.getText().toString().trim();
        // The name must contain at least one character in U+4E00..U+9FA5, so "abc" or an empty
        // field is rejected.
        if (!containsChinese(uname)) {
            Dy.showToast(hostContext, "姓名不能为空");
            return;
        }
        // Only checks the trimmed length, so 15 to 18 characters of any kind pass.
        if (idcard.length() < 15 || idcard.length() > 18) {
            Dy.showToast(hostContext, "请输入正确的身份号");
            return;
        }
        // The name and the ID are Uri.encoded, and a stored fcm_ai value from an earlier attempt
        // is appended as it is.
        String params = "&type=check&name=" + Uri.encode(uname) + "&code=" + Uri.encode(idcard) + "&uid=" + Dy.info.getUserInfo().getUid();
        if (!"".equals(fcmAi)) {
            params = params + "&ai=" + fcmAi;
        }

        //禁止重复点击
        submitButton.setEnabled(false);

        DysdkHttpHelper.getInstance().post("verified", params, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean dysdkHttpBean) {
                // Re-enabled on every response, so the user can retry after any outcome that
                // leaves the dialog open.
                submitButton.setEnabled(true);
                // getCode here is the request-level status, and the JSON "code" below is the
                // verification outcome.
                if (dysdkHttpBean.getCode() == 0) {
                    try {
                        JSONObject returnData = new JSONObject(dysdkHttpBean.getReturnData());
                        int code = returnData.getInt("code");
                        // Success marks the user as verified, keeps "result" as pi, clears the
                        // stored ai and closes.
                        if (code == 0) {
                            Dy.info.getUserInfo().setFcm(1);
                            Dy.info.getUserInfo().setPi(returnData.optString("result", ""));
                            verified = true;
                            Dy.showToast(hostContext, "验证成功");
                            if (Dy.floatingBall != null) {
                                Dy.floatingBall.setItemBadge("账号", "1");
                            }
                            if (!"".equals(fcmAi)) {
                                Dy.preferences.edit().remove("fcm_ai").apply();
                            }
                            dismiss();
                        } else if (code == -22) {
                            Dy.showLoginDialog(0);
                        } else if (code == -23) {
                            Dy.login(hostContext, new DysdkCallbackListener() {
                                @Override
                                public void callback(DysdkResBean dysdkResBean) {
                                    if (dysdkResBean.getCode() == 0) {
                                        Dy.showToast(hostContext, "自动登陆成功，请继续操作！");
                                    }
                                }
                            });
                        }else if (code == 1) {
                            // Code 1 also counts as verified for the caller, and it saves the
                            // returned ai so the next submission sends it.
                            verified = true;
                            Dy.showToast(hostContext, "认证中，请稍后再试！");
                            Dy.preferences.edit().putString("fcm_ai", returnData.getString("ai")).apply();
                            dismiss();
                        } else if (code ==  -100) {
                            Dy.showToast(hostContext, returnData.getString("result"));
                            Dy.preferences.edit().putString("fcm_ai", returnData.getString("ai")).apply();
                        } else {
                            Dy.showToast(hostContext, returnData.getString("result"));
                        }
                    } catch (JSONException e) {
                        Dy.showToast(hostContext, "解析数据失败");
                        e.printStackTrace();
                    }

                } else {
                    Dy.showToast(hostContext, dysdkHttpBean.getMsg());
                }

            }
        });
    }

    /**
     * find() returns true if any character is in the range, and an empty string returns false.
     */
    public final boolean containsChinese(String str) {
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

}
