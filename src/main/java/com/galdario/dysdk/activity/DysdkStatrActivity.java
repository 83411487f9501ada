/*
 * Pass-through activity that reads a VIEW intent's URI and, when the path is /share and a usable
 * code is present, stores the code and sets the share flag in static fields of Dy. It then tries
 * to start the activity named by the package and class query parameters. launchComponent calls
 * finish() on every path, so this screen never stays visible.
 */
package com.galdario.dysdk.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.galdario.dysdk.Dy;

public class DysdkStatrActivity extends Activity {


	/**
	 * Starts the target only when both names are non-empty and isLaunchable agrees. A failed start
	 * is printed, not rethrown.
	 */
	public final void launchComponent(String packageName, String className) {

		if (!"".equals(packageName) && !"".equals(className)
				&& isLaunchable(packageName, className)) {
			
			Intent intent = new Intent();
			intent.setClassName(packageName, className); 
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException | SecurityException e) {
				e.printStackTrace();
			}
		}
		finish();

	}

	/**
	 * Targets in other packages pass without a lookup. A target inside this app must resolve and
	 * be exported, otherwise this returns false.
	 */
	private boolean isLaunchable(String packageName, String className) {
		if (!getPackageName().equals(packageName)) {
			return true;
		}
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(
					new ComponentName(packageName, className), 0);
			return info != null && info.exported;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		String action = intent.getAction();

		String packageName = "";
		String className = "";

		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if (uri != null) {
				String path = uri.getPath();
				String code = uri.getQueryParameter("code");
				// The literal text "null" is treated like a missing code, so ?code=null leaves the
				// share fields unchanged.
				if (code != null && !"null".equals(code)) {
					if ("/share".equals(path)) {
						Dy.shareEnabled = true;
						Dy.shareCode = code;
					}

				}

				packageName = uri.getQueryParameter("package");
				// Missing parameters become empty strings, so the emptiness test in
				// launchComponent also covers them.
				if(packageName == null){packageName="";}

				className = uri.getQueryParameter("class");
				if(className == null){className="";}
			}
		}

		launchComponent(packageName, className);
		
	}
}
