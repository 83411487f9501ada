package com.soldetix.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.KeyEvent;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.Dysdk;
import com.galdario.dysdk.utils.DysdkHttpHelper;
import com.soldetix.init.bean.ReportingLogBean;
import com.soldetix.init.demo.GameActivity;
import com.soldetix.init.gd.Init;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;

import testsupport.StandIn;
import unnamed.CallbackHolder;

/** The game's activity as the game runs it: GdActivity's forwarders reach the gd channel and the platform. */
@RunWith(RobolectricTestRunner.class)
public class GdActivityTest {
	static final String[] PERMS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"};
	Application app;

	/** The anti-addiction timer lives for the process; a test's timer must not tick into the next test. */
	@After
	public void dropTimer() throws Exception {
		Field timer = Init.class.getDeclaredField("timer");
		timer.setAccessible(true);
		if (timer.get(null) != null) ((CountDownTimer) timer.get(null)).cancel();
		timer.set(null, null);
	}

	@Before
	public void quitBefore() throws Exception {
		dropTimer();
		ShadowLog.stream = System.out;
		StandIn.call("reset");
		app = RuntimeEnvironment.getApplication();
		Dy.fragmentManager = null; // the previous test's windows are gone
		Dy.floatingBall = null;
		Init.quit();
		StandIn.drain(Dy.prefStore == null ? null : Dy.prefStore.executor); // the last run's store writes land before the next start
		Dy.info.setMetrics(null);
		CallbackHolder.callbackListener = null;
	}

	static boolean logged(String msg) {
		return ShadowLog.getLogsForTag("gdsdk").stream().anyMatch(l -> l.msg.equals(msg));
	}

	@Test
	public void gameActivityStartInitsThePlatform() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertNotNull(Dy.info.getMetrics());
		assertEquals(1, Dy.info.getOri());
		// permissions missing: request 85, whose answer finishes the init
		ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
		assertEquals(85, asked.requestCode);
		assertFalse(Dy.sdkReady);
		shadowOf(app).grantPermissions(asked.requestedPermissions);
		int[] granted = new int[asked.requestedPermissions.length];
		game.onRequestPermissionsResult(85, asked.requestedPermissions, granted);
		StandIn.until(() -> logged("初始化成功"));
		assertTrue(Dy.sdkReady);

		// a second game activity (here landscape) finishes itself
		RuntimeEnvironment.setQualifiers("+land");
		GameActivity second = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertEquals(0, Dy.info.getOri());
		assertTrue(second.isFinishing());
		assertFalse(game.isFinishing());
	}

	@Test
	public void failingServerInitAnswersCode1() {
		StandIn.call("set?init=0");
		shadowOf(app).grantPermissions(PERMS);
		Robolectric.buildActivity(GameActivity.class).setup();
		StandIn.until(() -> logged("初始化失败：初始化失败 错误"));
		assertFalse(Dy.sdkReady);
	}

	@Test
	public void lifecycleReachesTheChannel() {
		StandIn.call("set?s_hour=24&e_hour=0");
		String uid = StandIn.call("user?account=t1player&password=123456").replaceAll(".*\"uid\":(\\d+).*", "$1");
		shadowOf(app).grantPermissions(PERMS);
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = c.get();
		StandIn.until(() -> Dy.sdkReady);
		DysdkHttpHelper.getInstance().post("login", "&type=account&userAccount=t1player&userPassword=123456",
				res -> Dysdk.parseLoginResponse(game, res.getReturnData()));
		StandIn.until(() -> Dy.info.getUserInfo() != null && uid.equals("" + Dy.info.getUserInfo().getUid()));
		// a guest: the anti-addiction timer runs and counts a minute at once
		GdChannel.onLoginSucc(game);
		ReportingLogBean role = new ReportingLogBean();
		role.setType(2); // the role enters while the limits are asked for: each answer reaches its own request
		GdChannel.gameLog(game, role);
		SharedPreferences prefs = app.getSharedPreferences("dysdk_SDKINFO", 0);
		StandIn.until(() -> prefs.getInt("sdk_online_time_out", 0) >= 1);
		int minutes = prefs.getInt("sdk_online_time_out", 0);

		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出游戏吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		String[][] denied = {{"86", "由于没有授权，账号截图保存失败"}, {"87", "需要权限才能拨打电话"}, {"88", "由于没有授权，公众号保存失败"}};
		for (String[] d : denied) {
			game.onRequestPermissionsResult(Integer.parseInt(d[0]), new String[] {"p"}, new int[] {PackageManager.PERMISSION_DENIED});
			assertEquals(d[1], ShadowToast.getTextOfLatestToast());
		}

		// stop: the timer pauses and the play time is reported
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen, true));
		try {
			c.pause().stop();
			StandIn.until(() -> seen.toString().contains("[standin] report uid=" + uid + " ct=2 bt=0"));
		} finally {
			System.setOut(out);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertEquals(minutes, prefs.getInt("sdk_online_time_out", 0));
		c.restart().resume(); // back in the game: the timer goes on
		StandIn.until(() -> prefs.getInt("sdk_online_time_out", 0) == minutes + 1);
		c.pause().resume(); // paused without a stop: still one countdown, a minute a minute
		shadowOf(Looper.getMainLooper()).idle();
		int resumed = prefs.getInt("sdk_online_time_out", 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(resumed + 1, prefs.getInt("sdk_online_time_out", 0));
	}
}
