/*
 * Records each uncaught exception as a timestamped log file, then passes it to the default handler
 * that was present when init ran. getInstance lazily builds one shared instance under the class
 * lock. init must run before any crash, so that the context for the version line and the previous
 * handler are already stored.
 */
package com.selnelor.work;

import android.content.Context;

import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.PathUtils;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a file in PathUtils.getCrashPath(), then hands it on to the
 * handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler mCrashHandler = null;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (mCrashHandler == null) {
			mCrashHandler = new CrashHandler();
		}
		return mCrashHandler;
	}

	public void init(Context context) {
		mContext = context;
		// The identity check stops a repeated init from saving this handler as its own
		// predecessor, which would make uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(PathUtils.getCrashPath());
			dir.mkdirs();
			Date now = new Date();
			String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".log";
			try (PrintWriter writer = new PrintWriter(new File(dir, name))) {
				writer.println(now + " version " + DeviceUtils.getVersionName(mContext) + " ("
						+ DeviceUtils.getVersionCode(mContext) + ") thread " + thread.getName());
				ex.printStackTrace(writer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
