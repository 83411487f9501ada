/*
 * Shows a dialog where the player types the pay password, then posts it with the order id from the
 * fragment arguments. onAttach reads the order id, onCreate sets the style, and onCreateView
 * blocks cancelling by back key or outside touch and wires the input. When the input reports a
 * finished password, submitPay posts it and reacts to the server's code. Within this class the
 * dialog is dismissed only by the close glyph or a paid order.
 */
package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
 * 支付密码Dialog: the six-digit pay password pays the dypay order given as "orderId".
 */
public class PayPasswordFragment extends DialogFragment implements View.OnClickListener {
    public Context context;
    public String orderId = "";
    public DysdkPayPwdEditText pwdInput;

    @Override
    public void onAttach(Activity activity) {
        // The context is kept for toasts and the login call in later callbacks; without arguments
        // orderId stays empty.
        context = activity;
        if (getArguments() != null) {
            orderId = getArguments().getString("orderId");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before the dialog is built, or it would not apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dysdk_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No dialog means the fragment is not being shown as a dialog, so no view is built.
        if (getDialog() == null) return null;
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming only the back key keeps it from cancelling the dialog; other keys pass
                // through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window == null || inflater == null) return null;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.dysdk_dialog_right_animation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hides the navigation bar in immersive mode on KitKat and later, where these flags
            // exist.
            lp.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        window.setAttributes(lp);
        View rootView = inflater.inflate(R.layout.dysdk_pay_pwd_view, container);
        TextView closeTtfView = rootView.findViewById(R.id.dysdk_pay_pwd_close_ttf);
        closeTtfView.setOnClickListener(this);
        // The close control is a glyph from the bundled icon font, so it needs this typeface to
        // render.
        closeTtfView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/iconfont.ttf"));
        pwdInput = rootView.findViewById(R.id.dysdk_pay_pwd_edit);
        pwdInput.setOnInputFinishListener(new DysdkPayPwdEditText.OnInputFinishListener() {
            @Override
            public void onInputFinished(String password) {
                // Clearing first lets a rejected password be retyped from empty.
                pwdInput.setText("");
                submitPay(password);
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dysdk_pay_pwd_close_ttf) {
            dismiss();
        }
    }

    /**
     * Code 1 means the order is paid: this dialog and the pay dialog close.
     */
    public final void submitPay(String password) {
        // Disabled so a second finished entry cannot post while this request is in flight.
        pwdInput.setEnabled(false);
        String parameter = "&type=dypaypwd&orderid=" + orderId + "&payPassword=" + password;
        DysdkHttpHelper.getInstance().post("pay", parameter, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean data) {
                // Re-enabled on every reply before any check, so each outcome allows another try.
                pwdInput.setEnabled(true);
                // A nonzero helper code ends here with its message passed to Dy.showToast; the
                // payload is parsed only on 0.
                if (data.getCode() != 0) {
                    Dy.showToast(context, data.getMsg());
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data.getReturnData());
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        Dy.showToast(context, "支付成功");
                        dismiss();
                        // The pay dialog is found by tag; the instanceof test also covers its
                        // absence, when the lookup gives null.
                        Fragment payFragment = Dy.fragmentManager.findFragmentByTag("dysdk_pay_fragment");
                        if (payFragment instanceof DialogFragment) {
                            ((DialogFragment) payFragment).dismiss();
                        }
                    } else if (code == -23) {
                        // Code -23 calls Dy.login; this dialog stays open so the password can be
                        // entered again afterwards.
                        Dy.login(context, new DysdkCallbackListener() {
                            @Override
                            public void callback(DysdkResBean res) {
                                if (res.getCode() == 0) {
                                    Dy.showToast(context, "自动登陆成功，请继续操作！");
                                }
                            }
                        });
                    } else {
                        // Any other code shows the payload's result text; a missing result key
                        // throws and lands in the parse-failure toast.
                        Dy.showToast(context, jsonObject.getString("result"));
                    }
                } catch (JSONException e) {
                    // Also reached when the payload lacks an int code field.
                    Dy.showToast(context, "解析数据失败");
                    e.printStackTrace();
                }
            }
        });
    }
}
