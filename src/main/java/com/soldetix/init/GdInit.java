/*
 * Static holder for the integration layer's settings and helpers used by the splash and the pay
 * flow. initScale must run before initOri, since initOri writes into infoBean, which initScale
 * fetches from the platform and fills with the activity's display metrics. sharedPreferences and
 * fragmentManager are assigned elsewhere before use; the splash sets fragmentManager, and
 * showQrCode falls back to it when its context is not an activity. The unit conversions read
 * system display metrics, so they need no activity.
 */
package com.soldetix.init;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galdario.dysdk.Dysdk;
import com.galdario.dysdk.modle.DysdkInfoBean;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.utils.LogoutCallbackListener;

import unnamed.PublicAccountDialog;

/**
 * Static state of the integration layer: the application's meta-data, the privacy settings read
 * by the splash, and the platform's info bean that the web dialog reads.
 */
public class GdInit {
	public static int topGameId;
	public static int gameId;
	public static int channelId;
	public static String channelName;
	public static String channelVer;
	public static String mainActivity;
	public static String oaidVer;
	public static String mainRun;
	public static String oaid;
	/**
	 * When true, the splash shows the consent dialog until agreement is stored.
	 */
	public static boolean isPrivacy = true;
	public static String privacyUseragreement = "https://agreements.example/sdk/user_agreements.html";
	public static String privacyPrivacypolicy = "https://agreements.example/sdk/privacy_policy.html";
	// 每项以 @@@@ 分隔
	public static String showPrivacyList;
	public static String thirdSdkList;
	/**
	 * Extra permissions added to the splash request; may be null.
	 */
	public static String[] addPermissionList;
	public static SharedPreferences sharedPreferences;
	public static FragmentManager fragmentManager;
	public static LogoutCallbackListener appLogoutListener;
	// 平台的同一个信息对象，initScale 时取得
	public static DysdkInfoBean infoBean;

	/**
	 * The application's meta-data, or null when it has none or cannot be read.
	 */
	public static Bundle getApplicationMetaData(Context ctx) {
		// A lookup failure yields null, and so does an app that declares no meta-data.
		try {
			return ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Replaces the bean's metrics with those of the activity's default display.
	 */
	public static void initScale(Activity activity) {
		infoBean = Dysdk.getInstance().getDysdkInfos();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		infoBean.setMetrics(metrics);
	}

	// 1 竖屏，0 横屏
	public static void initOri(Activity activity) {
		int orientation = activity.getResources().getConfiguration().orientation;
		// Undefined or square orientation counts as portrait (1).
		infoBean.setOri(orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1);
		LogUtil.i("ori:" + infoBean.getOri());
	}

	public static int dip2px(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(float sp) {
		// 14sp at scaledDensity 2 gives 28 + 0.5 = 28.5, truncated to 28.
		return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static void setStatusBarTranslucent(Window window) {
		// Combines fullscreen, translucent bars and sticky immersive mode, so bars stay hidden
		// until swiped in.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Shows content as a pay QR code; kind ("wx" or "ali") names the wallet that could not be
	 * opened.
	 */
	public static void showQrCode(Context ctx, String content, String kind) {
		LogUtil.i("showQrCode:" + kind);
		// An Activity context uses its own manager; with no manager, or a dialog already under
		// this tag, nothing is shown.
		FragmentManager fm = ctx instanceof Activity ? ((Activity) ctx).getFragmentManager() : fragmentManager;
		if (fm == null || fm.findFragmentByTag("dysdk_gzh_fragment") != null) {
			return;
		}
		DialogFragment fragment = new PublicAccountDialog();
		Bundle args = new Bundle();
		args.putString("type", "pay");
		args.putString("url", content);
		fragment.setArguments(args);
		fragment.show(fm, "dysdk_gzh_fragment");
	}
}
