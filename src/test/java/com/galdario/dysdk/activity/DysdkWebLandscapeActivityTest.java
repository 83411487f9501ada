/*
 * Opens DysdkWebLandscapeActivity with a webUrl extra. It checks the orientation taken from the
 * URL's ori parameter, the Referer header sent with the page load, and the close button. For
 * example, ori=0 gives landscape, ori=1 gives portrait, and a URL with no ori also gives portrait.
 */
package com.galdario.dysdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The full-screen web page (trial, mini-game): orientation from the page's `ori` parameter, the close button. */
@RunWith(RobolectricTestRunner.class)
public class DysdkWebLandscapeActivityTest {

	/**
	 * setup() has already loaded the page, so the loaded URL and headers can be read as soon as
	 * this returns.
	 */
	static DysdkWebLandscapeActivity open(String url) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DysdkWebLandscapeActivity.class).putExtra("webUrl", url);
		return Robolectric.buildActivity(DysdkWebLandscapeActivity.class, i).setup().get();
	}

	@Test
	public void orientationFromOriAndCloseButton() {
		DysdkWebLandscapeActivity a = open("https://sdk-api.example/trial?uid=1&ori=0");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertEquals("https://sdk-api.example/trial?uid=1&ori=0", shadowOf(a.webView).getLastLoadedUrl());
		assertEquals("https://adsdk.example/", shadowOf(a.webView).getLastAdditionalHttpHeaders().get("Referer"));
		ViewGroup layout = (ViewGroup) a.webView.getParent();
		// The close button is taken as the second child of the web view's parent layout. Clicking
		// it finishes the activity with result code 1000.
		layout.getChildAt(1).performClick();
		assertTrue(a.isFinishing());
		assertEquals(1000, shadowOf(a).getResultCode());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, open("https://sdk-api.example/trial?ori=1").getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, open("https://sdk-api.example/xyx").getRequestedOrientation());
	}
}
