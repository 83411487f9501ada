/*
 * Abstract splash screen. It makes the window immersive full screen, calls the subclass's
 * onSplashBefore, shows the dysdk_splash_bg drawable centred on white, and calls onSplashFinish
 * when a three-second countdown ends. The subclass supplies both hooks and decides what follows,
 * since this class never finishes itself. The timer is cancelled in onDestroy, so the finish hook
 * does not fire after destruction.
 */
package com.galdario.dysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galdario.dysdk.R;

public abstract class DyskSplashActivity extends Activity {

	private CountDownTimer countDownTimer;

	/**
	 * Applies the same API-level flag logic as applyFullscreen in the web activity: cutout
	 * extension on P and later, and translucent bars with sticky immersion on Lollipop and later.
	 */
	private void setStatusBarTranslucent(Activity activity) {
		Window window = activity.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(layoutParams);
		}

		int systemUIFlag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// 全屏并隐藏导航栏，内容布局延伸到系统栏之下
			systemUIFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			systemUIFlag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		window.getDecorView().setSystemUiVisibility(systemUIFlag);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setStatusBarTranslucent(this);

		// Runs after the window flags and before any content is set; content a subclass sets here
		// is replaced by the setContentView call below.
		onSplashBefore(this, savedInstanceState);
		
        RelativeLayout splashLayout = new RelativeLayout(this);
        splashLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        splashLayout.setBackgroundColor(Color.parseColor("#ffffff"));


        ImageView imageView=new ImageView(this);

        RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageView.setLayoutParams(iconViewParams);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.dysdk_splash_bg));

        splashLayout.addView(imageView);

        setContentView(splashLayout);

        // 3000 ms in total with 1000 ms ticks. onTick is empty, so only onFinish has an effect,
        // and it runs on the main thread that created the timer.
        countDownTimer = new CountDownTimer(3000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                onSplashFinish();
            }
                    };
        countDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending onFinish when the activity is destroyed before the three seconds pass.
		countDownTimer.cancel();
	}

	/**
	 * Called once when the countdown ends. The subclass must navigate or finish itself.
	 */
	public abstract void onSplashFinish();
    public abstract void onSplashBefore(Context context, Bundle savedInstanceState);
}
