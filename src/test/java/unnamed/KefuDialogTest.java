/*
 * Opens the customer-service dialog of a started game and presses each row. The chat row starts a
 * chat link. The phone row requests CALL_PHONE under code 87 and places the call once the granted
 * result comes back. The public-account row saves its QR image once WRITE_EXTERNAL_STORAGE is
 * granted under code 88. Each permission result is forwarded by hand through
 * GdActivity.onRequestPermissionsResult, and the second test checks that rows with empty values
 * are hidden.
 */
package unnamed;

import static com.galdario.dysdk.Game.dialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.Game;
import com.galdario.dysdk.R;
import com.soldetix.init.GdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The customer-service dialog of the float menu: QQ chat, phone call, public-account QR. */
@RunWith(RobolectricTestRunner.class)
public class KefuDialogTest {
	/**
	 * One entry, matching the single permission passed in each forwarded result.
	 */
	static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};

	@Test
	public void qqPhoneAndPublicAccount() {
		Application app = RuntimeEnvironment.getApplication();
		Activity game = Game.start();
		Dy.showKefuDialog();
		Dialog kefu = dialog("dysdk_kefu_fragment");
		kefu.findViewById(R.id.dysdk_kefu_qq_click).performClick();
		Intent qq = shadowOf(game).getNextStartedActivity();
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000000", qq.getDataString());

		kefu.findViewById(R.id.dysdk_kefu_tel_click).performClick();
		// The tap only requests CALL_PHONE under code 87. The call intent is checked after the
		// granted result has been forwarded.
		assertEquals(87, shadowOf(game).getLastRequestedPermission().requestCode);
		shadowOf(app).grantPermissions("android.permission.CALL_PHONE");
		GdActivity.onRequestPermissionsResult(game, 87, new String[] {"android.permission.CALL_PHONE"}, GRANTED);
		Intent call = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		// Denied first, so saving the QR image has to request the permission under code 88.
		shadowOf(app).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		kefu.findViewById(R.id.dysdk_kefu_gzh_click).performClick();
		Dialog gzh = dialog("dysdk_gzh_fragment");
		assertNotNull(PublicAccountDialog.qrBitmap);
		gzh.findViewById(R.id.dysdk_gzh_click).performClick();
		assertEquals(88, shadowOf(game).getLastRequestedPermission().requestCode);
		shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		GdActivity.onRequestPermissionsResult(game, 88, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, GRANTED);
		// The saved name ends with the game id, and a non-empty file shows the QR bitmap was
		// written after the grant.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "示例工作室公众号_" + Dy.gameId + ".jpg");
		assertTrue(saved.length() > 0);
		// Confirming the dialog that follows starts another app's launcher activity, which is
		// checked by its class name.
		dialog("dysdk_dialog_fragment").findViewById(R.id.dy_dialog_btn_confirm).performClick();
		Intent wx = shadowOf(game).getNextStartedActivity();
		assertEquals("com.tencent.mm.ui.LauncherUI", wx.getComponent().getClassName());
	}

	@Test
	public void rowsOnlyForConfiguredValues() {
		Game.start();
		// Only the phone value is set, so only the phone row is visible and both rows with empty
		// values are gone.
		Dy.info.setKefuInfo(new KefuInfo("", "4000000000", ""));
		Dy.showKefuDialog();
		Dialog kefu = dialog("dysdk_kefu_fragment");
		assertEquals(View.GONE, kefu.findViewById(R.id.dysdk_kefu_show_qq).getVisibility());
		assertEquals(View.VISIBLE, kefu.findViewById(R.id.dysdk_kefu_show_tel).getVisibility());
		assertEquals(View.GONE, kefu.findViewById(R.id.dysdk_kefu_show_gzh).getVisibility());
	}
}
