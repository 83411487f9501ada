package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.soldetix.init.GdChannel;
import com.soldetix.init.bean.LoginInfoBean;
import com.soldetix.init.demo.GameActivity;
import com.soldetix.init.gd.Init;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.StandIn;

/** Account login as the game starts it: GdChannel.gameLogin, the login dialog, saved accounts and auto login. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogFragmentTest {
	GameActivity game;
	final List<LoginInfoBean> logins = new ArrayList<>();

	@Before
	public void start() throws Exception {
		StandIn.call("reset");
		// This server switch is sent before the game is built, so the SDK's start already sees it.
		StandIn.call("set?need_fcm=0");
		Dy.fragmentManager = null; // the previous test's windows are gone
		Dy.floatingBall = null;
		Init.quit();
		StandIn.drain(Dy.prefStore == null ? null : Dy.prefStore.executor); // the last run's store writes land before the next start
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE");
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		StandIn.until(() -> Dy.sdkReady);
	}

	/**
	 * Returns null when no fragment has the tag; view assumes the fragment and its dialog exist.
	 */
	static DialogFragment dialog(String tag) {
		return (DialogFragment) Dy.fragmentManager.findFragmentByTag(tag);
	}

	static View view(String tag, int id) {
		return dialog(tag).getDialog().findViewById(id);
	}

	static void type(int user, String u, int pwd, String p, String tag) {
		((EditText) view(tag, user)).setText(u);
		((EditText) view(tag, pwd)).setText(p);
	}

	/**
	 * Idles the main looper so the dialog opened by gameLogin is added before the caller looks it
	 * up.
	 */
	void gameLogin() {
		GdChannel.gameLogin(game, logins::add);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void clickLogin(String u, String p) {
		type(R.id.dysdk_login_user_edit, u, R.id.dysdk_login_pwd_edit, p, "dysdk_login_fragment");
		// Cleared before the click, so a later check of the latest toast sees only what this click
		// produced, or null.
		ShadowToast.reset();
		view("dysdk_login_fragment", R.id.dysdk_login_btn).performClick();
	}

	@Test
	public void loginWithAccountAndPassword() throws Exception {
		StandIn.call("user?account=player1&password=secret1");
		Dy.loginStatus = 2; // a player who logged out before
		gameLogin();
		assertNotNull(dialog("dysdk_login_fragment"));

		clickLogin("player1", "");
		// Checked without waiting, so an empty password is refused on the main thread during the
		// click.
		assertEquals("账号密码均不能为空", ShadowToast.getTextOfLatestToast());

		clickLogin("player1", "wrong");
		// A wrong password needs the server's answer, so the test waits for the first toast after
		// the click.
		StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(logins.isEmpty());
		dialog("dysdk_login_fragment").dismiss(); // closed after the failure: the game may open it again
		shadowOf(Looper.getMainLooper()).idle();
		gameLogin();
		assertNotNull(dialog("dysdk_login_fragment"));

		clickLogin("player1", "secret1");
		StandIn.until(() -> !logins.isEmpty());
		LoginInfoBean bean = logins.get(0);
		assertEquals(0, bean.getStatus());
		JSONObject data = bean.getData();
		System.out.println("login data: " + data);
		assertEquals(Dy.info.getUserInfo().getUid(), data.getInt("uid"));
		assertTrue(data.getLong("time") > 0 && !data.getString("token").isEmpty());
		assertEquals("dysdkinit.json's gid, as the server's session has it", 2001, data.getInt("gid"));
		assertEquals(2001, Dy.info.getUserInfo().getGameId());
		assertEquals("player1", Dy.accountList.get(0).getAccount());
		// A successful login also creates the floating ball, sets loginStatus to 1 and closes the
		// login dialog once the looper runs.
		assertNotNull(Dy.floatingBall);
		assertEquals(1, Dy.loginStatus);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialog("dysdk_login_fragment"));

		// While logged in, gameLogin opens no dialog. Only after gameLogout reports back does it
		// open the login dialog again.
		gameLogin();
		assertNull("a second gameLogin is ignored", dialog("dysdk_autologin_fragment"));
		boolean[] out = {false};
		GdChannel.gameLogout(game, () -> out[0] = true);
		StandIn.until(() -> out[0]);
		gameLogin();
		assertNotNull("after logout it logs in again", dialog("dysdk_login_fragment"));
	}

	@Test
	public void passwordWithAmpersandAndEqualsSign() {
		// The password is encoded in the seeding query, so the server stores it literally. The
		// login must then send it without the & or = breaking the request.
		StandIn.call("user?account=player4&password=" + Uri.encode("p&ss=12"));
		Dy.loginStatus = 2;
		gameLogin();
		clickLogin("player4", "p&ss=12");
		// Waits for either outcome, so a refused password fails on the size assertion instead of
		// timing out.
		StandIn.until(() -> !logins.isEmpty() || "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, logins.size());
		assertEquals(0, logins.get(0).getStatus());
		assertEquals("p&ss=12", Dy.accountList.get(0).getPassword());
	}

	@Test
	public void savedAccountsDropDown() throws Exception {
		Dy.saveAccount(game, "alpha", "pa1");
		Dy.saveAccount(game, "beta", "pb1");
		Dy.saveAccount(game, "alpha", "pa2");
		assertEquals("[alpha, beta]", Dy.accountNames.toString()); // latest first, once each
		Dy.loginStatus = 2;
		gameLogin();
		String tag = "dysdk_login_fragment";
		// The login dialog is prefilled from the first saved account, alpha, with its latest
		// password pa2.
		assertEquals("pa2", ((EditText) view(tag, R.id.dysdk_login_pwd_edit)).getText().toString());
		view(tag, R.id.dysdk_login_down_ttf).performClick();
		assertEquals(View.VISIBLE, view(tag, R.id.dysdk_login_down_box).getVisibility());
		ListView list = (ListView) view(tag, R.id.dysdk_login_down_list);
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(1, null, list).findViewById(R.id.dysdk_down_item_info).performClick();
		assertEquals("beta", ((EditText) view(tag, R.id.dysdk_login_user_edit)).getText().toString());
		assertEquals("pb1", ((EditText) view(tag, R.id.dysdk_login_pwd_edit)).getText().toString());
		assertEquals(View.GONE, view(tag, R.id.dysdk_login_down_box).getVisibility());

		view(tag, R.id.dysdk_login_down_ttf).performClick();
		// Deleting row 1, beta, only opens a confirmation dialog. The list changes, and the user
		// field is emptied, after its confirm button.
		list.getAdapter().getView(1, null, list).findViewById(R.id.dysdk_down_item_del).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, Dy.accountList.size()); // only asked so far
		view("dysdk_dialog_fragment", R.id.dy_dialog_btn_confirm).performClick();
		assertEquals("[alpha]", Dy.accountNames.toString());
		assertEquals("", ((EditText) view(tag, R.id.dysdk_login_user_edit)).getText().toString());
		StandIn.drain(Dy.prefStore.executor); // the store applies writes on its own thread
		Dy.loadAccounts(); // what is kept
		assertEquals(1, Dy.accountList.size());
		assertEquals("pa2", Dy.accountList.get(0).getPassword());
	}

	@Test
	public void autoLoginAfterRememberedSession() {
		StandIn.call("user?account=player2&password=secret2");
		Dy.loginStatus = 2;
		gameLogin();
		clickLogin("player2", "secret2");
		StandIn.until(() -> !logins.isEmpty());
		logins.clear();
		// restart keeps the server's session and the saved login, so loginStatus stays 1 and
		// gameLogin opens the auto-login dialog.
		restart();
		assertEquals(1, Dy.loginStatus);
		gameLogin();
		// Pressing this button cancels the auto login. After the 4 s idle the login dialog is
		// showing and nothing has been reported to the game.
		view("dysdk_autologin_fragment", R.id.dysdk_autologin_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(dialog("dysdk_autologin_fragment"));
		assertNotNull(dialog("dysdk_login_fragment"));
		assertTrue(logins.isEmpty());

		restart();
		gameLogin();
		assertNotNull(dialog("dysdk_autologin_fragment"));
		// Left alone for 3 s, the auto-login dialog logs in by itself and reports player2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		StandIn.until(() -> !logins.isEmpty());
		assertEquals(0, logins.get(0).getStatus());
		assertEquals("player2", Dy.info.getUserInfo().getUname());
		assertNull(dialog("dysdk_autologin_fragment"));
	}

	/**
	 * Unlike start, this quits the SDK and builds a new activity without resetting the server or
	 * the store.
	 */
	void restart() {
		Init.quit();
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		StandIn.until(() -> Dy.sdkReady);
	}

	@Test
	public void loginAnswersReInitAndNoSession() {
		int[] inits = {0};
		StandIn.call("user?account=player3&password=secret3");
		Dy.loginStatus = 2;
		gameLogin();
		StandIn.call("reset"); // the server forgot this device's session: -22
		StandIn.call("user?account=player3&password=secret3");
		// Counts init callbacks. The first click's answer re-inits the SDK once and reports no
		// login; the second click then succeeds.
		Dy.initCallback = r -> inits[0]++;
		clickLogin("player3", "secret3");
		StandIn.until(() -> inits[0] == 1);
		assertTrue(Dy.sdkReady);
		assertTrue(logins.isEmpty());
		clickLogin("player3", "secret3");
		StandIn.until(() -> !logins.isEmpty());

		StandIn.call("reset");
		restart();
		Dy.loginStatus = 1; // remembered here, but the server has no session: -23 opens the login dialog
		logins.clear();
		gameLogin();
		// The 3 s idle lets the auto-login attempt reach the server, whose refusal must end at the
		// login dialog with no login reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		StandIn.until(() -> dialog("dysdk_login_fragment") != null);
		assertTrue(logins.isEmpty());
	}
}
