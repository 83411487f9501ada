package com.galdario.dysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.soldetix.init.GdChannel;
import com.soldetix.init.bean.LoginInfoBean;
import com.soldetix.init.demo.GameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.StandIn;

/** The game as a player runs it: a fresh start of its activity with the platform init, a login through the login dialog. */
public final class Game {
	private Game() {
	}

	/** Ends the previous run as the channel's quit does, then starts the game's activity against the server with these settings. */
	public static Activity start(String... serverSettings) {
		com.soldetix.init.gd.Init.quit();
		StandIn.drain(Dy.prefStore == null ? null : Dy.prefStore.executor); // the last run's store writes land before the next start
		StandIn.call("reset");
		for (String s : serverSettings) StandIn.call("set?" + s);
		Dy.useFileStore = true;
		Dy.floatItems.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION");
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		StandIn.until(() -> Dy.sdkReady);
		return game;
	}

	/** An adult, verified player logs in with account and password through GdChannel.gameLogin. */
	public static LoginInfoBean login(Activity game) {
		StandIn.call("user?account=t5player&password=pass123&birth=19900101");
		Dy.loginStatus = 2;
		LoginInfoBean[] got = new LoginInfoBean[1];
		GdChannel.gameLogin(game, b -> got[0] = b);
		Dialog d = dialog("dysdk_login_fragment");
		((TextView) d.findViewById(R.id.dysdk_login_user_edit)).setText("t5player");
		((TextView) d.findViewById(R.id.dysdk_login_pwd_edit)).setText("pass123");
		d.findViewById(R.id.dysdk_login_btn).performClick();
		StandIn.until(() -> got[0] != null);
		return got[0];
	}

	/** The shown dialog fragment with this tag (fails when it is not shown). */
	public static Dialog dialog(String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment f = (DialogFragment) Dy.fragmentManager.findFragmentByTag(tag);
		if (f == null || f.getDialog() == null) throw new AssertionError("not shown: " + tag);
		return f.getDialog();
	}

	/** The page the shown web dialog loads. */
	public static String webUrl() {
		dialog("dysdk_webview_fragment");
		return Dy.fragmentManager.findFragmentByTag("dysdk_webview_fragment").getArguments().getString("webUrl");
	}

	public static void closeDialogs() {
		Dy.dismissAllDialogs();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's tap on a view (down and up at one place). */
	public static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}
}
