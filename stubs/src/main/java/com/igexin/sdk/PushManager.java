/*
 * Stand-in for the push service's SDK, which can't be had here: a plain replacement so that the
 * app's code runs. It gives this install a client id and delivers it the way the service does,
 * as a broadcast with action 10002 to the app's receiver (push/PushMsgReceiver). Push messages
 * (action 10001) reach that receiver the same way, from whoever sends the broadcast.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();
	private String clientId;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public boolean initialize(Context context) {
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
		return true;
	}

	public String getClientid(Context context) {
		return clientId;
	}
}
