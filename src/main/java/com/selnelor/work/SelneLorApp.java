package com.selnelor.work;

import android.app.Application;

import com.selnelor.work.storage.PrefManager;

public class SelneLorApp extends Application {
	
	/**
	 * Process-wide copy of the stored server id. It holds 0 until onCreate loads it.
	 */
	public static int serverId = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		
		serverId = PrefManager.getInstance(getApplicationContext()).getServerId();
		
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}
}
