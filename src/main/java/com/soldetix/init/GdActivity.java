/*
 * Static hooks a host activity calls from its own lifecycle methods; each one forwards the
 * activity and its arguments to GdChannel, which passes them to the channel implementation.
 * onCreate first stores the fragment manager and runs scale and orientation setup in GdInit, then
 * calls the channel's activityCreate.
 */
package com.soldetix.init;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public class GdActivity {

	public static void onCreate(Activity activity) {
		// Kept in shared static GdInit state, so each later onCreate call replaces it with that
		// activity's manager.
		GdInit.fragmentManager = activity.getFragmentManager();
		GdInit.initScale(activity);
		GdInit.initOri(activity);
		// Runs after the GdInit setup, so channel code already sees the fragment manager set.
		GdChannel.activityCreate(activity);
	}
	public static void onDestroy(Activity activity) {
		GdChannel.onDestroy(activity);
	}
	public static void onPause(Activity activity) {
		GdChannel.onPause(activity);
	}
	public static void onStart(Activity activity) {
		GdChannel.onStart(activity);
	}
	public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
		GdChannel.onConfigurationChanged(activity, newConfig);
	}
	public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		GdChannel.onWindowFocusChanged(activity, hasFocus);
	}
	public static void onSaveInstanceState(Activity activity, Bundle outState) {
		GdChannel.onSaveInstanceState(activity, outState);
	}
	public static void onRestart(Activity activity) {
		GdChannel.onRestart(activity);
	}
	public static void onResume(Activity activity) {
		GdChannel.onResume(activity);
	}
	public static void onStop(Activity activity) {
		GdChannel.onStop(activity);
	}
	public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		// Returns the channel's answer, or false when GdChannel's reflective call fails, leaving
		// the key unhandled.
		return GdChannel.onKeyDown(activity, keyCode, event);
	}
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		GdChannel.onActivityResult(activity, requestCode, resultCode, data);
	}
	public static void onNewIntent(Activity activity, Intent intent) {
		GdChannel.onNewIntent(activity, intent);
	}
	public static void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {
		GdChannel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}
}
