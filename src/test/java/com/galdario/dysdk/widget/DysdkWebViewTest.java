/*
 * Shows web dialogs through Dy.showWebView and Dy.showSignPage, finds the DysdkWebView in the
 * dialog's window, and calls its WebChromeClient directly with the prompts, alerts and confirms a
 * page script would make. A prompt carries the command as its message and the arguments in its
 * value, joined with @@@ or @@@@. The string confirmed on the JsPromptResult is captured in
 * answer. Some commands answer only after other work finishes, so those checks wait with
 * StandIn.until instead of reading answer at once.
 */
package com.galdario.dysdk.widget;

import static com.galdario.dysdk.Game.dialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.Game;
import com.soldetix.init.fragment.WebViewDailogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import testsupport.StandIn;

/** The web dialog and its page's prompt bridge, as a platform page (here the sign page) uses it. */
@RunWith(RobolectricTestRunner.class)
public class DysdkWebViewTest {
	/**
	 * Holds the last string a prompt result was confirmed with. It is a one-slot array so the
	 * lambda in prompt can write to it.
	 */
	String[] answer = new String[1];

	/**
	 * Depth-first search that checks the view itself, then its children in order, and returns the
	 * first view of the given type. Returns null when none matches.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) return t;
		}
		return null;
	}

	/**
	 * Clears answer, then gives onJsPrompt a result whose callback records the confirmed string.
	 * The return value is the client's own claim to have handled the prompt; false leaves it to
	 * the default handling.
	 */
	boolean prompt(DysdkWebView page, String message, String value) {
		answer[0] = null;
		JsPromptResult r = new JsPromptResult(x -> answer[0] = ((JsPromptResult) x).getStringResult());
		return shadowOf(page).getWebChromeClient().onJsPrompt(page, "", message, value, r);
	}

	@Test
	public void webDialogClosesWithItsCallback() {
		Game.start();
		boolean[] closed = new boolean[1];
		// The trailing lambda is the close callback. The closed flag later shows that it ran when
		// the dialog was closed from its own view.
		Dy.showWebView("https://sdk-api.example/pay?x=1", 1, 0, 0, 0, 0, () -> closed[0] = true);
		View box = dialog("dysdk_webview_fragment").getWindow().getDecorView();
		assertEquals("https://sdk-api.example/pay?x=1", shadowOf(find(box, DysdkWebView.class)).getLastLoadedUrl());
		// The first TextView in the dialog's view tree is clicked. Idling the main looper lets the
		// dismissal finish before the fragment lookup.
		find(box, TextView.class).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Dy.fragmentManager.findFragmentByTag("dysdk_webview_fragment"));
		assertTrue(closed[0]);

		// given only its page, the dialog fills the screen
		WebViewDailogFragment plain = new WebViewDailogFragment();
		Bundle args = new Bundle();
		args.putString("webUrl", "https://sdk-api.example/pay?x=2");
		plain.setArguments(args);
		plain.show(Dy.fragmentManager, "plain_web");
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog("plain_web").getWindow().getAttributes().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog("plain_web").getWindow().getAttributes().height);
	}

	@Test
	public void pagePromptsAreAnswered() {
		Activity game = Game.start();
		Game.login(game);
		Dy.showSignPage();
		DysdkWebView page = find(dialog("dysdk_webview_fragment").getWindow().getDecorView(), DysdkWebView.class);
		// getMac and getDid answer with the values held in Dy.info, so the page gets the same
		// device ids the platform keeps.
		assertTrue(prompt(page, "getMac", ""));
		assertEquals(Dy.info.getMacAddr(), answer[0]);
		prompt(page, "getDid", "");
		assertEquals(Dy.info.getImeiId(), answer[0]);
		prompt(page, "showToast", "页面提示");
		assertEquals("ok", answer[0]);
		assertEquals("页面提示", ShadowToast.getTextOfLatestToast());

		prompt(page, "hideLoading", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Dy.fragmentManager.findFragmentByTag("dysdk_loading_fragment"));
		prompt(page, "showLoading", "");
		dialog("dysdk_loading_fragment");
		prompt(page, "hideLoading", "");

		// The value carries a request name and a form body separated by @@@. The answer comes only
		// after the request returns, hence the wait. For an order that does not exist, the answer
		// contains the server's error text.
		prompt(page, "httpPost", "signin@@@type=payinfo&orderid=none");
		StandIn.until(() -> answer[0] != null);
		assertTrue(answer[0], answer[0].contains("订单不存在"));

		// With @@@@ separators, the second field reaches the arguments of the platform-coin pay
		// fragment as dis, here 90.
		prompt(page, "signin", "pay@@@@90@@@@10");
		dialog("dysdk_ptb_pay_fragment");
		assertEquals(90, Dy.fragmentManager.findFragmentByTag("dysdk_ptb_pay_fragment").getArguments().getInt("dis"));

		// The value gives the file's URL and its name. A DownloadManager request for that URL is
		// queued, and a toast announces it.
		prompt(page, "downLoad", "https://sdk-api.example/game.apk@@@game.apk");
		assertEquals("开始下载，稍后开始安装", ShadowToast.getTextOfLatestToast());
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(Uri.parse("https://sdk-api.example/game.apk"), shadowOf(shadowOf(dm).getRequest(0)).getUri());

		prompt(page, "share", "来玩");
		// The share chooser is not started at once, so the test waits until an activity start is
		// pending before taking it.
		StandIn.until(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("来玩", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// loginStatus is set to 1 by hand before autoLogin. The auto-login dialog then needs about
		// four seconds of main looper time before its success toast.
		Dy.loginStatus = 1;
		prompt(page, "autoLogin", "");
		assertEquals("ok", answer[0]);
		dialog("dysdk_autologin_fragment");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		StandIn.until(() -> "自动登陆成功，请继续操作！".equals(ShadowToast.getTextOfLatestToast()));
		dialog("dysdk_webview_fragment"); // a renewed session keeps the page open

		assertFalse("other prompts go to the default", prompt(page, "other", ""));
	}

	@Test
	public void pageDialogsWhileOneIsOpenAreAnswered() {
		Game.start();
		Dy.showSignPage();
		DysdkWebView page = find(dialog("dysdk_webview_fragment").getWindow().getDecorView(), DysdkWebView.class);
		WebChromeClient client = shadowOf(page).getWebChromeClient();
		// Three results whose callbacks do nothing; only their cancelled state is checked.
		JsResult first = new JsResult(r -> { }), second = new JsResult(r -> { }), third = new JsResult(r -> { });
		client.onJsAlert(page, "", "一", first);
		dialog("dysdk_dialog_fragment");
		assertTrue(client.onJsAlert(page, "", "二", second));
		assertTrue(client.onJsConfirm(page, "", "三", third));
		assertFalse(shadowOf(first).wasCancelled());
		// While the first alert's dialog is open, later alerts and confirms are cancelled at once
		// rather than held, yet the client still reports them as handled.
		assertTrue("not held while the first is open", shadowOf(second).wasCancelled() && shadowOf(third).wasCancelled());
	}
}
