/*
 * Runs cache maintenance commands sent by Intent, one intent at a time on the IntentService worker
 * thread. onHandleIntent reads the command, directory paths and day count from the extras and
 * dispatches to size calculation, log and APK pruning, or cache deletion. Each of these reports
 * back through sendBroadcast with RESULT_BROADCAST_ACTION, carrying the command code, a success or
 * failure result and optional string data. CMD_CLEAN_LOG runs two cleaners, so receivers get two
 * broadcasts for that command.
 */
package com.selnelor.work.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.FileSizeUtil;
import com.selnelor.work.utils.PathUtils;

import java.io.File;

public class CacheManagerService extends IntentService {
	private final String TAG = CacheManagerService.class.getSimpleName();

	public static final String RESULT_BROADCAST_ACTION = "com.selnelor.work.broadcast.CacheManager";

	public static final String EXTRA_CLEAN_DAY = "clean_day";
	public static final String EXTRA_RESULT = "result";
	public static final String EXTRA_DATA = "result_data";
	public static final String EXTRA_CMD = "command";
	public static final String EXTRA_DIR = "dir";
	public static final String EXTRA_APK = "apk";
	
	
	public static final int CMD_CALC = 100;
	public static final int CMD_CLEAN_LOG = 101;
	public static final int CMD_CLEAN_CACHE = 102;
	
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAILURE = -1;
	

	public CacheManagerService() {
		super("CacheManagerService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null){
			// A missing command defaults to -1, which matches no case, so nothing runs and no
			// broadcast is sent.
			int cmd=intent.getIntExtra(EXTRA_CMD, -1);
			String cacheDir = intent.getStringExtra(EXTRA_DIR);
			String apkDir = intent.getStringExtra(EXTRA_APK);
			switch(cmd){
			case CMD_CALC:
				calcFileSize(cmd, cacheDir);
				break;
			case CMD_CLEAN_LOG:
				// A missing day extra becomes -1, which cleanLog rejects with a failure broadcast
				// before touching any file.
				int day = intent.getIntExtra(EXTRA_CLEAN_DAY, -1);
				cleanLog(cmd,cacheDir,day);
				cleanApk(cmd, apkDir);
				break;
			case CMD_CLEAN_CACHE:
				cleanCache(cmd, cacheDir);
				break;
			}
		}
	}
	
	/**
	 * Recursively removes files only: the directory passed in and every subdirectory are emptied
	 * but left in place. A path that does not exist is only logged.
	 */
	private void deleteFile(File file){
		if(file.exists()){
			if(file.isFile()){
				file.delete();
			}else if(file.isDirectory()){
				File files[]=file.listFiles();
				for(int i=0;i<files.length;i++){
					deleteFile(files[i]);
				}
			}
		}else{
			Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
		}
	}
	private void cleanCache(int cmd,String directory){
		clearWebViewCache();
		// WebView data is cleared first, then everything under the given directory; success is
		// broadcast without checking whether any delete worked.
		deleteFile(new File(directory));
		sendBroadcast(cmd, RESULT_SUCCESS, null);
	}

	
	/**
	 * Deletes .log files whose name (a timestamp in milliseconds) is older than the given number of days.
	 * @param day age in days after which a log file is deleted
	 */
	private void cleanLog(int cmd,String directory,int day){
		if(day < 1){
			sendBroadcast(cmd, RESULT_FAILURE, "parm day is error!");
			return;
		}
		File dir = new File(directory);
		if(!dir.exists()){
			sendBroadcast(cmd, RESULT_SUCCESS, null);
			return;
		}
		File files[] = dir.listFiles();
		long curr = System.currentTimeMillis();
		// The 24L makes the product a long; in int arithmetic any day above 24 would overflow. For
		// day 3 the limit is 259,200,000 ms.
		long cleanDay = day * 24L * 3600 * 1000;
		if(files != null){
			for(File file : files){
				String fileName = file.getName();
				if(fileName.endsWith(".log")){
					// The name up to the first dot is parsed as a time in ms, e.g.
					// "1500000000000.log" gives 1500000000000; the file is deleted when the
					// current time minus that value exceeds the limit.
					String time = fileName.substring(0, fileName.indexOf("."));
					long tmp = (curr - Long.parseLong(time));
					if(tmp > cleanDay){
						file.delete();
					}
				}
			}
		}
		sendBroadcast(cmd, RESULT_SUCCESS, null);
	}

	/**
	 * Deletes downloaded APKs whose version code (after "_" in the name) is not newer than the installed one.
	 * @param cmd
	 * @param dir
	 */
	private void cleanApk(int cmd, String dir) {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			// This early exit sends an empty string as data, while the normal path below sends
			// none.
			sendBroadcast(cmd, RESULT_SUCCESS, "");
			return;
		}

		File files[] = dirFile.listFiles();
		if (files != null) {
			for (File file : files) {
				String fileName = file.getName();
				if (fileName.endsWith(".apk")) {
					try {
						// The version is the text between the first "_" and the first ".", so
						// "app_25.apk" yields 25 and is deleted when the installed version code is
						// 25 or higher. A name that does not parse throws, is caught below, and
						// that file is kept while the loop goes on.
						int APKVersionCode = Integer.parseInt(fileName.substring(fileName.indexOf("_") + 1, fileName.indexOf(".")));
						int versionCode = DeviceUtils.getVersionCode(getApplicationContext());
						if (APKVersionCode <= versionCode) {
							file.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
		}
		sendBroadcast(cmd, RESULT_SUCCESS, null);
	}
	
	/**
	 * Clears the WebView databases and cache directories.
	 */
	public void clearWebViewCache(){
		try {
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Two locations are emptied: the path from PathUtils and the "webviewCache" folder inside
		// the app cache directory; each only if present.
		File appCacheDir = new File(PathUtils.getWebCachePath());
		File webviewCacheDir = new File(getCacheDir().getAbsolutePath()+"/webviewCache");
		
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}       
	}
	
	
	/**
	 * Calculates the size of the directory and broadcasts it.
	 * @param directory
	 */
	private void calcFileSize(int cmd,String directory){
		String size = null;
		try{
			// The size text from FileSizeUtil becomes the data extra; any exception turns into a
			// failure broadcast with no data.
			size = FileSizeUtil.getAutoFileOrFilesSize(directory);
			sendBroadcast(cmd, RESULT_SUCCESS, size);
		}catch(Exception e){
			e.printStackTrace();
			sendBroadcast(cmd, RESULT_FAILURE, null);
		}
	}
	
	
	private void sendBroadcast(int cmd, int result,String data){
		Intent intent = new Intent(RESULT_BROADCAST_ACTION);
		intent.putExtra(EXTRA_CMD, cmd);
		intent.putExtra(EXTRA_RESULT, result);
		// Null data leaves EXTRA_DATA absent, so receivers must handle a missing extra.
		if(data != null){
			intent.putExtra(EXTRA_DATA, data);
		}
		sendBroadcast(intent);
	}
}
