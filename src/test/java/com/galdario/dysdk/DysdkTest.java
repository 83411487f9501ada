/*
 * Drives the game through the Game helpers and checks the float ball menu, the mini-game view,
 * role reports, the third-party login check, request timeouts and the encrypted store across
 * restarts. Each test begins with Game.start, which quits the previous run and resets server and
 * shared Dy state.
 */
package com.galdario.dysdk;

import static com.galdario.dysdk.Game.closeDialogs;
import static com.galdario.dysdk.Game.dialog;
import static com.galdario.dysdk.Game.tap;
import static com.galdario.dysdk.Game.webUrl;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdario.dysdk.activity.DysdkWebLandscapeActivity;
import com.galdario.dysdk.floating.DysdkFloatingDotImageView;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.utils.DysdkHttpHelper;
import com.soldetix.init.GdChannel;
import com.soldetix.init.bean.ReportingLogBean;

import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import testsupport.StandIn;
import unnamed.FloatItem;
import unnamed.PreferenceStore;

/** The platform's float menu, mini-game view, role report, third-party login check, kept cookies and kept store. */
@RunWith(RobolectricTestRunner.class)
public class DysdkTest {

	/**
	 * Titles in menu order, so a title's index is its menu child's position.
	 */
	static List<String> titles() {
		List<String> t = new ArrayList<>();
		for (FloatItem i : Dy.floatItems) t.add(i.title);
		return t;
	}

	/** Taps the ball, then the menu item with this title. */
	static void menu(String title) {
		tap(Dy.floatingBall.dot);
		assertNotNull("menu opens on a tap", Dy.floatingBall.menu);
		// An unknown title gives index -1, getChildAt returns null and the click throws.
		Dy.floatingBall.menu.getChildAt(titles().indexOf(title)).performClick();
	}

	@Test
	public void floatMenuAfterLogin() {
		Activity game = Game.start();
		Game.login(game);
		ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
		assertTrue("ball shown", decor.indexOfChild(Dy.floatingBall.dot) >= 0);
		assertTrue("badge on 签到", Dy.floatingBall.dot.showBadge);
		// Default server settings put 签到 in the third slot.
		assertEquals(List.of("账号", "客服", "签到", "盒子", "试炼", "分享"), titles());
		assertNotNull("the dark oval behind the ball", Dy.floatingBall.dot.getBackground());
		tap(Dy.floatingBall.dot);
		// The first tap opens the menu to read its colours; the cast fails if the background is
		// not a plain colour.
		int back = ((ColorDrawable) Dy.floatingBall.menu.getBackground()).getColor();
		int text = ((TextView) ((ViewGroup) Dy.floatingBall.menu.getChildAt(0)).getChildAt(2)).getCurrentTextColor();
		// Red channel above 192 for the background and below 64 for the title text.
		assertTrue("titles dark on a light menu", Color.red(back) > 0xC0 && Color.red(text) < 0x40);
		// Closes the menu again, because menu() taps once to open it.
		tap(Dy.floatingBall.dot);
		menu("签到");
		assertTrue(webUrl().startsWith("https://sdk-api.example/signin?type=sign&uid="));
		assertFalse("badge cleared once seen", Dy.floatingBall.dot.showBadge);
		closeDialogs();
		menu("账号");
		assertTrue(webUrl().startsWith("https://sdk-api.example/user?uid=" + Dy.info.getUserInfo().getUid() + "&token="));
	}

	@Test
	public void menuItemsDoWhatTheirTitlesSay() {
		// is_sign=2 replaces 签到 with 充值, and the badge follows it.
		Activity game = Game.start("is_sign=2");
		Game.login(game);
		assertEquals(List.of("账号", "客服", "充值", "盒子", "试炼", "分享"), titles());
		assertTrue("badge on 充值", Dy.floatingBall.dot.showBadge);
		menu("充值");
		// 充值 opens the same signin page with type=ptb instead of type=sign.
		assertTrue(webUrl().startsWith("https://sdk-api.example/signin?type=ptb&uid="));
		closeDialogs();
		menu("客服");
		dialog("dysdk_kefu_fragment");
		closeDialogs();
		menu("盒子");
		// 盒子 shows the vip pay dialog rather than a web page.
		dialog("dysdk_vip_pay_fragment");
		closeDialogs();
		menu("分享");
		assertEquals("https://sdk-api.example/share", webUrl());
		assertEquals("https://sdk-api.example/share", Dy.shareUrl);
		closeDialogs();
		menu("试炼");
		// 试炼 starts a landscape web activity instead of a dialog; the shadow hands back the
		// started intent.
		Intent trial = shadowOf(game).getNextStartedActivity();
		assertEquals(DysdkWebLandscapeActivity.class.getName(), trial.getComponent().getClassName());
		assertEquals("https://sdk-api.example/trial", trial.getStringExtra("webUrl"));
	}

	@Test
	public void ballDrawsWithoutKeepingCameraStates() {
		DysdkFloatingDotImageView dot = new DysdkFloatingDotImageView(RuntimeEnvironment.getApplication(),
				Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		// A one-element array lets the anonymous Camera change the count.
		int[] depth = new int[1];
		dot.camera = new Camera() {
			@Override
			public void save() { depth[0]++; super.save(); }
			@Override
			public void restore() { depth[0]--; super.restore(); }
		};
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// Status repeats and switches in several directions; the depth must be 0 at the end, so
		// each save during a draw is matched by a restore.
		for (int status : new int[] {0, 0, 1, 1, 0, 2, 0}) {
			dot.setStatus(status);
			dot.draw(canvas);
		}
		assertEquals(0, depth[0]);
	}

	@Test
	public void firstPlayStartShowsTheMiniGameViewOnce() {
		Activity game = Game.start();
		Game.login(game);
		ReportingLogBean role = new ReportingLogBean();
		role.setType(2);
		// A second type-2 report must not add a second view.
		GdChannel.gameLog(game, role);
		GdChannel.gameLog(game, role);
		ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
		List<DysdkFloatingDotImageView> views = new ArrayList<>();
		// Counts floating dot views other than the ball itself.
		for (int i = 0; i < decor.getChildCount(); i++)
			if (decor.getChildAt(i) instanceof DysdkFloatingDotImageView && decor.getChildAt(i) != Dy.floatingBall.dot)
				views.add((DysdkFloatingDotImageView) decor.getChildAt(i));
		assertEquals("shown once", 1, views.size());
		// Tapping the view opens the mini-game page in the landscape web activity.
		tap(views.get(0));
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(DysdkWebLandscapeActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://sdk-api.example/xyx", page.getStringExtra("webUrl"));
	}

	@Test
	public void roleReportIsSignedAndPlayStartIsReported() {
		Activity game = Game.start();
		Game.login(game);
		int uid = Dy.info.getUserInfo().getUid();
		ReportingLogBean role = new ReportingLogBean();
		role.setServerId("s1");
		role.setServerName("一区");
		role.setPlayerId("p9");
		role.setPlayerName("hero");
		role.setLevel(12);
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Standard output is swapped to capture the server's log lines, and the finally block
		// restores it even when a wait fails.
		System.setOut(new PrintStream(seen, true));
		try {
			role.setType(1);
			GdChannel.gameLog(game, role);
			// Each wait ends once the matching server line has been printed.
			StandIn.until(() -> seen.toString().contains("[standin] gamelog uid=" + uid + " type=1"));
			role.setType(2);
			GdChannel.gameLog(game, role);
			StandIn.until(() -> seen.toString().contains("[standin] report uid=" + uid + " ct=0 bt=1"));
		} finally {
			System.setOut(out);
		}
		System.out.print(seen);
		String log = seen.toString();
		assertTrue(log.contains("[standin] gamelog uid=" + uid + " type=2 data={\"serverName\":\"一区\",\"level\":12"));
		// The wait above proves at least one report line; equal first and last positions prove
		// exactly one.
		assertEquals("only type 2 reports play start", log.indexOf("[standin] report"), log.lastIndexOf("[standin] report"));
	}

	@Test
	public void thirdPartyLoginCheck() {
		Activity game = Game.start();
		DysdkResBean[] got = new DysdkResBean[1];
		Dysdk.getInstance().checkGdt(game, 1, "oid7", "", r -> got[0] = r);
		StandIn.until(() -> got[0] != null);
		assertEquals("no token: refused", 1, got[0].getCode());
		got[0] = null;
		Dysdk.getInstance().checkGdt(game, 1, "oid7", "tok", r -> got[0] = r);
		StandIn.until(() -> got[0] != null);
		assertEquals(0, got[0].getCode());
		// The user name joins gdt, the type 1 and the id: gdt1_oid7.
		assertEquals("gdt1_oid7", Dy.info.getUserInfo().getUname());
		// The new account comes first in the saved names, and status 1 is the logged-in state.
		assertEquals("gdt1_oid7", Dy.accountNames.get(0));
		assertEquals(1, Dy.loginStatus);
	}

	@Test
	public void stalledAnswerDoesNotHoldLaterRequests() {
		Activity game = Game.start();
		// The server holds its gdt answer, so the first call must end by timeout with code 1.
		StandIn.call("set?stall=gdt");
		DysdkResBean[] got = new DysdkResBean[1];
		Dysdk.getInstance().checkGdt(game, 1, "oid7", "tok", r -> got[0] = r);
		StandIn.until(() -> got[0] != null);
		assertEquals("no answer in time: failed", 1, got[0].getCode());
		// Once the stall is cleared a second call succeeds, so the stalled one no longer blocks
		// the client.
		StandIn.call("set?stall=");
		got[0] = null;
		Dysdk.getInstance().checkGdt(game, 1, "oid7", "tok", r -> got[0] = r);
		StandIn.until(() -> got[0] != null);
		assertEquals(0, got[0].getCode());
	}

	@Test
	public void cookieKeptEncryptedAcrossRestart() throws Exception {
		Activity game = Game.start();
		Dysdk.getInstance().checkGdt(game, 1, "oid8", "tok", r -> { });
		StandIn.until(() -> Dy.info.getUserInfo() != null && "gdt1_oid8".equals(Dy.info.getUserInfo().getUname()));
		String cookie = Dy.cookie;
		assertTrue(cookie.startsWith("DYSID="));
		// Quitting writes the store; draining its executor waits until the file is on disk.
		com.soldetix.init.gd.Init.quit();
		StandIn.drain(Dy.prefStore.executor);
		String stored = new String(Files.readAllBytes(new File(Dy.gameDir, "pzz").toPath()));
		assertFalse("stored encrypted", stored.contains("DYSID") || stored.contains("gdt1_oid8"));
		// Memory is cleared and the HTTP helper singleton dropped, so the restarted activity must
		// rebuild the session from the file.
		Dy.cookie = "";
		Dy.loginStatus = 2;
		DysdkHttpHelper.sInstance = null;
		org.robolectric.Robolectric.buildActivity(com.soldetix.init.demo.GameActivity.class).setup();
		// Building the activity again runs init; sdkReady marks its end.
		StandIn.until(() -> Dy.sdkReady);
		assertEquals(cookie, Dy.cookie);
		assertEquals("the kept session is remembered by the server", 1, Dy.loginStatus);
		assertEquals("gdt1_oid8", Dy.accountNames.get(0));
	}

	@Test
	public void storeOfAnEarlierReleaseIsTakenOver() throws Exception {
		Game.start();
		com.soldetix.init.gd.Init.quit();
		StandIn.drain(Dy.prefStore.executor);
		Dy.sdkReady = false; // the next start's quit writes no store
		// an earlier release kept the store in "init", encrypted under the device's ids
		PreferenceStore old = new PreferenceStore(RuntimeEnvironment.getApplication());
		// The key is characters 8 to 23 of Dy.md5 over the android id, the serial and "key"; the
		// IV comes the same way from the key plus "iv".
		old.aesKey = Dy.md5(Dy.info.getAndroidId() + Build.SERIAL + "key").substring(8, 24);
		old.aesIv = Dy.md5(old.aesKey + "iv").substring(8, 24);
		// One saved account in a JSON array under dysdk_accounts.
		String accounts = new JSONObject().put("dysdk_accounts", "[{\"u\":\"t29old\",\"p\":\"123456\"}]").toString();
		Files.write(new File(Dy.gameDir, "init").toPath(), old.encrypt(accounts.getBytes()).getBytes());
		// Removing pzz leaves only the init file for the next start to read.
		new File(Dy.gameDir, "pzz").delete();
		Game.start();
		assertEquals(List.of("t29old"), Dy.accountNames);
		Game.start(); // the quit before it rewrites the store
		// The account survives the rewrite into the current store.
		assertEquals(List.of("t29old"), Dy.accountNames);
	}
}
