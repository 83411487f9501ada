/*
 * Binds a phone number to the current account, first verifying the already bound number when
 * Dy.info's user info holds one. With a bound number, layout_1 asks for an SMS code to that number
 * (requestMySmsCode, submitVerifyCode), and a code 1 verify reply swaps in layout_2. There a new
 * number gets its own SMS code (requestSmsCode, with a captcha step on -100) and is sent by
 * submitBindPhone. Both code requests share the timer field, which relabels and later re-enables
 * the label that started it, and both submit replies stop it early. A successful bind stores
 * bindingPhone in the user info and dismisses.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号窗口
 */
public class BindPhoneDialog extends DialogFragment implements View.OnClickListener
{
    /**
     * Shared by both code labels: each successful code request replaces it, and its onFinish
     * re-enables whichever label that countdown was built for.
     */
    public CountDownTimer timer = null;

    /**
     * Views of the verify layout (layout_1); phoneCodeText2 requests a code for the bound number
     * and bindButton2 submits it.
     */
    public TextView phoneCodeText2;
    public Button bindButton2;

    /**
     * Views of the bind layout (layout_2), read by requestSmsCode and submitBindPhone.
     */
    public TextView phoneCodeText;
    public EditText phoneCodeEdit;
    public EditText phoneEdit;
    /** The number sent with the last bind request; handleBindResponse stores it. */
    public String bindingPhone = "";
    public Button bindButton;
    /**
     * Host activity from onAttach; the toasts, logins and SDK reinit in the callbacks use it.
     */
    public Context context;

    public EditText phoneCodeEdit2;

    /**
     * Kept so handleVerifyResponse can swap the two layouts after onCreateView has returned. The
     * local rootView in onCreateView hides this field until the final assignment there.
     */
    public View rootView;

    /**
     * Read from the "close_show" argument in onAttach; it stays 0 when there are no arguments, and
     * getInt gives 0 when the key is absent. handleBindResponse acts on 1 and 2.
     */
    public int closeShow = 0;

    @Override
    public void onAttach(Activity activity)
    {
        context = activity;
        if (getArguments() != null) {
            closeShow = getArguments().getInt("close_show");
        }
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
        if (getDialog() == null) {
            return null;
        }
        // Outside touches and the back key cannot close the dialog, because the listener below
        // consumes back for both press and release. The close icon or a successful bind closes it.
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
        if (window != null && inflater != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.windowAnimations = R.style.dysdk_dialog_right_animation;
            // 设置窗口全屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            window.setAttributes(params);
            //设置字体图标
            Typeface fontIcon = Typeface.createFromAsset(getResources().getAssets(), "fonts/iconfont.ttf");
            View rootView = inflater.inflate(R.layout.dysdk_bind_phone_view, container);

            TextView bindCloseTtf = rootView.findViewById(R.id.dysdk_bind_close_ttf);
            bindCloseTtf.setOnClickListener(this);
            bindCloseTtf.setTypeface(fontIcon);
            TextView bindPhoneTtf = rootView.findViewById(R.id.dysdk_bind_phone_ttf);
            bindPhoneTtf.setTypeface(fontIcon);
            TextView bindPhoneCodeTtf = rootView.findViewById(R.id.dysdk_bind_phonecode_ttf);
            bindPhoneCodeTtf.setTypeface(fontIcon);

            phoneCodeText = rootView.findViewById(R.id.dysdk_bind_getphonecode_ttf);
            phoneCodeText.setOnClickListener(this);
            phoneCodeEdit = rootView.findViewById(R.id.dysdk_bind_phonecode_edit);

            phoneEdit = rootView.findViewById(R.id.dysdk_bind_phone_edit);

            bindButton = rootView.findViewById(R.id.dysdk_bind_phone_btn);
            bindButton.setOnClickListener(this);

            // 适配UI
            ViewGroup.LayoutParams lp = bindButton.getLayoutParams();
            // Height set to 46 dp, converted to pixels by Dy.dp2px, in place of the layout's own
            // value.
            lp.height = Dy.dp2px(46.0F);
            bindButton.setLayoutParams(lp);

            // Sets the window's hardware acceleration flag when the inflated view reports itself
            // as not accelerated.
            if (!rootView.isHardwareAccelerated()) {
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }

            // getUserInfo is dereferenced directly, so user info must already be set in Dy.info
            // before this dialog is shown.
            String bindPhone = Dy.info.getUserInfo().getBindPhone();
            LinearLayout verifyLayout = rootView.findViewById(R.id.dysdk_bind_phone_layout_1);
            LinearLayout bindLayout = rootView.findViewById(R.id.dysdk_bind_phone_layout_2);
            // 开始二次验证

            TextView bindPhoneTtf2 = rootView.findViewById(R.id.dysdk_bind_phone_ttf_2);
            bindPhoneTtf2.setTypeface(fontIcon);
            TextView bindPhoneCodeTtf2 = rootView.findViewById(R.id.dysdk_bind_phonecode_ttf_2);
            bindPhoneCodeTtf2.setTypeface(fontIcon);

            phoneCodeText2 = rootView.findViewById(R.id.dysdk_bind_getphonecode_ttf_2);
            phoneCodeText2.setOnClickListener(this);

            bindButton2 = rootView.findViewById(R.id.dysdk_bind_phone_btn_2);
            bindButton2.setOnClickListener(this);
            phoneCodeEdit2 = rootView.findViewById(R.id.dysdk_bind_phonecode_edit_2);

            // A null or empty bound number shows the bind layout directly. Otherwise the verify
            // layout is shown with the number filled in, and a toast asks the user to verify it
            // first.
            if (bindPhone == null || "".equals(bindPhone)) {
                bindLayout.setVisibility(View.VISIBLE);
                verifyLayout.setVisibility(View.GONE);
            } else {
                verifyLayout.setVisibility(View.VISIBLE);
                EditText bindEditText = rootView.findViewById(R.id.dysdk_bind_bind_phone);
                bindEditText.setText(bindPhone);
                bindLayout.setVisibility(View.GONE);

                Dy.showToast(context, "需要验证已绑定的手机");
            }
            this.rootView = rootView;
            return rootView;
        }
        return null;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Stops any countdown so its onTick does not call getResources after the fragment is gone.
        cancelTimer();
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches the five clickable views by id; the close icon only dismisses, and onDismiss
        // then stops the countdown.
        int id = v.getId();
        if (id == R.id.dysdk_bind_close_ttf) {
            BindPhoneDialog.this.dismiss();
        } else if (id == R.id.dysdk_bind_getphonecode_ttf) {
            // 请求接口
            requestSmsCode();
        } else if (id == R.id.dysdk_bind_getphonecode_ttf_2) {

            requestMySmsCode();
        } else if (id == R.id.dysdk_bind_phone_btn_2) {
            submitVerifyCode();
        } else if (id == R.id.dysdk_bind_phone_btn) {
            submitBindPhone();

        }
    }

    /**
     * 取消倒计时
     */
    public final void cancelTimer()
    {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 请求验证码
     */
    public final void requestSmsCode()
    {
        // An empty number after trimming sends nothing and leaves the label enabled; otherwise the
        // number is appended to the params as typed.
        String phoneStr = phoneEdit.getText().toString().trim();
        if (!phoneStr.equals("")) {
            String params = "&type=smscode" + "&phoneAccount=" + phoneStr;
            // Disabled until a response arrives. Every branch except the countdown re-enables it;
            // the countdown re-enables it in onFinish.
            phoneCodeText.setEnabled(false);
            DysdkHttpHelper.getInstance().post("get", params, new DysdkHttpCallbackListener() {
                @Override
                public void callback(DysdkHttpBean dysdkHttpBean)
                {
                    if (dysdkHttpBean.getCode() == 0) {
                        try {
                            JSONObject returnData = new JSONObject(dysdkHttpBean.getReturnData());
                            int code = returnData.getInt("code");
                            // Both 0 and -44 carry a wait in seconds in "result": for example, 60
                            // gives a 60000 ms countdown ticking each second, and with 4500 ms
                            // left the label shows "4s" because of integer division.
                            if (code == 0 || code == -44) {
                                int sec = returnData.getInt("result");
                                timer = new CountDownTimer(sec * 1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished)
                                    {
                                        phoneCodeText.setTextColor(getResources().getColor(R.color.dysdkGray));
                                        String sec1 = millisUntilFinished / 1000 + "s";
                                        phoneCodeText.setText(sec1);
                                    }

                                    @Override
                                    public void onFinish()
                                    {
                                        phoneCodeText.setEnabled(true);
                                        phoneCodeText.setTextColor(getResources().getColor(R.color.dysdkBlue));
                                        phoneCodeText.setText("获取验证码");
                                    }
                                };
                                // A dialog closed before the answer starts no countdown.
                                if (isAdded()) {
                                    timer.start();
                                }
                            } else if (code == -22) {
                                Dy.reInitSdk(context);
                                phoneCodeText.setEnabled(true);
                            } else if (code == -100) {
                                // 需要验证码
                                showVerifyCodeDialog();
                                phoneCodeText.setEnabled(true);
                            } else {
                                // Any other code shows "result" as a message, and a missing
                                // "result" throws into the catch below.
                                Dy.showToast(context, returnData.getString("result"));

                                phoneCodeText.setEnabled(true);

                            }
                        } catch (JSONException e) {
                            Dy.showToast(context, "解析数据失败");
                            phoneCodeText.setEnabled(true);

                            e.printStackTrace();
                        }
                    } else {
                        Dy.showToast(context, dysdkHttpBean.getMsg());
                        phoneCodeText.setEnabled(true);

                    }
                }
            });
        } else {
            Dy.showToast(context, "手机号不能为空");
        }
    }

    /**
     * 请求已绑定手机的验证码
     */
    public final void requestMySmsCode()
    {
        // Disabled at once so repeated taps don't send parallel requests; every reply branch
        // except the countdown re-enables it.
        phoneCodeText2.setEnabled(false);
        // Only the type is sent; no phone number from this dialog goes into the request.
        final String params = "&type=mysmscode";
        DysdkHttpHelper.getInstance().post("get", params, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean dysdkHttpBean)
            {
                if (dysdkHttpBean.getCode() == 0) {
                    try {
                        JSONObject returnData = new JSONObject(dysdkHttpBean.getReturnData());
                        int code = returnData.getInt("code");
                        // Same countdown rules as requestSmsCode, but this one drives
                        // phoneCodeText2 and replaces the shared timer.
                        if (code == 0 || code == -44) {
                            int sec = returnData.getInt("result");
                            timer = new CountDownTimer(sec * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished)
                                {
                                    phoneCodeText2.setTextColor(getResources().getColor(R.color.dysdkGray));
                                    String sec1 = millisUntilFinished / 1000 + "s";
                                    phoneCodeText2.setText(sec1);
                                }

                                @Override
                                public void onFinish()
                                {
                                    phoneCodeText2.setEnabled(true);
                                    phoneCodeText2.setTextColor(getResources().getColor(R.color.dysdkBlue));
                                    phoneCodeText2.setText("获取验证码");
                                }
                            };
                            if (isAdded()) {
                                timer.start();
                            }
                        } else if (code == -23) {
                            // 登陆
                            Dy.login(context, new DysdkCallbackListener() {
                                @Override
                                public void callback(DysdkResBean resBean)
                                {
                                    if (resBean.getCode() == 0) {
                                        Dy.showToast(context, "自动登陆成功，请继续操作！");
                                    }
                                }
                            });
                            phoneCodeText2.setEnabled(true);
                        } else {
                            Dy.showToast(context, returnData.getString("result"));
                            phoneCodeText2.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        Dy.showToast(context, "解析数据失败");
                        phoneCodeText2.setEnabled(true);
                        e.printStackTrace();
                    }
                } else {
                    Dy.showToast(context, dysdkHttpBean.getMsg());
                    phoneCodeText2.setEnabled(true);
                }
            }
        });
    }

    /**
     * 显示验证码窗口
     */
    public final void showVerifyCodeDialog()
    {
        CaptchaDialog captchaDialog = new CaptchaDialog();
        // A dialog is shown only when the tag is reported absent; otherwise this method does
        // nothing and the label just stays enabled.
        boolean isFragmentAbsent = Dy.isFragmentAbsent("dysdk_verigication_code_fragment");
        // Only a captcha result with code 0 retries the SMS request; otherwise the user taps the
        // code button again.
        if (isFragmentAbsent) {
            captchaDialog.setListener(new DysdkCallbackListener()
            {
                @Override
                public void callback(DysdkResBean dysdkResBean)
                {
                    int code = dysdkResBean.getCode();
                    if (code == 0) {
                        // 重新请求验证码
                        requestSmsCode();
                    }
                }

            });
            captchaDialog.show(Dy.fragmentManager, "dysdk_verigication_code_fragment");
        }

    }

    /**
     * 处理已绑定手机的验证结果
     */
    public final void handleVerifyResponse(String result)
    {
        // cancel() does not run onFinish, so it is run here to re-enable the code label.
        if (timer != null) {
            timer.cancel();
            // onFinish calls getResources, which throws once the fragment is detached, so it only
            // runs while the fragment is added.
            if (isAdded()) {
                timer.onFinish();
            }
        }
        try {
            JSONObject returnData = new JSONObject(result);
            int code = returnData.getInt("code");
            // 1 means the bound number passed: the bind layout replaces the verify layout in the
            // stored rootView.
            if (code == 1) {
                rootView.findViewById(R.id.dysdk_bind_phone_layout_2).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.dysdk_bind_phone_layout_1).setVisibility(View.GONE);
            } else if (code == -23) { // 登陆
                // -23 starts a login; only a successful login shows the "continue" toast, and the
                // layout stays as it is.
                Dy.login(context, new DysdkCallbackListener() {
                    @Override
                    public void callback(DysdkResBean resBean)
                    {
                        if (resBean.getCode() == 0) {
                            Dy.showToast(context, "自动登陆成功，请继续操作！");
                        }
                    }
                });
            } else {
                Dy.showToast(context, returnData.getString("result"));
            }
        } catch (JSONException e) {
            Dy.showToast(context, "解析数据失败");
            e.printStackTrace();
        }
    }

    /**
     * 提交已绑定手机的验证码
     */
    public final void submitVerifyCode()
    {
        // Only the code field is read; the bound number is not part of this request.
        String verifyCode = phoneCodeEdit2.getText().toString().trim();
        if (!verifyCode.isEmpty()) {
            // Disabled for the request and re-enabled first thing in the callback, whatever the
            // outcome.
            bindButton2.setEnabled(false);
            // Same type as submitBindPhone; the stup=1 pair and the missing phoneAccount are what
            // set this request apart.
            String params = "&phonePassword=" + verifyCode + "&type=bindphoneplus&stup=1";
            DysdkHttpHelper.getInstance().post("edit", params, new DysdkHttpCallbackListener() {
                @Override
                public void callback(DysdkHttpBean dysdkHttpBean)
                {
                    bindButton2.setEnabled(true);
                    if (dysdkHttpBean.getCode() == 0) {
                        handleVerifyResponse(dysdkHttpBean.getReturnData());
                    } else {
                        Dy.showToast(context, dysdkHttpBean.getMsg());
                    }
                }
            });
        } else {
            Dy.showToast(context, "验证码不能为空");
        }
    }

    /**
     * 绑定手机处理
     *
     * @param result 返回数据
     */
    public final void handleBindResponse(String result)
    {
        // As in handleVerifyResponse, the countdown stops and the code label is re-enabled.
        if (timer != null) {
            timer.cancel();
            if (isAdded()) {
                timer.onFinish();
            }
        }
        try {
            JSONObject returnData = new JSONObject(result);
            int code = returnData.getInt("code");

            if (code == 1) {
                // The number sent is stored, not what the field holds at response time.
                Dy.info.getUserInfo().setBindPhone(bindingPhone);
                // closeShow 2 also updates SessionHolder.resultCallback, closeShow 1 logs through
                // Dy.floatingBall after dismissing, and 0 does neither.
                if (closeShow == 2) {
                    // With closeShow 2 the callback runs before dismissing, passing 1, the bound
                    // number and an empty string.
                    SessionHolder.resultCallback.onResult(1, bindingPhone, "");
                }
                dismiss();
                if (closeShow == 1) {
                    Dy.floatingBall.setItemBadge("账号", "1");
                }
            } else if (code == -22) {
                // -22 reinitialises the SDK and leaves the dialog open.
                Dy.reInitSdk(context);
            } else if (code == -23) { // 登陆
                Dy.login(context, new DysdkCallbackListener() {
                    @Override
                    public void callback(DysdkResBean resBean)
                    {
                        if (resBean.getCode() == 0) {
                            Dy.showToast(context, "自动登陆成功，请继续操作！");
                        }
                    }
                });
            } else {
                Dy.showToast(context, returnData.getString("result"));
            }
        } catch (JSONException e) {
            Dy.showToast(context, "解析数据失败");
            e.printStackTrace();
        }
    }

    /**
     * 提交绑定手机号
     */
    public final void submitBindPhone()
    {
        // Both trimmed fields must be non-empty; otherwise only a toast is shown and nothing is
        // posted.
        String phone = phoneEdit.getText().toString().trim();
        String verifyCode = phoneCodeEdit.getText().toString().trim();
        if (!phone.isEmpty() && !verifyCode.isEmpty()) {
            bindButton.setEnabled(false);
            bindingPhone = phone;
            String params = "&phoneAccount=" + phone + "&phonePassword=" + verifyCode + "&type=bindphoneplus";
            DysdkHttpHelper.getInstance().post("edit", params, new DysdkHttpCallbackListener() {
                @Override
                public void callback(DysdkHttpBean dysdkHttpBean)
                {
                    // Re-enabled before handling, so the button is usable again after a failed
                    // bind; on success the dialog is dismissed anyway.
                    bindButton.setEnabled(true);
                    if (dysdkHttpBean.getCode() == 0) {
                        handleBindResponse(dysdkHttpBean.getReturnData());
                    } else {
                        Dy.showToast(context, dysdkHttpBean.getMsg());
                    }
                }
            });
        } else {
            Dy.showToast(context, "手机号和验证码均不能为空");
        }
    }
}
