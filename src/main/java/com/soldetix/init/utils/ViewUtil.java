/*
 * Builds the three layers of a dialog as separate views for a caller to nest. bodyView fills its
 * parent, boxView centres itself through a RelativeLayout rule, and closeView pins itself to its
 * parent's top right. These rules only take effect when each view is added to a RelativeLayout, so
 * the box goes inside the body and the close button inside the box. Sizes given in dp are
 * converted with GdInit.dip2px.
 */
package com.soldetix.init.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetix.init.GdInit;

/**
 * The views of the web dialog: a full-screen body, a centred white box and a close button in
 * the box's top right corner.
 */
public class ViewUtil {

	public static RelativeLayout bodyView(Context ctx) {
		RelativeLayout body = new RelativeLayout(ctx);
		body.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return body;
	}

	// 宽高不大于0时铺满
	public static RelativeLayout boxView(Context ctx, int w, int h) {
		RelativeLayout box = new RelativeLayout(ctx);
		// For example, boxView(ctx, 600, 0) is 600 px wide and as tall as its parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w > 0 ? w : ViewGroup.LayoutParams.MATCH_PARENT,
				h > 0 ? h : ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		box.setLayoutParams(params);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		// Rounds the white background with an 8 dp corner radius.
		bg.setCornerRadius(GdInit.dip2px(8));
		box.setBackground(bg);
		return box;
	}

	public static TextView closeView(Context ctx) {
		TextView close = new TextView(ctx);
		// Wraps its content, so the size of the button comes from the glyph and the padding.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		close.setLayoutParams(params);
		close.setText("×");
		close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		close.setTextColor(Color.GRAY);
		close.setGravity(Gravity.CENTER);
		// Adds 8 dp on the left and right only, which widens the touch area without making it
		// taller.
		close.setPadding(GdInit.dip2px(8), 0, GdInit.dip2px(8), 0);
		return close;
	}
}
