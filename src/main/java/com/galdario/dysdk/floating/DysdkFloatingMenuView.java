/*
 * Builds the horizontal menu row shown beside the floating ball, with one tappable cell per item:
 * a red dot badge, an icon glyph from the bundled icon font, and a title. refresh turns the items
 * list into cells, and the constructor calls it once. A tap reports the item's position, title and
 * URL to the listener and then asks it to dismiss the menu.
 */
package com.galdario.dysdk.floating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdario.dysdk.Dy;

import java.util.List;

import unnamed.FloatItem;

/**
 * 悬浮球旁展开的横向菜单，每项为图标、标题和角标红点
 */
public class DysdkFloatingMenuView extends LinearLayout {

	/**
	 * For each tap, onMenuClick runs first and dismiss after it.
	 */
	public interface OnMenuClickListener {
		void onMenuClick(int pos, String title, String url);

		void dismiss();
	}

	/**
	 * refresh reads this list; changes to it appear only after refresh is called again.
	 */
	public List<FloatItem> items;
	public OnMenuClickListener listener;
	public Typeface iconfont;

	public DysdkFloatingMenuView(Context context, List<FloatItem> items, OnMenuClickListener listener) {
		super(context);
		this.items = items;
		this.listener = listener;
		// The font is loaded once per view; if the asset is missing, createFromAsset throws and
		// the view is not built.
		this.iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(Dy.dp2px(12.0F), Dy.dp2px(4.0F), Dy.dp2px(12.0F), Dy.dp2px(4.0F));
		refresh();
	}

	/**
	 * Removes every cell and adds one per item, each stacking badge, icon and title top to bottom.
	 */
	public void refresh() {
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			// pos and item are copied to finals so each click listener keeps its own cell's
			// values.
			final int pos = i;
			final FloatItem item = items.get(i);
			LinearLayout cell = new LinearLayout(getContext());
			cell.setOrientation(VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.setPadding(Dy.dp2px(8.0F), 0, Dy.dp2px(8.0F), 0);
			TextView badge = new TextView(getContext());
			badge.setText("●");
			badge.setTextSize(6);
			badge.setTextColor(Color.RED);
			// The dot shows only when badge is "1"; INVISIBLE keeps its space so icons line up
			// across cells.
			badge.setVisibility("1".equals(item.badge) ? VISIBLE : INVISIBLE);
			TextView icon = new TextView(getContext());
			icon.setTypeface(iconfont);
			icon.setText(item.icon);
			icon.setTextSize(20);
			icon.setTextColor(item.iconColor);
			TextView title = new TextView(getContext());
			title.setText(item.title);
			title.setTextSize(11);
			title.setTextColor(item.titleColor);
			cell.addView(badge);
			cell.addView(icon);
			cell.addView(title);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// listener must not be null, since every tap calls it.
					listener.onMenuClick(pos, item.title, item.url);
					listener.dismiss();
				}
			});
			addView(cell);
		}
	}
}
