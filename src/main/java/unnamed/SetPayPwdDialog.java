/*
 * Dialog that sets a payment password in two server steps. The user asks for an SMS code, and the
 * code button then counts down for the number of seconds the server returns. Submitting the code
 * posts it as step 1; a reply with code 1 hides the first layout and shows the second. There the
 * password is typed twice into the pin field, and a match posts it as step 2; a reply with code 1
 * dismisses the dialog. countDownTimer is shared by the SMS request, both reply handlers and
 * onDismiss, and code -23 in the SMS and verify replies calls Dy.login instead of showing an
 * error.
 */
package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.galdario.dysdk.widget.DysdkPayPwdEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码Dialog
 */
public class SetPayPwdDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach; used for every toast and for the login call.
     */
    public Context context;
    public EditText phoneCodeInput;
    public DysdkPayPwdEditText pwdInput;
    /**
     * Null until the first SMS reply that carries a wait time, and replaced on each later one.
     */
    public CountDownTimer countDownTimer = null;
    public TextView getCodeView;
    public Button submitButton;
    /**
     * Empty means that entry has not been made yet. onInputFinished fills firstPwd, then
     * secondPwd. A mismatch or a submit clears both, so the entry starts over.
     */
    public String firstPwd = "";
    public String secondPwd = "";
    /**
     * Kept so the verify reply handler can switch layouts after inflation.
     */
    public View rootView;

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        // Handles only the three views registered in onCreateView; any other id is ignored.
        int id = view.getId();
        if (id == R.id.dysdk_pay_setpwd_close_ttf) {
            dismiss();
        } else if (id == R.id.dysdk_setpwd_getphonecode_ttf) {
            requestSmsCode();
        } else if (id == R.id.dysdk_pay_setpwd_btn) {
            verifySmsCode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dysdk_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is built when the fragment has no dialog.
        if (getDialog() == null) return null;
        getDialog().setCanceledOnTouchOutside(false);
        // Back is consumed on every key action, and outside touches are off, so only the close
        // icon or a successful set closes the dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        // Without a window or an inflater, no view is returned.
        if (window == null || inflater == null) return null;

        //初始化
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.dysdk_dialog_right_animation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19, the navigation bar is hidden in immersive mode while the dialog shows.
            lp.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        window.setAttributes(lp);

        // The close, phone and phone-code TextViews draw their icons with this font.
        Typeface iconFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/iconfont.ttf"); // 加载iconFont文件
        rootView = inflater.inflate(R.layout.dysdk_pay_setpwd_view, container);

        TextView closeTtfView = rootView.findViewById(R.id.dysdk_pay_setpwd_close_ttf);
        closeTtfView.setOnClickListener(this);
        closeTtfView.setTypeface(iconFont);
        TextView phoneTtf = rootView.findViewById(R.id.dysdk_pay_setpwd_phone_ttf);
        phoneTtf.setTypeface(iconFont);
        TextView phoneCodeTtf = rootView.findViewById(R.id.dysdk_pay_setpwd_phonecode_ttf);
        phoneCodeTtf.setTypeface(iconFont);

        getCodeView = rootView.findViewById(R.id.dysdk_setpwd_getphonecode_ttf);
        getCodeView.setOnClickListener(this);

        phoneCodeInput = rootView.findViewById(R.id.dysdk_pay_setpwd_phonecode_edit);
        EditText phoneInput = rootView.findViewById(R.id.dysdk_pay_setpwd_phone_edit);
        // The bound phone is only shown; neither request sends this field.
        phoneInput.setText(Dy.info.getUserInfo().getBindPhone());

        submitButton = rootView.findViewById(R.id.dysdk_pay_setpwd_btn);
        submitButton.setOnClickListener(this);
        ViewGroup.LayoutParams params = submitButton.getLayoutParams();
        // The button height is fixed at 46 dp, converted to pixels.
        params.height = Dy.dp2px(46.0F);
        submitButton.setLayoutParams(params);

        pwdInput = rootView.findViewById(R.id.dysdk_pay_setpwd_edit);
        pwdInput.setOnInputFinishListener(new DysdkPayPwdEditText.OnInputFinishListener() {
            @Override
            public void onInputFinished(String password) {
                // The field is cleared first, so the next entry starts empty.
                pwdInput.setText("");
                // Trace: 123456 then 123456 stores firstPwd, asks again, stores secondPwd, matches
                // and submits, then resets both. 123456 then 654321 resets both after a toast, and
                // entry restarts.
                if ("".equals(firstPwd)) {
                    firstPwd = password;
                    Dy.showToast(context, "请再输一遍");
                } else if ("".equals(secondPwd)) {
                    secondPwd = password;
                    if (!firstPwd.equals(secondPwd)) {
                        Dy.showToast(context, "两次输入的不一致");
                        firstPwd = secondPwd = "";
                    } else {
                        // Must run before the reset, because submitPwdChange reads firstPwd when
                        // it builds its request.
                        submitPwdChange();
                        firstPwd = secondPwd = "";
                    }
                }
            }
        });

        // Hardware acceleration is turned on for the window when the view does not already have
        // it.
        if (!rootView.isHardwareAccelerated()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops ticks that would call getResources on a fragment that is no longer attached.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDismiss(dialog);
    }

    public final void requestSmsCode() {
        // Stays disabled until the reply. Each failure branch re-enables it, while a started
        // countdown leaves it to onFinish.
        getCodeView.setEnabled(false);
        DysdkHttpHelper.getInstance().post("get", "&type=mysmscode", new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean data) {
                if (data.getCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(data.getReturnData());
                        int code = jsonObject.getInt("code");
                        // Codes 0 and -44 both carry a wait time in seconds in result; for
                        // example, 60 gives a 60000 ms timer ticking every 1000 ms.
                        if (code == 0 || code == -44) {
                            int time = jsonObject.getInt("result");
                            countDownTimer = new CountDownTimer(time * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    getCodeView.setTextColor(getResources().getColor(R.color.dysdkGray));
                                    // Integer division floors, so 59500 ms left shows 59s.
                                    getCodeView.setText(millisUntilFinished / 1000 + "s");
                                }

                                @Override
                                public void onFinish() {
                                    getCodeView.setEnabled(true);
                                    getCodeView.setTextColor(getResources().getColor(R.color.dysdkBlue));
                                    getCodeView.setText("获取验证码");
                                }
                            };
                            // A dialog closed before the answer starts no countdown.
                            if (isAdded()) {
                                countDownTimer.start();
                            }
                        } else if (code == -23) {
                            // 自动重新登录
                            Dy.login(context, new DysdkCallbackListener() {
                                @Override
                                public void callback(DysdkResBean data) {
                                    if (data.getCode() == 0) {
                                        Dy.showToast(context, "自动登陆成功，请继续操作！");
                                    }
                                }
                            });
                            // Re-enabled at once, without waiting for the login result.
                            getCodeView.setEnabled(true);
                        } else {
                            Dy.showToast(context, jsonObject.getString("result"));
                            getCodeView.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        Dy.showToast(context, "解析数据失败");
                        getCodeView.setEnabled(true);
                        e.printStackTrace();
                    }
                } else {
                    Dy.showToast(context, data.getMsg());
                    getCodeView.setEnabled(true);
                }
            }
        });
    }

    public final void verifySmsCode() {
        // Surrounding whitespace is trimmed, so a code of only spaces counts as empty and sends
        // nothing.
        String phoneCode = phoneCodeInput.getText().toString().trim();
        if (!phoneCode.isEmpty()) {
            submitButton.setEnabled(false);
            // stup=1 marks the verify step; submitPwdChange sends the same type with stup=2.
            final String parameter = "&phonePassword=" + phoneCode + "&type=editpaypwd&stup=1";
            DysdkHttpHelper.getInstance().post("edit", parameter, new DysdkHttpCallbackListener() {
                @Override
                public void callback(DysdkHttpBean data) {
                    // The button is re-enabled on any transport outcome, before the reply is
                    // parsed.
                    submitButton.setEnabled(true);
                    if (data.getCode() == 0) {
                        handleVerifyResponse(data.getReturnData());
                    } else {
                        Dy.showToast(context, data.getMsg());
                    }
                }
            });
        } else {
            Dy.showToast(context, "验证码不能为空");
        }
    }

    /**
     * Success here is code 1, not 0 as in the SMS reply. The countdown is cancelled on every
     * reply, and onFinish is run to re-enable the code button.
     */
    public final void handleVerifyResponse(String responseData) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // The isAdded check keeps onFinish from calling getResources on a detached fragment.
            if (isAdded()) {
                countDownTimer.onFinish();
            }
        }
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            int code = jsonObject.getInt("code");
            // Only code 1 moves on to password entry; 0 is not success here.
            if (code == 1) {
                rootView.findViewById(R.id.dysdk_pay_setpwd_layout_1).setVisibility(View.GONE);
                rootView.findViewById(R.id.dysdk_pay_setpwd_layout_2).setVisibility(View.VISIBLE);
            } else if (code == -23) {
                // 自动重新登录
                Dy.login(context, new DysdkCallbackListener() {
                    @Override
                    public void callback(DysdkResBean data) {
                        if (data.getCode() == 0) {
                            Dy.showToast(context, "自动登陆成功，请继续操作！");
                        }
                    }
                });
            } else {
                Dy.showToast(context, jsonObject.getString("result"));
            }
        } catch (JSONException e) {
            Dy.showToast(context, "解析数据失败");
            e.printStackTrace();
        }
    }

    public final void submitPwdChange() {
        // Reads firstPwd at call time, before the input listener clears it.
        final String parameter = "&userPassword=" + firstPwd + "&type=editpaypwd&stup=2";
        DysdkHttpHelper.getInstance().post("edit", parameter, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean data) {
                if (data.getCode() == 0) {
                    handleSetResponse(data.getReturnData());
                } else {
                    Dy.showToast(context, data.getMsg());
                }
            }
        });
    }

    public final void handleSetResponse(String responseData) {
        // Only cancels the timer; unlike handleVerifyResponse, the code button keeps its last
        // countdown text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            int code = jsonObject.getInt("code");
            if (code == 1) {
                Dy.showToast(context, "设置成功，请继续操作");
                // Dismissing runs onDismiss, which cancels the timer again.
                dismiss();
            } else {
                // Every other code, -23 included, shows the server's result text; this step never
                // calls login.
                Dy.showToast(context, jsonObject.getString("result"));
            }
        } catch (JSONException e) {
            Dy.showToast(context, "解析数据失败");
            e.printStackTrace();
        }
    }
}
