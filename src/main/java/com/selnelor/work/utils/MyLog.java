/*
 * Logs to logcat, and also appends the entry to a file through FileLogger when the level's flag is
 * on and Tools reports more free SD card space than MIN_SDCARD_SIZE. Debug and info entries also
 * need WRITE_FILE and a log file below MAX_SIZE. Error entries skip both of those checks, and o
 * only prints to logcat.
 */
package com.selnelor.work.utils;

import android.util.Log;

public class MyLog {

	/** 日志最大缓存容量, 15M */
	private static final long MAX_SIZE = 15 * 1024 * 1024;
	/** 日志存储需要的最小SD卡容量, 10M */
	private static final long MIN_SDCARD_SIZE = 10 * 1024 * 1024;

	private static boolean DEBUG = true;
	private static boolean INFO = true;
	private static boolean ERROR = true;
	private static boolean WRITE_FILE = true;

	public static void d(String tag, String text) {
		Log.d(tag, text);
		if (DEBUG && WRITE_FILE && write2File() && FileLogger.logSize() < MAX_SIZE) {
			FileLogger.log(tag, text);
		}
	}

	public static void i(String tag, String text) {
		Log.i(tag, text);
		if (INFO && WRITE_FILE && write2File() && FileLogger.logSize() < MAX_SIZE) {
			FileLogger.log(tag, text);
		}
	}

	public static void e(String tag, String text) {
		Log.e(tag, text);
		if (ERROR && write2File()) {
			FileLogger.log(tag, text);
		}
	}

	private static boolean write2File() {
		return Tools.getSDcardFreeSize() > MIN_SDCARD_SIZE;
	}

	public static void o(String tag, String text) {
		Log.d(tag, text);
	}

}
