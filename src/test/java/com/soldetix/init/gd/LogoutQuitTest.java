/*
 * Before each test, AccountDialogsTest's reset runs, the account erin is created through
 * StandIn.call, and the game is opened and logged in with the shared helpers. The tests then drive
 * GdChannel's logout and quit paths. They check Dy.loginStatus, Dy.sdkReady, whether the login
 * dialog opens again, and whether the process was killed.
 */
package com.soldetix.init.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.AccountDialogsTest.login;
import static unnamed.AccountDialogsTest.open;
import static unnamed.AccountDialogsTest.view;
import static unnamed.AccountDialogsTest.waitToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Process;
import android.view.KeyEvent;

import com.galdario.dysdk.Dy;
import com.soldetix.init.GdChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import testsupport.StandIn;
import unnamed.AccountDialogsTest;

/** The game's logout (switch account) and quit calls through GdChannel. */
@RunWith(RobolectricTestRunner.class)
public class LogoutQuitTest {
	/**
	 * The game activity from open(), already logged in before every test.
	 */
	Activity game;

	@Before
	public void start() {
		AccountDialogsTest.reset();
		StandIn.call("user?account=erin&password=pass12&birth=19900307");
		game = open();
		login("erin", "pass12");
	}

	@Test
	public void gameLogoutSetsLoginStatusAndLetsTheGameLogInAgain() {
		int[] switched = {0}, out = {0};
		GdChannel.setAppLogoutListener(game, () -> switched[0]++);
		// loginStatus is set to 2 by hand before gameLogin. In that state no login dialog opens,
		// as the next check shows.
		Dy.loginStatus = 2;
		GdChannel.gameLogin(game, l -> { });
		StandIn.until(() -> true);
		assertNull(view("dysdk_login_fragment"));
		// gameLogout answers through its callback. The app-logout listener registered above is not
		// called on this path, and loginStatus stays 2.
		GdChannel.gameLogout(game, () -> out[0]++);
		StandIn.until(() -> out[0] == 1);
		assertEquals(2, Dy.loginStatus);
		assertEquals(0, switched[0]);
		// After the logout, the same gameLogin call does open the login dialog.
		GdChannel.gameLogin(game, l -> { });
		StandIn.until(() -> view("dysdk_login_fragment") != null);
		System.out.println("gameLogout -> callback, loginStatus=" + Dy.loginStatus + ", gameLogin opens the login dialog again");
	}

	@Test
	public void appLogoutConfirmEndsTheProcess() {
		// appLogout shows a quit confirmation. Confirming it ends with the process killed,
		// sdkReady false and loginStatus 2.
		GdChannel.appLogout(game);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit.isShowing());
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.until(() -> ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(Dy.sdkReady);
		assertEquals(2, Dy.loginStatus);
		System.out.println("appLogout confirmed -> logout, quit, process killed");
	}

	@Test
	public void backKeyQuitWithFailedLogoutToastsAndStays() {
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit.isShowing());
		String agent = Dy.info.getAgent();
		// An agent value with a newline is set so that the logout on quit fails, as the toast
		// shows. The agent is restored in finally so later tests see the usual value.
		Dy.info.setAgent("broken\nagent");
		try {
			quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitToast("退出失败，或游戏没有通知");
		} finally {
			Dy.info.setAgent(agent);
		}
		// A failed logout leaves everything running: the process is not killed, sdkReady stays
		// true and the activity is not finishing.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(Dy.sdkReady);
		assertFalse(game.isFinishing());
		System.out.println("back key, logout failed -> toast, game stays");
	}
}
