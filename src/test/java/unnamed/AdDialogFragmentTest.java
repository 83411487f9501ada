/*
 * Checks the notices the init config shows after login. These are an ad dialog whose area opens a
 * web page, an update dialog whose confirm queues a download, and the rule that a ticked ad stays
 * hidden for a day. Tests start the game through Game with server switches and log in. close
 * stores the tick choice and drains the store, so the next relogin reads it.
 */
package unnamed;

import static com.galdario.dysdk.Game.dialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.CheckBox;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.Game;
import com.galdario.dysdk.R;
import com.soldetix.init.GdChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

/** Notices from the init config after login: the ad dialog and the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class AdDialogFragmentTest {

	/** Robolectric's clock starts in 1970; the one-day rule compares the stored wall time with it, so it runs on wall time here. */
	@Before
	public void wallClock() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/**
	 * Closes all dialogs and logs out before logging in again, so the login-time notices are
	 * decided afresh.
	 */
	static void relogin(Activity game) {
		Game.closeDialogs();
		GdChannel.gameLogout(game, () -> { });
		Game.login(game);
	}

	static void close(boolean tick) throws Exception {
		Dialog ad = dialog("dysdk_ad_fragment_0");
		((CheckBox) ad.findViewById(R.id.dysdk_ad_dot)).setChecked(tick);
		ad.findViewById(R.id.dysdk_ad_close_ttf).performClick();
		// Drained so the store has written the close record before relogin reads it.
		StandIn.drain(Dy.prefStore.executor);
	}

	@Test
	public void adAndUpdateAfterLogin() throws Exception {
		Activity game = Game.start("ad=1", "update=1");
		Game.login(game);
		dialog("dysdk_ad_fragment_0").findViewById(R.id.dysdk_ad_a).performClick();
		assertEquals("https://sdk-api.example/signin?type=sign", Game.webUrl());
		dialog("dysdk_update_fragment").findViewById(R.id.dy_dialog_btn_confirm).performClick();
		assertEquals("开始下载，稍后开始安装", ShadowToast.getTextOfLatestToast());
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		// The download manager's shadow holds the queued request, whose URI must be the update's
		// package link.
		assertEquals(Uri.parse("https://sdk-api.example/game.apk"), shadowOf(shadowOf(dm).getRequest(0)).getUri());
	}

	@Test
	public void adOncePerDayWhenTicked() throws Exception {
		Activity game = Game.start("ad=1");
		Game.login(game);
		close(false);
		relogin(game);
		close(true);
		relogin(game);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull("ticked: not again today", Dy.fragmentManager.findFragmentByTag("dysdk_ad_fragment_0"));
		// Moving the stored time back by 86400000 ms, one day, makes the tick count as
		// yesterday's. Flush and drain make sure the write lands before relogin.
		Dy.prefStore.put("isAdShow_0", System.currentTimeMillis() - 86400000L);
		Dy.prefStore.flush();
		StandIn.drain(Dy.prefStore.executor);
		// The ad's event is switched to showSignIn, so tapping the ad opens the sign page with the
		// user's uid appended.
		Dy.initConfig.getJSONArray("ad").getJSONObject(0).put("event_url", "showSignIn");
		relogin(game);
		dialog("dysdk_ad_fragment_0").findViewById(R.id.dysdk_ad_a).performClick();
		assertEquals("yesterday's tick: shown again, its event opens the sign page", true, Game.webUrl().contains("signin?type=sign&uid="));
	}
}
