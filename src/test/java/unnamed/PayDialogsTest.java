/*
 * Drives the SDK's pay dialogs in Robolectric the way a player would. Each test starts the game
 * activity with PurchaseTest.start and logs in. It opens a dialog through GdChannel.gamePurchase
 * or the float-ball menu, taps views found by fragment tag, and waits with StandIn.until or
 * PurchaseTest.untilToast. Orders and user records live behind StandIn.call, which tests also use
 * to mark orders paid, read balances or reset the session, so the order of steps inside a test
 * matters. Installed pay apps are simulated with install, and the Alipay answer with the static
 * PayTask.resultStatus, which stays set for later purchases.
 */
package unnamed;

import static com.soldetix.init.gd.PurchaseTest.bean;
import static com.soldetix.init.gd.PurchaseTest.frag;
import static com.soldetix.init.gd.PurchaseTest.login;
import static com.soldetix.init.gd.PurchaseTest.start;
import static com.soldetix.init.gd.PurchaseTest.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.JsPromptResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.galdario.dysdk.widget.DysdkWebView;
import com.soldetix.init.GdChannel;
import com.soldetix.init.bean.PurchaseBean;
import com.soldetix.init.demo.GameActivity;
import com.soldetix.init.gd.PurchaseTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.StandIn;

/** The pay dialogs as the player uses them: game purchase, wallet and its pay password, coin recharge, box (VIP) pay. */
@RunWith(RobolectricTestRunner.class)
public class PayDialogsTest {
	/**
	 * Extra login parameters giving a birth date of January 1st, thirty years before
	 * PurchaseTest.YEAR; every test that needs an ordinary grown-up player logs in with these.
	 */
	static final String ADULT = "&birth=" + (PurchaseTest.YEAR - 30) + "0101";

	static void install(Activity a, String uri) {
		ResolveInfo r = new ResolveInfo();
		r.activityInfo = new ActivityInfo();
		r.activityInfo.name = "PayActivity";
		r.activityInfo.packageName = "pay.app";
		r.activityInfo.applicationInfo = new ApplicationInfo();
		r.activityInfo.applicationInfo.packageName = "pay.app";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), r);
	}

	/**
	 * frag returns null when no fragment has this tag, so calling this before the dialog is shown
	 * fails with a NullPointerException rather than a clear assertion.
	 */
	static void click(String tag, int id) {
		frag(tag).getView().findViewById(id).performClick();
	}

	static String text(String tag, int id) {
		return ((TextView) frag(tag).getView().findViewById(id)).getText().toString();
	}

	static void type(String tag, int id, String s) {
		((EditText) frag(tag).getView().findViewById(id)).setText(s);
	}

	/**
	 * Waits for the QR dialog, reads the order url it was given in its "url" argument and checks
	 * its hint text. It then dismisses the dialog so the next purchase in the same test starts
	 * with it closed. The url is returned for prefix checks by the caller.
	 */
	static String untilQr() {
		StandIn.until(() -> frag("dysdk_gzh_fragment") != null);
		String url = frag("dysdk_gzh_fragment").getArguments().getString("url");
		assertEquals("请扫描上方二维码", text("dysdk_gzh_fragment", R.id.dysdk_gzh_text)); // WeChat and Alipay codes alike
		frag("dysdk_gzh_fragment").dismiss();
		return url;
	}

	static boolean gone(String tag) {
		return frag(tag) == null;
	}

	/**
	 * Depth-first search that checks v itself before its children and returns the first view of
	 * type c, or null when the tree has none.
	 */
	static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) return t;
		}
		return null;
	}

	/** A tap on the float ball opens its menu; then the item with this title is tapped. */
	static void menu(String title) {
		// A down and an up event at (0, 0) on the ball's dot reach it as a tap, which opens the
		// menu read below.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			Dy.floatingBall.dot.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		ViewGroup m = Dy.floatingBall.menu;
		for (int i = 0; i < m.getChildCount(); i++) {
			ViewGroup cell = (ViewGroup) m.getChildAt(i);
			// The title is the cell's third child (index 2); the loop does not stop at a match, so
			// every cell with this title is clicked.
			if (title.equals(((TextView) cell.getChildAt(2)).getText().toString())) cell.performClick();
		}
	}

	@Test
	public void weChatPayShowsThePageOrTheQrCodeAndQueriesOnReturn() throws Exception {
		ActivityController<GameActivity> c = start("");
		Activity a = c.get();
		login(a, "adult", ADULT);
		GdChannel.gamePurchase(a, bean(6));
		assertEquals("钻石", text("dysdk_pay_fragment", R.id.dysdk_pay_name_txt));
		assertEquals("6.00元", text("dysdk_pay_fragment", R.id.dysdk_pay_amount_txt));
		click("dysdk_pay_fragment", R.id.dysdk_pay_weixin); // no WeChat: asks, then the QR order
		click("dysdk_dialog_fragment", R.id.dy_dialog_btn_confirm);
		assertTrue(untilQr().startsWith("weixin://wxpay/bizpayurl?pr=DY"));
		assertTrue(gone("dysdk_pay_fragment"));

		install(a, "weixin://");
		GdChannel.gamePurchase(a, bean(6));
		PayDialogFragment pay = (PayDialogFragment) frag("dysdk_pay_fragment");
		click("dysdk_pay_fragment", R.id.dysdk_pay_weixin);
		ShadowWebView web = shadowOf(pay.webView);
		// The page load runs off the test thread, so the url is polled until the web view has
		// recorded it.
		StandIn.until(() -> web.getLastLoadedUrl() != null);
		assertTrue(web.getLastLoadedUrl().startsWith("https://sdk-api.example/h5pay?orderid=" + pay.orderId + "&redirect_url=sdk-api.example"));
		assertEquals("https://sdk-api.example", web.getLastAdditionalHttpHeaders().get("Referer"));
		// the page sends the player back: the order is queried when the game resumes
		web.getWebViewClient().shouldOverrideUrlLoading(pay.webView, "sdk-api.example://");
		// Pausing and resuming the game is what triggers the order query; the order is still
		// unpaid here, so the failure toast comes and the dialog stays open.
		c.pause().resume();
		untilToast("支付失败，有可能为网络延迟");
		// Marks the order paid on the server, so the next return-and-resume query reports success
		// and closes the pay dialog.
		StandIn.call("order?paid=1");
		web.getWebViewClient().shouldOverrideUrlLoading(pay.webView, "sdk-api.example://");
		c.pause().resume();
		untilToast("支付成功");
		assertTrue(gone("dysdk_pay_fragment"));
	}

	@Test
	public void alipayAnswersAreShownOrFallBackToTheQrOrder() throws Exception {
		Activity a = start("").get();
		login(a, "adult", ADULT);
		GdChannel.gamePurchase(a, bean(6));
		click("dysdk_pay_fragment", R.id.dysdk_pay_alipay); // no Alipay app: asks, then the QR order
		click("dysdk_dialog_fragment", R.id.dy_dialog_btn_confirm);
		// With no Alipay app, the QR dialog carries an h5pay url rather than a weixin url.
		assertTrue(untilQr().startsWith("https://sdk-api.example/h5pay?orderid=DY"));

		install(a, "alipays://platformapi/startApp");
		// PayTask.payV2 answers with this status, and with its memo text for any status but
		// "9000"; for "6001" that memo comes back as the toast. The pay dialog stays open, which
		// is why the next click needs no new purchase.
		PayTask.resultStatus = "6001";
		GdChannel.gamePurchase(a, bean(6));
		click("dysdk_pay_fragment", R.id.dysdk_pay_alipay);
		untilToast("订单支付失败");
		// With "4000", the answer for an unpaid order, the dialog falls back to the QR order as it
		// does with no app installed.
		PayTask.resultStatus = "4000";
		click("dysdk_pay_fragment", R.id.dysdk_pay_alipay);
		assertTrue(untilQr().startsWith("https://sdk-api.example/h5pay?orderid=DY"));
		// Only "9000" gets an empty memo from PayTask, and here it ends in the success toast with
		// the pay dialog closed.
		PayTask.resultStatus = "9000";
		GdChannel.gamePurchase(a, bean(6));
		click("dysdk_pay_fragment", R.id.dysdk_pay_alipay);
		untilToast("支付成功");
		assertTrue(gone("dysdk_pay_fragment"));
	}

	@Test
	public void namesWithFormCharactersReachTheOrderWhole() throws Exception {
		Activity a = start("").get();
		login(a, "adult", ADULT);
		install(a, "alipays://platformapi/startApp");
		// A failing answer keeps the dialog and its built orderInfo around for the check at the
		// end.
		PayTask.resultStatus = "6001";
		PurchaseBean b = bean(6);
		b.setGoodsName("钻石&礼包 1+1");
		GdChannel.gamePurchase(a, b);
		PayDialogFragment pay = (PayDialogFragment) frag("dysdk_pay_fragment");
		click("dysdk_pay_fragment", R.id.dysdk_pay_alipay);
		untilToast("订单支付失败");
		// The subject is expected at the end of orderInfo exactly as set, with its '&', space and
		// '+' left as they are.
		assertTrue(pay.orderInfo.endsWith("&subject=钻石&礼包 1+1"));
	}

	@Test
	public void walletNeedsABoundPhoneThenPaysWithThePayPassword() throws Exception {
		Activity a = start("").get();
		login(a, "w", ADULT);
		GdChannel.gamePurchase(a, bean(6));
		click("dysdk_pay_fragment", R.id.dysdk_pay_dypay);
		untilToast("你还未绑定手机");
		// Closing this dialog lets the next purchase open a fresh one for the re-logged-in user.
		frag("dysdk_pay_fragment").dismiss();

		// The same account logs in again with a bound phone, pay password 123456 and 10 coins.
		login(a, "w", "&phone=13800000001&paypwd=123456&coins=10");
		GdChannel.gamePurchase(a, bean(6));
		click("dysdk_pay_fragment", R.id.dysdk_pay_dypay);
		StandIn.until(() -> frag("dysdk_pay_pwd_fragment") != null);
		// No confirm button is clicked; typing the six digits on its own starts the check.
		type("dysdk_pay_pwd_fragment", R.id.dysdk_pay_pwd_edit, "111111");
		untilToast("支付密码错误");
		type("dysdk_pay_pwd_fragment", R.id.dysdk_pay_pwd_edit, "123456");
		untilToast("支付成功");
		assertTrue(gone("dysdk_pay_pwd_fragment") && gone("dysdk_pay_fragment"));
		// 10 coins less the 6 of bean(6) leaves 4 on the server.
		assertTrue(StandIn.call("user?account=w").contains("\"coins\":4"));
	}

	/** Opens the wallet pay for a user with a bound phone and no pay password, up to the set-password dialog. */
	static String untilSetPayPassword(String phone) throws Exception {
		Activity a = start("").get();
		login(a, "w", ADULT + "&phone=" + phone);
		GdChannel.gamePurchase(a, bean(6));
		click("dysdk_pay_fragment", R.id.dysdk_pay_dypay);
		StandIn.until(() -> frag("dysdk_pay_setpwd_fragment") != null);
		return "dysdk_pay_setpwd_fragment";
	}

	@Test
	public void payPasswordIsSetAfterTheSmsCodeAndTypedTwice() throws Exception {
		String tag = untilSetPayPassword("13800000002");
		click(tag, R.id.dysdk_setpwd_getphonecode_ttf);
		// The code is sent asynchronously, so the test polls until the server has recorded one for
		// this number.
		StandIn.until(() -> !StandIn.call("sms?mobile=13800000002").isEmpty());
		type(tag, R.id.dysdk_pay_setpwd_phonecode_edit, StandIn.call("sms?mobile=13800000002"));
		click(tag, R.id.dysdk_pay_setpwd_btn);
		// The second layout, holding the password entry, appears only after the code is accepted.
		StandIn.until(() -> frag(tag).getView().findViewById(R.id.dysdk_pay_setpwd_layout_2).getVisibility() == View.VISIBLE);
		type(tag, R.id.dysdk_pay_setpwd_edit, "123456");
		untilToast("请再输一遍");
		// A second entry that differs from the first is refused, and entry starts over from the
		// first password.
		type(tag, R.id.dysdk_pay_setpwd_edit, "654321");
		untilToast("两次输入的不一致");
		// A fresh pair, 654321 twice, is accepted and stored on the server as the check below
		// shows.
		type(tag, R.id.dysdk_pay_setpwd_edit, "654321");
		untilToast("请再输一遍");
		type(tag, R.id.dysdk_pay_setpwd_edit, "654321");
		untilToast("设置成功，请继续操作");
		assertTrue(gone(tag));
		assertTrue(StandIn.call("user?account=w").contains("\"paypwd\":\"654321\""));
	}

	@Test
	public void payPasswordCodeButtonAndEntryStartOverAfterAWrongCodeOrAFailedSet() throws Exception {
		String tag = untilSetPayPassword("13800000003");
		TextView get = frag(tag).getView().findViewById(R.id.dysdk_setpwd_getphonecode_ttf);
		get.performClick();
		StandIn.until(() -> !StandIn.call("sms?mobile=13800000003").isEmpty());
		String sms = StandIn.call("sms?mobile=13800000003");
		// The button's label turns into a countdown ending in "s" once the code is sent.
		StandIn.until(() -> get.getText().toString().endsWith("s"));
		type(tag, R.id.dysdk_pay_setpwd_phonecode_edit, AccountDialogsTest.wrong(sms));
		click(tag, R.id.dysdk_pay_setpwd_btn);
		untilToast("验证码错误");
		// After a wrong code, the countdown is dropped: the button is enabled again and shows its
		// first label.
		assertTrue(get.isEnabled());
		assertEquals("获取验证码", get.getText().toString());
		type(tag, R.id.dysdk_pay_setpwd_phonecode_edit, sms);
		click(tag, R.id.dysdk_pay_setpwd_btn);
		StandIn.until(() -> frag(tag).getView().findViewById(R.id.dysdk_pay_setpwd_layout_2).getVisibility() == View.VISIBLE);
		StandIn.call("reset"); // the server forgot the session: setting the password fails
		type(tag, R.id.dysdk_pay_setpwd_edit, "123456");
		untilToast("请再输一遍");
		type(tag, R.id.dysdk_pay_setpwd_edit, "123456");
		// With the session reset, the second matching entry fails with a prompt to log in.
		untilToast("请先登录");
		// After the failed set, the next entry counts as a first entry again.
		type(tag, R.id.dysdk_pay_setpwd_edit, "123456");
		untilToast("请再输一遍");
	}

	@Test
	public void payAskKeepsItsChoiceOpenAfterTheBoxAndLoadingClosesWhileTheGameIsAway() throws Exception {
		ActivityController<GameActivity> c = start("");
		List<String> said = new ArrayList<>();
		CommonDialogFragment ask = new CommonDialogFragment();
		// The callback records only the action names, so the list shows the order in which the
		// dialog reported them.
		ask.setCallback((action, data) -> said.add(action), "pay");
		Bundle args = new Bundle();
		args.putString("type", "pay");
		args.putString("msg", "确认支付？");
		args.putString("confirm_btn", "确定");
		args.putString("cancel_btn", "取消");
		args.putBoolean("showCheckBox", true);
		ask.setArguments(args);
		ask.show(Dy.fragmentManager, "dysdk_dialog_fragment");
		click("dysdk_dialog_fragment", R.id.dy_dialog_checkbox);
		click("dysdk_dialog_fragment", R.id.dy_dialog_btn_confirm);
		// The checkbox tap is reported on its own before the confirm, and confirming closes the
		// dialog.
		assertEquals("[checkbox, confirm]", said.toString());
		assertTrue(gone("dysdk_dialog_fragment"));

		new LoadingDialogFragment().show(Dy.fragmentManager, "dysdk_loading_fragment");
		assertNotNull(frag("dysdk_loading_fragment"));
		// After the state is saved, fragment transactions can no longer commit normally; the check
		// below shows the loading dialog is still gone within five seconds of main-looper time.
		c.pause().stop().saveInstanceState(new Bundle());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(gone("dysdk_loading_fragment"));
	}

	@Test
	public void rechargeFromTheFloatMenuPricesTheAmountAndQueriesAfterThePayPage() throws Exception {
		Activity a = start("is_sign=2").get();
		login(a, "adult", ADULT);
		menu("充值");
		DysdkWebView page = find(frag("dysdk_webview_fragment").getView(), DysdkWebView.class);
		// The recharge menu item opens the web page for the ptb sign-in.
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("signin?type=ptb"));
		// A prompt from that page, with fields separated by "@@@@", opens the recharge dialog.
		shadowOf(page).getWebChromeClient().onJsPrompt(page, "", "signin", "pay@@@@90@@@@100", new JsPromptResult(r -> { }));
		String tag = "dysdk_ptb_pay_fragment";
		type(tag, R.id.dysdk_dypay_money_edit, "50");
		// 50 shows no discount, while 200 below shows 223 with the 90折 label; the order made later
		// carries that same 223.
		assertEquals("50 (暂无优惠)", text(tag, R.id.dysdk_dypay_money_num));
		type(tag, R.id.dysdk_dypay_money_edit, "200");
		assertEquals("223 (90折)", text(tag, R.id.dysdk_dypay_money_num));
		click(tag, R.id.dysdk_dypay_weixin);
		untilToast("没有安装微信");
		click(tag, R.id.dysdk_dypay_alipay); // no Alipay app: the H5 pay page, queried when it closes
		StandIn.until(() -> StandIn.call("order").contains("\"currency\":223"));
		// the order is on the server before its answer opens the pay page over the recharge page
		StandIn.until(() -> String.valueOf(shadowOf(find(frag("dysdk_webview_fragment").getView(), DysdkWebView.class)).getLastLoadedUrl()).contains("h5pay"));
		// The order is marked paid before the page is closed, so the query run on close reports
		// success.
		StandIn.call("order?paid=1");
		frag("dysdk_webview_fragment").dismiss();
		untilToast("支付成功");
	}

	@Test
	public void boxPayPricesFromTheServerAnswer() throws Exception {
		Activity a = start("").get();
		login(a, "adult", ADULT);
		menu("盒子");
		String tag = "dysdk_vip_pay_fragment";
		// Pricing waits for discountInfo from the server; amounts typed before it arrives are not
		// checked here.
		StandIn.until(() -> ((VipPayDialog) frag(tag)).discountInfo != null);
		type(tag, R.id.dysdk_dypay_money_edit, "99");
		assertEquals("99 (暂无优惠)", text(tag, R.id.dysdk_dypay_money_num));
		type(tag, R.id.dysdk_dypay_money_edit, "500");
		// 500 is shown as 1500 with the limited-offer label, and the order below carries that
		// 1500.
		assertEquals("1500 (限时限量)", text(tag, R.id.dysdk_dypay_money_num));
		click(tag, R.id.dysdk_dypay_alipay);
		StandIn.until(() -> frag("dysdk_webview_fragment") != null);
		assertTrue(StandIn.call("order").contains("\"currency\":1500"));
		frag("dysdk_webview_fragment").dismiss();
		// Closing the page without paying gives the failure toast, grants no VIP count and leaves
		// the box dialog open for another try.
		untilToast("支付失败，有可能为网络延迟");
		assertFalse(StandIn.call("user?account=adult").contains("\"vip_num\":1"));
		assertNotNull(frag(tag));
	}

	@Test
	public void rechargeAndBoxPayRefuseAnAmountEditedOutOfRange() throws Exception {
		Activity a = start("is_sign=2").get();
		login(a, "adult", ADULT);
		menu("充值");
		DysdkWebView page = find(frag("dysdk_webview_fragment").getView(), DysdkWebView.class);
		shadowOf(page).getWebChromeClient().onJsPrompt(page, "", "signin", "pay@@@@90@@@@100", new JsPromptResult(r -> { }));
		menu("盒子");
		StandIn.until(() -> ((VipPayDialog) frag("dysdk_vip_pay_fragment")).discountInfo != null);
		// The float menu keeps both dialogs open, so each is checked in turn with the same
		// amounts.
		for (String tag : new String[] {"dysdk_ptb_pay_fragment", "dysdk_vip_pay_fragment"})
			for (String amount : new String[] {"0", "100001", "10000000000"}) {
				// A valid 200 comes first, so each case starts from a shown price that the bad
				// amount must clear.
				type(tag, R.id.dysdk_dypay_money_edit, "200");
				type(tag, R.id.dysdk_dypay_money_edit, amount);
				assertEquals("", text(tag, R.id.dysdk_dypay_money_num));
				// Clearing toasts makes the assertion below read only the toast from this click.
				ShadowToast.reset();
				click(tag, R.id.dysdk_dypay_alipay);
				// The message names the dialog and amount, so a failure shows which case broke.
				assertEquals(tag + " " + amount, "充值金额不能为空", ShadowToast.getTextOfLatestToast());
			}
	}
}
