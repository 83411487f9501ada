/*
 * Plays the start a player sees. SplashActivity shows a privacy consent dialog and, only after the
 * positive button and a few seconds of main looper time, starts GdInit.mainActivity; that game
 * activity then runs the platform init until Dy.sdkReady. The second test declines, which finishes
 * the splash and kills the process. It then shows that agreeing is remembered across launches, and
 * that a splash destroyed before GdSplashActivity.isInitDone turns true starts nothing.
 */
package com.soldetix.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.galdario.dysdk.Dy;
import com.soldetix.init.demo.GameActivity;
import com.soldetix.init.gd.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import testsupport.StandIn;

/** The program as a player starts it: the launcher splash, the privacy consent, then the game's activity and the platform init. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheGameAfterConsent() {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		// Permissions are granted up front so no permission request holds back the game activity's
		// init.
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(consent);
		consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Five seconds of main looper time let the splash's delayed start of the game run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent game = shadowOf(splash).getNextStartedActivity();
		assertEquals(GdInit.mainActivity, game.getComponent().getClassName());

		// The game activity is built from the intent the splash started, as the launcher path
		// would build it.
		Robolectric.buildActivity(GameActivity.class, game).setup();
		StandIn.until(() -> Dy.sdkReady);
		System.out.println("start: game activity opened, platform init answered, loginStatus=" + Dy.loginStatus);
	}

	@Test
	public void declineKeepsTheGameClosedUntilConsent() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.ACCESS_FINE_LOCATION");
		// isInitDone is static and may have been set by an earlier test, so it is cleared first.
		// ShadowProcess forgets earlier kills so that wasKilled reflects this test only.
		GdSplashActivity.isInitDone = false;
		ShadowProcess.clearKilledProcesses();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
		first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Declining both finishes the splash and kills this process, and no game is started.
		assertTrue(splash.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
		assertNull(shadowOf(splash).getNextStartedActivity());

		// not remembered: the next launch asks again; once agreed, a later launch goes straight to the game
		Robolectric.buildActivity(SplashActivity.class).setup();
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotSame(first, again);
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The third launch showed no new consent dialog, so the latest dialog is still the one
		// that was agreed to.
		assertSame(again, ShadowDialog.getLatestDialog());
		assertEquals(GdInit.mainActivity, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// left before init is done: the closed splash opens no game later
		ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
		// isInitDone is cleared after setup, so the splash keeps waiting. Four seconds pass
		// without it, and then the splash is destroyed.
		GdSplashActivity.isInitDone = false;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		left.pause().stop().destroy();
		// Clears the record of starts left by earlier launches, so the assertion below sees only
		// what the destroyed splash does after isInitDone turns true.
		shadowOf(left.get()).clearNextStartedActivities(); // the launches above opened the game
		GdSplashActivity.isInitDone = true;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}
}
