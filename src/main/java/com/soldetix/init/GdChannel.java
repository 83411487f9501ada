/*
 * Forwards SDK and lifecycle calls to a channel class found by reflection. Each method loads the
 * class by name, looks up the public method of the same name with matching parameter types, builds
 * a fresh instance through the no-arg constructor and invokes it. Because the instance is new each
 * time, the channel class keeps state between calls only in static fields. Any failure is printed
 * and swallowed, so callers never see an exception, and onKeyDown then returns false.
 */
package com.soldetix.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.soldetix.init.bean.PurchaseBean;
import com.soldetix.init.bean.ReportingLogBean;
import com.soldetix.init.utils.FcmCallbackListener;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.utils.LoginCallbackListener;
import com.soldetix.init.utils.LogoutCallbackListener;

import java.lang.reflect.Method;

@SuppressWarnings("unused")
public class GdChannel {
	// 渠道实现类，按渠道名与版本反射加载
	private static final String channelClassName = "com.soldetix.init."+GdInit.channelName+GdInit.channelVer+".Init";

	/**
	 * The first call to any method here initializes the class, computing channelClassName from
	 * GdInit at that moment; later changes are ignored. Example: name "abc" and version "2" give
	 * com.soldetix.init.abc2.Init, and an empty version gives com.soldetix.init.abc.Init.
	 */
	public static void appCreate(Context ctx) {
		LogUtil.i("appCreate");
		try {
			// If the class is absent, for example when channelName was null so the name contains
			// "null", ClassNotFoundException is caught below and the call does nothing.
			Class<?> c = Class.forName(channelClassName);
			// getMethod finds only public methods, including inherited ones, and matches parameter
			// types exactly, so each hook must be declared public with these types.
			Method m = c.getMethod("appCreate", Context.class);
			// newInstance needs an accessible no-arg constructor; the object is thrown away after
			// this single call.
			m.invoke(c.newInstance(), ctx);
		} catch (Exception e) {
			// Exceptions thrown inside the channel method arrive wrapped in
			// InvocationTargetException; this stack trace is the only record.
			e.printStackTrace();
		}
	}

	public static void attachBaseContext(Context ctx) {
		LogUtil.i("attachBaseContext");
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("attachBaseContext", Context.class);
			m.invoke(c.newInstance(), ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from GdActivity.onCreate after GdInit's fragment, scale and orientation setup.
	 */
	public static void activityCreate(Activity activity) {
		LogUtil.i("activityCreate");
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("activityCreate", Activity.class);
			m.invoke(c.newInstance(), activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onDestroy(Activity activity) {
		LogUtil.i("onDestroy");
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("onDestroy", Activity.class);
			m.invoke(c.newInstance(), activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onPause(Activity activity) {
		LogUtil.i("onPause");
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("onPause", Activity.class);
			m.invoke(c.newInstance(), activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onLoginSucc(Activity activity) {
		LogUtil.i("onLoginSucc");
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("onLoginSucc", Activity.class);
			m.invoke(c.newInstance(), activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * invoke boxes money to Integer and unboxes it for the int parameter matched by int.class;
	 * looking it up with Integer.class would not find an int parameter.
	 */
	public static void onPurchase(Activity activity, int money) {
		LogUtil.i("onPurchase");
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("onPurchase", Activity.class, int.class);
			m.invoke(c.newInstance(), activity, money);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onStart(Activity activity) {
		LogUtil.i("onStart");
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("onStart", Activity.class);
			m.invoke(c.newInstance(), activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onRestart(Activity activity) {
		LogUtil.i("onRestart");
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("onRestart", Activity.class);
			m.invoke(c.newInstance(), activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onResume(Activity activity) {
		LogUtil.i("onResume");
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("onResume", Activity.class);
			m.invoke(c.newInstance(), activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onStop(Activity activity) {
		LogUtil.i("onStop");
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("onStop", Activity.class);
			m.invoke(c.newInstance(), activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		LogUtil.i("onKeyDown");
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("onKeyDown", Activity.class, int.class, KeyEvent.class);
			// The return type is not part of the lookup, so if the channel method returns void,
			// invoke yields null and the cast throws NullPointerException, which ends in false
			// below.
			return (boolean) m.invoke(c.newInstance(), activity, keyCode, event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception.
		return false;
	}

	public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		LogUtil.i("onWindowFocusChanged");
		try {
			Class<?> c = Class.forName(channelClassName);
			// hasFocus is boxed by invoke and matched against the primitive boolean.class.
			Method m = c.getMethod("onWindowFocusChanged", Activity.class, boolean.class);
			m.invoke(c.newInstance(), activity, hasFocus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		LogUtil.i("onActivityResult");
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("onActivityResult", Activity.class, int.class, int.class, Intent.class);
			// data can be null when a result carries no Intent; it is forwarded unchanged.
			m.invoke(c.newInstance(), activity, requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		LogUtil.i("onNewIntent");
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("onNewIntent", Activity.class, Intent.class);
			m.invoke(c.newInstance(), activity, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
		LogUtil.i("onConfigurationChanged");
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("onConfigurationChanged", Activity.class, Configuration.class);
			m.invoke(c.newInstance(), activity, newConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onSaveInstanceState(Activity activity, Bundle outState) {
		LogUtil.i("onSaveInstanceState");
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("onSaveInstanceState", Activity.class, Bundle.class);
			m.invoke(c.newInstance(), activity, outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {
		LogUtil.i("onRequestPermissionsResult");
		try {
			Class<?> c = Class.forName(channelClassName);
			// The arrays are matched by their exact array classes.
			Method m = c.getMethod("onRequestPermissionsResult", Activity.class, int.class,
					String[].class, int[].class);
			// Listed with the other arguments, each array stays a single argument; a String[]
			// passed alone to invoke would be spread out as the varargs array.
			m.invoke(c.newInstance(), activity, requestCode, permissions, grantResults);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the reflective call fails, this code never calls the listener.
	 */
	public static void gameShowFcm(Activity activity, FcmCallbackListener listener) {
		LogUtil.i("gameShowFcm");
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("gameShowFcm", Activity.class, FcmCallbackListener.class);
			m.invoke(c.newInstance(), activity, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed lookup or call makes the purchase do nothing, with no callback or error for the
	 * caller.
	 */
	public static void gamePurchase(Activity activity, PurchaseBean bean) {
		LogUtil.i("gamePurchase");
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("gamePurchase", Activity.class, PurchaseBean.class);
			m.invoke(c.newInstance(), activity, bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike most hooks here, no log line is written before the call.
	 */
	public static void gameLogin(Activity activity, LoginCallbackListener listener) {
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("gameLogin", Activity.class, LoginCallbackListener.class);
			m.invoke(c.newInstance(), activity, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void gameLogout(Activity activity, LogoutCallbackListener listener) {
		LogUtil.i("gameLogout");
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("gameLogout", Activity.class, LogoutCallbackListener.class);
			m.invoke(c.newInstance(), activity, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void gameLog(Activity activity, ReportingLogBean reportingLogBean) {
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("gameLog", Activity.class, ReportingLogBean.class);
			m.invoke(c.newInstance(), activity, reportingLogBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The channel instance is dropped right after this call, so the listener reaches a later
	 * appLogout only if the channel class keeps it in a static field.
	 */
	public static void setAppLogoutListener(Activity activity, LogoutCallbackListener listener) {
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("setAppLogoutListener", Activity.class, LogoutCallbackListener.class);
			m.invoke(c.newInstance(), activity, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a fresh instance, so it sees only static state left by earlier calls such as
	 * setAppLogoutListener.
	 */
	public static void appLogout(Activity activity) {
		try {
			Class<?> c = Class.forName(channelClassName);
			Method m = c.getMethod("appLogout", Activity.class);
			m.invoke(c.newInstance(), activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
