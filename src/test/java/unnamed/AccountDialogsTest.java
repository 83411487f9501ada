package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.graphics.Matrix;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.Dysdk;
import com.galdario.dysdk.R;
import com.galdario.dysdk.utils.DysdkHttpHelper;
import com.soldetix.init.GdChannel;
import com.soldetix.init.bean.LoginInfoBean;
import com.soldetix.init.demo.GameActivity;
import com.soldetix.init.gd.Init;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import testsupport.StandIn;

/** Password reset, phone binding and real-name dialogs, driven through their views against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {
	/**
	 * Set by open and used by tests that register listeners on the game. It is static so the
	 * static helpers and every test share the same activity.
	 */
	static Activity game;
	/**
	 * Collects each LoginInfoBean the game's login callback receives. open clears it, and login
	 * waits until it holds exactly one entry.
	 */
	static final List<LoginInfoBean> logins = new ArrayList<>();

	@Before
	public void start() {
		reset();
	}

	/** Forgets what the last test left in the server and the SDK's statics. */
	public static void reset() {
		// The server is cleared and the SDK quit before the store is drained. The next start
		// therefore sees neither old server data nor a half-written store.
		StandIn.call("reset");
		Init.quit();
		StandIn.drain(Dy.prefStore == null ? null : Dy.prefStore.executor); // the last run's store writes land before the next start
		// Granted ahead of open, so the game's start runs with these permissions already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION");
	}

	/** Starts the game with the given server switches and opens the login dialog through gameLogin. */
	public static Activity open(String... conf) {
		// Cleared here so counting starts at zero for each opened game. Each conf entry, such as
		// "need_bind=1", is sent as set?need_bind=1 before the activity is built, so the SDK's
		// start already sees the switch.
		logins.clear();
		for (String c : conf) StandIn.call("set?" + c);
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		StandIn.until(() -> Dy.sdkReady);
		// Forces the logged-out status, so gameLogin opens the login dialog rather than the
		// auto-login path a status of 1 takes. The wait below holds until that dialog is actually
		// showing.
		Dy.loginStatus = 2;
		GdChannel.gameLogin(game, logins::add);
		StandIn.until(() -> view("dysdk_login_fragment") != null);
		return game;
	}

	/**
	 * Fills the login dialog and presses its button, then waits for the game's callback. A refused
	 * password never adds to logins, so that case ends in the 15 s AssertionError from until.
	 */
	public static void login(String user, String pwd) {
		type("dysdk_login_fragment", R.id.dysdk_login_user_edit, user);
		type("dysdk_login_fragment", R.id.dysdk_login_pwd_edit, pwd);
		click("dysdk_login_fragment", R.id.dysdk_login_btn);
		StandIn.until(() -> logins.size() == 1);
	}

	/**
	 * Returns null unless the fragment is added, has a dialog, and that dialog is showing. Polling
	 * callers therefore treat a dismissed or not-yet-shown dialog as absent.
	 */
	public static View view(String tag) {
		DialogFragment f = (DialogFragment) Dy.fragmentManager.findFragmentByTag(tag);
		return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getView();
	}

	/**
	 * Waits for the dialog to be showing first, so type, text and click can follow an action that
	 * opens the dialog asynchronously.
	 */
	public static View field(String tag, int id) {
		StandIn.until(() -> view(tag) != null);
		return view(tag).findViewById(id);
	}

	public static void type(String tag, int id, String text) {
		((TextView) field(tag, id)).setText(text);
	}

	public static String text(String tag, int id) {
		return ((TextView) field(tag, id)).getText().toString();
	}

	public static void click(String tag, int id) {
		field(tag, id).performClick();
	}

	/**
	 * Nothing here resets Robolectric's record of the latest toast. So waitToast returns at once
	 * if the latest toast already has the expected text.
	 */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void waitToast(String text) {
		StandIn.until(() -> text.equals(toast()));
	}

	/**
	 * Polls the server until it holds a non-empty code for that mobile, then asks once more to
	 * return it.
	 */
	public static String sms(String phone) {
		StandIn.until(() -> !StandIn.call("sms?mobile=" + phone).isEmpty());
		return StandIn.call("sms?mobile=" + phone);
	}

	/** Touches the captcha image first off the mark (the server's refusal reaches the login listener as a toast), then on it. */
	static void solveCaptcha() {
		StandIn.until(() -> view("dysdk_verigication_code_fragment") != null);
		ImageView img = view("dysdk_verigication_code_fragment").findViewById(R.id.dysdk_verification_img);
		// Waits for the picture to be set, since tap maps its point through the image matrix that
		// goes with it.
		StandIn.until(() -> img.getDrawable() != null);
		tap(img, 0, 0);
		waitToast("验证失败，请重试");
		String[] xy = StandIn.call("captcha").split(",");
		tap(img, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
		StandIn.until(() -> view("dysdk_verigication_code_fragment") == null);
	}

	/** Clicks the view, closes the dialog before the answer to the request sent arrives, then lets the answer in. */
	static void closeBeforeTheAnswer(String tag, int id, int closeId) {
		// A task that blocks on the latch is queued first on the helper's single thread. The
		// request queued by the click therefore cannot run until the latch opens, and by then the
		// dialog has been closed and removed.
		CountDownLatch held = new CountDownLatch(1);
		DysdkHttpHelper.getInstance().singleThreadExecutor.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		click(tag, id);
		click(tag, closeId);
		StandIn.until(() -> Dy.fragmentManager.findFragmentByTag(tag) == null);
		// Opening the latch lets the request run, and draining waits for it to finish. The last
		// until pass then idles the main looper, so the answer is delivered while the dialog is
		// already gone, and this must not throw.
		held.countDown();
		StandIn.drain(DysdkHttpHelper.getInstance().singleThreadExecutor);
		StandIn.until(() -> true);
	}

	/**
	 * Yields a six-digit code that differs from the given one: "000000" gives "111111", and
	 * anything else gives "000000".
	 */
	static String wrong(String code) {
		return code.equals("000000") ? "111111" : "000000";
	}

	/**
	 * The point is given in drawable coordinates and mapped through the image matrix into view
	 * coordinates, but only when that matrix is invertible; otherwise it is used unchanged. A down
	 * event and an up event 50 ms later at that point make one tap.
	 */
	static void tap(ImageView img, float x, float y) {
		float[] p = {x, y};
		Matrix m = img.getImageMatrix();
		if (m.invert(new Matrix())) m.mapPoints(p);
		long t = SystemClock.uptimeMillis();
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		img.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
	}

	@Test
	public void resetPasswordFillsTheLoginDialog() {
		// Two accounts share one phone. After the code check, the spinner therefore offers both
		// names, and the one chosen is the account that gets reset.
		StandIn.call("user?account=alice&password=old123&phone=13800000011");
		StandIn.call("user?account=alice2&password=old456&phone=13800000011");
		open();
		click("dysdk_login_fragment", R.id.dysdk_login_getpwd_ttf);
		String g = "dysdk_getpwd_fragment";
		// Asking for a code with the phone field empty is refused with a toast.
		click(g, R.id.dysdk_get_pwd_getphonecode_ttf);
		waitToast("手机号不能为空");
		type(g, R.id.dysdk_get_pwd_phone_edit, "13800000011");
		click(g, R.id.dysdk_get_pwd_getphonecode_ttf);
		solveCaptcha();
		type(g, R.id.dysdk_get_pwd_phonecode_edit, sms("13800000011"));
		click(g, R.id.dysdk_get_pwd_btn);
		// The second layout becomes visible only once the server accepts the SMS code.
		StandIn.until(() -> view(g).findViewById(R.id.dysdk_get_pwd_layout_2).getVisibility() == View.VISIBLE);
		Spinner users = view(g).findViewById(R.id.dysdk_get_pwd_userName);
		assertEquals(2, users.getCount());
		// Index 1 is alice2. The wait checks that the dialog's username follows the spinner before
		// the new password is sent.
		users.setSelection(1);
		StandIn.until(() -> "alice2".equals(((ResetPasswordDialog) Dy.fragmentManager.findFragmentByTag(g)).username));
		type(g, R.id.dysdk_get_pwd_password_edit, "new789");
		click(g, R.id.dysdk_get_pwd_btn_2);
		waitToast("修改成功");
		// On success the reset dialog closes and the login dialog is filled with the chosen
		// account and its new password. That account is also first in Dy.accountList, and the
		// server holds the new password.
		assertNull(view(g));
		assertEquals("alice2", text("dysdk_login_fragment", R.id.dysdk_login_user_edit));
		assertEquals("new789", text("dysdk_login_fragment", R.id.dysdk_login_pwd_edit));
		assertEquals("alice2", Dy.accountList.get(0).getAccount());
		assertTrue(StandIn.call("user?account=alice2").contains("\"password\":\"new789\""));
		System.out.println("reset alice2 via captcha+sms, login dialog filled, " + toast());
	}

	@Test
	public void resetPasswordCodeButtonComesBackAndTheNewPasswordKeepsItsAmpersand() {
		StandIn.call("user?account=erin&password=old123&phone=13800000014");
		open();
		click("dysdk_login_fragment", R.id.dysdk_login_getpwd_ttf);
		String g = "dysdk_getpwd_fragment";
		TextView get = (TextView) field(g, R.id.dysdk_get_pwd_getphonecode_ttf);
		type(g, R.id.dysdk_get_pwd_phone_edit, "13800000014");
		get.performClick();
		StandIn.until(() -> view("dysdk_verigication_code_fragment") != null);
		assertTrue("while the captcha is shown the code can be asked again", get.isEnabled());
		solveCaptcha();
		String sms = sms("13800000014");
		// A label ending in "s" shows the countdown has started after the SMS was sent.
		StandIn.until(() -> get.getText().toString().endsWith("s"));
		type(g, R.id.dysdk_get_pwd_phonecode_edit, wrong(sms));
		click(g, R.id.dysdk_get_pwd_btn);
		waitToast("验证码错误");
		// A wrong code stops the countdown: the button is enabled again and shows its original
		// label.
		assertTrue(get.isEnabled());
		assertEquals("获取验证码", get.getText().toString());
		type(g, R.id.dysdk_get_pwd_phonecode_edit, sms);
		click(g, R.id.dysdk_get_pwd_btn);
		StandIn.until(() -> "erin".equals(((ResetPasswordDialog) Dy.fragmentManager.findFragmentByTag(g)).username));
		// The ampersand checks that the new password survives the request to the server and comes
		// back unchanged in the login field.
		type(g, R.id.dysdk_get_pwd_password_edit, "new&789");
		click(g, R.id.dysdk_get_pwd_btn_2);
		waitToast("修改成功");
		assertTrue(StandIn.call("user?account=erin").contains("\"password\":\"new&789\""));
		assertEquals("new&789", text("dysdk_login_fragment", R.id.dysdk_login_pwd_edit));

		// Reopens the reset dialog from the login dialog. The code request for the same phone is
		// then answered only after the dialog has been closed.
		click("dysdk_login_fragment", R.id.dysdk_login_getpwd_ttf);
		type(g, R.id.dysdk_get_pwd_phone_edit, "13800000014"); // within the minute: a countdown answer
		closeBeforeTheAnswer(g, R.id.dysdk_get_pwd_getphonecode_ttf, R.id.dysdk_get_pwd_close_ttf);
	}

	@Test
	public void bindPhoneCodeLabelsComeBackAfterTheCaptchaOrAWrongCode() {
		StandIn.call("user?account=fred&password=pass12&birth=19900307");
		// need_bind=1 leads to the bind dialog after login, and field waits for it to appear.
		open("need_bind=1");
		login("fred", "pass12");
		String b = "dysdk_bindphone_fragment";
		TextView get = (TextView) field(b, R.id.dysdk_bind_getphonecode_ttf);
		type(b, R.id.dysdk_bind_phone_edit, "13800000015");
		get.performClick();
		StandIn.until(() -> view("dysdk_verigication_code_fragment") != null);
		assertTrue("while the captcha is shown the code can be asked again", get.isEnabled());
		solveCaptcha();
		String sms = sms("13800000015");
		StandIn.until(() -> get.getText().toString().endsWith("s"));
		type(b, R.id.dysdk_bind_phonecode_edit, wrong(sms));
		click(b, R.id.dysdk_bind_phone_btn);
		waitToast("验证码错误");
		assertTrue(get.isEnabled());
		assertEquals("获取验证码", get.getText().toString());
		closeBeforeTheAnswer(b, R.id.dysdk_bind_getphonecode_ttf, R.id.dysdk_bind_close_ttf); // a countdown answer

		// Shown again by hand with the right code, so the phone gets bound. The next showing then
		// starts at the step that verifies the bound phone.
		new BindPhoneDialog().show(Dy.fragmentManager, b);
		type(b, R.id.dysdk_bind_phone_edit, "13800000015");
		type(b, R.id.dysdk_bind_phonecode_edit, sms);
		click(b, R.id.dysdk_bind_phone_btn);
		StandIn.until(() -> view(b) == null);
		new BindPhoneDialog().show(Dy.fragmentManager, b);
		waitToast("需要验证已绑定的手机");
		// These second views belong to the verify step. Its code button must also come back
		// enabled, with its label, after a wrong code.
		TextView get2 = (TextView) field(b, R.id.dysdk_bind_getphonecode_ttf_2);
		get2.performClick();
		StandIn.until(() -> get2.getText().toString().endsWith("s"));
		type(b, R.id.dysdk_bind_phonecode_edit_2, wrong(sms));
		click(b, R.id.dysdk_bind_phone_btn_2);
		waitToast("验证码错误");
		assertTrue(get2.isEnabled());
		assertEquals("获取验证码", get2.getText().toString());
	}

	@Test
	public void bindPhoneAfterLoginThenVerifyTheBoundOneFirst() {
		StandIn.call("user?account=bob&password=pass12&birth=19900307");
		// With captcha=0, no captcha is solved here: asking for a code leads straight to the SMS
		// read by sms.
		open("need_bind=1", "captcha=0");
		login("bob", "pass12");
		String b = "dysdk_bindphone_fragment";
		// Before any phone is bound, the layout for entering a new phone is already visible.
		assertEquals(View.VISIBLE, field(b, R.id.dysdk_bind_phone_layout_2).getVisibility());
		click(b, R.id.dysdk_bind_phone_btn);
		// Pressing bind with both fields empty is refused with this toast.
		waitToast("手机号和验证码均不能为空");
		type(b, R.id.dysdk_bind_phone_edit, "13800000012");
		click(b, R.id.dysdk_bind_getphonecode_ttf);
		type(b, R.id.dysdk_bind_phonecode_edit, sms("13800000012"));
		click(b, R.id.dysdk_bind_phone_btn);
		StandIn.until(() -> view(b) == null);
		assertEquals("13800000012", Dy.info.getUserInfo().getBindPhone());
		assertTrue(StandIn.call("user?account=bob").contains("\"phone\":\"13800000012\""));

		// With a phone bound, the dialog opens at the verify step. The bound number is shown and
		// the new-phone layout stays hidden until the bound phone's code is accepted.
		new BindPhoneDialog().show(Dy.fragmentManager, b);
		waitToast("需要验证已绑定的手机");
		assertEquals("13800000012", text(b, R.id.dysdk_bind_bind_phone));
		assertEquals(View.GONE, field(b, R.id.dysdk_bind_phone_layout_2).getVisibility());
		click(b, R.id.dysdk_bind_getphonecode_ttf_2);
		String code = sms("13800000012");
		type(b, R.id.dysdk_bind_phonecode_edit_2, wrong(code));
		click(b, R.id.dysdk_bind_phone_btn_2);
		waitToast("验证码错误");
		// After one wrong code, the right one reveals the new-phone layout, where a second number
		// replaces the first on the server.
		type(b, R.id.dysdk_bind_phonecode_edit_2, code);
		click(b, R.id.dysdk_bind_phone_btn_2);
		StandIn.until(() -> view(b).findViewById(R.id.dysdk_bind_phone_layout_2).getVisibility() == View.VISIBLE);
		type(b, R.id.dysdk_bind_phone_edit, "13800000013");
		click(b, R.id.dysdk_bind_getphonecode_ttf);
		type(b, R.id.dysdk_bind_phonecode_edit, sms("13800000013"));
		click(b, R.id.dysdk_bind_phone_btn);
		StandIn.until(() -> view(b) == null);
		assertTrue(StandIn.call("user?account=bob").contains("\"phone\":\"13800000013\""));
		System.out.println("bound 13800000012 after login, then verified it and bound 13800000013");
	}

	@Test
	public void realNameAfterLoginRefusesBadInputKeepsFailureAiAndSetsFcm() {
		StandIn.call("user?account=carol&password=pass12");
		open();
		login("carol", "pass12");
		String f = "dysdk_fcm_fragment";
		type(f, R.id.dysdk_fcm_uname_edit, "Tom Lee");
		type(f, R.id.dysdk_fcm_idcard_edit, "110105199003071239");
		click(f, R.id.dysdk_fcm_btn);
		// Checked without waiting, so this refusal happens on the main thread during the click. A
		// Latin name gets the same toast as an empty one.
		assertEquals("姓名不能为空", toast());
		type(f, R.id.dysdk_fcm_uname_edit, "张三");
		// A 14-character and a 19-character number are each refused at once with the same toast.
		for (String bad : new String[] {"11010519900307", "1101051990030712390"}) {
			type(f, R.id.dysdk_fcm_idcard_edit, bad);
			click(f, R.id.dysdk_fcm_btn);
			assertEquals("请输入正确的身份号", toast());
		}
		// Eighteen characters ending in X pass the length check but still end in a different
		// refusal toast.
		type(f, R.id.dysdk_fcm_idcard_edit, "11010519900307123X");
		click(f, R.id.dysdk_fcm_btn);
		waitToast("身份证号码不正确");
		// With fcm=fail the server rejects the match. The SDK then keeps a non-empty fcm_ai in
		// preferences, leaves the dialog open, and keeps the user's fcm at 0.
		StandIn.call("set?fcm=fail");
		type(f, R.id.dysdk_fcm_idcard_edit, "110105199003071239");
		click(f, R.id.dysdk_fcm_btn);
		waitToast("实名信息不匹配");
		assertTrue(Dy.preferences.getString("fcm_ai", "").length() > 0);
		assertNotNull(view(f));
		assertEquals(0, Dy.info.getUserInfo().getFcm());
		// With fcm=ok the same inputs succeed: fcm becomes 1, the server's record holds the user's
		// pi, and fcm_ai is cleared.
		StandIn.call("set?fcm=ok");
		click(f, R.id.dysdk_fcm_btn);
		waitToast("验证成功");
		StandIn.until(() -> view(f) == null);
		assertEquals(1, Dy.info.getUserInfo().getFcm());
		assertTrue(StandIn.call("user?account=carol").contains("\"pi\":\"" + Dy.info.getUserInfo().getPi() + "\""));
		assertEquals("", Dy.preferences.getString("fcm_ai", ""));
		System.out.println("local refusals, failure kept ai, success fcm=1 pi=" + Dy.info.getUserInfo().getPi());
	}

	@Test
	public void showFcmPendingAiIsSentNextTimeThenReLoginPrompt() {
		StandIn.call("user?account=dave&password=pass12&birth=19900307");
		// With fcm=pending the first submission is answered as still in progress. The ai it
		// returns is stored and sent along with the next submission.
		open("fcm=pending");
		login("dave", "pass12");
		// Counts calls of the logout listener; the prompt at the end must trigger it exactly once.
		int[] switched = {0};
		GdChannel.setAppLogoutListener(game, () -> switched[0]++);
		String f = "dysdk_fcm_fragment";
		int[] status = {-1};
		GdChannel.gameShowFcm(game, s -> status[0] = s);
		click(f, R.id.dysdk_fcm_close_ttf); // given up: the game hears 0
		// Closing asks for confirmation, and only after confirming does the game's callback
		// receive 0.
		click("dysdk_dialog_fragment", R.id.dy_dialog_btn_confirm);
		StandIn.until(() -> status[0] == 0);
		Dysdk.getInstance().showFcm(game);
		type(f, R.id.dysdk_fcm_uname_edit, "李四");
		type(f, R.id.dysdk_fcm_idcard_edit, "440304200101015675");
		click(f, R.id.dysdk_fcm_btn);
		waitToast("认证中，请稍后再试！");
		String ai = Dy.preferences.getString("fcm_ai", "");
		assertTrue(ai.length() > 0);
		StandIn.until(() -> view(f) == null);
		// The pending answer stores the ai, closes the dialog and shows an alert. That alert is
		// dismissed here so the later wait for a showing alert can only match the re-login prompt.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// This time the stored ai goes along with the request and the check succeeds. The ai is
		// cleared and the new status callback receives 1.
		GdChannel.gameShowFcm(game, s -> status[0] = s);
		type(f, R.id.dysdk_fcm_uname_edit, "李四");
		type(f, R.id.dysdk_fcm_idcard_edit, "440304200101015675");
		click(f, R.id.dysdk_fcm_btn);
		waitToast("验证成功");
		assertEquals("", Dy.preferences.getString("fcm_ai", ""));
		StandIn.until(() -> status[0] == 1);
		StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("认证成功需要重新登录游戏！", shadowOf(prompt).getMessage().toString());
		// Confirming the prompt logs out: the logout listener fires once, loginStatus returns to
		// 2, the process is recorded as killed and a new activity is started.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.until(() -> switched[0] == 1);
		assertEquals(2, Dy.loginStatus);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNotNull(shadowOf(game).getNextStartedActivity());
		System.out.println("pending ai " + ai + " sent again -> verified; prompt -> logout, switch listener, restart");
	}
}
