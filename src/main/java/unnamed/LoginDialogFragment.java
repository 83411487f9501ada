/*
 * Shows the account-and-password login dialog, fills it from saved accounts held in static fields
 * on Dy, and sends the login request. onAttach reads close_show into closeMode before onCreateView
 * builds the view, so the close button and the register action depend on the arguments passed in.
 * onCreateView must run first, because it sets rootView and the edit fields that toggleDropDown,
 * setFields and the login path read. attemptLogin posts the trimmed credentials, and
 * parseLoginResponse copies the server's result, user and token data into Dy.info, saves the
 * account and reports the outcome through Dy.onLoginResult.
 */
package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialogFragment extends DialogFragment implements View.OnClickListener {
   public Context context;
   /**
    * Tracks whether the saved-account drop-down is open, and only toggleDropDown changes it.
    */
   public Boolean dropDownExpanded = Boolean.FALSE;
   public AccountListAdapter adapter;
   /**
    * Assigned the same list object as Dy.accountNames, so removing an entry here also removes it
    * from that static list.
    */
   public List<String> accountList;
   /**
    * Taken from the close_show argument. Modes 1 and 3 show the close button, and mode 1 also
    * makes the register action dismiss this dialog instead of opening registration.
    */
   public int closeMode = 0;
   public View rootView;
   public EditText userEdit;
   public EditText pwdEdit;
   public Button loginButton;

   public void onAttach(Activity activity) {
      this.context = activity;
      if (this.getArguments() != null) {
         // Bundle.getInt yields 0 when close_show is absent, and 0 matches none of the close
         // modes.
         this.closeMode = this.getArguments().getInt("close_show");
      }

      super.onAttach(activity);
   }

   public void onClick(View view) {
      int id = view.getId();
      this.pwdEdit.clearFocus();
      if (id == R.id.dysdk_login_close_ttf) {
         this.dismiss();
      } else if (id == R.id.dysdk_login_down_ttf) {
         this.toggleDropDown();
      } else if (id == R.id.dysdk_login_reg_ttf) {
         this.openAction("reg");
      } else if (id == R.id.dysdk_login_getpwd_ttf) {
         this.openAction("getpwd");
      } else if (id == R.id.dysdk_login_btn) {
         this.attemptLogin();
      }

   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dysdk_fragment);
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if (this.getDialog() == null) {
         // With no dialog there is nothing to configure, so no view is built and rootView and the
         // edit fields stay null.
         return null;
      } else {
         this.getDialog().setCanceledOnTouchOutside(false);
         // Swallow the back key so the dialog cannot be dismissed with it
         this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
               return keyCode == KeyEvent.KEYCODE_BACK;
            }
         });
         this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
         Window window = this.getDialog().getWindow();
         if (window != null && inflater != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.windowAnimations = R.style.dysdk_dialog_right_animation;
            // Immersive hiding of the navigation bar needs API 19, so older devices keep the
            // default system UI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
               params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            }

            window.setAttributes(params);
            Typeface iconTypeface = Typeface.createFromAsset(this.getResources().getAssets(), "fonts/iconfont.ttf");
            View rootView = inflater.inflate(R.layout.dysdk_login_view, container);
            TextView closeBtn;
            // Close modes 1 and 3 show the close button
            if (this.closeMode == 1 || this.closeMode == 3) {
               closeBtn = rootView.findViewById(R.id.dysdk_login_close_ttf);
               closeBtn.setOnClickListener(this);
               closeBtn.setTypeface(iconTypeface);
               closeBtn.setVisibility(View.VISIBLE);
            }

            ((TextView)rootView.findViewById(R.id.dysdk_login_user_ttf)).setTypeface(iconTypeface);
            TextView downBtn = rootView.findViewById(R.id.dysdk_login_down_ttf);
            downBtn.setOnClickListener(this);
            downBtn.setTypeface(iconTypeface);
            ((TextView)rootView.findViewById(R.id.dysdk_login_pwd_ttf)).setTypeface(iconTypeface);
            this.rootView = rootView;
            ListView accountView = rootView.findViewById(R.id.dysdk_login_down_list);
            accountView.setDivider(new ColorDrawable(Color.TRANSPARENT));
            accountView.setDividerHeight(0);
            this.accountList = Dy.accountNames;
            this.adapter = new AccountListAdapter(this.context, this.accountList);
            this.adapter.setListener(new AccountListAdapter.OnItemActionListener() {
               // Action 1 fills the form from the tapped entry and closes the list. Action 2 asks
               // for confirmation before deleting the entry. Any other code does nothing.
               public void onItemAction(int actionType, final int position) {
                  if (actionType != 1) {
                     if (actionType == 2) {
                        CommonDialogFragment quitDialog = new CommonDialogFragment();
                        // The confirm dialog appears only when Dy.isFragmentAbsent returns true
                        // for its tag and a fragment manager is attached; otherwise the tap is
                        // ignored.
                        if (Dy.isFragmentAbsent("dysdk_dialog_fragment") && LoginDialogFragment.this.getFragmentManager() != null) {
                           quitDialog.setCallback(new ConfirmListener() {
                              public void onResult(String resultType, String data) {
                                 if ("confirm".equals(resultType)) {
                                    // This guard stops a confirm that arrives after the list was
                                    // emptied from removing from an empty list.
                                    if (LoginDialogFragment.this.accountList.size() > 0) {
                                       LoginDialogFragment.this.accountList.remove(position);
                                    }

                                    LoginDialogFragment.this.adapter.notifyDataSetChanged();
                                    // Once the last entry is gone, the form is cleared and
                                    // toggleDropDown, finding the list open, collapses it.
                                    if (LoginDialogFragment.this.accountList.size() == 0) {
                                       LoginDialogFragment.this.setFields("", "");
                                       LoginDialogFragment.this.toggleDropDown();
                                    }

                                    // Dy.removeAccount gets the same position and returns a name.
                                    // If that name equals the trimmed user field, the form is
                                    // cleared as well.
                                    String account = Dy.removeAccount(LoginDialogFragment.this.context, position);
                                    if (account.equals(LoginDialogFragment.this.userEdit.getText().toString().trim())) {
                                       LoginDialogFragment.this.setFields("", "");
                                    }
                                 }

                              }
                           }, "quit");
                           // Arguments for CommonDialogFragment: a prompt asking whether to clear
                           // this record, with cancel and confirm buttons and no checkbox.
                           Bundle dialogArgs = new Bundle();
                           dialogArgs.putString("title", "提示");
                           dialogArgs.putString("msg", "确定要清除这条记录吗？");
                           dialogArgs.putString("cancel_btn", "取消");
                           dialogArgs.putString("confirm_btn", "确定");
                           dialogArgs.putBoolean("showCheckBox", false);
                           dialogArgs.putString("type", "quit");
                           dialogArgs.putString("data", "");
                           quitDialog.setArguments(dialogArgs);
                           quitDialog.show(LoginDialogFragment.this.getFragmentManager(), "dysdk_dialog_fragment");
                        }
                     }
                  } else {
                     // Indexes Dy.accountList with a position taken from the names list, so the
                     // two lists must stay the same length and in the same order.
                     String username = Dy.accountList.get(position).getAccount();
                     String password = Dy.accountList.get(position).getPassword();
                     LoginDialogFragment.this.setFields(username, password);
                     LoginDialogFragment.this.toggleDropDown();
                  }

               }
            });
            accountView.setAdapter(this.adapter);
            this.userEdit = rootView.findViewById(R.id.dysdk_login_user_edit);
            this.pwdEdit = rootView.findViewById(R.id.dysdk_login_pwd_edit);
            this.loginButton = rootView.findViewById(R.id.dysdk_login_btn);
            this.loginButton.setOnClickListener(this);
            ViewGroup.LayoutParams btnParams = this.loginButton.getLayoutParams();
            // Sets the button height to 46 dp, passed through Dy.dp2px.
            btnParams.height = Dy.dp2px(46.0F);
            this.loginButton.setLayoutParams(btnParams);
            rootView.findViewById(R.id.dysdk_login_reg_ttf).setOnClickListener(this);
            rootView.findViewById(R.id.dysdk_login_getpwd_ttf).setOnClickListener(this);
            // The first saved account prefills the form. Only when there is none does the yyb
            // channel fall back to the stored temporary user name and Dy.tempPassword, and each is
            // applied only if it is non-empty.
            if (Dy.accountList.size() > 0) {
               String username = Dy.accountList.get(0).getAccount();
               String password = Dy.accountList.get(0).getPassword();
               this.userEdit.setText(username);
               this.pwdEdit.setText(password);
            } else if ("yyb".equals(Dy.channelType)) {
               String tempUser = Dy.prefStore.getString("gdsdk_tmp_user", "");
               if (!"".equals(tempUser)) {
                  this.userEdit.setText(tempUser);
               }

               if (!"".equals(Dy.tempPassword)) {
                  this.pwdEdit.setText(Dy.tempPassword);
               }
            }

            // Asks for hardware acceleration on the window when the inflated view reports that it
            // is not already accelerated.
            if (!rootView.isHardwareAccelerated()) {
               window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }

            return rootView;
         } else {
            return null;
         }
      }
   }

   public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
   }

   /**
    * Needs rootView from onCreateView. Closing always works, but opening happens only while
    * Dy.accountNames has entries, so with no saved accounts a tap on the arrow leaves the list
    * closed.
    */
   public final void toggleDropDown() {
      RelativeLayout accountContainer = this.rootView.findViewById(R.id.dysdk_login_down_box);
      TextView arrowView = this.rootView.findViewById(R.id.dysdk_login_down_ttf);
      if (this.dropDownExpanded) {
         accountContainer.setVisibility(View.GONE);
         arrowView.setText(R.string.dysdk_ttf_down);
         this.dropDownExpanded = false;
      } else if (Dy.accountNames.size() > 0) {
         accountContainer.setVisibility(View.VISIBLE);
         arrowView.setText(R.string.dysdk_ttf_up);
         this.dropDownExpanded = true;
      }

   }

   public final void setFields(String username, String password) {
      this.userEdit.setText(username);
      this.pwdEdit.setText(password);
   }

   /**
    * An unknown action string matches no case and does nothing.
    */
   public final void openAction(String action) {
      switch(action) {
      case "reg":
         // In close mode 1 the register action only dismisses this dialog, and any other mode
         // opens registration through Dy.showRegDialog(2).
         if (this.closeMode == 1) {
            this.dismiss();
         } else {
            Dy.showRegDialog(2);
         }
         break;
      case "getpwd":
         DialogFragment pwdDialog = new ResetPasswordDialog();
         // Shown with close_show 2 only when Dy.isFragmentAbsent returns true for its tag. The
         // result callback then goes into the static SessionHolder.resultCallback, and result code
         // 1 copies the returned account and password into the form.
         if (Dy.isFragmentAbsent("dysdk_getpwd_fragment")) {
            Bundle args = new Bundle();
            args.putInt("close_show", 2);
            pwdDialog.setArguments(args);
            pwdDialog.show(Dy.fragmentManager, "dysdk_getpwd_fragment");
            SessionHolder.resultCallback = new ResultCallback() {
               public void onResult(int resultCode, String account, String password) {
                  if (resultCode == 1) {
                     LoginDialogFragment.this.setFields(account, password);
                  }

               }
            };
         }
      }

   }

   public final void parseLoginResponse(String response) {
      DysdkResBean resultBean = new DysdkResBean();

      try {
         JSONObject json = new JSONObject(response);
         int code = json.getInt("code");
         // Server code 1 means success. Code -22 re-initialises the SDK without reporting any
         // login result, and any other code reports failure with the server's result text as the
         // message.
         if (code == 1) {
            DysdkResultBean appResult = new DysdkResultBean();
            JSONObject resultJson = json.getJSONObject("result");
            appResult.setUrl(resultJson.getString("url"));
            // A missing required key throws JSONException and jumps to the catch, after any
            // earlier setters on Dy.info have already run.
            Dy.info.setResult(appResult);
            DysdkUserInfoBean userInfo = new DysdkUserInfoBean();
            JSONObject userJson = json.getJSONObject("userInfo");
            userInfo.setUid(userJson.getInt("uid"));
            userInfo.setUname(userJson.getString("uname"));
            userInfo.setGameId(userJson.getInt("gid"));
            userInfo.setBindPhone(userJson.getString("bind_phone"));
            userInfo.setFcm(userJson.getInt("fcm"));
            // user_pi is optional and defaults to an empty string, while the other user and token
            // keys are required.
            userInfo.setPi(userJson.optString("user_pi", ""));
            Dy.info.setUserInfo(userInfo);
            DysdkTokenInfoBean tokenInfo = new DysdkTokenInfoBean();
            JSONObject tokenJson = json.getJSONObject("tokenInfo");
            tokenInfo.setToken(tokenJson.getString("token"));
            tokenInfo.setTime(tokenJson.getInt("time"));
            tokenInfo.setUid(tokenJson.getInt("uid"));
            tokenInfo.setOutTime(tokenJson.getInt("out_time"));
            // The token's game id comes from Dy.tgGameId, not from the response.
            tokenInfo.setGid(Dy.tgGameId);
            Dy.info.setTokenInfo(tokenInfo);
            // The saved account is the trimmed text the user typed, not the uname the server
            // returned.
            String username = this.userEdit.getText().toString().trim();
            String password = this.pwdEdit.getText().toString().trim();
            Dy.saveAccount(this.context, username, password);
            // Result code 0 signals success to the login listener, the reverse of the server's
            // code 1.
            resultBean.setCode(0);
            resultBean.setMsg("登陆成功");
            Dy.onLoginResult("login", resultBean);
            // Defaults to 1 when the key is absent, so Dy.regListener fires only when the server
            // explicitly sends 0.
            if (resultJson.optInt("new_login_user_num", 1) == 0) {
               Dy.regListener.callback();
            }

            // Marks the session as logged in before Dy.dismissAllDialogs runs.
            Dy.loginStatus = 1;
            Dy.dismissAllDialogs();
         } else if (code == -22) {
            Dy.reInitSdk(this.context);
         } else {
            resultBean.setCode(1);
            resultBean.setMsg(json.getString("result"));
            Dy.onLoginResult("login", resultBean);
         }
      } catch (JSONException e) {
         // Malformed or incomplete JSON is reported as a failed login with a parse-error message.
         resultBean.setCode(1);
         resultBean.setMsg("解析数据失败");
         Dy.onLoginResult("login", resultBean);
         e.printStackTrace();
      }

   }

   public final void attemptLogin() {
      final String username = this.userEdit.getText().toString().trim();
      final String password = this.pwdEdit.getText().toString().trim();
      // Each value is URI-encoded so that characters such as & or = cannot split the form body.
      // The string is built before the emptiness check but is used only when both fields have
      // text.
      String postData = "&userAccount=" + Uri.encode(username) + "&userPassword=" + Uri.encode(password) + "&type=account";
      if (!username.isEmpty() && !password.isEmpty()) {
         // Disabled while the request is in flight so repeated taps cannot send duplicate logins,
         // and the callback re-enables it whatever the outcome.
         this.loginButton.setEnabled(false);
         DysdkHttpHelper.getInstance().post("login", postData, new DysdkHttpCallbackListener() {
            public void callback(DysdkHttpBean response) {
               LoginDialogFragment.this.loginButton.setEnabled(true);
               // A response code of 0 passes the returned data on for parsing, where the server's
               // own code decides the login outcome. Any other code shows the helper's message as
               // a toast.
               if (response.getCode() == 0) {
                  LoginDialogFragment.this.parseLoginResponse(response.getReturnData());
               } else {
                  Dy.showToast(LoginDialogFragment.this.context, response.getMsg());
               }

            }
         });
      } else {
         // If either trimmed field is empty, a toast asks for both and no request is sent.
         Dy.showToast(this.context, "账号密码均不能为空");
      }

   }
}
