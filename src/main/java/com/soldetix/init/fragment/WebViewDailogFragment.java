/*
 * Shows a web page in a frameless dialog and sends payment and app links out of it. onCreateView
 * reads the arguments bundle, builds a padded box holding a GdWebView and a close label, loads the
 * URL with a Referer header and may start a countdown that closes the dialog. onViewCreated and
 * onResume then size the box and the window from the same width and height arguments, onStart sets
 * the dimming behind the dialog, and onDismiss tears down the web view and the timer. The inner
 * client hides the loading view, closes the dialog on errors and decides where each navigated URL
 * goes.
 */
package com.soldetix.init.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldetix.init.GdInit;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.utils.ViewUtil;
import com.soldetix.init.widget.GdWebView;

import java.util.HashMap;

public class WebViewDailogFragment extends DialogFragment {
    private String webUrl;
    private GdWebView webView;
    private Context mContext;
    /**
     * close_show: 0 hides the close label, 1 shows it, and 2 shows it with no text as a 30sp
     * square; other values leave the label as ViewUtil.closeView made it, with no click listener.
     */
    private int close_show = 0;
    /**
     * Any nonzero value removes the 15dp padding that onCreateView puts on the box.
     */
    private int no_padding = 0;
    private RelativeLayout boxView;
    private int webWidth;
    private int webHeight;
    private int isBackgroundColor ;
    /**
     * Seconds before the dialog closes by itself; 0 or less starts no timer.
     */
    private int isTimer ;
    private float amount = 0;//0~1 弹窗样式时的背景透明度

    @Override
    public void onAttach(Activity activity) {
        // Stored here because onAttach runs before onCreateView, which uses this context for every
        // view and toast.
        this.mContext = activity;
        super.onAttach(activity);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The web view's history goes into the same bundle as the fragment's own state.
        webView.saveState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) boxView.getLayoutParams();
        int screenHeight = GdInit.infoBean.getMetrics().heightPixels;
        // Only the height is tested: a positive height applies both stored sizes, otherwise the
        // width is left alone and the height comes from the screen, where screenHeight / 6 is
        // integer division, so 1920 gives 320 before dip2px converts it.
        if(webHeight >0){
            params.width = webWidth;
            params.height = webHeight;
        }else{
            if (GdInit.infoBean.getOri() == 1) {
                params.height = screenHeight - GdInit.dip2px(screenHeight / 6);
            } else {
                params.height = screenHeight - GdInit.dip2px(10);
            }
        }
        // A positive flag clears the box background so only the page shows.
        if(isBackgroundColor > 0){
            boxView.setBackgroundColor(Color.TRANSPARENT);
        }
        if(no_padding > 0){
            boxView.setPadding(0, 0, 0, 0);
        }
        boxView.setLayoutParams(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog().getWindow() != null) {
            // A size left out (0) fills the screen, as the box does in ViewUtil.boxView.
            getDialog().getWindow().setLayout(webWidth != 0 ? webWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                    webHeight != 0 ? webHeight : ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // With amount at its default of 0 the flag is set but the screen behind is not
            // darkened.
            lp.dimAmount = this.amount;
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is not shown as a dialog, and no view is built then.
        if (getDialog() == null) {
            return null;
        }
        // Keys left out read as null for the URL and 0 for the numbers, giving no close label, no
        // timer, screen-filling size and no dimming.
        if (getArguments() != null) {
            webUrl = getArguments().getString("webUrl");
            close_show = getArguments().getInt("close_show");
            webWidth = getArguments().getInt("webWidth");
            webHeight = getArguments().getInt("webHeight");
            isBackgroundColor = getArguments().getInt("isBackgroundColor");
            no_padding = getArguments().getInt("no_padding");
            amount = getArguments().getFloat("amount");
            isTimer = getArguments().getInt("isTimer");
        }
        getDialog().setCanceledOnTouchOutside(false);
        // A window feature must be requested before the dialog gets its content, which is why it
        // happens before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window == null) {
            return null;
        }
        if (inflater == null) {
            return null;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        GdInit.setStatusBarTranslucent(window);
        RelativeLayout bodyView = ViewUtil.bodyView(mContext);
        boxView = ViewUtil.boxView(mContext,webWidth,webHeight);
        int padding = GdInit.dip2px(15);
        boxView.setPadding(padding, padding, padding, padding);
        webView = new GdWebView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        boxView.addView(webView);
        HashMap<String, String> extraHeaders = new HashMap<>(1);
        // The header goes only on this first load; later http loads from the client carry none.
        extraHeaders.put("Referer", GdInit.infoBean.getSdkUrl());
        webView.setWebViewClient(new GdWebViewClient());
        webView.loadUrl(webUrl, extraHeaders);
        // The loading view stays until onPageFinished or onDismiss hides it.
        webView.showLoading();
        TextView textView = ViewUtil.closeView(mContext);
        if (close_show == 1) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            textView.setVisibility(View.VISIBLE);
        } else if (close_show == 0) {
            textView.setVisibility(View.GONE);
        } else if (close_show == 2) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            textView.setVisibility(View.VISIBLE);
            textView.setText("");
            textView.setHeight(GdInit.sp2px(30));
            textView.setWidth(GdInit.sp2px(30));
        }
        boxView.addView(textView);
        bodyView.addView(boxView);
        if (isTimer > 0){
            // isTimer is in seconds, so 5 gives a 5000 ms countdown; ticks do nothing and only
            // onFinish closes the dialog.
            timer = new CountDownTimer(isTimer*1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }
                @Override
                public void onFinish() {
                    dismiss();
                }
            };
            timer.start();
        }
        return bodyView;
    }

    /**
     * Kept as a field so onDismiss can cancel it; an uncancelled timer would call dismiss again
     * later.
     */
    private CountDownTimer timer;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        webView.hideLoading();
        // The web view is destroyed on every dismiss, so it cannot be reused after the dialog
        // closes.
        webView.destroy();
        if (null != timer){
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Reached only through the SDK's startapp URL; it shows a success toast and closes the dialog.
     */
    private void checkAliPayStatus() {
        Toast.makeText(mContext, "充值成功", Toast.LENGTH_LONG).show();
        dismiss();
    }

    private class GdWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load with the certificate error is stopped instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.hideLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any error reported here closes the whole dialog after a short toast.
            Toast.makeText(mContext, "加载失败，请重试！", Toast.LENGTH_SHORT).show();
            WebViewDailogFragment.this.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every branch returns true, so the WebView never navigates by itself; http and https
            // addresses are loaded again through view.loadUrl and every other scheme is dropped.
            LogUtil.e("webview url:" + url);
            // WeChat links go to an outside app, and the dialog closes whether or not one could be
            // started.
            if (url.startsWith("weixin://")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    WebViewDailogFragment.this.dismiss();
                } catch (Exception e) {
                    WebViewDailogFragment.this.dismiss();
                }
                return true;
            } else if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    WebViewDailogFragment.this.dismiss();
                } catch (Exception e) {
                    WebViewDailogFragment.this.dismiss();
                    GdInit.showQrCode(mContext, url, "ali");
                }
                return true;
            } else if (url.startsWith("gotourl://")) {
                // The prefix is removed and the rest is opened outside; the dialog stays open, and
                // a failure is only printed.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("gotourl://", ""))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith(GdInit.infoBean.getSdkUrl() + "startapp")) {
                checkAliPayStatus();
                return true;
            } else if (url.startsWith("http") || url.startsWith("https")) {
                view.loadUrl(url);
                return true;
            } else {
                return true;
            }
        }
    }
}
