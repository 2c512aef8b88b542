package com.selnelor.work;

import android.app.Application;

import com.selnelor.work.storage.PrefManager;

public class SelneLorApp extends Application {
	
	/**
	 * Process-wide copy of the stored server id. It holds 0 until onCreate loads it.
	 */
	public static int serverId = 0;

	/**
	 * Process-wide copy of the stored demo switch, which UrlUtils reads. It holds false until
	 * onCreate loads it.
	 */
	public static boolean isDemo = false;

	@Override
	public void onCreate() {
		super.onCreate();
		
		serverId = PrefManager.getInstance(getApplicationContext()).getServerId();
		isDemo = PrefManager.getInstance(getApplicationContext()).isDemo();
		
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}
}
