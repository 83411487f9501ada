/*
 * Runs a two-step password reset in a dialog. getPwdCode requests an SMS code and runs a countdown
 * on the request text. verifyCode posts step 1, and handleResponse fills the account spinner and
 * swaps panels. submitNewPassword then posts step 2 with the selected account and new password.
 * Every handler reads widgets through the view field, so onCreateView must have built it first.
 * Success saves the account, reports it through SessionHolder.resultCallback and dismisses the
 * dialog.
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
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordDialog extends DialogFragment implements View.OnClickListener
{

    /**
     * Host activity captured in onAttach. It is used for toasts, the spinner adapter and the Dy
     * calls.
     */
    public Context context;
    /**
     * Root of the inflated layout, null until onCreateView succeeds. Every click handler looks up
     * its widgets through it.
     */
    public View view;
    /**
     * Countdown for the SMS-code text, replaced on each successful code request. It is cancelled
     * in onDismiss and handleResponse.
     */
    public CountDownTimer countDownTimer = null;
    /**
     * The tappable code-request text. It is disabled while a request is in flight or the countdown
     * runs.
     */
    public TextView phoneCodeText;
    /**
     * Account chosen in the step-2 spinner. Until a selection is reported it stays empty, which
     * makes submitNewPassword refuse to send.
     */
    public String username = "";
    /**
     * Account names appended by handleResponse from the step-1 reply. The spinner adapter is
     * backed directly by this list.
     */
    public final List<String> nameList = new ArrayList<>();


    @Override
    public void onAttach(Activity activity)
    {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v)
    {
        // Routes clicks by view id. The close icon dismisses, the step-1 button checks the SMS
        // code, the code text requests a new code, and the step-2 button submits the password.
        // Both kefu links call Dy.showKefuDialog.
        if (v.getId() == R.id.dysdk_get_pwd_close_ttf)
        {
            dismiss();
        } else if (v.getId() == R.id.dysdk_get_pwd_btn)
        {
            verifyCode();
        } else if (v.getId() == R.id.dysdk_get_pwd_getphonecode_ttf)
        {
            getPwdCode();
        } else if (v.getId() == R.id.dysdk_get_pwd_btn_2)
        {
            submitNewPassword();
        } else if (v.getId() == R.id.dysdk_get_pwd_kefu)
        {
            Dy.showKefuDialog();
        } else if (v.getId() == R.id.dysdk_get_pwd_kefu_2)
        {
            Dy.showKefuDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog object is created, for the no-title
        // dysdk_fragment style to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dysdk_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no dialog there is no window to configure, so no view is built and view stays null.
        if (getDialog() == null)
        {
            return null;
        }
        // Outside taps and the back key are both blocked. Within this class, the dialog closes
        // only through the close icon or after a successful reset.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Back is consumed on both key-down and key-up, so the default handler never
                // cancels the dialog. Other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    return true;
                } else
                {
                    return false;
                }
            }
        });
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);// 让dialog没有标题
        Window window = getDialog().getWindow();
        if (window != null)
        {
            if (inflater == null)
            {
                return null;
            }
            // lp is the window's own attribute object. The animation and UI flags set on it take
            // effect once setAttributes pushes it back.
            WindowManager.LayoutParams lp = window.getAttributes();// 此处可以设置dialog显示的位置
            lp.windowAnimations = R.style.dysdk_dialog_right_animation;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                // Hides the navigation bar in immersive mode. These flags exist only from API 19,
                // hence the version check.
                lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            window.setAttributes(lp);
            // The asset icon font draws glyph icons on the close, phone, code, user and password
            // labels.
            Typeface iconfont = Typeface.createFromAsset(getResources().getAssets(), "fonts/iconfont.ttf");
            view = inflater.inflate(R.layout.dysdk_get_pwd_view, container);
            TextView closeTtf = view.findViewById(R.id.dysdk_get_pwd_close_ttf);
            closeTtf.setOnClickListener(this);
            closeTtf.setTypeface(iconfont);
            TextView phoneTtf = view.findViewById(R.id.dysdk_get_pwd_phone_ttf);
            phoneTtf.setTypeface(iconfont);

            TextView phoneCodeTtf = view.findViewById(R.id.dysdk_get_pwd_phonecode_ttf);
            phoneCodeTtf.setTypeface(iconfont);

            TextView userTtf = view.findViewById(R.id.dysdk_get_pwd_user_ttf_2);
            userTtf.setTypeface(iconfont);
            TextView passwordTtf = view.findViewById(R.id.dysdk_get_pwd_ttf_2);
            passwordTtf.setTypeface(iconfont);
            // Kept in a field because the countdown callbacks change its text, color and enabled
            // state.
            phoneCodeText = view.findViewById(R.id.dysdk_get_pwd_getphonecode_ttf);
            phoneCodeText.setOnClickListener(this);
            TextView kefuText = view.findViewById(R.id.dysdk_get_pwd_kefu);
            kefuText.setOnClickListener(this);

            TextView kefuText2 = view.findViewById(R.id.dysdk_get_pwd_kefu_2);
            kefuText2.setOnClickListener(this);
            Button nextButton = view.findViewById(R.id.dysdk_get_pwd_btn);
            nextButton.setOnClickListener(this);
            ViewGroup.LayoutParams params = nextButton.getLayoutParams();
            // Both step buttons get a fixed height of 46dp, converted to pixels by Dy.dp2px.
            params.height = Dy.dp2px(46f);
            nextButton.setLayoutParams(params);
            Button confirmButton = view.findViewById(R.id.dysdk_get_pwd_btn_2);
            confirmButton.setOnClickListener(this);
            ViewGroup.LayoutParams confirmParams = confirmButton.getLayoutParams();
            confirmParams.height = Dy.dp2px(46f);
            confirmButton.setLayoutParams(confirmParams);

            // Turns on hardware acceleration for the window when the inflated view does not
            // already have it.
            if (!view.isHardwareAccelerated())
            {
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
            return view;
        }
        return null;
    }


    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Stops pending ticks so the timer no longer updates the code text or calls getResources
        // once the dialog is gone.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        super.onDismiss(dialog);
    }


    public final void showVerifyCodeDialog()
    {
        CaptchaDialog verificationCodeDialog = new CaptchaDialog();
        // The captcha dialog is shown only when Dy.isFragmentAbsent returns true for this tag, the
        // same tag used to show it.
        if (Dy.isFragmentAbsent("dysdk_verigication_code_fragment"))
        {
            // A captcha result with code 0 calls getPwdCode again, closing the loop that a -100
            // reply started.
            verificationCodeDialog.setListener(new DysdkCallbackListener()
            {
                @Override
                public void callback(DysdkResBean dysdkResBean)
                {
                    // 验证通过后重新请求验证码
                    if (dysdkResBean.getCode() == 0)
                    {
                        getPwdCode();
                    }
                }
            });
            verificationCodeDialog.show(Dy.fragmentManager, "dysdk_verigication_code_fragment");
        }
    }


    public final void submitNewPassword()
    {
        EditText phoneEdit = view.findViewById(R.id.dysdk_get_pwd_phone_edit);
        EditText passwordEdit = view.findViewById(R.id.dysdk_get_pwd_password_edit);
        final Button button = view.findViewById(R.id.dysdk_get_pwd_btn_2);

        // Both fields are trimmed. Password and username go through Uri.encode, so a password like
        // a&b is sent as a%26b and cannot split the form body.
        final String password = passwordEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();

        String data = "&phoneAccount=" + Uri.encode(phone) + "&userAccount=" + Uri.encode(username) + "&userPassword=" + Uri.encode(password) + "&type=editpwd&stup=2";

        // Only username and password are checked here. The phone number is sent as typed, even if
        // empty.
        if (!username.isEmpty() && !password.isEmpty())
        {
            // Disabled to block a second submit. The callback re-enables it before reading the
            // result.
            button.setEnabled(false);
            DysdkHttpHelper.getInstance().post("edit", data, new DysdkHttpCallbackListener()
            {
                @Override
                public void callback(DysdkHttpBean dysdkHttpBean)
                {
                    button.setEnabled(true);
                    // Status comes at two levels. Bean code 0 means the HTTP call itself worked,
                    // while JSON code 1 means the server accepted the change. Any other JSON code
                    // shows its result text.
                    if (dysdkHttpBean.getCode() == 0)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(dysdkHttpBean.getReturnData());
                            if (jsonObject.getInt("code") == 1)
                            {
                                // On success the credentials are saved locally and reported with
                                // code 1 through the static SessionHolder.resultCallback, which
                                // must already be set or this call throws.
                                Dy.saveAccount(context, username, password);
                                SessionHolder.resultCallback.onResult(1, username, password);
                                Dy.showToast(context, "修改成功");
                                dismiss();
                            } else
                            {
                                Dy.showToast(context, jsonObject.getString("result"));
                            }
                        } catch (JSONException e)
                        {
                            // A reply that is not JSON, or lacks code or result, lands here. The
                            // button is already enabled again.
                            Dy.showToast(context, "解析数据失败");
                            e.printStackTrace();
                        }
                    } else
                    {
                        Dy.showToast(context, dysdkHttpBean.getMsg());
                    }
                }
            });
        } else
        {
            Dy.showToast(context, "账号密码均不能为空");
        }
    }


    public final void getPwdCode()
    {
        EditText editText = view.findViewById(R.id.dysdk_get_pwd_phone_edit);
        String phone = editText.getText().toString().trim();
        // Only emptiness is checked. The phone number is appended without encoding, under
        // type=smscode.
        if (!phone.equals(""))
        {
            String data = "&type=smscode&phoneAccount=" + phone;
            // Disabled until the reply arrives. Every branch without a countdown re-enables it
            // directly, and the countdown re-enables it in onFinish.
            phoneCodeText.setEnabled(false);
            DysdkHttpHelper.getInstance().post("get", data, new DysdkHttpCallbackListener()
            {
                @Override
                public void callback(DysdkHttpBean dysdkHttpBean)
                {
                    if (dysdkHttpBean.getCode() == 0)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(dysdkHttpBean.getReturnData());
                            final int code = jsonObject.getInt("code");
                            // Codes 0 and -44 both start a countdown, with result giving its
                            // length in seconds.
                            if (code == 0 || code == -44)
                            {

                                int result = jsonObject.getInt("result");
                                // A result of 60 gives a 60000 ms timer ticking every 1000 ms. The
                                // label counts down from about 60s until onFinish restores the
                                // blue request text.
                                countDownTimer = new CountDownTimer(result * 1000, 1000)
                                {
                                    @Override
                                    public void onTick(long millisUntilFinished)
                                    {
                                        phoneCodeText.setTextColor(getResources().getColor(R.color.dysdkGray));
                                        String value = millisUntilFinished / 1000 + "s";
                                        phoneCodeText.setText(value);
                                    }

                                    @Override
                                    public void onFinish()
                                    {
                                        phoneCodeText.setEnabled(true);
                                        phoneCodeText.setTextColor(getResources().getColor(R.color.dysdkBlue));
                                        phoneCodeText.setText("获取验证码");
                                    }
                                };
                                // 窗口已关闭时不再倒计时
                                if (isAdded())
                                {
                                    countDownTimer.start();
                                }
                            } else if (code == -100)
                            {// 需要先通过验证码对话框
                                // -100 means a captcha must be passed first. The captcha dialog
                                // calls getPwdCode again on success, so the text is re-enabled
                                // here.
                                showVerifyCodeDialog();
                                phoneCodeText.setEnabled(true);
                            } else if (code == -22)
                            {
                                // -22 hands off to Dy.reInitSdk without starting a countdown.
                                Dy.reInitSdk(context);
                                phoneCodeText.setEnabled(true);
                            } else
                            {
                                Dy.showToast(context, jsonObject.getString("result"));
                                phoneCodeText.setEnabled(true);
                            }
                        } catch (JSONException e)
                        {
                            Dy.showToast(context, "解析数据失败");
                            phoneCodeText.setEnabled(true);
                            e.printStackTrace();
                        }
                    } else
                    {
                        Dy.showToast(context, dysdkHttpBean.getMsg());
                        phoneCodeText.setEnabled(true);
                    }

                }
            });
        } else
        {
            Dy.showToast(context, "手机号不能为空");
        }
    }


    public final void verifyCode()
    {
        EditText phoneEdit = view.findViewById(R.id.dysdk_get_pwd_phone_edit);
        EditText codeEdit = view.findViewById(R.id.dysdk_get_pwd_phonecode_edit);
        final Button button = view.findViewById(R.id.dysdk_get_pwd_btn);

        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Step 1 (stup=1) sends the phone number and the SMS code as phonePassword, both
        // unencoded.
        String data = "&phoneAccount=" + phone + "&phonePassword=" + code + "&type=editpwd&stup=1";

        // Both fields must be non-empty. Otherwise only a toast is shown and no request is sent.
        if (!phone.isEmpty() && !code.isEmpty())
        {
            button.setEnabled(false);
            DysdkHttpHelper.getInstance().post("edit", data, new DysdkHttpCallbackListener()
            {
                @Override
                public void callback(DysdkHttpBean dysdkHttpBean)
                {
                    // Re-enabled before parsing, so any failed reply leaves the button usable for
                    // another try.
                    button.setEnabled(true);
                    if (dysdkHttpBean.getCode() == 0)
                    {
                        // The body is parsed in handleResponse, which also resets the countdown.
                        handleResponse(dysdkHttpBean.getReturnData());
                    } else
                    {
                        Dy.showToast(context, dysdkHttpBean.getMsg());
                    }
                }
            });
        } else
        {
            Dy.showToast(context, "手机验证码均不能为空");
        }
    }

    public final void handleResponse(final String jsonData)
    {
        // Any running countdown is stopped before parsing, so even a rejected reply frees the code
        // text for a new request.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            // 恢复获取验证码按钮
            if (isAdded())
            {
                // onFinish is called by hand to re-enable the text at once. It reads colors
                // through getResources, which needs an attached fragment, hence the isAdded guard.
                countDownTimer.onFinish();
            }
        }
        try
        {
            JSONObject jsonObject = new JSONObject(jsonData);
            int code = jsonObject.getInt("code");
            // Only code 1 with result.status 1 counts as a verified SMS code. result.users then
            // holds the account names offered in step 2.
            if (code == 1)
            {
                JSONObject json = jsonObject.getJSONObject("result");
                int status = json.getInt("status");
                if (status == 1)
                {
                    JSONArray array = json.getJSONArray("users");
                    for (int i = 0; i < array.length(); i++)
                    {
                        // Each array element is stored through toString, so a numeric entry
                        // becomes its text form.
                        nameList.add(array.get(i).toString());
                    }
                    // With an empty list no adapter is attached, so username stays empty and
                    // submitNewPassword refuses to send.
                    if (nameList.size() > 0)
                    {
                        Spinner spinner = view.findViewById(R.id.dysdk_get_pwd_userName);
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                context, android.R.layout.simple_spinner_item, nameList);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                        {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
                            {
                                // The only place username is assigned, so step 2 submits whatever
                                // account is selected here.
                                username = adapterView.getItemAtPosition(position).toString();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView)
                            {

                            }
                        });
                    }

                    // Panel 2 replaces panel 1 only when status is 1. Any other status keeps the
                    // user on panel 1 with a toast asking to follow the steps in order.
                    view.findViewById(R.id.dysdk_get_pwd_layout_2).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.dysdk_get_pwd_layout_1).setVisibility(View.GONE);
                } else
                {
                    Dy.showToast(context, "请按顺序操作");
                }
            } else if (code == -22)
            {
                // -22 hands off to Dy.reInitSdk instead of showing the server's message.
                Dy.reInitSdk(context);
            } else
            {
                Dy.showToast(context, jsonObject.getString("result"));
            }
        } catch (JSONException e)
        {
            Dy.showToast(context, "解析数据失败");
            e.printStackTrace();
        }
    }


}
