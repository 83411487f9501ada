/*
 * Shows a payment-choice dialog and runs the payment the player picks, using the amount, goods and
 * player fields read from Dy.payInfo and Dy.info. Each pay method disables its button, shows a
 * shared loading dialog and posts a form string to the "pay" endpoint, and its callback restores
 * the UI and branches on the JSON "code". The WeChat H5 flow loads a returned page in the embedded
 * WebView, whose client sends the wx and alipay URL schemes to apps and sets a flag when the
 * redirect scheme is hit. onResume then queries the order by the stored orderId. The app-based
 * Alipay result arrives on PayHandler from a worker thread.
 */
package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpHelper;
import com.galdario.dysdk.utils.DysdkRegListener;
import com.galdario.dysdk.widget.DysdkWebView;
import com.soldetix.init.GdInit;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every pay flow writes orderId before it leaves the app or shows a further screen, because
 * onResume and the follow-up dialogs read it from this instance.
 */
public class PayDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * 上下文
     */
    public Context context;

    /**
     * Activity对象
     */
    public Activity activity;

    /**
     * 微信支付
     */
    public ImageView weixinButton;

    /**
     * 微信H5Webview对象
     */
    public DysdkWebView webView;

    /**
     * 微信腾讯支付标志符
     */
    public boolean wxTenpayPending = false;

    /**
     * 支付宝支付
     */
    public ImageView alipayButton;
    /**
     * Stays null if onCreateView returns early, and it has no click listener when the dypay option
     * is hidden.
     */
    public ImageView dypayButton;
    /**
     * Set by PayWebViewClient when the redirect scheme URL is reached, and cleared by onResume so
     * that only the next resume runs the result query.
     */
    public boolean returnedFromPayApp = false;

    /**
     * 订单号
     */
    public String orderId;

    /**
     * 支付宝支付订单信息
     */
    public String orderInfo;

    /**
     * 支付宝支付句柄
     */
    public PayHandler payHandler;

    /**
     * 加载对话框碎片
     */
    public LoadingDialogFragment loadingFragment;

    /**
     * http请求头信息
     */
    public HashMap<String, String> headers;

    /**
     * 支付成功跳转地址
     */
    public String redirectScheme = "";

    /**
     * Stores the activity before super runs. PayTask needs the Activity itself, and toasts and the
     * fragments use it as the Context.
     */
    @Override
    public void onAttach(Activity activity) {
        this.context = activity;
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dysdk_fragment);
    }

    /**
     * Builds the UI only when the fragment is shown as a dialog and the window and inflater exist;
     * otherwise it returns null. It also creates payHandler, headers and loadingFragment, so any
     * pay method or loading call before this has run would find them null.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() == null) {
            return null;
        }
        // Created here, on the main thread, so the handler is bound to the main looper and can
        // touch views when the Alipay worker thread posts to it.
        payHandler = new PayHandler(context);
        headers = new HashMap<>(1);
        // Every in-WebView navigation that PayWebViewClient reloads itself sends this Referer.
        headers.put("Referer", Dy.info.getSdkUrl());
        getDialog().setCanceledOnTouchOutside(false);
        /* 监听返回键 */
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true for the back key on both the down and up events, so back never
                // closes the dialog. All other keys go on to normal handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        /* 去掉标题栏 */
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null && inflater != null) {
            /* 设置窗口动画 */
            WindowManager.LayoutParams params = window.getAttributes();
            params.windowAnimations = R.style.dysdk_dialog_right_animation;
            /* 隐藏导航栏（沉浸模式） */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            window.setAttributes(params);
            Typeface fonts = Typeface.createFromAsset(getResources().getAssets(),
                    "fonts/iconfont.ttf");
            /* 支付界面 */
            View root = inflater.inflate(R.layout.dysdk_pay_view, container);
            /* 关闭字体 */
            TextView close = root.findViewById(R.id.dysdk_pay_close_ttf);
            close.setOnClickListener(this);
            close.setTypeface(fonts);
            /* 支付名称 */
            ((TextView) root.findViewById(R.id.dysdk_pay_name_txt))
                    .setText(Dy.payInfo.getPayName());
            /* 金额 */
            ((TextView) root.findViewById(R.id.dysdk_pay_amount_txt))
                    .setText(String.format(Locale.CHINA, "%.2f元",
                            formatAmount(Dy.payInfo.getAmount())));
            /* 微信支付按钮 */
            weixinButton = root.findViewById(R.id.dysdk_pay_weixin);
            weixinButton.setOnClickListener(this);
            /* 支付宝支付按钮 */
            alipayButton = root.findViewById(R.id.dysdk_pay_alipay);
            alipayButton.setOnClickListener(this);
            /* dypay支付按钮 */
            dypayButton = root.findViewById(R.id.dysdk_pay_dypay);
            // When getIs_ptb() is above zero the dypay button is hidden and no listener is
            // attached. With 0 or less it stays clickable.
            if(Dy.info.getIs_ptb() > 0){
                dypayButton.setVisibility(View.GONE);
            } else {
                dypayButton.setOnClickListener(this);
            }
            /* H5Webview */
            webView = root.findViewById(R.id.dysdk_pay_webview);
            webView.setWebViewClient(new PayWebViewClient());
            // Created once per view. showLoadingFragment and hideLoading reuse this instance, so
            // at most one loading dialog belongs to this screen.
            loadingFragment = new LoadingDialogFragment();
            return root;
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs at most once per redirect: the flag is reset before the query, so later resumes
        // without a new redirect do nothing.
        if (returnedFromPayApp) {
            returnedFromPayApp = false;
            Dy.queryPayResult(context, orderId, new DysdkRegListener() {
                @Override
                public void callback() {
                    /* 关闭对话框 */
                    dismiss();
                }
            });
        }
    }

    /**
     * Routes taps by view id. For the WeChat and Alipay buttons the installed-app path is tried
     * first. If the app is missing, a confirm dialog offers the fallback.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dysdk_pay_close_ttf) {
            this.dismiss();
        } else if (id == R.id.dysdk_pay_weixin) {
            // If WeChat is absent, a confirm dialog is shown only when Dy.isFragmentAbsent returns
            // true for its tag and a fragment manager exists. Only a "confirm" result starts the
            // QR-code payment.
            if (isWeixinInstalled(context)) {
                startWxH5Pay();
            } else {
                final CommonDialogFragment confirmFragment = new CommonDialogFragment();
                if (Dy.isFragmentAbsent("dysdk_dialog_fragment") && getFragmentManager() != null) {
                    confirmFragment.setCallback(new ConfirmListener() {
                        @Override
                        public void onResult(String type, String data) {
                            if ("confirm".equals(type)) {
                                startWxQrPay();
                            }
                        }
                    }, "quit");
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "提示");
                    bundle.putString("msg", "您没有安装微信，是进行微信扫描支付？");
                    bundle.putString("cancel_btn", "取消");
                    bundle.putString("confirm_btn", "确定");
                    bundle.putBoolean("showCheckBox", false);
                    bundle.putString("type", "quit");
                    bundle.putString("data", "");
                    confirmFragment.setArguments(bundle);
                    confirmFragment.show(getFragmentManager(), "dysdk_dialog_fragment");
                }
            }
        } else if (id == R.id.dysdk_pay_alipay) {
            // Same pattern as WeChat. The app SDK path runs when an Alipay handler is installed,
            // and otherwise a confirm dialog offers startAliH5Pay.
            if (isAlipayInstalled(context)) {
                startAlipay();
            } else {
                final CommonDialogFragment confirmFragment = new CommonDialogFragment();
                if (Dy.isFragmentAbsent("dysdk_dialog_fragment") && getFragmentManager() != null) {
                    confirmFragment.setCallback(new ConfirmListener() {
                        @Override
                        public void onResult(String type, String data) {
                            if ("confirm".equals(type)) {
                                startAliH5Pay();
                            }
                        }
                    },"quit");
                    Bundle bundle = new Bundle();
                    bundle.putString("title","提示");
                    bundle.putString("msg","您没有安装支付宝，是进行支付宝扫描支付？");
                    bundle.putString("cancel_btn","取消");
                    bundle.putString("confirm_btn","确定");
                    bundle.putBoolean("showCheckBox",false);
                    bundle.putString("type","quit");
                    bundle.putString("data","");
                    confirmFragment.setArguments(bundle);
                    confirmFragment.show(getFragmentManager(),"dysdk_dialog_fragment");
                }
            }
        } else if (id == R.id.dysdk_pay_dypay) {
            startDypay();
        }
    }


    /**
     * 微信H5支付
     */
    public final void startWxH5Pay() {
        // Starts a WeChat H5 payment. On success the button stays disabled and the loading dialog
        // stays up until PayWebViewClient.onPageFinished restores both. On any failure the button
        // and loading dialog are restored at once.
        showLoadingFragment();
        // The body starts with "&", like the other pay methods. Text fields go through Uri.encode,
        // while amount and uid are appended as they are. Only the type value differs between the
        // five pay requests.
        String pData = "&type=wxpay"
                + "&amount=" + Dy.payInfo.getAmount()
                + "&goodsid=" + Uri.encode(Dy.payInfo.getGoodsId())
                + "&payname=" + Uri.encode(Dy.payInfo.getPayName());
        pData += "&uid=" + Dy.info.getUserInfo().getUid()
                + "&server_id=" + Uri.encode(Dy.payInfo.getServerId());
        pData += "&player_id=" + Uri.encode(Dy.payInfo.getPlayerId())
                + "&player_name=" + Uri.encode(Dy.payInfo.getPlayerName());
        pData += "&callback=" + Uri.encode(Dy.payInfo.getCallback());
        weixinButton.setEnabled(false);
        DysdkHttpHelper.getInstance().post("pay", pData, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean bean) {
                // A bean code of 0 means the request itself got a response; the JSON "code" of 1
                // then marks an accepted order. Other codes show "result" as a message.
                if (bean.getCode() == 0) {
                    try {
                        JSONObject data = new JSONObject(bean.getReturnData());
                        if (data.getInt("code") == 1) {
                            JSONObject res = data.getJSONObject("result");
                            JSONObject reyun = data.getJSONObject("reyun");
                            orderId = reyun.getString("orderId");
                            // optString yields "" when safe_url is absent, so the redirect check
                            // in PayWebViewClient would then test for a URL starting with "://".
                            redirectScheme = res.optString("safe_url");
                            // Arms the one-time tenpay reload in PayWebViewClient for Android
                            // 4.4.3 and 4.4.4.
                            wxTenpayPending = true;
                            HashMap<String, String> headerMap = new HashMap<>(1);
                            headerMap.put("Referer", "https://" + redirectScheme);
                            webView.loadUrl(res.getString("mweb_url") + "&redirect_url=" + redirectScheme + "%3A%2F%2F", headerMap);
                        } else {
                            Dy.showToast(context, data.getString("result"));
                            weixinButton.setEnabled(true);
                            hideLoading();
                        }
                    } catch (JSONException e) {
                        Dy.showToast(context, "解析数据失败");
                        weixinButton.setEnabled(true);
                        hideLoading();
                        e.printStackTrace();
                   }
                } else {
                    Dy.showToast(context, bean.getMsg());
                    weixinButton.setEnabled(true);
                    hideLoading();
                }
            }
        });
    }

    /**
     * 微信扫码支付
     */
    public final void startWxQrPay() {
        // Requests a WeChat QR-code order. Unlike the H5 flow, the loading dialog and button are
        // restored before the response is parsed, on every outcome.
        showLoadingFragment();
        String pData = "&type=wxpayqrcode"
                + "&amount=" + Dy.payInfo.getAmount()
                + "&goodsid=" + Uri.encode(Dy.payInfo.getGoodsId())
                + "&payname=" + Uri.encode(Dy.payInfo.getPayName());
        pData += "&uid=" + Dy.info.getUserInfo().getUid()
                + "&server_id=" + Uri.encode(Dy.payInfo.getServerId());
        pData += "&player_id=" + Uri.encode(Dy.payInfo.getPlayerId())
                + "&player_name=" + Uri.encode(Dy.payInfo.getPlayerName());
        pData += "&callback=" + Uri.encode(Dy.payInfo.getCallback());
        weixinButton.setEnabled(false);
        DysdkHttpHelper.getInstance().post("pay", pData, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean bean) {
                hideLoading();
                weixinButton.setEnabled(true);
                if (bean.getCode() == 0) {
                    try {
                        JSONObject data = new JSONObject(bean.getReturnData());
                        int code = data.getInt("code");
                        if (code == 1) {
                            JSONObject res = data.getJSONObject("result");
                            JSONObject reyun = data.getJSONObject("reyun");
                            orderId = reyun.getString("orderId");
                            // code_url falls back to "" if missing. The dialog is dismissed after
                            // handing the code to GdInit.showQrCode, so onResume will not query
                            // this order.
                            GdInit.showQrCode(context, res.optString("code_url", ""), "wx");
                            dismiss();
                        } else if (code == -119) {
                            // Code -119 gets its own fixed message instead of the server's
                            // "result" text.
                            Dy.showToast(context, "没有安装微信");
                        } else {
                            Dy.showToast(context,data.getString("result"));
                        }
                    } catch (JSONException e) {
                        Dy.showToast(context, "解析数据失败");
                        e.printStackTrace();
                    }
                } else {
                    Dy.showToast(context, bean.getMsg());
                }
            }
        });
    }

    /**
     * dypay支付
     */
    public final void startDypay() {
        // Stops before any request when the bound phone equals the empty string, so no loading
        // dialog or disabled button is left behind.
        if ("".equals(Dy.info.getUserInfo().getBindPhone())) {
            Dy.showToast(context, "你还未绑定手机");
            return;
        }
        showLoadingFragment();
        String pData = "&type=dypay"
                + "&amount=" + Dy.payInfo.getAmount()
                + "&goodsid=" + Uri.encode(Dy.payInfo.getGoodsId())
                + "&payname=" + Uri.encode(Dy.payInfo.getPayName());
        pData += "&uid=" + Dy.info.getUserInfo().getUid()
                + "&server_id=" + Uri.encode(Dy.payInfo.getServerId());
        pData += "&player_id=" + Uri.encode(Dy.payInfo.getPlayerId())
                + "&player_name=" + Uri.encode(Dy.payInfo.getPlayerName());
        pData += "&callback=" + Uri.encode(Dy.payInfo.getCallback());
        dypayButton.setEnabled(false);
        DysdkHttpHelper.getInstance().post("pay", pData, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean bean) {
                hideLoading();
                dypayButton.setEnabled(true);
                if (bean.getCode() == 0) {
                    try {
                        JSONObject data = new JSONObject(bean.getReturnData());
                        // Code 1 returns the order id directly in "result" and opens the password
                        // dialog. Code 2 opens the set-password dialog. Code -23 runs Dy.login,
                        // and the user must tap dypay again afterwards.
                        int code = data.getInt("code");
                        if (code == 1) {
                            orderId = data.getString("result");
                            // Shown on Dy.fragmentManager, not this fragment's manager, and passed
                            // the orderId so the password step can refer to the same order.
                            DialogFragment pwdFragment = new PayPasswordFragment();
                            if (Dy.isFragmentAbsent("dysdk_pay_pwd_fragment")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("orderId",orderId);
                                pwdFragment.setArguments(bundle);
                                pwdFragment.show(Dy.fragmentManager, "dysdk_pay_pwd_fragment");
                            }
                        } else if (code == 2) {
                            DialogFragment setPwdFragment = new SetPayPwdDialog();
                            if (Dy.isFragmentAbsent("dysdk_pay_setpwd_fragment")) {
                                setPwdFragment.show(Dy.fragmentManager, "dysdk_pay_setpwd_fragment");
                            }
                        } else if (code == -23) {
                            // The login callback only shows a toast when login returns code 0. It
                            // does not retry the payment.
                            Dy.login(context, new DysdkCallbackListener() {
                                @Override
                                public void callback(DysdkResBean bean) {
                                    /* 登陆结果 */
                                    if (bean.getCode() == 0) {
                                        Dy.showToast(context, "自动登陆成功，请继续操作！");
                                    }
                                }
                            });
                        } else {
                            Dy.showToast(context, data.getString("result"));
                        }
                    } catch (JSONException e) {
                        Dy.showToast(context, "解析数据失败");
                        e.printStackTrace();
                    }
                } else {
                    Dy.showToast(context, bean.getMsg());
                }
            }
        });
    }

    /**
     * 支付宝支付
     */
    public final void startAlipay() {
        // Gets signed order info from the server and hands it to the Alipay SDK. The SDK result
        // comes back through payHandler as message what=1.
        showLoadingFragment();
        String pData = "&type=alipay"
                + "&amount=" + Dy.payInfo.getAmount()
                + "&goodsid=" + Uri.encode(Dy.payInfo.getGoodsId())
                + "&payname=" + Uri.encode(Dy.payInfo.getPayName());
        pData += "&uid=" + Dy.info.getUserInfo().getUid()
                + "&server_id=" + Uri.encode(Dy.payInfo.getServerId());
        pData += "&player_id=" + Uri.encode(Dy.payInfo.getPlayerId())
                + "&player_name=" + Uri.encode(Dy.payInfo.getPlayerName());
        pData += "&callback=" + Uri.encode(Dy.payInfo.getCallback());
        alipayButton.setEnabled(false);
        DysdkHttpHelper.getInstance().post("pay", pData, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean bean) {
                alipayButton.setEnabled(true);
                hideLoading();
                if (bean.getCode() == 0) {
                    try {
                        JSONObject data = new JSONObject(bean.getReturnData());
                        if (data.getInt("code") == 1) {
                            // Here "result" is the order string given to payV2, while the order id
                            // used for result queries comes from "reyun".
                            orderInfo = data.getString("result");
                            JSONObject reyun = data.getJSONObject("reyun");
                            orderId = reyun.getString("orderId");
                            // payV2 blocks until the Alipay flow ends, so it runs on a new thread.
                            // The result map is passed back to the main thread through payHandler
                            // instead of touching views here.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    /* 构造PayTask对象 */
                                    PayTask aliPay = new PayTask(activity);
                                    /* 调用支付接口，获取支付结果 */
                                    Map<String, String> result = aliPay.payV2(orderInfo, true);
                                    Message msg = new Message();
                                    // 1 is the only what value PayHandler acts on, and other
                                    // values fall to its default and are ignored.
                                    msg.what = 1;
                                    msg.obj = result;
                                    payHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            Dy.showToast(context, data.getString("result"));
                        }
                    } catch (JSONException e) {
                        Dy.showToast(context, "解析数据失败");
                        e.printStackTrace();
                    }
                }else {
                    Dy.showToast(context, bean.getMsg());
                }
            }
        });
    }

    /**
     * 支付宝支付结果处理
     */
    public class PayHandler extends Handler {

        public Context context;

        /**
         * Keeps its own context for toasts, while dismiss and startAliH5Pay act on the enclosing
         * fragment.
         */
        public PayHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    /* 支付宝返回参数 */
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // Status "9000" shows success, dismisses the dialog and sets the "账号" badge to
                    // "1" on Dy.floatingBall. Status "4000" switches to the H5 order flow, keeping
                    // the dialog open. Any other status shows the SDK memo.
                    String resultStatus = payResult.getResultStatus();
                    /* 状态码4000时改用支付宝H5支付 */
                    if ("4000".equals(resultStatus)) {
                        startAliH5Pay();
                    }else if ("9000".equals(resultStatus)) {
                        Dy.showToast(context, "支付成功");
                        /* 关闭对话框 */
                        dismiss();
                        /* 上报支付成功 */
                        Dy.floatingBall.setItemBadge("账号", "1");
                    } else {
                        /* 支付失败 */
                        Dy.showToast(context, payResult.getMemo());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * H5Webview客户端
     */
    public class PayWebViewClient extends WebViewClient {
        /**
         * Decides each navigation in the WeChat H5 WebView by URL prefix. App schemes become
         * ACTION_VIEW intents, the redirect scheme marks the return, and http(s) pages are
         * reloaded with the Referer header.
         */
        public PayWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.startsWith("weixin://")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Dy.showToast(context, "没有安装微信");
                }
            } else if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    // The dialog closes only after the Alipay app was started; if starting it
                    // fails, a toast says so and the dialog stays.
                    dismiss();
                } catch (Exception e) {
                    Dy.showToast(context, "没有安装支付宝");
                }
            } else if (url.startsWith(redirectScheme + "://")) {
                returnedFromPayApp = true;
            } else if (url.startsWith("http") || url.startsWith("https")) {
                // Tenpay pages need special loading. On other releases they get the same Referer
                // reload as other http URLs.
                if (url.contains("wx.tenpay.com")) {
                    /* 特殊处理4.4.3，4.4.4机型 */
                    if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                        if (wxTenpayPending) {
                            // The page gets the SDK URL as its base and a script that navigates to
                            // the tenpay URL. The flag is cleared, so the second pass through this
                            // branch loads nothing extra.
                            webView.loadDataWithBaseURL(Dy.info.getSdkUrl(), "<script>window.location.href=\"" + url + "\";</script>", "text/html", "utf-8", null);
                            wxTenpayPending = false;
                        }
                        // On 4.4.3 and 4.4.4 this returns false, letting the WebView itself load
                        // the URL, both on the pass that injects the script and on later passes.
                        return false;
                    }
                    webView.loadUrl(url, headers);
                    return true;
                }
                // Other http(s) pages are loaded again with the Referer header, and the final
                // return true stops the WebView's own load. URLs that match no branch are consumed
                // and not loaded.
                webView.loadUrl(url, headers);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load on any certificate error, and no page is shown for that
            // URL.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // Runs after every finished page. It restores the state left by startWxH5Pay's success
            // path, which keeps the button disabled and the loading dialog shown until here.
            weixinButton.setEnabled(true);
            hideLoading();
            super.onPageFinished(webView, url);
        }
    }

    /**
     * 判断安装微信
     */
    public static boolean isWeixinInstalled(Context context) {
        Uri uri = Uri.parse("weixin://");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 格式化价格
     */
    public final double formatAmount(int amount) {
        // Goes through Double.toString so the BigDecimal holds the decimal text. Because the input
        // is an int, the scale-2 rounding never changes the value. For example 6 becomes "6.0",
        // then 6.00, then 6.0, which the amount label prints as "6.00元".
        BigDecimal bigDecimal = new BigDecimal(Double.toString(amount));
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * 支付宝H5支付方式
     */
    public final void startAliH5Pay() {
        // Requests an Alipay H5 order, used when the app is missing and the user confirms, or when
        // the SDK returns 4000. On success "result" goes to GdInit.showQrCode with "ali" and the
        // dialog closes.
        showLoadingFragment();
        String pData = "&type=alih5pay"
                + "&amount=" + Dy.payInfo.getAmount()
                + "&goodsid=" + Uri.encode(Dy.payInfo.getGoodsId())
                + "&payname=" + Uri.encode(Dy.payInfo.getPayName());
        pData += "&uid=" + Dy.info.getUserInfo().getUid()
                + "&server_id=" + Uri.encode(Dy.payInfo.getServerId());
        pData += "&player_id=" + Uri.encode(Dy.payInfo.getPlayerId())
                + "&player_name=" + Uri.encode(Dy.payInfo.getPlayerName());
        pData += "&callback=" + Uri.encode(Dy.payInfo.getCallback());
        alipayButton.setEnabled(false);
        DysdkHttpHelper.getInstance().post("pay", pData, new DysdkHttpCallbackListener() {

            @Override
            public void callback(DysdkHttpBean bean) {
                hideLoading();
                alipayButton.setEnabled(true);
                if (bean.getCode() == 0) {
                    try {
                        JSONObject data = new JSONObject(bean.getReturnData());
                        if (data.getInt("code") == 1) {
                            JSONObject reyun = data.getJSONObject("reyun");
                            orderId = reyun.getString("orderId");
                            GdInit.showQrCode(context, data.getString("result"), "ali");
                            dismiss();
                        } else {
                            Dy.showToast(context, data.getString("result"));
                        }
                    } catch (JSONException e) {
                        Dy.showToast(context, "解析数据失败");
                        e.printStackTrace();
                   }
                } else {
                    Dy.showToast(context, bean.getMsg());
                }
            }
        });
    }

    /**
     * 判断安装支付宝
     */
    public static boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 显示加载对话框碎片
     */
    public final void showLoadingFragment() {
        // Needs loadingFragment from onCreateView. It shows the dialog on Dy.fragmentManager only
        // when Dy.isFragmentAbsent returns true for its tag, so repeated calls do not show it
        // twice.
        if (Dy.isFragmentAbsent("dysdk_loading_fragment")) {
            loadingFragment.show(Dy.fragmentManager, "dysdk_loading_fragment");
        }
    }

    /**
     * 隐藏加载对话框碎片
     */
    public final void hideLoading() {
        // The isAdded check lets every callback call this freely, even when the loading dialog was
        // never shown or is already gone.
        if (loadingFragment != null && loadingFragment.isAdded()) {
            loadingFragment.dismiss();
        }
    }
}
