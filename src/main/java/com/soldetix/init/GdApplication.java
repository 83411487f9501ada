/*
 * Application subclass that installs a crash handler, then copies manifest meta-data into static
 * GdInit fields before handing control to GdChannel.appCreate. If there is no meta-data the
 * process exits. A missing required id or channel name is only printed, which leaves 0 or null in
 * GdInit. Optional values fall back to defaults, and some of those defaults keep what GdInit
 * already holds.
 */
package com.soldetix.init;

import android.app.Application;
import android.os.Bundle;

import com.soldetix.init.utils.CrashCatchHandler;

public class GdApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Installed before any meta-data is read.
		CrashCatchHandler.getInstance().init(this);

		Bundle metaData = GdInit.getApplicationMetaData(this);
		if (metaData==null) {
			System.out.println("没有找到Mata数据，请检查！");
			// Exits with status 0 before appCreate is ever called.
			System.exit(0);
			return;
		} else {
			// getInt returns 0 for an absent key, so 0 stands for missing; after the message,
			// setup carries on with that 0.
			GdInit.topGameId = metaData.getInt("topGameId");
			if (GdInit.topGameId==0)
				System.out.println("缺少必要参数, 在application中添加<meta-data android:name=\"topGameId\" android:value=\"xxx\" />，xxx请查看接入文档！");

			GdInit.gameId = metaData.getInt("gameId");
			if (GdInit.gameId==0)
				System.out.println("缺少必要参数, 在application中添加<meta-data android:name=\"gameId\" android:value=\"xxx\" />，xxx请查看接入文档！");

			GdInit.channelId = metaData.getInt("channelId");
			if (GdInit.channelId==0)
				System.out.println("缺少必要参数, 在application中添加<meta-data android:name=\"channelId\" android:value=\"xxx\" />，xxx请查看接入文档！");

			GdInit.channelName = metaData.getString("channelName");
			if (GdInit.channelName==null)
				System.out.println("缺少必要参数, 在application中添加<meta-data android:name=\"channelName\" android:value=\"xxx\" />，xxx请查看接入文档！");

			// The private "GD_LOGINFO" store is shared through GdInit.
			GdInit.sharedPreferences = getSharedPreferences("GD_LOGINFO",MODE_PRIVATE);

			GdInit.channelVer = metaData.getString("channelVer", "");
			GdInit.mainActivity = metaData.getString("mainActivity", "");
			GdInit.oaidVer = metaData.getString("msaOaidVer", "");
            GdInit.mainRun = metaData.getString("mainRun", "release");

			GdInit.isPrivacy = metaData.getBoolean("isShowPrivacy", true);
			// The default is the current GdInit value, so a preset URL survives when the key is
			// absent.
			GdInit.privacyUseragreement = metaData.getString("userAgreementUrl", GdInit.privacyUseragreement);
			GdInit.privacyPrivacypolicy = metaData.getString("privacyUrl", GdInit.privacyPrivacypolicy);

			// The default entries are joined with "@@@@".
			GdInit.showPrivacyList = metaData.getString("privacyList", "存储权限：实现账号、图片的缓存和使用，图片的保存和分享；@@@@"
					+ "设备信息：读取设备唯一标识用于保护账号安全和福利发放；");

			GdInit.thirdSdkList = metaData.getString("thirdSdkList", "");
		}

		// GdChannel fixes its class name from channelName and channelVer when it first loads, so
		// this call must come after both are set.
		GdChannel.appCreate(this);
	}

	/**
	 * Stores the caller's array itself, not a copy.
	 */
	public static void setPermission(String[] permissionList) {
		GdInit.addPermissionList = permissionList;
	}
}
