/*
 * Drives DysdkStatrActivity with browsable VIEW intents and checks two results. The first is
 * whether the link's code lands in Dy.shareEnabled and Dy.shareCode. The second is which activity,
 * if any, the link activity starts before it finishes. The link helper builds and sets up the
 * activity in one step, so every assertion reads the state left after the activity has handled its
 * intent. Dy's share fields are static, so the @Before reset keeps one test's code from reaching
 * the next.
 */
package com.galdario.dysdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.Game;
import com.soldetix.init.GdChannel;
import com.soldetix.init.gd.PurchaseTest;
import com.soldetix.init.gd.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A dysdk:// link from a shared page: the share code is kept and the named activity opened. */
@RunWith(RobolectricTestRunner.class)
public class DysdkStatrActivityTest {

	/**
	 * Builds the intent a browser sends, ACTION_VIEW plus CATEGORY_BROWSABLE, and lets setup() run
	 * create, start and resume before the activity is returned.
	 */
	static Activity link(String uri) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
		return Robolectric.buildActivity(DysdkStatrActivity.class, i).setup().get();
	}

	@Before
	public void clear() {
		Dy.shareEnabled = false;
		Dy.shareCode = "";
	}

	@Test
	public void shareLinkKeepsCodeAndOpensTheGame() {
		String uri = "dysdk://open/share?code=AB12&package=com.galdario.dysdk&class=com.soldetix.init.gd.SplashActivity";
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolving the intent through the package manager first shows that the manifest's intent
		// filter routes this scheme to DysdkStatrActivity. A direct start would not show that.
		assertEquals(DysdkStatrActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		Activity a = link(uri);
		assertTrue(Dy.shareEnabled);
		assertEquals("AB12", Dy.shareCode);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("com.soldetix.init.gd.SplashActivity", next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void shareLinkWhileTheGameRunsKeepsItsDialogs() {
		Activity game = Game.start();
		Game.login(game);
		Activity a = link("dysdk://open/share?code=AB12&package=com.galdario.dysdk&class=com.soldetix.init.gd.SplashActivity");
		// the link's splash runs and ends over the open game; the game's dialogs still open
		Robolectric.buildActivity(SplashActivity.class, shadowOf(a).getNextStartedActivity()).setup().pause().stop().destroy();
		GdChannel.gamePurchase(game, PurchaseTest.bean(6));
		Game.dialog("dysdk_pay_fragment");
	}

	@Test
	public void deepLinkChecks() {
		Activity a = link("dysdk://open/share?code=C1&package=com.galdario.dysdk&class=com.soldetix.init.demo.GameActivity");
		// Even when the named class is not started, the code is still kept, as the next assertion
		// shows.
		assertNull("not exported: refused", shadowOf(a).getNextStartedActivity());
		assertEquals("C1", Dy.shareCode);
		a = link("dysdk://open/share?code=C2&package=com.galdario.dysdk&class=com.example.Missing");
		assertNull("unknown class of this package: refused", shadowOf(a).getNextStartedActivity());
		// A class of another package is started as named here. Once Robolectric checks that
		// started intents resolve, linkThatOpensNothingStillCloses shows the same kind of link
		// starting nothing.
		a = link("dysdk://open/share?code=C3&package=com.other.app&class=com.other.app.Main");
		assertEquals("com.other.app.Main", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// clear() drops the share flag, so each of the next two links must fail to set it. One is
		// not a /share path, and the other carries the text "null" as its code.
		clear();
		link("dysdk://open/event?code=E1");
		link("dysdk://open/share?code=null");
		assertFalse("only /share with a code keeps it", Dy.shareEnabled);
	}

	@Test
	public void linkThatOpensNothingStillCloses() {
		assertTrue("no package or class", link("dysdk://open/share?code=C4").isFinishing());
		// From here Robolectric refuses starts that no installed activity resolves, so the other
		// app's class counts as absent. The link still finishes and keeps C5.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity a = link("dysdk://open/share?code=C5&package=com.other.app&class=com.other.app.Main");
		assertNull("app not installed", shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
		assertEquals("C5", Dy.shareCode);
	}
}
