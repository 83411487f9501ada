/*
 * Shows a one-tap registration dialog for an account name and password passed in as fragment
 * arguments, with links to phone registration, login and the user agreement. onAttach copies the
 * arguments, and onCreateView builds the window, stores rootView and the two buttons, and routes
 * every click to onClick. The auto-registration link runs showConfirmDialog, which checks the
 * agreement box and the credentials, asks for confirmation, and then posts a "reg" request. A
 * successful response goes to processRegResult, which fills the shared static user and token
 * state, rewrites the dialog to show the credentials, saves an image of it and closes all dialogs.
 */
package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.modle.DysdkResultBean;
import com.galdario.dysdk.modle.DysdkTokenInfoBean;
import com.galdario.dysdk.modle.DysdkUserInfoBean;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpHelper;
import com.galdario.dysdk.widget.DysdkGLSurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyRegisterDialogFragment extends DialogFragment implements View.OnClickListener {
    public Button regButton;
    public String userAccount = "";
    public String password = "";
    /**
     * Copied from the "close_show" argument. The value 2 shows the close icon, makes the back key
     * do nothing, and makes the login link only dismiss this dialog; any other value leaves those
     * behaviours off.
     */
    public int closeShow = 0;
    public View rootView;
    public Button phoneButton;
    public Context context;


    /**
     * These static accessors return the instance fields unchanged and add no logic.
     */
    public static String getAccount(OneKeyRegisterDialogFragment f){
        return f.userAccount;
    }

    public static String getPassword(OneKeyRegisterDialogFragment f){
        return f.password;
    }

    public static Button getRegButton(OneKeyRegisterDialogFragment f){
        return f.regButton;
    }

    public static Context getContext(OneKeyRegisterDialogFragment f){
        return f.context;
    }

    /**
     * Arguments are read here, so they must be set with setArguments before the fragment is
     * attached. Without arguments, closeShow stays 0 and both credentials stay empty.
     */
    @Override
    public void onAttach(Activity context) {
        this.context = context;
        if (getArguments() != null) {
            this.closeShow = getArguments().getInt("close_show");
            userAccount = getArguments().getString("user");
            password = getArguments().getString("pwd");
        }
        super.onAttach(context);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; a view id with no branch here is ignored.
        int viewId = v.getId();
        if (viewId == R.id.dysdk_reg_close_ttf) {
            dismiss();
        } else if (viewId == R.id.dysdk_reg_gologin_txt) {
            navigate("login");
        } else if (viewId == R.id.dysdk_reg_phone_btn) {
            navigate("reg");
        } else if (viewId == R.id.dysdk_reg_auto_txt) {
            showConfirmDialog();
        } else if(viewId == R.id.dysdk_reg_btn) {
            // The register button hands off to oneKeyLogin. Registering the prefilled account is
            // reached only through the auto text link.
            Dy.oneKeyLogin(context);
        } else if(viewId == R.id.dysdk_reg_checkbox_info) {
            Dy.showWebView("https://agreements.example/sdk/user_agreements.html", 1, 0, 0, 0, 0, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dysdk_fragment);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final
    ViewGroup container, Bundle savedInstanceState) {
        // With no dialog or no activity there is nothing to configure, so no view is returned and
        // rootView stays null.
        if (getDialog() == null || getActivity() == null) {
            return null;
        }

        // The static glViewAdded flag is checked and set, so a 1×1 DysdkGLSurfaceView is added to
        // the activity only while it is false. The request built in showConfirmDialog appends the
        // static DysdkGLSurfaceView.renderer and vendor values.
        if (!Dy.glViewAdded) {
            Dy.glViewAdded = true;
            DysdkGLSurfaceView surfaceView = new DysdkGLSurfaceView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, 1);
            getActivity().addContentView(surfaceView, params);
        }
        getDialog().setCanceledOnTouchOutside(false);


        if (closeShow == 2) {
            // Returning true for the back key consumes it, so the dialog cannot be cancelled that
            // way. The close icon and navigation become the only exits.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }

        // Android requires window features to be requested before content is added, so this comes
        // before the layout is inflated and returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getDialog().getWindow();
        if (win != null && inflater != null) {
            //设置对话框
            WindowManager.LayoutParams params = win.getAttributes();
            params.windowAnimations = R.style.dysdk_dialog_right_animation;

            //一直隐藏底部导航栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {     //19
                // 一直隐藏
                params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            }

            win.setAttributes(params);
            // The icon font supplies the glyph for the close control, which is styled only when
            // closeShow is 2.
            Typeface iconfont = Typeface.createFromAsset(getResources().getAssets(), "fonts/iconfont.ttf");
            View views = inflater.inflate(R.layout.dysdk_shanyan_view, container);
            if (closeShow == 2) {
                TextView closeTtf = views.findViewById(R.id.dysdk_reg_close_ttf);
                closeTtf.setOnClickListener(this);
                closeTtf.setTypeface(iconfont);
                closeTtf.setVisibility(View.VISIBLE);
            }
            regButton = views.findViewById(R.id.dysdk_reg_btn);
            ViewGroup.LayoutParams layoutParams = regButton.getLayoutParams();
            // Both buttons are forced to a height of 46 dp, converted to pixels by dp2px.
            layoutParams.height = Dy.dp2px(46.0F);
            regButton.setLayoutParams(layoutParams);
            regButton.setOnClickListener(this);

            phoneButton = views.findViewById(R.id.dysdk_reg_phone_btn);
            ViewGroup.LayoutParams phoneLayoutParams = phoneButton.getLayoutParams();
            phoneLayoutParams.height = Dy.dp2px(46.0F);
            phoneButton.setLayoutParams(phoneLayoutParams);
            phoneButton.setOnClickListener(this);

            TextView goLoginText = views.findViewById(R.id.dysdk_reg_gologin_txt);
            goLoginText.setOnClickListener(this);

            TextView autoLoginText = views.findViewById(R.id.dysdk_reg_auto_txt);
            autoLoginText.setOnClickListener(this);

            TextView infoLink = views.findViewById(R.id.dysdk_reg_checkbox_info);
            infoLink.setOnClickListener(this);

            // When the inflated view is not hardware accelerated, acceleration is enabled on the
            // dialog window instead.
            if (!views.isHardwareAccelerated()) {
                win.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
            // Kept for later lookups: showConfirmDialog reads the checkbox through it, and
            // processRegResult rewrites the title and links and captures the whole view as a
            // bitmap.
            rootView = views;
            return views;
        }
        // Reached when the window or inflater is null. rootView then stays null, and
        // showConfirmDialog would fail on its checkbox lookup.
        return null;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    /**
     * "login" either closes this dialog (when closeShow is 2) or opens the login dialog with 1.
     * "reg" opens phone registration and passes closeShow through. Any other flag does nothing.
     */
    public final void navigate(String flag) {
        switch (flag) {
            case "login":
                if(closeShow == 2) {
                    dismiss();
                } else {
                    Dy.showLoginDialog(1);
                }
                break;
            case "reg":
                Dy.showPhoneRegDialog(closeShow);
                break;
        }
    }


    // 游客登录确认框
    public final void showConfirmDialog() {

        // The agreement checkbox gates everything below. Unchecked, the user gets a toast and
        // nothing is sent.
        boolean isChecked = ((CheckBox)rootView.findViewById(R.id.dysdk_reg_checkbox)).isChecked();
        if(!isChecked) {
            Dy.showToast(context, "你必须同意用户协议才能注册");
            return;
        }
        // Both credentials must be non-empty. With the field defaults of "", a fragment shown
        // without arguments always ends in the failure toast.
        if(!"".equals(userAccount) && !"".equals(password)) {
            CommonDialogFragment confirmDialog = new CommonDialogFragment();
            // Nothing is shown when isFragmentAbsent reports false for the tag used below, or when
            // there is no fragment manager. This stops a second confirmation from stacking on the
            // first.
            if (!Dy.isFragmentAbsent("dysdk_dialog_fragment") ||
                    getFragmentManager() == null) {
                return;
            }
            // Only the "confirm" result triggers the request. Any other result closes the
            // confirmation without side effects.
            confirmDialog.setCallback(new ConfirmListener() {
                @Override
                public void onResult(String result, String type) {
                    if ("confirm".equals(result)) {
                        // The request body is built by plain concatenation. For example, account
                        // "a1" and password "p1" give
                        // "&userAccount=a1&userPassword=p1&renderer=…&vendor=…".
                        String params = "&userAccount=" + userAccount + "&userPassword=" + password +
                                "&renderer=" + DysdkGLSurfaceView.renderer + "&vendor="+ DysdkGLSurfaceView.vendor;
                        DysdkHttpHelper.getInstance().post("reg", params, new DysdkHttpCallbackListener() {
                            @Override
                            public void callback(DysdkHttpBean httpBean) {
                                // The register button is re-enabled on every response, before
                                // success or failure is decided.
                                regButton.setEnabled(true);
                                // A code of 0 here only means the HTTP call succeeded. The
                                // server's own result code sits inside the returned data, and
                                // processRegResult parses it.
                                if(httpBean.getCode() == 0) {
                                    processRegResult(httpBean.getReturnData());
                                } else {
                                    Dy.showToast(context, httpBean.getMsg());
                                }
                            }
                        });
                    }
                }
            }, "quit");
            // These arguments drive the confirmation dialog's title, message and button labels,
            // with its checkbox hidden. It is shown under the same tag the guard above checks.
            Bundle args = new Bundle();
            args.putString("title", "一键试玩提示");
            args.putString("msg", "系统自动分配账号，该账号会截图保存到相册，是否立即试玩？");
            args.putString("cancel_btn", "取消");
            args.putString("confirm_btn", "确定");
            args.putBoolean("showCheckBox", false);
            args.putString("type", "quit");
            args.putString("data", "");
            confirmDialog.setArguments(args);
            confirmDialog.show(getFragmentManager(), "dysdk_dialog_fragment");
        } else {
            Dy.showToast(context, "一键注册失败，请使用手机注册");
        }


    }

    /**
     * Parses the server reply and branches on its "code" field. 1 means registered, -22
     * re-initialises, and any other value reports the "result" text as a failure. A missing key or
     * wrong type on the success path throws JSONException, which is reported as a parse failure.
     * Any info beans set before that point stay set.
     */
    public final void processRegResult(String str) {
        DysdkResBean dysdkResBean = new DysdkResBean();
        try {
            JSONObject regResultJsonObject = new JSONObject(str);
            int resultCode = regResultJsonObject.getInt("code");
            // The shared info object is filled with result, user and token data before saveAccount
            // and onLoginResult run, so the login listeners can read the new session.
            if(resultCode == 1) {

                DysdkResultBean resultBean = new DysdkResultBean();
                JSONObject resultJsonObject =  regResultJsonObject.getJSONObject("result");
                resultBean.setUrl(resultJsonObject.getString("url"));
                Dy.info.setResult(resultBean);

                DysdkUserInfoBean userInfoBean = new DysdkUserInfoBean();
                JSONObject userInfojsonObject =  regResultJsonObject.getJSONObject("userInfo");
                userInfoBean.setUid(userInfojsonObject.getInt("uid"));
                userInfoBean.setUname(userInfojsonObject.getString("uname"));
                userInfoBean.setGameId(userInfojsonObject.getInt("gid"));
                userInfoBean.setBindPhone(userInfojsonObject.getString("bind_phone"));
                userInfoBean.setFcm(userInfojsonObject.getInt("fcm"));
                Dy.info.setUserInfo(userInfoBean);

                DysdkTokenInfoBean tokenInfoBean = new DysdkTokenInfoBean();
                JSONObject tokenInfojsonObject =  regResultJsonObject.getJSONObject("tokenInfo");
                tokenInfoBean.setToken(tokenInfojsonObject.getString("token"));
                tokenInfoBean.setTime(tokenInfojsonObject.getInt("time"));
                tokenInfoBean.setUid(tokenInfojsonObject.getInt("uid"));
                tokenInfoBean.setOutTime(tokenInfojsonObject.getInt("out_time"));
                // The token's game id comes from the static tgGameId, not from the response.
                tokenInfoBean.setGid(Dy.tgGameId);
                Dy.info.setTokenInfo(tokenInfoBean);

                Dy.saveAccount(context, userAccount, password);
                dysdkResBean.setCode(0);
                dysdkResBean.setMsg("注册成功");

                // A loginStatus of 3 is moved to 1 before the result is reported; other values are
                // left unchanged.
                if(Dy.loginStatus == 3){
                    Dy.loginStatus = 1;
                }
                Dy.onLoginResult("reg",dysdkResBean);
                // The temporary-user preference is cleared to an empty string and flushed to
                // storage at once.
                Dy.prefStore.put("gdsdk_tmp_user", (Object) "");
                Dy.prefStore.flush();
                // did_user_num is read from the "result" object. Only a value of 0 fires
                // regListener.
                int didUserNum = resultJsonObject.getInt("did_user_num");

                if (didUserNum == 0) {
                    Dy.regListener.callback();
                }

                ((TextView)rootView.findViewById(R.id.dysdk_reg_title)).setText("示例平台保存的账号");
                // The buttons are relabelled with the credentials. For example, account "a1" makes
                // the register button read the username prefix followed by "a1".
                String uid = "用户名：" + userAccount;
                regButton.setText(uid);
                String pwd = "密码：" + password;
                phoneButton.setText(pwd);

                ((TextView)rootView.findViewById(R.id.dysdk_reg_gologin_txt)).setText("示例平台保存的账号");
                // The close container is hidden before the capture, so it does not appear in the
                // saved image.
                rootView.findViewById(R.id.dysdk_reg_close).setVisibility(View.GONE);

                // The rewritten dialog is captured with zero crop insets into pendingBitmap. It is
                // then saved, and only after that are all dialogs dismissed, because the capture
                // needs the view still attached.
                Dy.pendingBitmap = BitmapUtils.cropView(rootView, 0, 0, 0 ,0);
                Dy.saveImage(context);
                Dy.dismissAllDialogs();

            } else if (resultCode == -22) {
                // Code -22 re-initialises the SDK and sends no onLoginResult.
                Dy.reInitSdk(context);
            } else {
                // Any other code shows the server's "result" string as a toast and reports it with
                // code 1.
                Dy.showToast(context, regResultJsonObject.getString("result"));
                dysdkResBean.setCode(1);
                dysdkResBean.setMsg(regResultJsonObject.getString("result"));
                Dy.onLoginResult("reg", dysdkResBean);
            }

        } catch (JSONException e) {
            // A malformed reply produces a toast and a code 1 onLoginResult with the parse-failure
            // message.
            Dy.showToast(context, "解析数据失败");
            dysdkResBean.setCode(1);
            dysdkResBean.setMsg("解析数据失败");
            Dy.onLoginResult("reg", dysdkResBean);
            e.printStackTrace();
        }
    }
}
