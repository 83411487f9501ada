/*
 * Lets a user type a top-up amount, prices it against a server discount table, creates an order
 * and sends it down one of three payment paths. loadVipPayInfo fetches payNum and discount_info
 * once the view is built, and each edit of the amount reprices through computePrice. A pay tap
 * calls startPayment, which then loads a WeChat H5 page in the embedded web view, opens an Alipay
 * H5 page, or runs the Alipay SDK on a worker thread that reports back through PayHandler. On the
 * WeChat path, the redirect to scheme sets orderPending, and onResume then checks the order with
 * checkPayResult.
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
import android.text.Html;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment dialog for VIP top-ups. computePrice prices the typed amount and sets payMoney,
 * payCurrency and payDiscount, which startPayment sends. All three stay 0 until an amount is
 * priced, and go back to 0 when the amount is emptied or out of range.
 */
public class VipPayDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Both are set to the host activity in onAttach: context serves toasts and app-resolution
     * checks, and activity serves the Alipay PayTask.
     */
    public Context context;
    public Activity activity;
    public LoadingDialogFragment loadingDialog;
    /**
     * Created in onCreateView, so it is bound to the main thread's looper and delivers the SDK
     * result there.
     */
    public PayHandler handler;

    /**
     * Holds only a Referer and is sent with each http(s) page that PayWebViewClient reloads
     * itself.
     */
    public HashMap<String, String> headers;

    public TextView moneyText;
    public ImageView weixinIcon;
    public ImageView alipayIcon;
    public DysdkWebView webView;

    /**
     * Parallel arrays moneys and discounts. Stays null until loadVipPayInfo gets code 1, and
     * computePrice gives empty labels without it.
     */
    public JSONObject discountInfo;

    /**
     * Filled by a successful startPayment. checkPayResult and the Alipay H5 callback query with
     * it, and a code 1 status answer clears it.
     */
    public String orderId;
    public boolean orderPending = false;
    public int payMoney = 0;
    public int payCurrency = 0;
    public int payDiscount = 0;
    /**
     * Armed when a WeChat page load starts. On the two releases tested in PayWebViewClient it
     * allows one script redirect to the tenpay URL.
     */
    public boolean redirectPending = false;

    /**
     * loadVipPayInfo and a discount-incorrect answer replace these. The first three payments
     * (payNum 0 to 2) get minAmount 100 and payRate 300; later ones get 10 and 100. payNum is -1
     * when the server omits it, and computePrice then prices nothing.
     */
    public int minAmount = 10;
    public int payRate = 100;
    public int payNum = 0;

    // scheme the WeChat H5 page redirects to once the payment flow ends
    public String scheme = "";

    @Override
    public void onAttach(Activity activity) {
        this.context = activity;
        this.activity = activity;
        super.onAttach(activity);
    }

    /**
     * An Alipay tap without the Alipay app falls back to the H5 box rather than refusing. The
     * amount field also uses this listener but matches no branch.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dysdk_dypay_close_ttf) {
            dismiss();
        } else if (id == R.id.dysdk_dypay_weixin) {
            if (isWeixinInstalled(context)) {
                startPayment("wxpaybox");
            } else {
                Dy.showToast(context, "没有安装微信");
            }
        } else if (id == R.id.dysdk_dypay_alipay) {
            if (isAlipayInstalled(context)) {
                startPayment("alipaybox");
            } else {
                startPayment("alih5paybox");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is built, which happens after onCreate.
        setStyle(STYLE_NO_TITLE, R.style.dysdk_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is not shown as a dialog; then no view is built
        // and nothing below is initialised.
        if (getDialog() == null) {
            return null;
        }
        handler = new PayHandler(context);
        headers = new HashMap<>(1);
        headers.put("Referer", Dy.info.getSdkUrl());
        // With the back key swallowed below, the dialog closes only through the close label or the
        // dismiss calls in the payment callbacks.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // the back key must not close the payment dialog
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Window features must be requested before content is set on the window, which
        // DialogFragment does after onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null && inflater != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.dysdk_dialog_right_animation;
            // Immersive flags exist only from KitKat, so older releases keep the navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                wlp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            window.setAttributes(wlp);

            Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/iconfont.ttf");
            View view = inflater.inflate(R.layout.dysdk_vip_ptb_pay_view, container);
            TextView closeText = view.findViewById(R.id.dysdk_dypay_close_ttf);
            closeText.setOnClickListener(this);
            closeText.setTypeface(typeface);
            moneyText = view.findViewById(R.id.dysdk_dypay_money_num);
            EditText moneyInput = view.findViewById(R.id.dysdk_dypay_money_edit);
            moneyInput.setCursorVisible(false);
            moneyInput.setOnClickListener(this);
            moneyInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence chars, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence chars, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String value = editable.toString();
                    if (!"".equals(value)) {
                        // Over nine digits may not fit an int and is out of range anyway.
                        moneyText.setText(computePrice(value.length() > 9 ? 0 : Integer.parseInt(value)));
                    } else {
                        // computePrice is not called for empty text, so the pay fields are cleared
                        // here and startPayment refuses until a new amount is typed.
                        moneyText.setText("");
                        payMoney = 0;
                        payCurrency = 0;
                        payDiscount = 0;
                    }
                }
            });
            weixinIcon = view.findViewById(R.id.dysdk_dypay_weixin);
            weixinIcon.setOnClickListener(this);
            alipayIcon = view.findViewById(R.id.dysdk_dypay_alipay);
            alipayIcon.setOnClickListener(this);
            webView = view.findViewById(R.id.dysdk_dypay_webview);
            // Routes every navigation of the pay page through PayWebViewClient, which decides what
            // the embedded view may load.
            webView.setWebViewClient(new PayWebViewClient());
            loadingDialog = new LoadingDialogFragment();
            TextView ad = view.findViewById(R.id.dysdk_vip_pay_ad);
            ad.setText(Html.fromHtml("<span style='background:yellow'>如：充500送1000；充1000送2000；</span><br>"
                    + "<span style='background:yellow'>充5000送10000；充10000送20000；</span><br>"
                    + "<font color='red'>充值无限额，福利无限送，机会不错过</font><br>仅限通过广告进入用户，仅限前3次的充值<br>"
                    + "特别提醒：100元以下充值不享受优惠赠送"));
            // Until this answers, computePrice returns empty labels and startPayment refuses. An
            // amount typed before the answer keeps its empty label until it is edited again.
            loadVipPayInfo();
            return view;
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the check so a later resume does not query the same order again.
        if (orderPending) {
            orderPending = false;
            checkPayResult(context);
        }
    }

    public final void showLoading() {
        if (Dy.isFragmentAbsent("dysdk_loading_fragment")) {
            loadingDialog.show(Dy.fragmentManager, "dysdk_loading_fragment");
        }
    }

    /**
     * Does nothing when the spinner is not added, so callers may hide without tracking whether
     * they showed it.
     */
    public final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isAdded()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Handles message 1 from payWithAlipaySdk, wrapping the SDK result map in PayResult. Status
     * 4000 retries the same amount through the H5 box; 9000 stores payNum, badges the account item
     * and closes; any other status toasts the SDK memo.
     */
    public class PayHandler extends Handler {
        public Context hostContext;

        public PayHandler(Context context) {
            hostContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                PayResult payResult = new PayResult((Map) msg.obj);
                String resultStatus = payResult.getResultStatus();
                if ("4000".equals(resultStatus)) {
                    startPayment("alih5paybox");
                } else if ("9000".equals(resultStatus)) {
                    Dy.showToast(hostContext, "支付成功");
                    // Stored so the next loadVipPayInfo sends the count this payment was priced
                    // with.
                    Dy.prefStore.put("dysdk_vip_pay_num", payNum);
                    Dy.prefStore.flush();
                    Dy.floatingBall.setItemBadge("账号", "1");
                    dismiss();
                } else {
                    Dy.showToast(hostContext, payResult.getMemo());
                }
            }
        }
    }

    /**
     * Returning true keeps the web view from loading the URL itself. Only the tenpay case on the
     * two releases tested below returns false.
     */
    public class PayWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("weixin://")) {
                try {
                    // Opens the WeChat app while the dialog stays open. A failure to start it only
                    // toasts and still consumes the URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } catch (Exception e) {
                    Dy.showToast(context, "没有安装微信");
                    return true;
                }
            } else if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    // The Alipay scheme closes the dialog right after handing off, so no order
                    // check follows from this dialog.
                    dismiss();
                } catch (Exception e) {
                    Dy.showToast(context, "没有安装支付宝");
                }
                return true;
            } else if (url.startsWith(scheme + "://")) {
                orderPending = true;
                return true;
            }
            if (url.startsWith("http") || url.startsWith("https")) {
                if (url.contains("wx.tenpay.com")) {
                    // On these two releases, a tenpay URL right after a new order is reached
                    // through a script page loaded under the base URL, and the web view then
                    // follows tenpay URLs itself. Other releases reload them with the Referer
                    // headers.
                    if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                        if (redirectPending) {
                            view.loadDataWithBaseURL(Dy.info.getSdkUrl(), "<script>window.location.href=\"" + url
                                    + "\";</script>", "text/html", "utf-8", null);
                            redirectPending = false;
                        }
                        return false;
                    } else {
                        view.loadUrl(url, headers);
                        return true;
                    }
                }
                view.loadUrl(url, headers);
                return true;
            }
            // Any other scheme is consumed: it is neither loaded nor opened.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the spinner that startPayment left up for the WeChat path, as well as after
            // any other page load.
            hideLoading();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }
    }

    /**
     * Sends the stored pay count. On code 1 it adopts the server's payNum and discount_info and
     * sets the tier from payNum; code -23 toasts and closes the dialog; other codes toast the
     * server's result text.
     */
    public final void loadVipPayInfo() {
        // 0 when nothing is stored under that key.
        int payNumCache = Dy.prefStore.getInt("dysdk_vip_pay_num", 0);
        showLoading();
        DysdkHttpHelper.getInstance().post("get", "&type=vippay&pay_num=" + payNumCache, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean response) {
                VipPayDialog.this.hideLoading();
                if (response.getCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getReturnData());
                        // getInt throws when code is absent, which lands in the parse-failure
                        // toast.
                        int resultCode = jsonObject.getInt("code");
                        if (resultCode == 1) {
                            payNum = jsonObject.optInt("result", -1);
                            discountInfo = jsonObject.optJSONObject("discount_info");
                            if (payNum >= 0 && payNum < 3) {
                                payRate = 300;
                                minAmount = 100;
                            } else {
                                payRate = 100;
                                minAmount = 10;
                            }
                        } else if (resultCode == -23) {
                            Dy.showToast(VipPayDialog.this.context, "您还没有登陆，无法操作！");
                            dismiss();
                        } else {
                            Dy.showToast(VipPayDialog.this.context, jsonObject.optString("result", "出错啦2"));
                        }
                    } catch (JSONException e) {
                        Dy.showToast(VipPayDialog.this.context, "解析数据失败");
                        e.printStackTrace();
                    }
                } else {
                    Dy.showToast(VipPayDialog.this.context, response.getMsg());
                }
            }
        });
    }

    /**
     * Returns the label for amount and, when discount data is loaded, sets the three pay fields.
     * Amounts outside 1..100000 give an empty label and reset the three pay fields; a missing
     * discount_info or payNum -1 give an empty label.
     */
    public final String computePrice(int amount) {
        if (amount <= 0 || amount > 100000) {
            payMoney = 0;
            payCurrency = 0;
            payDiscount = 0;
            return "";
        }
        String finalText;
        if (discountInfo != null && payNum >= 0) {
            int resultCurrency, discount;
            // Tier 300 skips the table once the amount reaches minAmount. For example, 200 gives
            // 600 currency and discount 300, while 50 (below minAmount 100) falls through to the
            // table.
            if (payRate == 300 && amount >= minAmount) {
                resultCurrency = amount * 3;
                finalText = resultCurrency + " (限时限量)";
                discount = payRate;
            } else {
                JSONArray moneys = discountInfo.optJSONArray("moneys");
                JSONArray discounts = discountInfo.optJSONArray("discounts");
                assert moneys != null;
                int midx = -1;
                // Keeps the last index whose threshold the amount reaches, so for ascending moneys
                // [100, 500] amount 600 gives 1 and amount 50 gives -1. A non-numeric entry reads
                // as 0 and always matches.
                for (int idx = 0; idx < moneys.length(); idx++) {
                    int nextMoney = moneys.optInt(idx, 0);
                    if (amount >= nextMoney) {
                        midx = idx;
                    }
                }
                if (midx >= 0) {
                    assert discounts != null;
                    // Currency is the amount over the rate, rounded up, and discount is the rate
                    // times 100, rounded down. For example, 600 at rate 0.5 gives 1200 and 50,
                    // shown as 50折; a rate of 1 or more shows the no-discount label.
                    resultCurrency = (int) Math.ceil(amount / discounts.optDouble(midx, 0));
                    discount = (int) Math.floor(discounts.optDouble(midx, 0) * 100);
                    finalText = resultCurrency + " (" + (discount < 100 ? discount + "折" : "暂无优惠") + ")";
                } else {
                    // Below every threshold the amount converts one to one, with discount 100.
                    resultCurrency = amount;
                    discount = 100;
                    finalText = resultCurrency + " (暂无优惠)";
                }
            }
            // Set together so startPayment sends amount, currency and discount from one pricing.
            payMoney = amount;
            payCurrency = resultCurrency;
            payDiscount = discount;
        } else {
            finalText = "";
        }
        return finalText;
    }

    public final void startPayment(final String boxType) {
        // Zeros mean no amount has been priced since the dialog opened, or the field was last
        // emptied or set out of range.
        if (payMoney <= 0 || payCurrency <= 0 || payDiscount <= 0) {
            Dy.showToast(context, "充值金额不能为空");
            return;
        }
        // The tapped icon stays disabled until the server answers, so repeated taps cannot start a
        // second request. Both Alipay boxes use the Alipay icon.
        if ("wxpaybox".equals(boxType)) {
            weixinIcon.setEnabled(false);
        } else {
            alipayIcon.setEnabled(false);
        }
        showLoading();
        // For example,
        // &type=vipwxpaybox&pay_money=200&pay_currency=600&pay_discount=300&pay_num=1.
        String params = "&type=vip" + boxType + "&pay_money=" + payMoney + "&pay_currency=" + payCurrency
                + "&pay_discount=" + payDiscount + "&pay_num=" + payNum;
        DysdkHttpHelper.getInstance().post("signin", params, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean response) {
                if ("wxpaybox".equals(boxType)) {
                    weixinIcon.setEnabled(true);
                } else {
                    alipayIcon.setEnabled(true);
                }
                if (response.getCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getReturnData());
                        int resultCode = jsonObject.getInt("code");
                        if (resultCode == 1) {
                            // A code 1 answer without reyun.orderId throws and ends in the
                            // parse-failure branch, so no payment starts without an order id.
                            JSONObject reyunInfo = jsonObject.getJSONObject("reyun");
                            orderId = reyunInfo.getString("orderId");
                            if ("wxpaybox".equals(boxType)) {
                                JSONObject result = jsonObject.getJSONObject("result");
                                String payUrl = result.getString("mweb_url");
                                scheme = result.optString("safe_url");
                                redirectPending = true;
                                HashMap<String, String> headers = new HashMap<>(1);
                                headers.put("Referer", "https://" + scheme);
                                webView.loadUrl(payUrl + "&redirect_url=" + scheme + "%3A%2F%2F", headers);
                            } else if ("alih5paybox".equals(boxType)) {
                                String payUrl = jsonObject.getString("result");
                                openUrl(payUrl);
                            } else {
                                String orderInfo = jsonObject.getString("result");
                                payWithAlipaySdk(orderInfo);
                            }
                        } else if (resultCode == -36) {
                            // The server rejected the discount, so this adopts its pay_num (0 if
                            // absent, which picks the 300 tier), reprices the current amount so
                            // the label and pay fields match, and stores the count. The user has
                            // to tap again to pay.
                            payNum = jsonObject.optInt("pay_num", 0);
                            payRate = payNum >= 0 && payNum < 3 ? 300 : 100;
                            minAmount = payNum >= 0 && payNum < 3 ? 100 : 10;
                            moneyText.setText(computePrice(payMoney));
                            Dy.prefStore.put("dysdk_vip_pay_num", payNum);
                            Dy.prefStore.flush();
                            Dy.showToast(VipPayDialog.this.context, "折扣不正确");
                            hideLoading();
                        } else {
                            Dy.showToast(VipPayDialog.this.context, jsonObject.getString("result"));
                            weixinIcon.setEnabled(true);
                            hideLoading();
                        }
                    } catch (JSONException e) {
                        hideLoading();
                        Dy.showToast(VipPayDialog.this.context, "解析数据失败");
                        e.printStackTrace();
                    }
                } else {
                    Dy.showToast(VipPayDialog.this.context, response.getMsg());
                    hideLoading();
                }
            }
        });
    }

    /**
     * Queries the status of orderId. A code 1 answer closes the dialog either way: a positive
     * result stores payNum and badges the account item, while zero or less only toasts. Other
     * codes toast the server text and keep the dialog open.
     */
    public final void checkPayResult(final Context context) {
        DysdkHttpHelper.getInstance().post("signin", "&type=payinfo&orderid=" + orderId, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean response) {
                if (response.getCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getReturnData());
                        int resultCode = jsonObject.getInt("code");
                        if (resultCode == 1) {
                            int payResult = jsonObject.getInt("result");
                            if (payResult > 0) {
                                Dy.showToast(context, "支付成功，请在个人中心查询");
                                Dy.prefStore.put("dysdk_vip_pay_num", payNum);
                                Dy.prefStore.flush();
                                Dy.floatingBall.setItemBadge("账号", "1");
                            } else {
                                Dy.showToast(context, "支付失败，有可能为网络延迟");
                            }
                            orderId = "";
                            dismiss();
                        } else {
                            Dy.showToast(context, jsonObject.getString("result"));
                        }
                    } catch (JSONException e) {
                        Dy.showToast(context, "解析数据失败");
                        e.printStackTrace();
                    }
                } else {
                    Dy.showToast(context, response.getMsg());
                }
            }
        });
    }

    /**
     * The spinner is hidden first because the page opens in a separate web view, so this dialog's
     * onPageFinished never fires for it. That view's listener callback queries the result for
     * orderId.
     */
    public final void openUrl(final String payUrl) {
        hideLoading();
        Dy.showWebView(payUrl, 1, 0, 0, 0, 0, new DysdkLogoutListener() {
            @Override
            public void callback() {
                Dy.queryPayResult(VipPayDialog.this.context, orderId, null);
            }
        });
    }

    /**
     * payV2 blocks until the user finishes, so it runs on a new thread. Its result map returns as
     * message 1 to PayHandler on the main thread.
     */
    public final void payWithAlipaySdk(final String orderInfo) {
        hideLoading();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(VipPayDialog.this.activity);
                Map<String, String> result = alipay.payV2(orderInfo,true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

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
}
