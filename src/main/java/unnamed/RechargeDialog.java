/*
 * Dialog fragment where the user types a recharge amount, sees the resulting currency figure and
 * pays by WeChat or Alipay. Typing feeds computePrice, which fills payMoney, payCurrency and
 * payDiscount; submitPayment posts them to the server and, by pay type, loads a WeChat H5 page in
 * the embedded web view, opens an Alipay H5 page through Dy.showWebView, or runs the Alipay SDK on
 * a worker thread whose result returns through PayHandler. The WeChat return redirect sets
 * resumePending, so the next onResume queries the order saved in orderId.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpHelper;
import com.galdario.dysdk.utils.DysdkLogoutListener;
import com.galdario.dysdk.widget.DysdkWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeDialog extends DialogFragment implements View.OnClickListener{
    public Context context;
    public Activity activity;
    public TextView moneyText;
    public ImageView weixinButton;
    public ImageView alipayButton;
    public DysdkWebView webView;
    public HashMap<String,String> headers;
    public PayHandler handler;
    public String orderId;
    public LoadingDialogFragment loadingFragment;
    /**
     * Set by the web client when a URL with redirectScheme arrives; onResume clears it and queries
     * the order once.
     */
    public boolean resumePending = false;

    /**
     * Percentage where 100 means no discount; replaced by the "dis" argument in onCreateView when
     * arguments exist.
     */
    public int discountPercent = 100;
    /**
     * All three pay fields are positive only after computePrice accepted an amount; submitPayment
     * refuses to post otherwise.
     */
    public int payMoney=0;
    public int payCurrency=0;
    public int payDiscount=0;
    /**
     * True from loading a WeChat order page until the first tenpay URL is reissued on the
     * 4.4.3/4.4.4 path.
     */
    public boolean redirectPending = false;
    /**
     * Amounts below this get no discount; onCreateView replaces it with "start_money", whose
     * default there is 100.
     */
    public int minPayMoney = 10;
    /**
     * Server-supplied safe_url scheme; while it is empty the return-URL test matches URLs starting
     * with "://".
     */
    public String redirectScheme = "";


    @Override
    public void onAttach(Activity activity) {
        this.context = activity;
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dysdk_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is not shown as a dialog, and then nothing is
        // inflated.
        if (getDialog() == null) {
            return null;
        }
        TextView closeText;
        // Without arguments the field defaults (100 percent, minimum 10) stay in force.
        if (getArguments() != null) {
            discountPercent = getArguments().getInt("dis", 100);
            minPayMoney = getArguments().getInt("start_money", 100);
        }
        handler =new PayHandler(context);

        headers = new HashMap<String,String>(1);
        // Every web view load in this dialog passes these headers, so the SDK URL goes out as
        // Referer.
        headers.put("Referer", Dy.info.getSdkUrl());

        getDialog().setCanceledOnTouchOutside(false);
        // Back presses are consumed and outside touches ignored, so neither closes the dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = getDialog().getWindow();
        if ((dialogWindow != null) && (inflater != null)) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.windowAnimations = R.style.dysdk_dialog_right_animation;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Immersive flags exist only from KitKat on, so older releases keep the default
                // system UI.
                lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            dialogWindow.setAttributes(lp);

            Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/iconfont.ttf");

            View view = inflater.inflate(R.layout.dysdk_ptb_pay_view, container);
            closeText = view.findViewById(R.id.dysdk_dypay_close_ttf);
            closeText.setOnClickListener(this);
            closeText.setTypeface(tf);
            moneyText = view.findViewById(R.id.dysdk_dypay_money_num);
            EditText moneyEdit = view.findViewById(R.id.dysdk_dypay_money_edit);
            moneyEdit.setCursorVisible(false);
            moneyEdit.setOnClickListener(this);
            moneyEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String money = s.toString();
                    if(!"".equals(money)){
                        // Inputs longer than nine digits map to 0, which computePrice rejects, so
                        // parseInt never exceeds int range; "120" becomes computePrice(120).
                        moneyText.setText(computePrice(money.length() > 9 ? 0 : Integer.parseInt(money)));
                    }else{
                        // Clearing the field zeroes the pay fields so a stale amount cannot be
                        // submitted.
                        moneyText.setText("");
                        payMoney=0;
                        payCurrency=0;
                        payDiscount=0;
                    }
                }
            });

            weixinButton = view.findViewById(R.id.dysdk_dypay_weixin);
            weixinButton.setOnClickListener(this);
            alipayButton = view.findViewById(R.id.dysdk_dypay_alipay);
            alipayButton.setOnClickListener(this);
            webView = view.findViewById(R.id.dysdk_dypay_webview);
            webView.setWebViewClient(new PayWebViewClient());
            // Created once per view and reused by showLoading and hideLoading.
            loadingFragment = new LoadingDialogFragment();
            return view;
        } else {
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before querying so later resumes do not repeat the order query.
        if (resumePending) {
            resumePending = false;
            queryPayResult(context);
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if(vid==R.id.dysdk_dypay_close_ttf){
            dismiss();
        }else if(vid==R.id.dysdk_dypay_weixin){
            // WeChat requires its app; Alipay falls back to the H5 flow when its app does not
            // resolve.
            if(isWeixinInstalled(context)){
                submitPayment("wxpaybox");
            }else{
                Dy.showToast(context,"没有安装微信");
            }
        }else if(vid==R.id.dysdk_dypay_alipay){
            if(isAlipayInstalled(context)){
                submitPayment("alipaybox");
            }else{
                submitPayment("alih5paybox");
            }
        }
    }

    /**
     * Receives the result map posted by payWithAlipay's worker thread; constructed with no Looper,
     * it runs handleMessage on the thread that created it in onCreateView.
     */
    public class PayHandler extends Handler {
        public Context context;
        public PayHandler(Context context) {
            this.context = context;
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // "4000" retries the same amount through the H5 Alipay flow, "9000" reports
                // success and closes the dialog, and any other status shows the SDK memo.
                if ("4000".equals(resultStatus)) {
                    submitPayment("alih5paybox");
                } else if("9000".equals(resultStatus)){
                    Dy.showToast(context, "支付成功");
                    dismiss();
                }else{
                    Dy.showToast(context, payResult.getMemo());
                }
            }
        }
    }

    /**
     * Only checks whether some activity resolves the scheme URI, without launching anything.
     */
    public static boolean isWeixinInstalled(Context context) {
        Uri uri = Uri.parse("weixin://");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    public static boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    public final void hideLoading(){
        if(loadingFragment!=null && loadingFragment.isAdded()){
            loadingFragment.dismiss();
        }
    }

    public final void showLoading(){
        // Shows the shared loading fragment only when Dy.isFragmentAbsent reports its tag absent,
        // avoiding a second show of the same instance.
        if(Dy.isFragmentAbsent("dysdk_loading_fragment")){
            loadingFragment.show(Dy.fragmentManager, "dysdk_loading_fragment");
        }
    }

    /**
     * Accepts 1..100000 and sets the pay fields. With discountPercent 80 and minPayMoney 10, money
     * 50 gives payCurrency ceil(50/0.8)=63, payDiscount 80 and "63 (80折)"; money 5 gives
     * payCurrency 5, payDiscount 100 and the no-discount label. Out-of-range input zeroes all
     * three and returns "".
     */
    public final String computePrice(int money){
        if(money > 0 && money <= 100000){
            float discount = discountPercent/100.0f;
            if(money < minPayMoney){
                payMoney=money;
                payCurrency=money;
                payDiscount=100;
            }else{
                payMoney=money;
                payCurrency=(int)Math.ceil(money/discount);
                payDiscount=discountPercent;
            }
            // The no-discount label appears when the percent is 100 or more or the amount is below
            // minPayMoney.
            return payCurrency+" ("+(discountPercent >= 100 || money < minPayMoney ?"暂无优惠":(discountPercent + "折")) +")";
        }else{
            payMoney=0;
            payCurrency=0;
            payDiscount=0;
            return "";
        }
    }

    /**
     * Routes navigations from the payment pages: app schemes go to external apps, the return
     * scheme arms the order query, and http(s) pages reload with the Referer headers.
     */
    public class PayWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoading();
            super.onPageFinished(view, url);
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A launch failure shows a toast; the URL is consumed either way.
            if (url.startsWith("weixin://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Dy.showToast(context, "没有安装微信");
                    return true;
                }
            } else if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    // After handing off to the Alipay app the dialog closes.
                    RechargeDialog.this.dismiss();
                } catch (Exception e) {
                    Dy.showToast(context, "没有安装支付宝");
                }
                return true;
            }else if (url.startsWith(redirectScheme + "://")) {
                resumePending = true;
                return true;
            }else if (url.startsWith("http") || url.startsWith("https")) {
                if (url.contains("wx.tenpay.com")) {
                    // On Android 4.4.3 / 4.4.4 the tenpay page is left to the WebView itself
                    if("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)){
                        // Only the first tenpay URL per order is reissued as a script navigation
                        // from a page based on the SDK URL; returning false also lets the WebView
                        // load the URL itself.
                        if (redirectPending) {
                            view.loadDataWithBaseURL(Dy.info.getSdkUrl(), "<script>window.location.href=" + toScriptString(url) + ";</script>", "text/html", "utf-8", null);
                            redirectPending =false;
                        }
                        return  false;
                    }else{
                        // Other releases reload the tenpay page with the Referer headers and
                        // consume the original request.
                        view.loadUrl(url,headers);
                        return true;
                    }
                } else {
                    view.loadUrl(url,headers);
                    return true;
                }
            }
            // Schemes not matched above are blocked.
            return true;
        }
    }

    /**
     * Quotes the value as a JSON string literal and escapes angle brackets, so the URL cannot end
     * the surrounding script element.
     */
    private static String toScriptString(String value) {
        return JSONObject.quote(value).replace("<", "\\u003c").replace(">", "\\u003e");
    }

    /**
     * payV2 runs on a new thread; its result map is posted as what 1 to handler, which handles it
     * on the creating thread.
     */
    public final void payWithAlipay(final String orderInfo){
        hideLoading();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public final void submitPayment(final String payType){
        if(payMoney > 0 && payCurrency > 0 && payDiscount > 0){
            // The tapped button stays disabled until the server replies, blocking duplicate
            // orders.
            if("wxpaybox".equals(payType)){
                weixinButton.setEnabled(false);
            }else{
                alipayButton.setEnabled(false);
            }
            showLoading();
            String param = "&type="+payType+"&pay_money="+payMoney+"&pay_currency="+payCurrency+"&pay_discount="+payDiscount;
            DysdkHttpHelper.getInstance().post("signin2", param, new DysdkHttpCallbackListener() {
                @Override
                public void callback(DysdkHttpBean httpBean) {
                    // The disabled button is re-enabled before any outcome branch runs.
                    if("wxpaybox".equals(payType)){
                        weixinButton.setEnabled(true);
                    }else{
                        alipayButton.setEnabled(true);
                    }
                    if(httpBean.getCode() == 0){
                        try {
                            JSONObject res =new JSONObject(httpBean.getReturnData());
                            if(res.getInt("code") == 1){
                                JSONObject reyun =res.getJSONObject("reyun");
                                // Kept for queryPayResult and for the openUrl close callback.
                                orderId = reyun.getString("orderId");
                                if("wxpaybox".equals(payType)){
                                    JSONObject result = res.getJSONObject("result");
                                    String url = result.getString("mweb_url");
                                    redirectScheme = result.optString("safe_url", "");
                                    redirectPending = true;
                                    webView.loadUrl(url+"&redirect_url="+redirectScheme+"%3A%2F%2F",headers);
                                }else if("alih5paybox".equals(payType)){
                                    String url = res.getString("result");
                                    openUrl(url);
                                }else{
                                    String orderInfo =res.getString("result");
                                    payWithAlipay(orderInfo);
                                }
                            }else{
                                Dy.showToast(context, res.getString("result"));
                                weixinButton.setEnabled(true);
                                hideLoading();
                            }
                        } catch (JSONException e) {
                            // A malformed reply hides the loading dialog and reports a parse
                            // error.
                            hideLoading();
                            Dy.showToast(context, "解析数据失败");
                            e.printStackTrace();
                        }
                    }else{
                        Dy.showToast(context, httpBean.getMsg());
                        hideLoading();
                    }
                }
            });
        }else{
            Dy.showToast(context, "充值金额不能为空");
        }
    }

    public final void openUrl(final String payUrl){
        hideLoading();
        // The listener given to Dy.showWebView calls Dy.queryPayResult with the saved orderId when
        // it fires.
        Dy.showWebView(payUrl, 1, 0,0, 0, 0,new DysdkLogoutListener() {
            @Override
            public void callback() {
                Dy.queryPayResult(context, orderId,null);
            }
        });
    }

    /**
     * Posts a payinfo query for orderId. With server code 1, a positive result reports success and
     * zero or less reports failure; either way orderId is cleared, the dialog closes and the
     * floating ball badge is set. Any other code only shows the server's message.
     */
    public final void queryPayResult(final Context context){
        DysdkHttpHelper.getInstance().post("signin", "&type=payinfo&orderid="+orderId, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean httpBean) {
                if(httpBean.getCode() == 0){
                    try {
                        JSONObject res =new JSONObject(httpBean.getReturnData());
                        if(res.getInt("code") == 1){
                            if(res.getInt("result") > 0){
                                Dy.showToast(context, "支付成功，请在个人中心查询");
                            }else{
                                Dy.showToast(context, "支付失败，有可能为网络延迟");
                            }
                            orderId = "";
                            RechargeDialog.this.dismiss();
                            Dy.floatingBall.setItemBadge("账号","1");
                        }else{
                            Dy.showToast(context, res.getString("result"));
                        }
                    } catch (JSONException e) {
                        Dy.showToast(context, "解析数据失败");
                        e.printStackTrace();
                    }
                }else{
                    Dy.showToast(context, httpBean.getMsg());
                }
            }
        });
    }
}
