/*
 * The static helpers here are also used from other test classes. start resets the server switches
 * and Init's static limit fields, builds GameActivity and waits for Dy.sdkReady. login creates an
 * account with an optional birth date, logs out, fills in the login dialog and reports
 * onLoginSucc. The tests then call GdChannel.gamePurchase and check, by toast text and by whether
 * the pay fragment shows, which purchases are refused by age and guest status. They also check
 * that the play-time and hour-window rules raise the closing alert.
 */
package com.soldetix.init.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.soldetix.init.GdChannel;
import com.soldetix.init.bean.PurchaseBean;
import com.soldetix.init.demo.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import testsupport.StandIn;

/** Minors' purchase limits and play-time limits of the gd channel, as the game meets them after login. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * The current calendar year, read once when the class loads; birth dates are built from it.
	 */
	public static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

	/** Forgets the last test's state, sets the server switches, starts the game and waits for the platform init. */
	public static ActivityController<GameActivity> start(String conf) throws Exception {
		StandIn.call("reset");
		StandIn.call("set?" + conf);
		// Sets the payment library's result status for this run before anything can pay.
		PayTask.resultStatus = "4000";
		Dy.fragmentManager = null; // the previous test's windows are gone
		Init.quit();
		StandIn.drain(Dy.prefStore == null ? null : Dy.prefStore.executor); // the last run's store writes land before the next start
		// Clears Init's static timer and limits so the next login must fetch them again. Setting
		// userAge to 0 likewise forgets the last player's age.
		for (String f : new String[] {"timer", "fcm_limit", "fcm_my_limit"}) field(f).set(null, null);
		field("userAge").set(null, 0);
		Dy.floatItems.clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE");
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
		StandIn.until(() -> Dy.sdkReady);
		return c;
	}

	/** Sets up the account, then the player logs out and in on the login dialog and the game reports onLoginSucc. */
	public static void login(Activity a, String account, String extra) {
		// The password is always 123456 and matches what is typed into the login dialog below.
		// extra carries any further account fields, such as a birth date.
		StandIn.call("user?account=" + account + "&password=123456" + extra);
		boolean[] done = {false, false};
		// Logging out first, and waiting for it, makes the following gameLogin open the login
		// dialog.
		GdChannel.gameLogout(a, () -> done[0] = true);
		StandIn.until(() -> done[0]);
		GdChannel.gameLogin(a, bean -> done[1] = true);
		// frag idles the main looper first, so the dialog opened by gameLogin is attached by the
		// time it is looked up.
		View v = frag("dysdk_login_fragment").getView();
		((EditText) v.findViewById(R.id.dysdk_login_user_edit)).setText(account);
		((EditText) v.findViewById(R.id.dysdk_login_pwd_edit)).setText("123456");
		v.findViewById(R.id.dysdk_login_btn).performClick();
		StandIn.until(() -> done[1]);
		// onLoginSucc starts the channel's checks for this player, such as the play-time timer
		// that GdActivityTest sees start after it.
		GdChannel.onLoginSucc(a);
	}

	/**
	 * Idles the main looper so pending fragment transactions run. Returns the dialog fragment with
	 * that tag, or null when none is shown.
	 */
	public static DialogFragment frag(String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) Dy.fragmentManager.findFragmentByTag(tag);
	}

	/**
	 * Builds a purchase of the given amount with fixed goods, server and player fields; only the
	 * amount changes between calls.
	 */
	public static PurchaseBean bean(int amount) {
		PurchaseBean b = new PurchaseBean();
		b.setAmount(amount);
		b.setGoodsName("钻石");
		b.setGoodsId("g1");
		b.setServerId("s1");
		b.setPlayerId("p1");
		b.setPlayerName("hero");
		b.setCallback("cb");
		return b;
	}

	public static void untilToast(String text) {
		StandIn.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Field field(String name) throws Exception {
		Field f = Init.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Gives a birth date of January 1 of YEAR minus age, in yyyyMMdd form. Age 12 yields the
	 * digits of YEAR - 12 followed by 0101, so that birthday has already passed this year.
	 */
	static String birth(int age) {
		return "&birth=" + (YEAR - age) + "0101";
	}

	@Test
	public void minorsPurchasesAreLimitedByAge() throws Exception {
		Activity a = start("").get();
		login(a, "kid", birth(12));
		// Waits until Init's fcm_my_limit has been filled. Reflection errors are turned into test
		// failures.
		StandIn.until(() -> { try { return field("fcm_my_limit").get(null) != null; } catch (Exception e) { throw new AssertionError(e); } });
		GdChannel.gamePurchase(a, bean(51));
		untilToast("未满16岁，单次充值不能超过50元");
		assertNull(frag("dysdk_pay_fragment"));
		GdChannel.gamePurchase(a, bean(50));
		frag("dysdk_pay_fragment").dismiss();
		// the game reports a purchase: the monthly total grows and reaches the server; 199 + 2 passes 200
		GdChannel.onPurchase(a, 199);
		// Waiting until the account's paynum reads 199 on the server makes the next refusal come
		// from the stored monthly total.
		StandIn.until(() -> StandIn.call("user?account=kid").contains("\"paynum\":199"));
		GdChannel.gamePurchase(a, bean(2));
		untilToast("未满16岁，每月充值不能超过200元");
		assertNull(frag("dysdk_pay_fragment"));

		login(a, "teen", birth(17));
		GdChannel.gamePurchase(a, bean(101));
		untilToast("未满18岁，单次充值不能超过100元");
		GdChannel.gamePurchase(a, bean(100));
		assertNotNull(frag("dysdk_pay_fragment"));
		frag("dysdk_pay_fragment").dismiss();

		// turning 18 tomorrow: still 17
		login(a, "almost", "&birth=" + LocalDate.now().minusYears(18).plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE));
		// The same toast text was shown for the previous account, so toasts are reset for the wait
		// below to see a new one.
		ShadowToast.reset();
		GdChannel.gamePurchase(a, bean(101));
		untilToast("未满18岁，单次充值不能超过100元");
		assertNull(frag("dysdk_pay_fragment"));

		login(a, "child", birth(7));
		GdChannel.gamePurchase(a, bean(1));
		untilToast("小朋友，你还不能充值");

		login(a, "guest", "");
		if (frag("dysdk_fcm_fragment") != null) frag("dysdk_fcm_fragment").dismiss(); // the one shown after login
		// This second lookup only idles the main looper so the dismissal takes effect.
		frag("dysdk_fcm_fragment");
		GdChannel.gamePurchase(a, bean(1));
		untilToast("亲爱的游客，你无法充值，请立即实名认证！");
		assertNotNull(frag("dysdk_fcm_fragment"));
		assertNull(frag("dysdk_pay_fragment"));
	}

	@Test
	public void minorsPlayTimeAndNightWindowEndTheGame() throws Exception {
		// check_time=2 matches the two minutes named in the alert below.
		Activity a = start("check_time=2&s_hour=24&e_hour=0").get();
		login(a, "kid", birth(12));
		// Waits until the server shows the account with online set to 1 before advancing time.
		StandIn.until(() -> StandIn.call("user?account=kid").contains("\"online\":1"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The first minute is counted at login, so 61 seconds of main looper time reach the second
		// minute and the two-minute alert appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("根据相关规定，今日累计在线时长已经超过2分钟，将无法继续游戏。",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// no hour lies between 0 and 0: the first tick closes the game
		ShadowAlertDialog.reset();
		// Dropping the timer lets the next onLoginSucc create a new one under the new hour window.
		field("timer").set(null, null);
		StandIn.call("set?s_hour=0&e_hour=0");
		GdChannel.onLoginSucc(a);
		StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("当前时段不可进行游戏"));
	}
}
