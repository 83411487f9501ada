/*
 * Sets the gd Init's static channel fields by reflection to the toutiao channel, then starts and
 * logs in the game. It reads the AppLog log tag to check the init, resume, registration and
 * purchase reports. The finally block puts the channel back to gd, so later tests in the same
 * process do not keep reporting.
 */
package com.galdario.dytoutiaosdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.Game;
import com.soldetix.init.GdChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The toutiao add-on, reached from the gd channel when dysdkinit.json names the toutiao channel. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

	/**
	 * Collects only the message text of each AppLog entry, in the order they were logged.
	 */
	static List<String> appLog() {
		List<String> l = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("AppLog")) l.add(i.msg);
		return l;
	}

	static long count(String prefix) {
		return appLog().stream().filter(m -> m.startsWith(prefix)).count();
	}

	/**
	 * Writes three private static fields of com.soldetix.init.gd.Init through reflection. Passing
	 * a null appId clears that field when the channel is restored.
	 */
	static void channel(String name, String appId) throws Exception {
		for (String[] f : new String[][] {{"channel", name}, {"toutiao_appid", appId}, {"toutiao_channel", "tt_ch"}}) {
			Field field = com.soldetix.init.gd.Init.class.getDeclaredField(f[0]);
			field.setAccessible(true);
			field.set(null, f[1]);
		}
	}

	@Test
	public void registrationAndPurchasesReported() throws Exception {
		channel("toutiao", "tt123");
		try {
			Activity game = Game.start();
			assertTrue(appLog().toString(), appLog().get(0).startsWith("init appId=tt123 channel=tt_ch") && appLog().get(0).endsWith(" activate"));
			assertTrue(appLog().contains("onResume " + game.getClass().getName()));
			Game.login(game);
			assertEquals(1, count("register method=wechat"));
			// Firing the registration listener again for the same account must not add a second
			// register entry.
			Dy.regListener.callback();
			assertEquals("first registration per tgid only", 1, count("register"));
			GdChannel.onPurchase(game, 6);
			assertTrue(appLog().contains("purchase type=gift name=flower id=008 number=1 channel=wechat currency=¥ success=true amount=6"));
			// Setting user_reg_time back by 86401 seconds, one more than a day, puts the account
			// past the reporting window, so the purchase of 7 is not reported.
			RuntimeEnvironment.getApplication().getSharedPreferences("DYSDK_TIAOTOU_INFO", Context.MODE_PRIVATE).edit()
					.putLong("user_reg_time", System.currentTimeMillis() / 1000 - 86401).commit();
			GdChannel.onPurchase(game, 7);
			assertEquals("a day after registration: not reported", 1, count("purchase"));
		} finally {
			channel("gd", null);
		}
	}
}
