/*
 * Entry point for push broadcasts, dispatching on the integer "action" extra. Action 10001 carries
 * a byte payload, which is decoded to a string and handed to PushManagerService as "push_data".
 * Action 10002 carries a client id, which is handed to ClientIdUploadService with the
 * new-client-id command. Other actions are ignored.
 */
package com.selnelor.work.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selnelor.work.service.ClientIdUploadService;
import com.selnelor.work.utils.MyLog;

public class PushMsgReceiver extends BroadcastReceiver {
	private static final String TAG = PushMsgReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// A missing "action" reads as 0 and falls through to default, so unrelated broadcasts do
		// nothing.
		switch (bundle.getInt("action")) {
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// The bytes are decoded with the platform default charset; a null payload is
				// skipped.
				String data = new String(payload);
                MyLog.i(TAG, "receive push message:" + data);
				startPushManager(context, data);
			}
			break;
		case 10002:
			// The client id is forwarded as received, null included.
			String cid = bundle.getString("clientid");
			startClientIdUploader(context, cid);
			Log.d(TAG, "clientId=" + cid);
			break;

		default:
			break;
		}
	}

	private void startClientIdUploader(Context context, String data) {
		Intent intent = new Intent("com.selnelor.work.action.service.clientid.upload");
		intent.setClass(context, ClientIdUploadService.class);
		intent.putExtra("cmd", ClientIdUploadService.CMD_NEW_CLIENTID);
		intent.putExtra("client_id", data);
		context.startService(intent);
	}

	/**
	 * PushManagerService reads this string from "push_data" and parses it as JSON.
	 */
	private void startPushManager(Context context, String data) {
		Intent intent = new Intent("com.selnelor.work.action.service.PushManager");
		intent.setClass(context, PushManagerService.class);
		intent.putExtra("push_data", data);
		context.startService(intent);
	}
}
