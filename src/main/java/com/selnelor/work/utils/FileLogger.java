package com.selnelor.work.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to eeapp.log in PathUtils.getLogPath().
 */
public class FileLogger {

	private static final String LOG_FILE = "eeapp.log";

	public static synchronized void log(String tag, String text) {
		File dir = new File(PathUtils.getLogPath());
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		try (FileWriter writer = new FileWriter(new File(dir, LOG_FILE), true)) {
			writer.write(time + " " + tag + ": " + text + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Total bytes of the files in the log directory.
	 */
	public static long logSize() {
		long size = 0;
		File[] files = new File(PathUtils.getLogPath()).listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.length();
			}
		}
		return size;
	}
}
