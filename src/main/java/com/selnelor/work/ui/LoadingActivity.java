/*
 * Splash screen that starts a loading animation and a logo zoom, then after one second either
 * checks for a newer app version when a network is available or moves straight on. The version
 * reply is stored in mUpdateRsp, and download, the dialogs and the status callback all read it
 * later. needUpdate chooses between offering to install an APK already on disk, asking the user to
 * download, or starting a silent download for an optional update on Wi-Fi. Downloads run in
 * FileDownloadService, which reports back through onDownlaodStatus while this activity is
 * registered. nextStep opens the main or login screen based on the stored login flag and finishes
 * the splash.
 */
package com.selnelor.work.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.igexin.sdk.PushManager;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.update.UpdateRsp;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.service.FileDownloadService;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.PathUtils;
import com.selnelor.work.utils.UrlUtils;

import java.io.File;

import org.json.JSONObject;

public class LoadingActivity extends Activity implements
		FileDownloadService.IDownloadCallback {
	private final String TAG = LoadingActivity.class.getSimpleName();
	private ImageView loading_logo_image;
	private ImageView mLoadingImage;
	private TextView mLoadingText;
	private AnimationDrawable mAnimDrawable;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_loading);

		PushManager.getInstance().initialize(this.getApplicationContext());

		loading_logo_image = (ImageView) findViewById(R.id.loading_logo_image);
		mLoadingImage = (ImageView) findViewById(R.id.loading_image);
		mLoadingImage.setImageResource(R.drawable.loading);
		mLoadingText = (TextView) findViewById(R.id.loading_text);
		mAnimDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
		mAnimDrawable.start();
		// Grows the logo from 100% to 110% in both directions around its own centre over 2.5
		// seconds.
		ScaleAnimation myscaleanim = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		myscaleanim.setDuration(2500);
		myscaleanim.setFillAfter(true); // 动画终止时停留在最后一帧，不然会回到没有执行前的状态
		loading_logo_image.startAnimation(myscaleanim);

		// The handler runs on the main thread so the delayed step can touch views; onDestroy
		// removes its pending callbacks so the step cannot fire after the activity is gone.
		mHandler = new Handler(getMainLooper());
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (DeviceUtils.isNetworkAvailable(getApplicationContext())) {
					checkUpdate();
				} else {
					nextStep();
				}
			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}

		if (mUpdateRequest != null && !mUpdateRequest.isCanceled()) {
			mUpdateRequest.cancel();
			mUpdateRequest = null;
		}

		// Unregisters from the download service so it no longer calls back into a destroyed
		// activity.
		FileDownloadService.removeCallback(this);
	}

	private JsonObjectRequest mUpdateRequest;
	private UpdateRsp mUpdateRsp;

	/**
	 * Fetches update info with a GET request; for example, a server version code of 12 against an
	 * installed 11 leads to needUpdate, while 11 or lower goes straight to nextStep.
	 */
	private void checkUpdate() {
		mUpdateRequest = new JsonObjectRequest(Request.Method.GET,
				UrlUtils.getUpdateUrl(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject obj) {
						mUpdateRsp = (UpdateRsp) WMHJsonParser.formJson(obj, UpdateRsp.class);

						Log.d(TAG, "onResponse : " + mUpdateRsp.toString());
						int versionCode = DeviceUtils
								.getVersionCode(getApplication());
						if (mUpdateRsp.getVersionCode() > versionCode) {
							mLoadingImage.setVisibility(View.INVISIBLE);
							mAnimDrawable.stop();
							needUpdate();
						} else {
							nextStep();
						}
					}
				}, new Response.ErrorListener() {
					// A failed version check falls through to nextStep, so startup is never
					// blocked by the update server.
					@Override
					public void onErrorResponse(VolleyError e) {
						e.printStackTrace();
						Log.d(TAG, "=====onErrorResponse=====" + e.getMessage());
						nextStep();
					}
				});

		WMHNetworkLoader.getInstance(this.getApplicationContext())
				.addToRequestQueue(mUpdateRequest);
	}

	/**
	 * Non-cancelable confirm dialog: OK starts the download, and Cancel, labelled Exit for a
	 * forced update, either closes the splash without going on or continues to the next screen.
	 */
	private void showUpdateDlg(final boolean forceUpdate, String content) {
		final Dialog dialog = new Dialog(this, R.style.SelneLorDialog);
		dialog.setContentView(R.layout.dlg_confirm);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_dlg_ok:
					dialog.dismiss();
					download(forceUpdate);
					break;
				case R.id.btn_dlg_cancel:
					dialog.dismiss();
					if (forceUpdate) {
						finish();
					} else {
						nextStep();
					}

					break;
				}

			}
		};

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		TextView dlg_content = (TextView) dialog
				.findViewById(R.id.dlg_content_text);
		dlg_content.setText(content);

		Button posBtn = (Button) dialog.findViewById(R.id.btn_dlg_ok);
		posBtn.setOnClickListener(clickListener);
		Button negBtn = (Button) dialog.findViewById(R.id.btn_dlg_cancel);
		negBtn.setOnClickListener(clickListener);
		negBtn.setText(forceUpdate ? R.string.dlg_exit_btn
				: R.string.dlg_cancel_btn);

		dialog.show();
	}

	/**
	 * Shows the loading animation again while the service downloads to a path derived from the
	 * version code, the same path needUpdate checks for an existing file.
	 */
	private void download(boolean forceUpdate) {
		mLoadingImage.setVisibility(View.VISIBLE);
		mAnimDrawable.start();
		Intent intent = new Intent(this, FileDownloadService.class);
		intent.setAction("com.selnelor.work.action.service.file.download");
		// Only an optional update on Wi-Fi sends mode false and skips registering for status,
		// because needUpdate calls nextStep right after and this activity finishes; every other
		// download registers so the dialogs can react to the outcome.
		if (!forceUpdate && DeviceUtils.isWifiAvailable(getApplicationContext())) {
			intent.putExtra("mode", false);
		} else {
			FileDownloadService.addCallback(this);
		}
		intent.putExtra("cmd", FileDownloadService.CMD_DOWNLOAD);
		intent.putExtra("path",
				PathUtils.getApkPath(mUpdateRsp.getVersionCode()));
		intent.putExtra("url", mUpdateRsp.getUrl());
		intent.putExtra("name", getString(R.string.app_name));
		this.startService(intent);
	}

	/**
	 * Finishing after starting the next screen keeps the splash out of the back stack.
	 */
	private void nextStep() {
		PrefManager prefs = PrefManager
				.getInstance(getApplicationContext());
		if (prefs.isLogined()) {
			startMainAct();
		} else {
			startLoginAct();
		}
		finish();
	}

	private void startLoginAct() {
		Intent intent = new Intent();
		intent.putExtra("login_state", 1000);
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private void startMainAct() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
	}

	/**
	 * On failure the update dialog is shown again with a failure message, so the user can retry or
	 * exit or continue; success and failure both unregister, and progress updates are ignored.
	 */
	@Override
	public void onDownlaodStatus(int status) {
		if (FileDownloadService.DOWNLOAD_FAILURE == status) {
			mLoadingImage.setVisibility(View.INVISIBLE);
			mAnimDrawable.stop();
			FileDownloadService.removeCallback(this);
			showUpdateDlg(mUpdateRsp.isForceUpdate(), getString(R.string.update_download_failure));
			mLoadingText.setVisibility(View.INVISIBLE);
		} else if (FileDownloadService.DOWNLOAD_SUCCESS == status) {
			FileDownloadService.removeCallback(this);
			mLoadingText.setVisibility(View.INVISIBLE);
		} else if (FileDownloadService.DOWNLOADING == status) {
			
		} else if (FileDownloadService.DOWNLOAD_START == status) {
			mLoadingText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Cases: APK already on disk shows the install dialog; forced update with no file asks to
	 * download; optional update on Wi-Fi downloads silently and continues at once; optional update
	 * off Wi-Fi asks first.
	 */
	private void needUpdate() {
		File file = new File(PathUtils.getApkPath(mUpdateRsp.getVersionCode()));
		if (file.exists()) {
			String fmtStr = getString(R.string.dlg_install_content);
			String content = String.format(fmtStr,
					mUpdateRsp.getVersionName());
			showInstallDlg(mUpdateRsp.isForceUpdate(), content);
		} else {
			if (mUpdateRsp.isForceUpdate()) {
				String fmtStr = getString(R.string.dlg_update_force_content);
				String content = String.format(fmtStr,
						mUpdateRsp.getVersionName());
				showUpdateDlg(mUpdateRsp.isForceUpdate(), content);
			} else {
				if (DeviceUtils.isWifiAvailable(getApplicationContext())) {
					download(mUpdateRsp.isForceUpdate());
					nextStep();
				} else {
					String fmtStr = getString(R.string.dlg_update_content);
					String content = String.format(fmtStr,
							mUpdateRsp.getVersionName());
					showUpdateDlg(mUpdateRsp.isForceUpdate(), content);
				}
			}
		}
	}

	/**
	 * Same dialog layout as the update dialog, but OK finishes the splash and hands the saved APK
	 * to the system installer.
	 */
	private void showInstallDlg(final boolean forceUpdate, String content) {
		final Dialog dialog = new Dialog(this, R.style.SelneLorDialog);
		dialog.setContentView(R.layout.dlg_confirm);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_dlg_ok:
					dialog.dismiss();
					finish();
					install(PathUtils.getApkPath(mUpdateRsp.getVersionCode()));
					break;
				case R.id.btn_dlg_cancel:
					dialog.dismiss();
					if (forceUpdate) {
						finish();
					} else {
						nextStep();
					}
					break;
				}
			}
		};

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		TextView dlg_content = (TextView) dialog
				.findViewById(R.id.dlg_content_text);
		dlg_content.setText(content);

		Button posBtn = (Button) dialog.findViewById(R.id.btn_dlg_ok);
		posBtn.setText(R.string.dlg_install_btn);
		posBtn.setOnClickListener(clickListener);
		Button negBtn = (Button) dialog.findViewById(R.id.btn_dlg_cancel);
		negBtn.setOnClickListener(clickListener);
		negBtn.setText(forceUpdate ? R.string.dlg_exit_btn
				: R.string.dlg_cancel_btn);

		dialog.show();
	}

	/**
	 * Opens the APK file through ACTION_VIEW with the package-archive MIME type; the new-task flag
	 * is set because the caller finishes right before this call.
	 */
	private void install(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
