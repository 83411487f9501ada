package com.soldetix.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.galdario.dysdk.Dy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import testsupport.StandIn;

/** The manifest's application start: meta-data into GdInit, then the gd channel's appCreate. */
@RunWith(RobolectricTestRunner.class)
public class GdApplicationTest {
	Application app;

	@Before
	public void clear() {
		StandIn.call("reset");
		ShadowLog.stream = System.out;
		app = RuntimeEnvironment.getApplication();
		// what the start fills is cleared, so the start below must fill it again
		GdInit.topGameId = GdInit.gameId = 0;
		GdInit.channelName = GdInit.mainActivity = GdInit.channelVer = GdInit.mainRun = null;
		Dy.tgGameId = Dy.gameId = 0;
		Dy.gameName = Dy.channelType = Dy.oaid = "";
		Dy.useNewRegUi = false;
	}

	@Test
	public void applicationStartLoadsTheChannel() {
		app.onCreate();
		assertEquals(1001, GdInit.topGameId);
		assertEquals(2001, GdInit.gameId);
		assertEquals("gd", GdInit.channelName);
		assertEquals("com.soldetix.init.demo.GameActivity", GdInit.mainActivity);
		// dysdkinit.json into Dysdk.initData, which takes the config's gid first (the gid logins hand back)
		assertEquals(2001, Dy.tgGameId);
		assertEquals(1001, Dy.gameId);
		assertEquals("demo", Dy.gameName);
		assertEquals("dy", Dy.channelType);
		assertEquals("the toast's setView then setText", 28, app.getApplicationInfo().targetSdkVersion);
		assertFalse(Dy.oaid.isEmpty());
		// the phone-login set-up starts the phone-login service, which turns on the new register dialog
		StandIn.until(() -> Dy.useNewRegUi);
		assertTrue(ShadowLog.getLogsForTag("gdsdk").stream().anyMatch(l -> l.msg.contains("standin-app-2001")));
	}

	@Test
	public void missingKeyIsWarnedAndDefaultsApply() {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("gameId");
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen, true));
		try {
			app.onCreate();
		} finally {
			System.setOut(out);
		}
		assertTrue(seen.toString().contains("<meta-data android:name=\"gameId\""));
		assertFalse(seen.toString().contains("\"topGameId\""));
		assertEquals(0, GdInit.gameId);
		assertEquals("", GdInit.channelVer);
		assertEquals("release", GdInit.mainRun);
		assertTrue(GdInit.showPrivacyList.contains("@@@@"));
		// the start goes on: the channel ran
		assertEquals("demo", Dy.gameName);
	}
}
