/*
 * Uploads a newly received client id to the server for the logged-in user, tagged with the app's
 * version code. A start intent carrying CMD_NEW_CLIENTID and the id triggers uploadClientId, which
 * checks login state and the id, then schedules requestUpload on the main looper after 2000 ms.
 * requestUpload sends the request JSON through the shared Volley queue with the locally stored
 * UUID as a header. Both the response and error listeners stop the service, as do the early exits
 * for a bad intent, no login or an empty id.
 */
package com.selnelor.work.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.user.BindClientIdRequest;
import com.selnelor.work.entity.user.BindClientIdResponse;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientIdUploadService extends Service {
	private final String TAG = ClientIdUploadService.class.getSimpleName();
	public static final String EXTRA_CMD = "cmd";
	public static final int CMD_NEW_CLIENTID = 1000; // получена новая ClientId
	public static final String EXTRA_CLIENTID = "client_id";

	/**
	 * Set in onCreate, which runs before any onStartCommand call that uses it.
	 */
	private PrefManager mPrefManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "=======onCreate======");
		mPrefManager = PrefManager.getInstance(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int cmd = intent.getIntExtra(EXTRA_CMD, -1);
			if (CMD_NEW_CLIENTID == cmd) { // получена новая ClientId
				String clientId = intent.getStringExtra(EXTRA_CLIENTID);
				uploadClientId(clientId);
			} else {
				stopSelf();
			}
		} else {
			stopSelf();
		}
		// START_STICKY lets the system restart the service after it is killed; a restart delivers
		// a null intent, which just stops it again.
		return START_STICKY;
	}

	
	/**
	 * Builds the request now and sends it later: the version code is read here, and the request
	 * object is final so the delayed runnable can capture it.
	 */
	private void uploadClientId(String clientId) {
		MyLog.d(TAG, "uploadClientId: clientId=" + clientId);
		// проверить, выполнен ли вход
		if (!mPrefManager.isLogined()) {
			MyLog.i(TAG, "uploadClientId: user was not logined!");
			stopSelf();
			return;
		}

		// Проверить clientId
		if (TextUtils.isEmpty(clientId)) {
			MyLog.i(TAG, "uploadClientId: clientid is empty !");
			stopSelf();
			return;

		}

		final BindClientIdRequest bindClientIdRequest = new BindClientIdRequest();
		bindClientIdRequest.setClientId(clientId);
		int versionCode = DeviceUtils
				.getVersionCode(getApplicationContext());
		bindClientIdRequest.setVersionCode(versionCode);

	
		// The handler is bound to the main looper, so requestUpload and the queueing of the
		// request both run on the main thread.
		Handler handler = new Handler(getMainLooper());
		// задержка 2 с
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					requestUpload(bindClientIdRequest);
				} catch (JSONException e) {
					MyLog.i(TAG, "uploadClientId: requestUpload failed! json error! obj="
									+ bindClientIdRequest.toString());
					e.printStackTrace();
				}
			}

		}, 2000);

	}

	private void requestUpload(final BindClientIdRequest bindClientIdRequest)
			throws JSONException {
		MyLog.d(TAG,
				"BindClientIdRequest: bindClientIdRequest=" + bindClientIdRequest);
		WMHJsonRequest jsonRequest = new WMHJsonRequest(
				UrlUtils.getClientIdUploadUrl(),
				bindClientIdRequest.toJsonObj(),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						BindClientIdResponse bindClientIdResponse = (BindClientIdResponse) WMHJsonParser
								.formJson(response, BindClientIdResponse.class);
						// Success means the server returned code "200", compared as a string; any
						// other code is logged as a failure, and either way the service stops.
						if ("200".equals(bindClientIdResponse.getCode())) {
							MyLog.i(TAG, "requestUpload: success!");
						} else {
							MyLog.i(TAG, "requestUpload: failure! response="
									+ bindClientIdResponse);
						}
						stopSelf();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.i(TAG, "requestUpload: failure! error=" + error);
						stopSelf();
					}
				});
		// The UUID header value comes from PrefManager's locally stored UUID.
		jsonRequest.addHeader(WMHttpHeader.KEY_UUID,
				mPrefManager.getLocalUUID());
		WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(
				jsonRequest);
	}
}
