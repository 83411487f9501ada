/*
 * Full-screen activity that shows the URL from the webUrl extra in a WebView, with an icon-font
 * close button laid over its top right corner. onCreate sets the window flags, picks the
 * orientation from the URL's own ori parameter, builds the layout in code and calls
 * configureWebView. It then installs the clients and loads the page with a fixed Referer header.
 * The close button returns result code 1000 and finishes. JavaScript alerts are shown as native
 * dialogs, and the WebView is destroyed in onDestroy.
 */
package com.galdario.dysdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;

import java.util.HashMap;
import java.util.Map;

public class DysdkWebLandscapeActivity extends Activity {

	public WebView webView;
	/**
	 * Set to this activity in onCreate; the alert dialog builder uses it as its context.
	 */
	public Context hostContext;

	/**
	 * Builds the flag set by API level. On P and later, content extends into short-edge display
	 * cutouts. Below Jelly Bean only the navigation bar is hidden. On Lollipop and later,
	 * translucent bars and IMMERSIVE_STICKY let the bars show briefly after a swipe and then hide
	 * again.
	 */
	public final void applyFullscreen(Activity activity)
	    {

	        Window window = activity.getWindow();
	        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
	            WindowManager.LayoutParams layoutParams = window.getAttributes();
	            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
	            window.setAttributes(layoutParams);
	        }

	        int systemUIFlag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	            // 全屏并隐藏导航栏，内容布局延伸到系统栏之下
	            systemUIFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
	        }
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

	            systemUIFlag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	        }


	        window.getDecorView().setSystemUiVisibility(systemUIFlag);
	    }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView further down; the platform rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		applyFullscreen(this);

		String webUrl = getIntent().getStringExtra("webUrl");
		// Only "0" selects landscape; any other value or a missing parameter gives portrait. For
		// example, "...?ori=0#top" yields "0#top", which is not "0", so that page opens in
		// portrait.
		String ori = getQueryParam(webUrl,"ori");
		if(ori != null){
			if("0".equals(ori)){
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else{
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}else{
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			
		}
		
		hostContext = this;
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layout.setBackgroundColor(Color.parseColor("#ffffff"));

		webView = new WebView(this);
		RelativeLayout.LayoutParams webViewParam = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		webViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);

		webView.setLayoutParams(webViewParam);

		layout.addView(webView);

		// The close button's glyph comes from this asset font, so the string resource set below
		// only renders as an icon with it.
		Typeface iconfont = Typeface.createFromAsset(
				getResources().getAssets(), "fonts/iconfont.ttf");

		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		{
			closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeButtonParams.topMargin = Dy.dp2px(15.0F);
			closeButtonParams.rightMargin = Dy.dp2px(15.0F);
		}
		TextView button = new TextView(this);

		button.setLayoutParams(closeButtonParams);
		button.setTypeface(iconfont);
		button.setText(R.string.dysdk_ttf_close);

		button.setTextSize(36.0f);
		button.getPaint().setFakeBoldText(true);

		// Result code 1000 reaches a caller that started this activity for a result.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(1000);
				finish();
			}
		});

		layout.addView(button);
		
		setContentView(layout);

		// Reads the webView field, so it must run after the WebView is created above.
		configureWebView();

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error stops the load instead of proceeding.
				handler.cancel(); // 证书校验失败时不继续加载
			}
		});

		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, final String message,
                             final JsResult result) {
				// The dialog is posted to the UI thread. result.confirm() runs at once, so page
				// script continues without waiting for the OK tap. Returning true stops the
				// WebView from showing its own alert.
				runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(hostContext)
                                .setTitle("提示").setMessage(message)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                });
                result.confirm();
                return true;
			}
			
			@Override
			public void onReceivedTitle(WebView view, final String title) {
                super.onReceivedTitle(view, title);
			}
		});
		

		Map<String, String> extraHeaders = new HashMap<String, String>();
		// This header is sent with this initial load only; later navigations inside the page are
		// not given it here.
		extraHeaders.put("Referer", "https://adsdk.example/");

		webView.loadUrl(webUrl, extraHeaders);
	}

	@Override
	public void onDestroy() {
		// Destroyed before super.onDestroy so the WebView is released while the activity is still
		// being torn down.
		webView.destroy();
		super.onDestroy();
	}

	public final String getQueryParam(String url, String name) {

		if (url == null || url.length() <= 0)
			return null;

		do {
			int paramStart = url.indexOf("?");
			if (paramStart >= 0) {
				url = url.substring(paramStart + 1);
			}
		} while (false);



		String pairs[] = url.split("&");

		do {
			String andName = name + "=";
			for (String pair : pairs) {
				if (pair.indexOf(andName) == 0) {
					return pair.substring(andName.length());
				}
			}
		} while (false);

		return null;

	}

	/**
	 * Enables JavaScript, DOM storage, databases and file access, including universal access from
	 * file URLs on KitKat and later. On Lollipop and later it also accepts third-party cookies and
	 * uses mixed-content compatibility mode. Must be called after webView is assigned.
	 */
	public final void configureWebView() {

		WebSettings webSettings = webView.getSettings( );
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setSavePassword(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setMinimumFontSize(webSettings.getMinimumFontSize());
		webSettings.setGeolocationEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDisplayZoomControls(false);
		webSettings.setDefaultTextEncodingName("UTF-8");

		webSettings.setAllowFileAccess(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webSettings.setAllowFileAccessFromFileURLs(true);
			webSettings.setAllowUniversalAccessFromFileURLs(true);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView,true);
		}
		

		// 设置webview的缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		webSettings.setAppCacheEnabled(true);// 缓存
		webSettings.setDatabaseEnabled(true);

	}

}
