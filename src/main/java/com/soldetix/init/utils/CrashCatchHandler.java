/*
 * Installs a process-wide uncaught-exception handler that logs the crash with the package and
 * thread names, then passes it to whichever handler was installed before. init installs it and
 * records that earlier handler, and uncaughtException reads both fields.
 */
package com.soldetix.init.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was installed before.
 */
public class CrashCatchHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Created eagerly, so every caller shares the same instance.
	 */
	private static final CrashCatchHandler instance = new CrashCatchHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static CrashCatchHandler getInstance() {
		return instance;
	}

	public void init(Context ctx) {
		// The application context is kept so this handler does not hold on to whatever context was
		// passed in.
		this.context = ctx.getApplicationContext();
		// 重复调用时不把自己当作上一个处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.e("crash in " + context.getPackageName() + " (" + thread.getName() + "):\n" + Log.getStackTraceString(ex));
		// If no handler was installed before, the crash is only logged here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
