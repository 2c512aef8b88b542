/*
 * Turns push payloads into user notifications. PushMsgReceiver starts this service with a JSON
 * string in "push_data". onStartCommand parses it into a PushMessage and, only while logged in,
 * dispatches on the message type. Every handler fills one shared NotificationCompat.Builder,
 * created in onCreate, and posts under a per-category id. Order messages also set a refresh flag
 * and send a broadcast. Bill and nurse messages additionally open their detail screen at once.
 */
package com.selnelor.work.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.push.PushMessage;
import com.selnelor.work.storage.DBManager;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.OrderDetailsActivity;
import com.selnelor.work.ui.SignBillDetailActivity;
import com.selnelor.work.ui.SignNurseDetailActivity;
import com.selnelor.work.ui.WorkReportListActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManagerService extends Service {
	private final String TAG = PushManagerService.class.getSimpleName();

	private Notification mNotification;
	private NotificationCompat.Builder mNotificationBuilder;
	private NotificationManagerCompat mV4NotificationManager;

	private PrefManager mPrefManager;
	private DBManager mDbManager;

	/**
	 * Each message category has its own notification id, so a new message replaces its category's
	 * previous notification instead of stacking beside it.
	 */
	private final int NOTIFY_ID_ORDER = 20001;
	private final int NOTIFY_ID_REPORT = 20002;
	public static final int NOTIFY_ID_BILL = 20003;
	public static final int NOTIFY_ID_NURSE = 20004;

	/**
	 * Runs as a started service only; binding returns no interface.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The shared builder must exist before onStartCommand reaches any show method, which is why it
	 * is created here.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mV4NotificationManager = NotificationManagerCompat.from(this);
		mDbManager = DBManager.getInstance(getApplicationContext());
		mPrefManager = PrefManager.getInstance(getApplicationContext());
		createNotification();
	}

	/**
	 * Expects "push_data" to hold a JSON string. A JSONException is printed and the message
	 * dropped.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String data = intent.getStringExtra("push_data");
			try {
				PushMessage message = (PushMessage) WMHJsonParser.formJson(new JSONObject(data), PushMessage.class);
                Log.d(TAG, "======onStartCommand======" + message);
				// The null check is needed because switching on a null enum value throws. Messages
				// that arrive while logged out, or whose type is not listed, produce no
				// notification.
				if (message.getMessageType() != null && mPrefManager.isLogined()) {
					switch (message.getMessageType()) {
					case ORDERMESSAGE:
						onNewOrderMsg(message);
						break;
					case WORK_REPORT_MESSAGE:
						onNewReport(message);
						break;
					case CASH_BILL_MESSAGE:
						onNewBillMsg(message);
						break;
					case NURSE_WORK_SHEET_MESSAGE:
						onNewNurseMsg(message);
						break;
					default:
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Besides the notification, marks orders as needing a refresh in preferences and tells any
	 * registered receiver through the order broadcast action.
	 */
	private void onNewOrderMsg(PushMessage message) {
		if (mPrefManager.isLogined()) {
			showNewOrderMsg(message);
			mPrefManager.setOrderNeedRefresh(true);
			sendNewOrderBroadcast();
		}
	}

	private void sendNewOrderBroadcast() {
		Intent intent = new Intent("com.selnelor.work.action.order");
		sendBroadcast(intent);
	}

	private void onNewReport(PushMessage message) {
		if (mPrefManager.isLogined()) {
			showNewReportMsg(message);
		}
	}

	private void onNewBillMsg(PushMessage message) {
		if (mPrefManager.isLogined()) {
			showNewBillMsg(message);
		}
	}
	private void onNewNurseMsg(PushMessage message) {
		if (mPrefManager.isLogined()) {
			showNewNurseMsg(message);
		}
	}

	/**
	 * 推送的是服务单
	 * 
	 * @param message
	 */
	private void showNewOrderMsg(PushMessage message) {
		Intent viewIntent = new Intent(this, OrderDetailsActivity.class);
		viewIntent.putExtra("data1", 1);
		viewIntent.putExtra("data2", message.getId());
		// Request code 0 is shared by every category, but the target activities differ, so each
		// category gets its own PendingIntent. FLAG_UPDATE_CURRENT makes a later message of the
		// same category replace the earlier extras.
		PendingIntent viewPendingIntent = PendingIntent.getActivity(this, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The builder is shared and changed in place, so each field must be set again on every
		// call or the previous message's value would carry over.
		mNotificationBuilder.setContentIntent(viewPendingIntent);
		long when = System.currentTimeMillis();
		mNotificationBuilder.setWhen(when);
		mNotificationBuilder.setTicker(message.getTitle());
		mNotificationBuilder.setContentTitle(message.getTitle());
		mNotificationBuilder.setContentText(message.getText());

		mNotification = mNotificationBuilder.build();
		// Assigning rather than or-ing replaces the flags build() produced. This leaves
		// auto-cancel on tap and overrides the setAutoCancel(false) from createNotification.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mV4NotificationManager.notify(NOTIFY_ID_ORDER, mNotification);
	}

	/**
	 * 推送的是日常工作本
	 * 
	 * @param message
	 */
	private void showNewReportMsg(PushMessage message) {
		Intent viewIntent = new Intent(this, WorkReportListActivity.class);
		viewIntent.putExtra("push_message", 2002);
		viewIntent.putExtra("reportId", message.getId());
		PendingIntent viewPendingIntent = PendingIntent.getActivity(this, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotificationBuilder.setContentIntent(viewPendingIntent);
		long when = System.currentTimeMillis();
		mNotificationBuilder.setWhen(when);
		mNotificationBuilder.setTicker(message.getTitle());
		mNotificationBuilder.setContentTitle(message.getTitle());
		mNotificationBuilder.setContentText(message.getText());

		mNotification = mNotificationBuilder.build();
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mV4NotificationManager.notify(NOTIFY_ID_REPORT, mNotification);
	}
	
	private void showNewBillMsg(PushMessage message) {
		Intent viewIntent = new Intent(this, SignBillDetailActivity.class);
		// NEW_TASK is required to start an activity from a service context.
		viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		viewIntent.putExtra("type", SignBillDetailActivity.TYPE_PUSH_MESSAGE);
		viewIntent.putExtra("data", message);
		// Unlike orders and reports, the detail screen opens immediately, and the notification is
		// still posted afterwards with the same intent.
		startActivity(viewIntent);

		PendingIntent viewPendingIntent = PendingIntent.getActivity(this, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotificationBuilder.setContentIntent(viewPendingIntent);
		long when = System.currentTimeMillis();
		mNotificationBuilder.setWhen(when);
		mNotificationBuilder.setTicker(message.getTitle());
		mNotificationBuilder.setContentTitle(message.getTitle());
		mNotificationBuilder.setContentText(message.getText());

		mNotification = mNotificationBuilder.build();
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mV4NotificationManager.notify(NOTIFY_ID_BILL, mNotification);
	}
	private void showNewNurseMsg(PushMessage message) {
		Intent viewIntent = new Intent(this, SignNurseDetailActivity.class);
		viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		viewIntent.putExtra("type", SignNurseDetailActivity.TYPE_PUSH_MESSAGE);
		viewIntent.putExtra("data", message);
		startActivity(viewIntent);

		PendingIntent viewPendingIntent = PendingIntent.getActivity(this, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotificationBuilder.setContentIntent(viewPendingIntent);
		long when = System.currentTimeMillis();
		mNotificationBuilder.setWhen(when);
		mNotificationBuilder.setTicker(message.getTitle());
		mNotificationBuilder.setContentTitle(message.getTitle());
		mNotificationBuilder.setContentText(message.getText());

		mNotification = mNotificationBuilder.build();
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mV4NotificationManager.notify(NOTIFY_ID_NURSE, mNotification);
	}

	/**
	 * Settings shared by every notification: DEFAULT_ALL turns on the default sound, vibration and
	 * lights, and both icons come from app resources.
	 */
	private void createNotification() {
		mNotificationBuilder = new NotificationCompat.Builder(this);
		mNotificationBuilder.setVibrate(null);
		mNotificationBuilder.setAutoCancel(false);
		mNotificationBuilder.setDefaults(Notification.DEFAULT_ALL);

		mNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
		mNotificationBuilder.setSmallIcon(R.drawable.ic_notification);
	}
}
