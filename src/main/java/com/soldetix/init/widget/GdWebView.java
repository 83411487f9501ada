package com.soldetix.init.widget;

import android.content.Context;

import com.galdario.dysdk.widget.DysdkWebView;

/**
 * The platform's web view, built through the constructor that sets up its settings and page
 * prompt bridge.
 */
public class GdWebView extends DysdkWebView {

	public GdWebView(Context context) {
		super(context, null);
	}

	public void showLoading() {
		showLoadingDialog();
	}

	public void hideLoading() {
		dismissLoadingDialog();
	}
}
