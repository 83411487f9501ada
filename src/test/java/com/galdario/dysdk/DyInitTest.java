/*
 * Runs the SDK init against the StandIn server in Robolectric, checking the parsed info bean and
 * the login status each init picks.
 */
package com.galdario.dysdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.galdario.dysdk.modle.DysdkInfoBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.utils.DysdkHttpHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.StandIn;

/** The platform init: the server's init answer parsed into the info bean, and the login dialog it leads to. */
@RunWith(RobolectricTestRunner.class)
public class DyInitTest {
	Activity activity;
	DysdkResBean answer;

	@Before
	public void start() {
		// Clearing server state first keeps settings and sessions from another test out of this
		// one.
		StandIn.call("reset");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.ACCESS_FINE_LOCATION");
		// The activity is built after permissions are granted so init sees them.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	void init() {
		answer = null;
		// Both are cleared so the wait below ends only on this init's answer, not a previous one.
		Dy.sdkReady = false;
		Dysdk.getInstance().initSdk(activity, res -> answer = res);
		StandIn.until(() -> answer != null);
	}

	@Test
	public void initAnswerFillsTheInfo() {
		// Settings go to the server before init so its answer carries them.
		StandIn.call("set?need_fcm=0&need_bind=1&is_ptb=1&is_sign=2&sdk_tips=hi&yyb_cutover_pay=1");
		init();
		assertEquals(0, answer.getCode());
		DysdkInfoBean info = Dy.info;
		assertEquals(0, info.getNeedFcm());
		assertEquals(1, info.getNeedBind());
		assertEquals(1, info.getIs_ptb());
		assertEquals(2, info.getIs_sign());
		assertEquals("hi", info.getSdk_tips());
		assertEquals(1, info.getYybCutoverPay());
		// The kefu phone and the three xzs entries are not set above, so they come from the
		// server's state after reset.
		assertEquals("4000000000", info.getKefuInfo().getPhone());
		assertEquals(3, info.getXzs().length());
	}

	@Test
	public void loginStatusFollowsSessionAndSavedAccounts() throws Exception {
		init();
		assertEquals(3, Dy.loginStatus); // nothing saved: register
		Dy.saveAccount(activity, "t1saved", "123456");
		StandIn.drain(Dy.prefStore.executor); // the store's write has landed
		init();
		assertEquals(2, Dy.loginStatus); // saved accounts: login dialog
		StandIn.call("user?account=t1saved&password=123456");
		boolean[] in = {false};
		// A direct login opens a server session, which the third init then finds.
		DysdkHttpHelper.getInstance().post("login", "&type=account&userAccount=t1saved&userPassword=123456", res -> in[0] = true);
		StandIn.until(() -> in[0]);
		init();
		assertEquals(1, Dy.loginStatus); // session still logged in: auto login
	}
}
