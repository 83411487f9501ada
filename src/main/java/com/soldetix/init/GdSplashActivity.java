/*
 * Runs the splash's startup gate. onCreate records the fragment manager and display info, then
 * either shows the privacy consent dialog or goes straight to the permission request. Agreeing
 * stores the consent flag and moves on to permissions; declining finishes the activity and kills
 * the process. isInitDone turns true when nothing needs requesting or when the result for request
 * code 90 arrives, whatever was granted, so the splash must forward onRequestPermissionsResult
 * here.
 */
package com.soldetix.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.soldetix.init.fragment.WebViewDailogFragment;
import com.soldetix.init.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * What the splash runs once per launch: the privacy consent, the permission requests, and then
 * isInitDone, which lets the splash open the game's activity.
 */
public class GdSplashActivity {
	/**
	 * Never reset here, so it stays true for the rest of the process.
	 */
	public static boolean isInitDone = false;
	private static final int PERMISSION_CODE = 90;
	private static final String PRIVACY_KEY = "isAgreePrivacy";

	/**
	 * GdInit.sharedPreferences must be set before this call, since the consent check reads it
	 * whenever isPrivacy is true.
	 */
	public static void onCreate(final Activity activity, Context ctx) {
		// 隐私协议页面在启动页上显示，网页弹窗需要这些值；平台已初始化时保留游戏页面的值
		GdInit.fragmentManager = activity.getFragmentManager();
		if (!Dy.sdkReady) {
			Dy.fragmentManager = GdInit.fragmentManager;
		}
		// initScale has to come first because it fetches the infoBean that initOri writes to.
		GdInit.initScale(activity);
		GdInit.initOri(activity);
		// Once agreement is stored, later launches skip the dialog.
		if (GdInit.isPrivacy && !GdInit.sharedPreferences.getBoolean(PRIVACY_KEY, false)) {
			showPrivacy(activity, ctx);
		} else {
			requestPermissions(activity);
		}
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		// 拒绝的权限不影响进入游戏，平台初始化时会再次申请
		if (requestCode == PERMISSION_CODE) {
			isInitDone = true;
		}
	}

	private static void requestPermissions(Activity activity) {
		// Holds only the missing permissions, each once; below API 23 it stays empty, so the gate
		// opens at once.
		List<String> list = new ArrayList<>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> wanted = new ArrayList<>();
			// READ_PHONE_STATE is asked for only up to API 28.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
				wanted.add("android.permission.READ_PHONE_STATE");
			}
			wanted.add("android.permission.WRITE_EXTERNAL_STORAGE");
			wanted.add("android.permission.ACCESS_FINE_LOCATION");
			if (GdInit.addPermissionList != null) {
				for (String p : GdInit.addPermissionList) {
					wanted.add(p);
				}
			}
			for (String p : wanted) {
				// A duplicate in addPermissionList, such as a second WRITE_EXTERNAL_STORAGE, is
				// requested once.
				if (!list.contains(p) && activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
					list.add(p);
				}
			}
		}
		if (list.isEmpty()) {
			isInitDone = true;
		} else {
			activity.requestPermissions(list.toArray(new String[0]), PERMISSION_CODE);
		}
	}

	private static void showPrivacy(final Activity activity, Context ctx) {
		SpannableStringBuilder text = new SpannableStringBuilder("欢迎使用本游戏！请您仔细阅读");
		appendLink(text, "《用户协议》", GdInit.privacyUseragreement);
		text.append("和");
		appendLink(text, "《隐私政策》", GdInit.privacyPrivacypolicy);
		text.append("，我们会按照协议收集和使用以下信息：");
		// showPrivacyList must be non-null, since appendList splits it without a check.
		appendList(text, GdInit.showPrivacyList);
		if (GdInit.thirdSdkList != null && !"".equals(GdInit.thirdSdkList)) {
			text.append("\n\n接入的第三方SDK：");
			appendList(text, GdInit.thirdSdkList);
		}
		text.append("\n\n点击“同意”即表示您已阅读并同意以上协议。");
		TextView textView = new TextView(ctx);
		int padding = GdInit.dip2px(20);
		textView.setPadding(padding, padding, padding, 0);
		textView.setText(text);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		// Not cancelable, so only the two buttons close the dialog.
		new AlertDialog.Builder(activity).setTitle("用户协议与隐私政策").setView(textView).setCancelable(false)
				.setPositiveButton("同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// apply writes the flag in the background and continues straight to the
						// permission request.
						GdInit.sharedPreferences.edit().putBoolean(PRIVACY_KEY, true).apply();
						requestPermissions(activity);
					}
				}).setNegativeButton("不同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogUtil.i("privacy declined");
						activity.finish();
						// Killing the process right after finish keeps the game from running
						// without consent.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).show();
	}

	// 每项以 @@@@ 分隔，各占一行
	private static void appendList(SpannableStringBuilder text, String list) {
		// Items are trimmed and blank ones skipped; "camera@@@@ @@@@storage" gives two lines.
		for (String item : list.split("@@@@")) {
			if (!"".equals(item.trim())) {
				text.append("\n").append(item.trim());
			}
		}
	}

	private static void appendLink(SpannableStringBuilder text, String name, final String url) {
		// The span covers exactly the appended link text.
		int start = text.length();
		text.append(name);
		text.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				DialogFragment fragment = new WebViewDailogFragment();
				Bundle args = new Bundle();
				args.putString("webUrl", url);
				args.putInt("close_show", 1);
				args.putInt("webWidth", ViewGroup.LayoutParams.MATCH_PARENT);
				args.putInt("webHeight", ViewGroup.LayoutParams.MATCH_PARENT);
				fragment.setArguments(args);
				// Uses the manager saved by onCreate, so the page opens over the splash.
				fragment.show(GdInit.fragmentManager, "gd_privacy_web");
			}
		}, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
