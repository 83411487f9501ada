/*
 * Connects a game to the Dysdk platform library through static methods. Settings are read once
 * from the dysdkinit.json asset. The Application and Activity hooks pass events to Dysdk and, by
 * reflection, to the ad-channel class that the configured channel string selects. Login, payment,
 * logout and log calls are wrapped into Dysdk beans. When Dysdk reports that limits are needed, a
 * login computes the user's age from the pi value and fetches spending and online-time limits from
 * the server. A minute-by-minute CountDownTimer then closes the game through a dialog. All state
 * lives in static fields, so appCreate must run before the Activity methods.
 */
package com.soldetix.init.gd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.galdario.dysdk.Dysdk;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.modle.DysdkPayInfoBean;
import com.galdario.dysdk.modle.DysdkReportingLogBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.modle.DysdkTokenInfoBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpHelper;
import com.galdario.dysdk.utils.DysdkLogoutListener;
import com.galdario.dysdk.utils.DysdkRegListener;
import com.galdario.dysdk.utils.DysdkStatusCode;
import com.soldetix.init.GdApplication;
import com.soldetix.init.GdInit;
import com.soldetix.init.bean.LoginInfoBean;
import com.soldetix.init.bean.PurchaseBean;
import com.soldetix.init.bean.ReportingLogBean;
import com.soldetix.init.utils.FcmCallbackListener;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.utils.LoginCallbackListener;
import com.soldetix.init.utils.LogoutCallbackListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResultCallback;
import unnamed.SessionHolder;

/**
 * Every member is static, so one process holds one copy of the config, the login flags and the
 * timer; quit resets only the three flags is_out, isLoginOut and isLoginIng.
 */
public class Init {
	/**
	 * Each lifecycle, register and purchase hook compares this value to fixed strings and calls
	 * only the matching channel's reflected class; an empty value, the default, matches none, so
	 * then only Dysdk is called.
	 */
	private static String channel;
	/**
	 * tgid and gid default to 1 when the config lacks them; tgid goes to Dysdk.initData and to
	 * every channel init method, gid to Dysdk.initData and to the one-login setup request body.
	 */
	private static int tgid;
	private static int gid;
	private static String gname;
	private static String gdt_userActionSetID;
	private static String gdt_appSecretKey;
	private static String gdt_channelId;
	private static String toutiao_appid;
	private static String toutiao_channel;
	private static String iqiyi_appid;
	private static String uc_appid;
	private static String uc_appname;
	private static String uc_channel;
	private static String kuaishou_appid;
	private static String kuaishou_appname;
	private static String baidu_userActionSetID;
	private static String baidu_appSecretKey;
	/**
	 * When true, a successful gameLogin also calls Dysdk.creatIcon; init sets it from
	 * is_show_logo.
	 */
	private static boolean isShowLogo = true;
	private static boolean isLoginOut = false;
	/**
	 * Set only by the Dysdk logout callback in setAppLogoutListener; the next gameLogout consumes
	 * it and returns without asking Dysdk to log out again.
	 */
	private static boolean isLoginIng = false;
	/**
	 * Read from xyxUrl in the config; gameLog shows it as a float view once, on the first type 2
	 * log while it is non-empty.
	 */
	private static String xyxUrl;

	// 防沉迷相关参数
	private static boolean is_out = false;
	/**
	 * Created only in runOnlieTime after a successful limit fetch; while non-null it also stops
	 * runOnlieTime from fetching again. onStop cancels it and onResume restarts it from the full
	 * duration.
	 */
	private static CountDownTimer timer = null;
	/**
	 * Server limit values such as pay_16_one, pay_16_mon, pay_18_one, pay_18_mon, check_time,
	 * s_hour and e_hour; gamePurchase applies limits only once this and fcm_my_limit are both
	 * non-null.
	 */
	private static JSONObject fcm_limit = null;
	/**
	 * The user's own totals from the server; its online and paynum values seed the stored
	 * counters.
	 */
	private static JSONObject fcm_my_limit = null;
	/**
	 * Stays 0 until onLoginSucc computes it; gamePurchase skips every limit while it is 0, and
	 * getAge returns 1 for a user without a usable pi.
	 */
	private static int userAge = 0;// 用户年龄
	/**
	 * Turns the decimal birth value in getAge into year, month and day.
	 */
	private static final SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	/**
	 * Assigned only in appCreate; gamePurchase, gameLog and the timer use it directly, so
	 * appCreate must run first. Keys used here: sdk_paynum_mon_out (monthly pay total),
	 * sdk_online_time_out (online minutes), isFristXyx and dysdk_shanyan.
	 */
	private static SharedPreferences sharedPreferences;

	// 参数json对象
	private static JSONObject initJsonObj = null;

	// 在Application类中执行SDK初始化操作
	public static void appCreate(final Context application) {
		// The config must load first because the channel fields and ids below come from it; with a
		// missing or bad file they keep their Java defaults (null channel, zero ids) and no
		// channel branch matches.
		init(application);
		// The OAID lookup runs only above API 28; its listener may fire later, and it hands a
		// non-empty OAID to Dysdk and logs the value unless the supplier is null.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			try
			{
				MdidSdkHelper.InitSdk(application, true, new IIdentifierListener() {

					@Override
					public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
						if(idSupplier == null)
						{
							return;
						}
						String oaid = idSupplier.getOAID();
						if (!"".equals(oaid)) {
							Dysdk.getInstance().setOaid(oaid);
						}
						LogUtil.e("oaid:" + oaid);
					}
				});
			}
			catch (Exception e) {
				// A failure in the identifier library is only printed; startup goes on without an
				// OAID.
				e.printStackTrace();
			}
		}

		LogUtil.i("appCreate2:" + tgid);
		// gid, tgid and gname come from the config; the fourth argument is a fixed string.
		Dysdk.getInstance().initData(gid, tgid, gname, "dy");

		// Each channel init has its own try, so a missing channel class (ClassNotFoundException
		// from reflection) is printed and the rest of startup still runs.
		if ("gdt".equals(channel)) {
			try {
				initGdt(application, gdt_userActionSetID, gdt_appSecretKey, gdt_channelId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ("iqiyi".equals(channel)) {
			try {
				initIqiyi(application, iqiyi_appid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ("uc".equals(channel)) {
			try {
				initUc(application, uc_appid, uc_appname, uc_channel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ("baidu".equals(channel)) {
			try {
				initBaidu(application, baidu_userActionSetID, baidu_appSecretKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Kept in the static field; every later counter reads and writes this same preferences
		// file.
		sharedPreferences = application.getSharedPreferences("dysdk_SDKINFO", Context.MODE_PRIVATE);
		String shanyanLogo = sharedPreferences.getString("dysdk_shanyan", "");
		// The one-login setup runs only while the dysdk_shanyan entry is empty; this class never
		// writes that entry itself.
		if ("".equals(shanyanLogo)) {
			initShanYan(application);
		}

		// Hands GdApplication a one-item permission list asking for fine location.
		GdApplication.setPermission(new String[] { "android.permission.ACCESS_FINE_LOCATION" });
	}

	// 在Activity的onCreat中执行SDK初始化操作
	public static void activityCreate(Activity activity) {
		LogUtil.e("is_out:" + is_out);
		// 重复创建则直接结束
		if (is_out) {
			activity.finish();
			return;
		}
		// Set before any setup work, so an Activity created while this one is still setting up is
		// finished as well.
		is_out = true;
		Context context = activity.getApplicationContext();

		// SDK初始化
		if (initJsonObj == null) {
			// Retries the config load when appCreate could not read it; once a load has succeeded,
			// init does nothing.
			init(context);
		}
		// Dysdk setup is tied to this Activity; its result callback also sends resume calls to two
		// channels, see dySdkInit.
		dySdkInit(activity);

		// Dysdk calls this after a user registers, and onRegister relays it to the configured
		// channel.
		Dysdk.getInstance().setRegcallback(new DysdkRegListener() {
			@Override
			public void callback() {
				Init.onRegister();
			}
		});
		// These channels start here with the application context instead of in appCreate, so they
		// begin only once an Activity exists.
		if ("toutiao".equals(channel)) {
			try {
				initToutiao(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 快手
		if ("kuaishou".equals(channel)) {
			try {
				initKuaishou(context, kuaishou_appid, kuaishou_appname);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ("baidu".equals(channel)) {
			try {
				// Passes GdInit.oaid as it stands when this runs.
				baiduActivityCreate(activity, GdInit.oaid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 注册回调，通知各渠道SDK
	 */
	public static void onRegister() {
		// At most one branch matches because channel holds a single value; each helper builds a
		// fresh instance by reflection, so nothing from one call's instance carries over to the
		// next.
		if ("toutiao".equals(channel)) {
			try {
				toutiaoOnRegister();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ("gdt".equals(channel)) {
			try {
				callGdt("onRegister");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if ("iqiyi".equals(channel)) {
			try {
				callIqiyi("onRegister");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ("uc".equals(channel)) {
			try {
				callUc("onRegister");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ("kuaishou".equals(channel)) {
			try {
				kuaishouOnRegister();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ("baidu".equals(channel)) {
			try {
				baiduOnRegister();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 充值回调
	 *
	 * @param activity
	 * @param paymoney
	 */
	public static void onPurchase(Activity activity, int paymoney) {
		LogUtil.e("onPurchase");
		// Every exception is printed and skipped, so a channel failure never stops the payment
		// total update below.
		if ("toutiao".equals(channel)) {
			try {
				toutiaoOnPurchase(paymoney);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if ("gdt".equals(channel)) {
			try {
				gdtOnPurchase(paymoney);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if ("iqiyi".equals(channel)) {
			try {
				iqiyiOnPurchase(paymoney);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ("uc".equals(channel)) {
			try {
				ucOnPurchase(paymoney);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ("kuaishou".equals(channel)) {
			try {
				kuaishouOnPurchase(paymoney);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ("baidu".equals(channel)) {
			try {
				baiduOnPurchase(paymoney);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// When Dysdk needs limits and preferences exist, the amount is added to the stored monthly
		// total and the new total is posted; for example, stored 30 plus paymoney 20 saves 50 and
		// sends money=50.
		if (Dysdk.getInstance().getDysdkInfos().getNeedFcm() > 0 && sharedPreferences != null) {
			int sdk_paynum_mon_out = sharedPreferences.getInt("sdk_paynum_mon_out", 0);
			sdk_paynum_mon_out = sdk_paynum_mon_out + paymoney;
			sharedPreferences.edit().putInt("sdk_paynum_mon_out", sdk_paynum_mon_out).apply();
			// No callback is passed, so the server's answer is ignored.
			DysdkHttpHelper.getInstance().post("verified", "&type=paynum&uid="
					+ Dysdk.getInstance().getDysdkInfos().getUserInfo().getUid() + "&money=" + sdk_paynum_mon_out,
					null);
		}
	}

	/**
	 * 退出
	 */
	public static void quit() {
		// Clears the three guards so a new Activity, login and logout cycle can start in the same
		// process; userAge, the timer and the limit objects are left as they are.
		is_out = false;
		isLoginOut = false;
		isLoginIng = false;
		// Cookies are saved before Dysdk.quit runs.
		Dysdk.getInstance().saveCookie();
		Dysdk.getInstance().quit();
		// Only two channels receive a destroy call; the others have no quit hook here.
		if ("iqiyi".equals(channel)) {
			try {
				callIqiyi("onDestroy");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if ("uc".equals(channel)) {
			try {
				callUc("onDestroy");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LogUtil.e("quit()");
	}

	public static void onDestroy(Activity activity) {
		LogUtil.e("onDestroy");
	}

	public static void onPause(Activity activity) {
		// Pause goes to two channel classes along with the Activity; the limit timer is stopped
		// only in onStop, not here.
		if ("toutiao".equals(channel)) {
			try {
				callToutiao(activity, "onPause");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ("kuaishou".equals(channel)) {
			try {
				callKuaishou(activity, "onPause");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onRestart(Activity activity) {

	}

	public static void onResume(Activity activity) {
		// One channel gets a no-argument resume call and two get the Activity.
		if ("iqiyi".equals(channel)) {
			try {
				callIqiyi("onResume");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ("toutiao".equals(channel)) {
			try {
				callToutiao(activity, "onResume");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ("kuaishou".equals(channel)) {
			try {
				callKuaishou(activity, "onResume");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (timer != null) {
			// 只暂停（未切到后台）时计时器仍在走，先停掉再开，始终只有一条计时
			timer.cancel();
			timer.start();
		}
	}

	public static void onStart(Activity activity) {

	}

	public static void onStop(Activity activity) {
		// 游戏切换到后台则暂停防沉迷计时器
		if (timer != null) {
			timer.cancel();
		}
		// After the timer stops, cookies are saved and appVerified(2) posts a bt=0 report.
		Dysdk.getInstance().saveCookie();
		appVerified(2);
	}

	public static boolean onKeyDown(final Activity activity, int keyCode, KeyEvent keyEvent) {
		// Any back press opens the quit confirmation, and the method returns false in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quitTip(activity);
		}
		return false;
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

	public static void onNewIntent(Activity activity, Intent intent) {

	}

	public static void attachBaseContext(Context context) {

	}

	public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {

	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		// Passes permission results on to Dysdk; of the empty-looking hooks around it, only this
		// one and onDestroy's log do anything.
		Dysdk.getInstance().dysdkPermissionsResult(activity, requestCode, permissions, grantResults);
	}

	public static void onConfigurationChanged(Activity activity, Configuration newConfig) {

	}

	public static void onSaveInstanceState(Activity activity, Bundle outState) {

	}

	public static void gameShowFcm(Activity activity, final FcmCallbackListener fcmCallback) {
		// 实名认证框关闭时先走平台自己的回调（重新登录提示），再告诉游戏：1 已认证，0 未认证
		Dysdk.getInstance().showFcm(activity);
		// The current result callback is saved and replaced by a wrapper; on a result the wrapper
		// puts the saved one back first, so the wrapper runs only once, then calls the saved one
		// if there is one and hands the status to fcmCallback.
		final ResultCallback platform = SessionHolder.resultCallback;
		SessionHolder.resultCallback = new ResultCallback() {
			@Override
			public void onResult(int status, String msg, String data) {
				// Because the old callback is restored before it is called, any result delivered
				// from inside platform.onResult reaches platform, not this wrapper again.
				SessionHolder.resultCallback = platform;
				if (platform != null) {
					platform.onResult(status, msg, data);
				}
				fcmCallback.callback(status);
			}
		};
	}

	/**
	 * 支付操作
	 *
	 * @param activity
	 * @param purchaseBean
	 */
	public static void gamePurchase(Activity activity, PurchaseBean purchaseBean) {
		// Limits apply only when Dysdk asks for them, the age is known (above 0) and runOnlieTime
		// has fetched both limit objects; otherwise the purchase goes straight to Dysdk.
		if (Dysdk.getInstance().getDysdkInfos().getNeedFcm() > 0 && userAge > 0 && fcm_limit != null
				&& fcm_my_limit != null) {
			try {
				// 按年龄限制充值
				if (userAge <= 1) {
					Dysdk.getInstance().showToast(activity, "亲爱的游客，你无法充值，请立即实名认证！");
					Dysdk.getInstance().showFcm(activity);
					return;
				} else if (userAge < 8) {
					Dysdk.getInstance().showToast(activity, "小朋友，你还不能充值");
					return;
				} else if (userAge < 16) {
					int onelimit = fcm_limit.getInt("pay_16_one");
					if (purchaseBean.getAmount() > onelimit) {
						Dysdk.getInstance().showToast(activity, "未满16岁，单次充值不能超过" + onelimit + "元");
						return;
					}
					// Example: monthly limit 200, stored total 180 and amount 30 give 210, so the
					// purchase is refused.
					int monthlimit = fcm_limit.getInt("pay_16_mon");
					// This compares the month's stored total plus the current amount. A missing key
					// counts as 400.
					if (sharedPreferences.getInt("sdk_paynum_mon_out", 400) + purchaseBean.getAmount() > monthlimit) {
						Dysdk.getInstance().showToast(activity, "未满16岁，每月充值不能超过" + monthlimit + "元");
						return;
					}
				} else if (userAge < 18) {
					int onelimit = fcm_limit.getInt("pay_18_one");
					if (purchaseBean.getAmount() > onelimit) {
						Dysdk.getInstance().showToast(activity, "未满18岁，单次充值不能超过" + onelimit + "元");
						return;
					}
					int monthlimit = fcm_limit.getInt("pay_18_mon");
					if (sharedPreferences.getInt("sdk_paynum_mon_out", 400) + purchaseBean.getAmount() > monthlimit) {
						Dysdk.getInstance().showToast(activity, "未满18岁，每月充值不能超过" + monthlimit + "元");
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached when no limit applies or every check passed; the purchase fields are copied into
		// Dysdk's bean.
		DysdkPayInfoBean dysdkPayInfoBean = new DysdkPayInfoBean();
		dysdkPayInfoBean.setPayName(purchaseBean.getGoodsName());
		dysdkPayInfoBean.setGoodsId(purchaseBean.getGoodsId());
		dysdkPayInfoBean.setCallback(purchaseBean.getCallback());
		dysdkPayInfoBean.setPlayerId(purchaseBean.getPlayerId());
		dysdkPayInfoBean.setPlayerName(purchaseBean.getPlayerName());
		dysdkPayInfoBean.SetAmount(purchaseBean.getAmount());
		dysdkPayInfoBean.setServerId(purchaseBean.getServerId());
		Dysdk.getInstance().pay(dysdkPayInfoBean);
	}

	/**
	 * 登录成功
	 *
	 * @param activity
	 */
	public static void onLoginSucc(Activity activity) {
		// 防沉迷可在此处校验年龄登录游戏
		if (Dysdk.getInstance().getDysdkInfos().getNeedFcm() > 0) {
			// getAge reads Dysdk's user info, so this must be called after a successful login.
			userAge = getAge();
			LogUtil.e("userAge:" + userAge);
			if (userAge < 18) {// 未成年人在线时长判断及弹窗提醒
				// Adults, including those exactly 18, get no timer; guests (age 1) and minors
				// start the online-time check.
				runOnlieTime(activity);
			}
		}
	}

	/**
	 * 通用登陆接口
	 */
	public static void gameLogin(Activity activity, LoginCallbackListener loginCallbackListener) {
		// isLoginOut blocks a second login until a failed login, gameLogout, the SDK logout
		// callback or quit clears it.
		if (isLoginOut) {
			return;
		}
		// Set before Dysdk.login so that a repeat call during the login round trip is ignored too.
		isLoginOut = true;
		Dysdk.getInstance().login(new DysdkCallbackListener() {

			@Override
			public void callback(DysdkResBean dysdkResBean) {
				if (dysdkResBean.getCode() == DysdkStatusCode.SUCCESS) {

					// On success the icon is optionally shown, then the token fields reach the
					// game as JSON with status 0.
					if (isShowLogo) {
						Dysdk.getInstance().creatIcon(activity);
					}
					LoginInfoBean loginInfoBean = new LoginInfoBean();
					DysdkTokenInfoBean dysdkTokenInfoBean = Dysdk.getInstance().getDysdkInfos().getTokenInfo();
					loginInfoBean.setStatus(0);
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("uid", dysdkTokenInfoBean.getUid());
						jsonObject.put("time", dysdkTokenInfoBean.getTime());
						jsonObject.put("token", dysdkTokenInfoBean.getToken());
						jsonObject.put("gid", dysdkTokenInfoBean.getGid());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					loginInfoBean.setData(jsonObject);
					loginCallbackListener.callback(loginInfoBean);
				} else {
					// Only a failed login clears the guard here so the user can try again; a
					// successful login leaves it set.
					isLoginOut = false;
					Dysdk.getInstance().showToast(activity, dysdkResBean.getMsg());
				}
			}
		});
	}

	/**
	 * 用户行为校验
	 *
	 * @param bt
	 */
	private static void appVerified(int bt) {
		// Posts a report only when Dysdk needs limits and has user info. bt=1 marks entering the
		// game (from gameLog) and bt 2 is sent as bt=0 for leaving (onStop, quitTip); any other bt
		// adds no bt field.
		if (Dysdk.getInstance().getDysdkInfos().getNeedFcm() > 0
				&& Dysdk.getInstance().getDysdkInfos().getUserInfo() != null) {
			String requestTxt;
			// An empty pi means the user is not verified, so di is sent empty with ct=2; otherwise
			// the pi itself is sent with ct=0.
			if ("".equals(Dysdk.getInstance().getDysdkInfos().getUserInfo().getPi())) {// 未实名认证
				requestTxt = "&type=report&uid=" + Dysdk.getInstance().getDysdkInfos().getUserInfo().getUid()
						+ "&di=&ct=2";
			} else {
				requestTxt = "&type=report&uid=" + Dysdk.getInstance().getDysdkInfos().getUserInfo().getUid() + "&pi="
						+ Dysdk.getInstance().getDysdkInfos().getUserInfo().getPi() + "&ct=0";
			}
			if (bt == 1) {
				requestTxt = requestTxt + "&bt=1";
			} else if (bt == 2) {
				requestTxt = requestTxt + "&bt=0";
			}
			DysdkHttpHelper.getInstance().post("verified", requestTxt, null);
		}

	}

	/**
	 * 通用注销接口
	 */
	public static void gameLogout(Activity activity, LogoutCallbackListener logoutCallback) {
		// The guard is cleared first, in both branches, so gameLogin works again afterwards.
		isLoginOut = false;
		// isLoginIng is true only after the Dysdk logout callback, which has already logged the
		// user out; this call consumes the flag and skips both a second Dysdk.logout and the
		// game's callback.
		if (isLoginIng) {
			isLoginIng = false;
			return;
		}
		Dysdk.getInstance().logout(new DysdkCallbackListener() {
			@Override
			public void callback(DysdkResBean dysdkResBean) {
				// The game is told whatever result code Dysdk returns.
				logoutCallback.callback();
			}
		});
	}

	/**
	 * 开始游戏或上报玩家日志
	 */
	public static void gameLog(Activity activity, ReportingLogBean reportingLogBean) {
		// Type, player and server fields are copied; setData first gets
		// reportingLogBean.toString() but is overwritten below by the JSON of the extra fields, so
		// only that JSON reaches Dysdk.
		DysdkReportingLogBean dysdkReportingLogBean = new DysdkReportingLogBean();
		dysdkReportingLogBean.setType(reportingLogBean.getType());
		dysdkReportingLogBean.setPlayerId(reportingLogBean.getPlayerId());
		dysdkReportingLogBean.setPlayerName(reportingLogBean.getPlayerName());
		dysdkReportingLogBean.setData(reportingLogBean.toString());
		dysdkReportingLogBean.setServerId(reportingLogBean.getServerId());
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("playerTime", reportingLogBean.getPlayerTime());
			jsonObject.put("serverName", reportingLogBean.getServerName());
			jsonObject.put("level", reportingLogBean.getLevel());
			jsonObject.put("vipLevel", reportingLogBean.getVipLevel());
			jsonObject.put("power", reportingLogBean.getPower());
			jsonObject.put("firstAmount", reportingLogBean.getFirstAmount());
			jsonObject.put("totalAmount", reportingLogBean.getTotalAmount());
		} catch (Exception e) {
			e.printStackTrace();
		}
		dysdkReportingLogBean.setData(jsonObject.toString());
		Dysdk.getInstance().gameLog(dysdkReportingLogBean);
		// 上报日志 防沉迷上报
		if (reportingLogBean.getType() == 2) {
			// Type 2 entries also post a bt=1 report.
			appVerified(1);
			// 首次进入游戏时显示浮窗
			if (sharedPreferences.getBoolean("isFristXyx", true)) {
				if (xyxUrl != null && !"".equals(xyxUrl)) {
					Dysdk.getInstance().creatFloatView(activity, xyxUrl);
					sharedPreferences.edit().putBoolean("isFristXyx", false).apply();
				}
			}
		}
	}

	/**
	 * 切换账号回调
	 *
	 * @param activity
	 * @param appLogoutListener
	 */
	public static void setAppLogoutListener(final Activity activity, final LogoutCallbackListener appLogoutListener) {
		// The game's listener is also stored in GdInit; the Dysdk logout callback below resets
		// both login flags and then tells the game.
		GdInit.appLogoutListener = appLogoutListener;
		Dysdk.getInstance().setLogoutcallback(new DysdkLogoutListener() {
			@Override
			public void callback() {
				// isLoginOut false allows a new gameLogin, and isLoginIng true turns the game's
				// follow-up gameLogout into a no-op.
				isLoginOut = false;
				isLoginIng = true;
				appLogoutListener.callback();
			}
		});
	}

	/**
	 * 退出游戏确认
	 *
	 * @param activity
	 */
	public static void appLogout(Activity activity) {
		// Opens the same confirmation dialog as the back key.
		quitTip(activity);
	}

	/**
	 * 根据实名信息计算用户年龄
	 *
	 * @return
	 */
	private static int getAge() {
		// Needs a non-empty pi of at least 10 characters; otherwise, or on any parse error, the
		// result is 1, which gamePurchase treats as an unverified guest.
		if (!"".equals(Dysdk.getInstance().getDysdkInfos().getUserInfo().getPi())
				&& Dysdk.getInstance().getDysdkInfos().getUserInfo().getPi().length() >= 10) {
			// The first six characters are read as a base-26 number, and its decimal digits must
			// form a yyyyMMdd date for the parse below.
			int born = (new BigInteger(Dysdk.getInstance().getDysdkInfos().getUserInfo().getPi().substring(0, 6), 26))
					.intValue();
			try {
				Calendar cal = Calendar.getInstance();
				int nowYear = cal.get(Calendar.YEAR);
				// Calendar months start at 0, but both sides use the same scale, so month*100+day
				// orders days within a year; for example, 1 March gives 2*100+1=201 and 28
				// February gives 1*100+28=128.
				int nowDay = cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);
				cal.setTime(date_format.parse(String.valueOf(born)));
				// The years are subtracted, less one while this year's birthday is still to come.
				// In the example, someone born on 1 March 2005 turns 18 on 1 March 2023.
				int birthDay = cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);
				return nowYear - cal.get(Calendar.YEAR) - (nowDay < birthDay ? 1 : 0);
			} catch (Exception e) {
				e.printStackTrace();
				return 1;
			}
		} else {
			return 1;
		}
	}

	/**
	 * 在线时长防沉迷
	 *
	 * @param context
	 */
	private static void runOnlieTime(final Context context) {
		// A running timer means the limits were already fetched in this process, so a second login
		// starts no second timer.
		if (timer != null) {
			return;
		}
		// Asks the server for the user's limits and totals; nothing starts unless the HTTP result
		// code is 0 and the body's code is 1.
		DysdkHttpHelper.getInstance().post("verified",
				"&type=get&uid=" + Dysdk.getInstance().getDysdkInfos().getUserInfo().getUid(),
				new DysdkHttpCallbackListener() {
					@Override
					public void callback(DysdkHttpBean dysdkHttpBean) {
						if (dysdkHttpBean.getCode() == 0) {
							try {
								JSONObject jsonData = new JSONObject(dysdkHttpBean.getReturnData());
								int code = jsonData.optInt("code", 0);
								JSONObject res = jsonData.getJSONObject("result");
								if (code == 1) {
									fcm_limit = res.getJSONObject("limit");
									fcm_my_limit = res.getJSONObject("my");
									// The server's totals overwrite the local counters, so the
									// monthly pay total and online minutes restart from the
									// server's figures at each fetch.
									sharedPreferences.edit()
											.putInt("sdk_online_time_out", fcm_my_limit.optInt("online"))
											.putInt("sdk_paynum_mon_out", fcm_my_limit.optInt("paynum")).apply();
									final int check_time = fcm_limit.optInt("check_time", 90);// 在线时间限制，默认90分钟
									final int s_hour = fcm_limit.optInt("s_hour", 22);// 限制开始时间，默认22点
									final int e_hour = fcm_limit.optInt("e_hour", 8);// 限制结束时间，默认8点
									// The total span is check_time minutes with one tick per
									// minute; the default 90 gives 5,400,000 ms with 60,000 ms
									// ticks.
									timer = new CountDownTimer(check_time * 60 * 1000, 60 * 1000) {
										@Override
										public void onTick(long millisUntilFinished) {
											// Each tick adds one minute to the stored total, which
											// starts from the server's online value; for example,
											// a seed of 85 with a limit of 90 reaches the limit on
											// the fifth tick.
											int sdk_online_time_out = sharedPreferences.getInt("sdk_online_time_out", 0)
													+ 1;
											sharedPreferences.edit().putInt("sdk_online_time_out", sdk_online_time_out)
													.apply();
											Calendar calendar = Calendar.getInstance();
											// Play is allowed from e_hour up to but not including
											// s_hour; with the defaults 8 and 22, 21:59 is allowed
											// and 22:00 and 07:59 are not.
											int now_hour = calendar.get(Calendar.HOUR_OF_DAY);
											if (now_hour >= e_hour && now_hour < s_hour) {// 允许游戏的时段
												if (sdk_online_time_out >= check_time) {
													fcmQuitGame(context, "根据相关规定，今日累计在线时长已经超过" + check_time
															+ "分钟，将无法继续游戏。");
													timer.cancel();
												} else {
													// Below the limit, each allowed minute is also
													// reported to the server with type=online.
													DysdkHttpHelper.getInstance().post("verified",
															"&type=online&uid=" + Dysdk.getInstance().getDysdkInfos()
																	.getUserInfo().getUid(),
															null);
												}
											} else {// 禁止游戏的时段
												fcmQuitGame(context,
														"根据相关规定，当前时段不可进行游戏，请合理安排游戏时间。");
												timer.cancel();
											}
										}

										@Override
										public void onFinish() {
											// Fires once a full check_time minutes pass without a
											// cancel, even if the stored total is still below the
											// limit; the restart in onResume begins the span
											// again.
											fcmQuitGame(context, "根据相关规定，今日累计在线时长已经超过" + check_time + "分钟，将无法继续游戏。");
										}
									};
									timer.start();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 防沉迷退出
	 *
	 * @param context
	 * @param msg
	 */
	private static void fcmQuitGame(Context context, String msg) {
		// The context must be able to show a dialog; runOnlieTime receives the Activity passed to
		// onLoginSucc.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("防沉迷提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				// The dialog cannot be dismissed, and its only button logs out and then ends the
				// process whatever the logout result is.
				Dysdk.getInstance().logout(new DysdkCallbackListener() {

					@Override
					public void callback(DysdkResBean dysdkResBean) {
						// quit resets the guards and notifies channels before the process is
						// killed.
						quit();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	private static void quitTip(final Activity activity) {
		// Confirming logs out through Dysdk; only a successful logout resets state, posts the bt=0
		// report and ends the process, while a failure shows a toast and leaves the game running.
		// Cancel does nothing.
		new AlertDialog.Builder(activity).setTitle("确定要退出游戏吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Dysdk.getInstance().logout(new DysdkCallbackListener() {

							@Override
							public void callback(DysdkResBean dysdkResBean) {
								if (dysdkResBean.getCode() == DysdkStatusCode.SUCCESS) {
									quit();
									appVerified(2);
									android.os.Process.killProcess(android.os.Process.myPid());
								} else {
									Dysdk.getInstance().showToast(activity, "退出失败，或游戏没有通知");
								}
							}
						});
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * DYSDK初始化
	 *
	 * @param activity
	 */
	private static void dySdkInit(Activity activity) {
		Dysdk.getInstance().initSdk(activity, new DysdkCallbackListener() {
			public void callback(DysdkResBean dysdkResBean) {
				// Results are only logged; whatever the code, the two channel resume calls below
				// still run once init reports back.
				switch (dysdkResBean.getCode()) {
				case DysdkStatusCode.SUCCESS:
					LogUtil.e("初始化成功");
					break;
				case DysdkStatusCode.FAILURE:
					String errorMsg = dysdkResBean.getMsg() + " 错误";
					LogUtil.e("初始化失败：" + errorMsg);
					break;
				case DysdkStatusCode.OTHER:
					String unknownMsg = dysdkResBean.getMsg() + " 未知错误";
					LogUtil.e("初始化失败：" + unknownMsg);
					break;
				default:
					break;
				}
				if ("uc".equals(channel)) {
					try {
						callUc("onResume");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if ("gdt".equals(channel)) {
					try {
						callGdt("onResume");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	private static void initShanYan(Context context) {
		// A single-thread executor runs one POST off the main thread; calling shutdown right after
		// execute lets that task finish and then ends the thread.
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		// The handler is bound to the main looper, so the login-service init in handleMessage runs
		// on the UI thread.
		final DysdkShanYanHandler dysdkShanYanHandler = new DysdkShanYanHandler(context);
		// The task fills one Message: what 1 with the body for HTTP 200, -1 for any other status,
		// -2 for any exception.
		final Message ms = new Message();
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL("https://adsdk.example/get");
					HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setConnectTimeout(3000);
					httpURLConnection.setUseCaches(false);
					httpURLConnection.setDoOutput(true);
					httpURLConnection.setDoInput(true);
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					httpURLConnection.addRequestProperty("Connection", "Keep-Alive");
					httpURLConnection.connect();
					// The form-encoded body carries only the type and gid.
					String content = "type=shanyan&gid=" + gid;
					byte[] data = content.getBytes();
					OutputStream outputStream = httpURLConnection.getOutputStream();
					outputStream.write(data);
					outputStream.flush();
					outputStream.close();
					if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						byte buffer[] = new byte[1024];
						int len;
						InputStream is = httpURLConnection.getInputStream();
						while ((len = is.read(buffer, 0, buffer.length)) != -1) {
							byteArrayOutputStream.write(buffer, 0, len);
						}
						is.close();
						// Bytes are collected in 1024-byte chunks and decoded as UTF-8 in one go,
						// so a multi-byte character split across chunks stays intact.
						String json = byteArrayOutputStream.toString("utf-8");
						ms.what = 1;
						ms.obj = json;
					} else {
						ms.what = -1;
					}
					httpURLConnection.disconnect();
					dysdkShanYanHandler.sendMessage(ms);
				} catch (Exception e) {
					ms.what = -2;
					dysdkShanYanHandler.sendMessage(ms);
					e.printStackTrace();
				}
			}
		});
		executorService.shutdown();
	}

	private static void init(Context context) {
		// initJsonObj becomes non-null only after a successful parse. A missing or bad file leaves
		// it null, so a later call tries again.
		if (initJsonObj == null) {
			String json = getJson(context);
			// getJson returns an empty string when the asset cannot be opened.
			if ("".equals(json)) {
				LogUtil.e("/assets/dysdkinit.json文件不存在");
				return;
			}
			try {
				initJsonObj = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.e("解析dysdkinit.json失败");
				return;
			}
			// Shared keys fall back when absent: channel empty, tgid and gid 1, logo shown, float
			// URL empty.
			channel = initJsonObj.optString("channel", "");
			tgid = initJsonObj.optInt("tgid", 1);
			gid = initJsonObj.optInt("gid", 1);
			gname = initJsonObj.optString("gname", "cylh");
			isShowLogo = initJsonObj.optBoolean("is_show_logo", true);
			xyxUrl = initJsonObj.optString("xyxUrl", "");
			// Channel-specific keys are read only for the configured channel; every other
			// channel's fields stay null.
			if ("toutiao".equals(channel)) {
				// toutiao渠道 获取参数
				toutiao_appid = initJsonObj.optString("toutiao_appid", "");
				toutiao_channel = initJsonObj.optString("toutiao_channel", "");
			}

			if ("gdt".equals(channel)) {
				// gdt渠道获取参数
				gdt_userActionSetID = initJsonObj.optString("gdt_userActionSetID", "");
				gdt_appSecretKey = initJsonObj.optString("gdt_appSecretKey", "");
				gdt_channelId = initJsonObj.optString("gdt_channelId", "");
			}
			if ("iqiyi".equals(channel)) {
				iqiyi_appid = initJsonObj.optString("iqiyi_appid", "");
			}
			if ("uc".equals(channel)) {
				uc_appid = initJsonObj.optString("uc_appid", "");
				uc_appname = initJsonObj.optString("uc_appname", "");
				uc_channel = initJsonObj.optString("uc_channel", "");
			}
			if ("kuaishou".equals(channel)) {
				kuaishou_appid = initJsonObj.optString("kuaishou_appid", "");
				kuaishou_appname = initJsonObj.optString("kuaishou_appname", "");
			}
			if ("baidu".equals(channel)) {
				baidu_userActionSetID = initJsonObj.optString("baidu_userActionSetID", "");
				baidu_appSecretKey = initJsonObj.optString("baidu_appSecretKey", "");
			}
		}
	}

	private static class DysdkShanYanHandler extends Handler {
		private final Context context;

		DysdkShanYanHandler(Context context) {
			// Bound to the main looper whatever thread creates it.
			super(Looper.getMainLooper());
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 1 is acted on; -1 and -2 are dropped without any log.
			if (msg.what == 1) {
				try {
					JSONObject jsonData = new JSONObject(msg.obj.toString());
					int code = jsonData.optInt("code", 0);
					String appid = jsonData.optString("result");
					// Init runs only when the reply's code is 1, and its result string is used as
					// the app id.
					if (code == 1 && appid != null) {
						OneKeyLoginManager.getInstance().init(context, appid, new InitListener() {
							@Override
							public void getInitStatus(int code, String result) {
								// code=1022（初始化成功）
								if (code == 1022) {
									// Dysdk is told the one-login service is ready before the
									// phone info prefetch, whose result is only logged.
									Dysdk.getInstance().setShanYan();
									OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
										@Override
										public void getPhoneInfoStatus(int code, String result) {
											LogUtil.e("getPhoneInfoStatus code:" + code + ", result:" + result);
										}
									});
								}
								LogUtil.e("getInitStatus code:" + code + ", result:" + result);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Lines are joined without separators; a missing file gives an empty string, and an
	 * IOException partway through returns what was read so far.
	 */
	private static String getJson(Context context) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			AssetManager assetManager = context.getAssets();
			BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open("dysdkinit.json")));
			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
			bf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringBuilder.toString();
	}

	/**
	 * Every reflective helper follows one pattern: load the class by name, look up a public method
	 * with the exact parameter types, and invoke it on a fresh instance from the no-argument
	 * constructor. Any failure propagates to the caller's catch.
	 */
	private static void initToutiao(Context context) throws Exception {
		Class<?> init = Class.forName("com.galdario.dytoutiaosdk.Init");
		Method method = init.getMethod("applicationOnCreate", Context.class, int.class, String.class, String.class);
		Object obj = init.newInstance();
		method.invoke(obj, context, tgid, toutiao_appid, toutiao_channel);
	}

	private static void toutiaoOnRegister() throws Exception {
		Class<?> init = Class.forName("com.galdario.dytoutiaosdk.Init");
		Method method = init.getMethod("onRegister");
		Object obj = init.newInstance();
		method.invoke(obj);
	}

	private static void toutiaoOnPurchase(int paymoney) throws Exception {
		Class<?> init = Class.forName("com.galdario.dytoutiaosdk.Init");
		Method method = init.getMethod("onPurchase", int.class);
		Object obj = init.newInstance();
		method.invoke(obj, paymoney);
	}

	/**
	 * methodName must name a public method of that class taking one Activity, such as onPause or
	 * onResume.
	 */
	private static void callToutiao(Activity activity, String methodName) throws Exception {
		Class<?> init = Class.forName("com.galdario.dytoutiaosdk.Init");
		Method method = init.getMethod(methodName, Activity.class);
		Object obj = init.newInstance();
		method.invoke(obj, activity);
	}

	/**
	 * methodName must name a public no-arg method, such as onRegister, onResume or onDestroy.
	 */
	private static void callIqiyi(String methodName) throws Exception {
		Class<?> init = Class.forName("com.galdario.dyiqiyisdk.Init");
		Method method = init.getMethod(methodName);
		Object obj = init.newInstance();
		method.invoke(obj);
	}

	/**
	 * The application-level init takes tgid from the config plus one app id.
	 */
	private static void initIqiyi(Context context, String appid) throws Exception {
		Class<?> init = Class.forName("com.galdario.dyiqiyisdk.Init");
		Method method = init.getMethod("applicationOnCreate", Context.class, int.class, String.class);
		Object obj = init.newInstance();
		method.invoke(obj, context, tgid, appid);
	}

	private static void iqiyiOnPurchase(int paymoney) throws Exception {
		Class<?> init = Class.forName("com.galdario.dyiqiyisdk.Init");
		Method method = init.getMethod("onPurchase", int.class);
		Object obj = init.newInstance();
		method.invoke(obj, paymoney);
	}

	/**
	 * After tgid, it takes three config strings in app id, name, channel order.
	 */
	private static void initUc(Context context, String appid, String appname, String ucChannel) throws Exception {
		Class<?> init = Class.forName("com.galdario.dyucsdk.Init");
		Method method = init.getMethod("applicationOnCreate", Context.class, int.class, String.class, String.class,
				String.class);
		Object obj = init.newInstance();
		method.invoke(obj, context, tgid, appid, appname, ucChannel);
	}

	/**
	 * A no-argument call by name, used for onRegister, for onDestroy from quit, and for onResume
	 * from dySdkInit.
	 */
	private static void callUc(String methodName) throws Exception {
		Class<?> init = Class.forName("com.galdario.dyucsdk.Init");
		Method method = init.getMethod(methodName);
		Object obj = init.newInstance();
		method.invoke(obj);
	}

	private static void ucOnPurchase(int paymoney) throws Exception {
		Class<?> init = Class.forName("com.galdario.dyucsdk.Init");
		Method method = init.getMethod("onPurchase", int.class);
		Object obj = init.newInstance();
		method.invoke(obj, paymoney);
	}

	/**
	 * Called from appCreate with the user action set id, secret key and channel id fields that
	 * init read.
	 */
	private static void initGdt(Context context, String userActionSetId, String appSecretKey, String channelId) throws Exception {
		Class<?> init = Class.forName("com.galdario.dygdtsdk.Init");
		Method method = init.getMethod("applicationOnCreate", Context.class, int.class, String.class, String.class,
				String.class);
		Object obj = init.newInstance();
		method.invoke(obj, context, tgid, userActionSetId, appSecretKey, channelId);
	}

	/**
	 * Used for onRegister and, from dySdkInit, for onResume.
	 */
	private static void callGdt(String methodName) throws Exception {
		Class<?> init = Class.forName("com.galdario.dygdtsdk.Init");
		Method method = init.getMethod(methodName);
		Object obj = init.newInstance();
		method.invoke(obj);
	}

	private static void gdtOnPurchase(int paymoney) throws Exception {
		Class<?> init = Class.forName("com.galdario.dygdtsdk.Init");
		Method method = init.getMethod("onPurchase", int.class);
		Object obj = init.newInstance();
		method.invoke(obj, paymoney);
	}

	/**
	 * Although its name points to Activity creation, the reflected method takes the application
	 * Context, and this helper is invoked from activityCreate.
	 */
	private static void initKuaishou(Context context, String appid, String appname) throws Exception {
		Class<?> init = Class.forName("com.galdario.dykuaishousdk.Init");
		Method method = init.getMethod("activityOncreat", Context.class, int.class, String.class, String.class);
		Object obj = init.newInstance();
		method.invoke(obj, context, tgid, appid, appname);
	}

	private static void kuaishouOnRegister() throws Exception {
		Class<?> init = Class.forName("com.galdario.dykuaishousdk.Init");
		Method method = init.getMethod("onRegister");
		Object obj = init.newInstance();
		method.invoke(obj);
	}

	private static void kuaishouOnPurchase(int paymoney) throws Exception {
		Class<?> init = Class.forName("com.galdario.dykuaishousdk.Init");
		Method method = init.getMethod("onPurchase", int.class);
		Object obj = init.newInstance();
		method.invoke(obj, paymoney);
	}

	/**
	 * Forwards lifecycle events with the Activity; used for onPause and onResume.
	 */
	private static void callKuaishou(Activity activity, String methodName) throws Exception {
		Class<?> init = Class.forName("com.galdario.dykuaishousdk.Init");
		Method method = init.getMethod(methodName, Activity.class);
		Object obj = init.newInstance();
		method.invoke(obj, activity);
	}

	/**
	 * Application-level init taking two config strings after tgid.
	 */
	private static void initBaidu(Context context, String userActionSetId, String appSecretKey) throws Exception {
		Class<?> init = Class.forName("com.galdario.dybaidusdk.Init");
		Method method = init.getMethod("applicationOnCreate", Context.class, int.class, String.class, String.class);
		Object obj = init.newInstance();
		method.invoke(obj, context, tgid, userActionSetId, appSecretKey);
	}

	private static void baiduOnRegister() throws Exception {
		Class<?> init = Class.forName("com.galdario.dybaidusdk.Init");
		Method method = init.getMethod("onRegister");
		Object obj = init.newInstance();
		method.invoke(obj);
	}

	private static void baiduOnPurchase(int paymoney) throws Exception {
		Class<?> init = Class.forName("com.galdario.dybaidusdk.Init");
		Method method = init.getMethod("onPurchase", int.class);
		Object obj = init.newInstance();
		method.invoke(obj, paymoney);
	}

	/**
	 * Activity-level init on the same class, taking the Activity and an OAID string; it is
	 * separate from initBaidu's application-level call.
	 */
	private static void baiduActivityCreate(Activity activity, String oaid) throws Exception {
		Class<?> init = Class.forName("com.galdario.dybaidusdk.Init");
		Method method = init.getMethod("activityOncreat", Activity.class, String.class);
		Object obj = init.newInstance();
		method.invoke(obj, activity, oaid);
	}

}
