/*
 * Drives the first-login register dialog in Robolectric for a player with no account on the
 * device. Before each test, the server is reset through StandIn, SDK statics held in Dy are
 * cleared, and the game activity is built. The tests then wait for the SDK and phone-login service
 * to be ready and wrap Dy.regListener to count registrations. Each test opens the dialog with
 * gameLogin, choosing the trial or the phone UI, and taps its buttons or feeds JS prompts to its
 * web page. assertRegistered then checks the login callback, the saved account, the counters and
 * that the dialog has closed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.LoginDialogFragmentTest.dialog;
import static unnamed.LoginDialogFragmentTest.view;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.widget.CheckBox;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.galdario.dysdk.widget.DysdkWebView;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.StandIn;

/** A new player: trial registration, one-key phone login (and its guest trial), phone registration. */
@RunWith(RobolectricTestRunner.class)
public class RegisterDialogFragmentTest {
	/**
	 * WRITE is the storage permission the account screenshot needs; REG is the register dialog's
	 * fragment tag.
	 */
	static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE", REG = "dysdk_reg_fragment";
	GameActivity game;
	/**
	 * Every LoginInfoBean the game's login callback receives, in order.
	 */
	final List<LoginInfoBean> logins = new ArrayList<>();
	/**
	 * How often Dy.regListener fired in this test; the wrapper set up in start counts it.
	 */
	int regs;
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Held in a static field so the Canvas whose native wrapper is lent to
	 * BitmapUtils.sharedCanvas stays reachable for the whole test.
	 */
	static Canvas canvas;

	@Before
	public void freshCanvas() { // the screenshot's static Canvas outlives the native objects of one test
		canvas = new Canvas();
		ReflectionHelpers.setField(BitmapUtils.sharedCanvas, "mNativeCanvasWrapper", canvas.getNativeCanvasWrapper());
	}

	@Before
	public void start() throws Exception {
		StandIn.call("reset");
		StandIn.call("set?need_fcm=0");
		Dy.fragmentManager = null; // the previous test's windows are gone
		Dy.floatingBall = null;
		Dy.useNewRegUi = false;
		Init.quit();
		StandIn.drain(Dy.prefStore == null ? null : Dy.prefStore.executor); // the last run's store writes land before the next start
		shadowOf(app).grantPermissions(WRITE, "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE");
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		StandIn.until(() -> Dy.sdkReady && Dy.useNewRegUi); // the phone-login service answered at app start
		Dy.loginStatus = 3; // nobody logged in on this device yet
		// The old listener is captured first; the wrapper calls it after counting, so the channel
		// still gets its callback.
		Runnable channel = Dy.regListener::callback;
		Dy.regListener = () -> { regs++; channel.run(); };
	}

	/**
	 * Idling the main looper after the dialog appears lets its queued setup run before the test
	 * taps anything.
	 */
	void gameLogin(boolean phoneUi) {
		Dy.useNewRegUi = phoneUi;
		GdChannel.gameLogin(game, logins::add);
		StandIn.until(() -> dialog(REG) != null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Resetting toasts first means the latest toast afterwards comes from this click or what
	 * follows it.
	 */
	void click(int id) {
		ShadowToast.reset();
		view(REG, id).performClick();
	}

	void assertRegistered() {
		StandIn.until(() -> !logins.isEmpty());
		// Status 0 is what every successful path here reports, and exactly one registration must
		// have fired with loginStatus moved to 1.
		assertEquals(0, logins.get(0).getStatus());
		assertEquals(Dy.info.getUserInfo().getUname(), Dy.accountList.get(0).getAccount());
		assertEquals(1, regs);
		assertEquals(1, Dy.loginStatus);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialog(REG));
	}

	@Test
	public void trialRegistration() {
		gameLogin(false);
		// The temporary user name stored before registering, compared below with the saved
		// account.
		String user = Dy.prefStore.getString("gdsdk_tmp_user", "");
		click(R.id.dysdk_reg_btn);
		assertEquals("你必须同意用户协议才能注册", ShadowToast.getTextOfLatestToast());
		((CheckBox) view(REG, R.id.dysdk_reg_checkbox)).setChecked(true);
		click(R.id.dysdk_reg_btn);
		assertRegistered();
		assertEquals(user, Dy.accountList.get(0).getAccount());
		assertEquals(Dy.tempPassword, Dy.accountList.get(0).getPassword());
		// Store writes run on its executor, so they are drained before the entry is read back
		// empty.
		StandIn.drain(Dy.prefStore.executor);
		assertEquals("", Dy.prefStore.getString("gdsdk_tmp_user", "x"));
		assertEquals("账号截图已保存到相册", ShadowToast.getTextOfLatestToast());
		// The screenshot was saved, as the toast above shows, and no bitmap is left waiting for a
		// permission.
		assertNull(Dy.pendingBitmap);
	}

	@Test
	public void registerAnswersReInitAndRefusal() {
		int[] inits = {0};
		gameLogin(false);
		((CheckBox) view(REG, R.id.dysdk_reg_checkbox)).setChecked(true);
		StandIn.call("reset"); // the server forgot this device's session: -22
		Dy.initCallback = r -> inits[0]++;
		click(R.id.dysdk_reg_btn);
		// The first register fails on the lost session, and the SDK runs init again, seen once
		// through initCallback.
		StandIn.until(() -> inits[0] == 1);
		StandIn.call("user?account=" + Dy.prefStore.getString("gdsdk_tmp_user", ""));
		click(R.id.dysdk_reg_btn);
		StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("账号已存在", ShadowToast.getTextOfLatestToast());
		// The refused registration logs nobody in, saves no account and leaves the dialog open.
		assertTrue(logins.isEmpty());
		assertTrue(Dy.accountList.isEmpty());
		assertNotNull(dialog(REG));
	}

	@Test
	public void oneKeyPhoneLogin() {
		gameLogin(true);
		click(R.id.dysdk_reg_btn);
		assertRegistered();
		assertTrue(Dy.info.getUserInfo().getBindPhone().startsWith("1"));
	}

	@Test
	public void guestTrialFromPhoneLoginDialog() {
		gameLogin(true);
		click(R.id.dysdk_reg_auto_txt);
		assertEquals("你必须同意用户协议才能注册", ShadowToast.getTextOfLatestToast());
		((CheckBox) view(REG, R.id.dysdk_reg_checkbox)).setChecked(true);
		// Without storage permission the screenshot cannot be saved, so it waits for the
		// permission result below.
		shadowOf(app).denyPermissions(WRITE);
		click(R.id.dysdk_reg_auto_txt);
		// Idling lets the confirm dialog appear before its button is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		view("dysdk_dialog_fragment", R.id.dy_dialog_btn_confirm).performClick();
		assertRegistered();
		// The SDK asks for the permission with request code 86; delivering a granted result under
		// that code saves the pending screenshot.
		assertEquals(86, shadowOf(game).getLastRequestedPermission().requestCode);
		shadowOf(app).grantPermissions(WRITE);
		game.onRequestPermissionsResult(86, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals("账号截图已保存到相册", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneRegistration() throws Exception {
		gameLogin(false);
		click(R.id.dysdk_reg_phone_btn);
		shadowOf(Looper.getMainLooper()).idle();
		DysdkWebView web = find(dialog("dysdk_webview_fragment").getDialog().getWindow().getDecorView());
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("phonereg"));
		WebChromeClient page = shadowOf(web).getWebChromeClient();
		// A post with only the phone number makes the server send a code, which is read back for
		// the second post.
		prompt(page, web, "httpPost", "phonereg@@@phoneAccount=13800000001");
		String code = StandIn.call("sms?mobile=13800000001");
		String r = prompt(page, web, "httpPost", "phonereg@@@phoneAccount=13800000001&phonePassword=" + code + "&userPassword=pass123");
		// Code 1 in the page's JSON answer marks the registration as accepted.
		assertEquals(1, new JSONObject(r).getInt("code"));
		prompt(page, web, "autoLogin", "");
		// Three seconds of main-looper time let the auto login and the closing of both dialogs
		// finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		StandIn.until(() -> !logins.isEmpty());
		assertEquals(0, logins.get(0).getStatus());
		assertEquals("13800000001", Dy.info.getUserInfo().getBindPhone());
		assertEquals("自动登陆成功，请继续操作！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, regs);
		assertNull("registered: the register dialog and its page close", dialog(REG));
		assertNull(dialog("dysdk_webview_fragment"));
	}

	static String prompt(WebChromeClient page, DysdkWebView web, String msg, String value) {
		// The answer arrives through the JsPromptResult listener, possibly on another thread, so
		// the test polls until it is set.
		String[] answer = {null};
		JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
		page.onJsPrompt(web, web.getUrl(), msg, value, result);
		StandIn.until(() -> answer[0] != null);
		return answer[0];
	}

	/**
	 * Same depth-first search as PayDialogsTest.find, fixed to DysdkWebView; it returns null when
	 * the tree has none.
	 */
	static DysdkWebView find(View v) {
		if (v instanceof DysdkWebView) return (DysdkWebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			DysdkWebView w = find(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}
}
