// Stand-in for the game that integrates the SDK: its main activity forwards the lifecycle to GdActivity.
package com.soldetix.init.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.soldetix.init.GdActivity;

public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GdActivity.onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GdActivity.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GdActivity.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GdActivity.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GdActivity.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GdActivity.onDestroy(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return GdActivity.onKeyDown(this, keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GdActivity.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		GdActivity.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
