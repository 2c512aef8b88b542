/*
 * Settings screen fragment whose clickable rows and logout button all route through onClick to
 * cache cleaning, update checking, the about and reset-password screens, and logout. Cache sizing
 * and cleaning run in CacheManagerService, which is started with command intents and reports back
 * through broadcasts that CacheManagerReceiver handles only between onResume and onPause. An
 * update check sends a Volley GET request, parses the reply into mUpdateRsp and compares its
 * version code with the installed one before offering a confirm dialog. Accepting the dialog
 * registers this fragment as a FileDownloadService callback and starts the download. download()
 * and onDownlaodStatus both read mUpdateRsp, so they only work after a successful update response.
 */
package com.selnelor.work.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.update.UpdateRsp;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.service.CacheManagerService;
import com.selnelor.work.service.FileDownloadService;
import com.selnelor.work.service.FileDownloadService.IDownloadCallback;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.AboutActivity;
import com.selnelor.work.ui.LoginActivity;
import com.selnelor.work.ui.MainActivity;
import com.selnelor.work.ui.ResetPasswordActivity;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.PathUtils;
import com.selnelor.work.utils.UrlUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * onClick serves the layout's views, and IDownloadCallback delivers download status from
 * FileDownloadService.
 */
public class SettingFragment extends Fragment implements OnClickListener, IDownloadCallback {
	
	private final String TAG = SettingFragment.class.getSimpleName();
	private UpdateRsp mUpdateRsp;
	private Dialog mLoadingDlg;
	private CacheManagerReceiver mReceiver;
	private IntentFilter mFilter;
	private TextView mCleanStateText;
	/**
	 * Set only after a successful size broadcast, so a failed or missed calculation is retried on
	 * every onResume until one succeeds.
	 */
	private boolean receiveCacheSize = false;
	/**
	 * Kept so onDestroy can cancel an update check that is still pending.
	 */
	private JsonObjectRequest mUpdateRequest;
	
	
	/**
	 * Returns the fully qualified class name, unlike TAG, which uses the simple name.
	 */
	public static String tag() {
		return SettingFragment.class.getName();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		((Button)view.findViewById(R.id.setting_loginout_btn)).setOnClickListener(this);
		((RelativeLayout)view.findViewById(R.id.setting_about_layout)).setOnClickListener(this);
		((RelativeLayout)view.findViewById(R.id.setting_clear_layout)).setOnClickListener(this);
		((RelativeLayout)view.findViewById(R.id.setting_check_update_layout)).setOnClickListener(this);
		((RelativeLayout)view.findViewById(R.id.setting_reset_password_layout)).setOnClickListener(this);
		((TextView)view.findViewById(R.id.setting_current_version)).setText(String.format(getString(R.string.setting_current_version), DeviceUtils.getVersionName(getActivity())));
		mCleanStateText = (TextView) view.findViewById(R.id.setting_clean_state_text);
		// Created here but registered in onResume, and the filter matches only the FILTER action.
		mReceiver = new CacheManagerReceiver();
		mFilter = new IntentFilter(CacheManagerReceiver.FILTER);
		return view;
	}
	
	private void startCalcCacheSize() {
		mCleanStateText.setText(R.string.setting_cache_calcing);
		// setClass makes the intent explicit for CacheManagerService, and the status text stays on
		// "calculating" until the receiver replaces it.
		Intent data = new Intent("com.selnelor.work.service.CacheManager");
		data.setClass(getActivity(), CacheManagerService.class);
		// 100: calculate cache size
		data.putExtra("command", CacheManagerService.CMD_CALC);
		data.putExtra("dir", PathUtils.getAppRoot());
		getActivity().startService(data);
	}
	
	/**
	 * Clears cache through the service and reports back through the CMD_CLEAN_CACHE branch of the
	 * receiver. receiveCacheSize is left as it is, so after a clean the size is not recalculated
	 * on the next resume.
	 */
	private void startClean() {
		mCleanStateText.setText(R.string.setting_cleaning);
		Intent data = new Intent("com.selnelor.work.service.CacheManager");
		data.setClass(getActivity(), CacheManagerService.class);
		// 102: delete cache
		data.putExtra("command", CacheManagerService.CMD_CLEAN_CACHE);
		data.putExtra("dir", PathUtils.getAppRoot());
		getActivity().startService(data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Must stay paired with the unregister in onPause. A result broadcast while paused is
		// lost, which leaves receiveCacheSize false so the size is recalculated on resume.
		getActivity().registerReceiver(mReceiver, mFilter);
		if (!receiveCacheSize) {
			startCalcCacheSize();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onClick(View v) {
		// Ids not listed fall through and do nothing.
		switch (v.getId()) {
		case R.id.setting_clear_layout :
			startClean();
			break;
		case R.id.setting_check_update_layout :
			checkUpdate();
			break;
		case R.id.setting_about_layout :
			startAboutAct();
			break;
		case R.id.setting_reset_password_layout :
			resetPassword();
			break;
		case R.id.setting_loginout_btn :
			loginOut();
			break;
		}

	}

	private void startAboutAct() {
		Intent data = new Intent();
		data.setClass(getActivity(), AboutActivity.class);
		startActivity(data);
		// Called right after startActivity so the new screen slides in and this one fades out.
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
	}

	private void clean() {
		new Cleaner().execute();
	}
	
	private void resetPassword() {
		Intent data = new Intent();
		data.setClass(getActivity(), ResetPasswordActivity.class);
		startActivity(data);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
		
	}

	private void checkUpdate() {
		// A GET with a null body. Volley calls the listeners on the main thread, so they may touch
		// views directly.
		mUpdateRequest = new JsonObjectRequest(Method.GET, UrlUtils.getUpdateUrl(), null, 
				new Listener<JSONObject> () {

					@Override
					public void onResponse(JSONObject response) {
						// The remote version code must be strictly greater. For example, remote 12
						// against installed 11 shows the dialog, while 11 against 11 shows the
						// no-update notice.
						mUpdateRsp = (UpdateRsp) WMHJsonParser.formJson(response, UpdateRsp.class);
						Log.d(TAG, "onResponse : " + mUpdateRsp.toString());
						if (mUpdateRsp.getVersionCode() > DeviceUtils.getVersionCode(getActivity().getApplication())) {
							String content;
							if (mUpdateRsp.isForceUpdate()) {
								content = getString(R.string.dlg_update_force_content);
							} else {
								content = getString(R.string.dlg_update_content);
							}
								// The text chosen above, force or normal, is formatted with the
								// version name from the response.
								content = String.format(content, mUpdateRsp.getVersionName());
							showUpdateDlg(mUpdateRsp.isForceUpdate(), content);
						} else {
							((MainActivity)getActivity()).showMsg(R.string.notice_no_update);
						}
						
					}}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d(TAG, "=====onErrorResponse=====" + error.getMessage());
							((MainActivity)getActivity()).showMsg(R.string.notice_check_update_failure);
						}
			
		});  
		// Queued through the shared loader, built from the application context rather than the
		// activity.
		WMHNetworkLoader.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mUpdateRequest);
		
	}
	
	/**
	 * For a forced update, the cancel button reads exit and finishes the activity, and back cannot
	 * dismiss the dialog. Taps outside never dismiss it in either mode.
	 */
	private void showUpdateDlg(final boolean forceUpdate, String content){
		final Dialog dialog = new Dialog(getActivity(), R.style.SelneLorDialog);
		dialog.setContentView(R.layout.dlg_confirm);
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_dlg_ok :
					dialog.dismiss();
					download();
					break;
				case R.id.btn_dlg_cancel :
					dialog.dismiss();
					if (forceUpdate) {
						getActivity().finish();
					}
					break;
				}
				
			}
			
		};
		dialog.setCancelable(!forceUpdate);
		dialog.setCanceledOnTouchOutside(false);
		((TextView)dialog.findViewById(R.id.dlg_content_text)).setText(content);
		((Button)dialog.findViewById(R.id.btn_dlg_ok)).setOnClickListener(listener);
		Button cancel = (Button)dialog.findViewById(R.id.btn_dlg_cancel);
		cancel.setOnClickListener(listener);
		cancel.setText(forceUpdate ? R.string.dlg_exit_btn : R.string.dlg_cancel_btn);
		dialog.show();
	}
	
	/**
	 * The callback is registered before the service starts, so no status is missed. The APK path
	 * is derived from the new version code.
	 */
	private void download() {
		FileDownloadService.addCallback(this);
		Intent data = new Intent(getActivity(), FileDownloadService.class);
		// 100: start download
		data.putExtra("cmd", FileDownloadService.CMD_DOWNLOAD);
		data.putExtra("path", PathUtils.getApkPath(mUpdateRsp.getVersionCode()));
		data.putExtra("url", mUpdateRsp.getUrl());
		data.putExtra("name", getString(R.string.app_name));
		getActivity().startService(data);
	}
	
	/**
	 * The dialog is non-cancelable, but the key listener still dismisses it on the first back
	 * press (repeat count 0). Returning false lets the key event continue.
	 */
	private void showLoadingDlg(String content) {
		mLoadingDlg = new Dialog(getActivity(), R.style.SelneLorLoadingDialog);
		mLoadingDlg.setContentView(R.layout.dlg_loding);
		mLoadingDlg.setCancelable(false);
		mLoadingDlg.setCanceledOnTouchOutside(false);
		mLoadingDlg.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount()==0)) {
					Log.d(TAG, "showLoadingDlg : onKey");
					dialog.dismiss();
				}
				return false;
			}
			
		});
		ImageView imageView = (ImageView)mLoadingDlg.findViewById(R.id.dlg_loading_image);
		imageView.setImageResource(R.drawable.loading);
		// The cast requires R.drawable.loading to be a frame animation, and start() runs it while
		// the dialog is up.
		AnimationDrawable anim = (AnimationDrawable)imageView.getDrawable();
		anim.start();
		((TextView)mLoadingDlg.findViewById(R.id.dlg_content_text)).setText(content);
		mLoadingDlg.show();
	}
	
	/**
	 * Ignored when no loading dialog exists or it has been closed.
	 */
	private void setProgress(String content) {
		if (null!=mLoadingDlg && mLoadingDlg.isShowing()) {
			((TextView)mLoadingDlg.findViewById(R.id.dlg_content_text)).setText(content);
		}
	}
	
	/**
	 * Clears the stored login state and client id before opening LoginActivity. The host activity
	 * is then finished so back does not return to it.
	 */
	private void loginOut() {
		PrefManager.getInstance(getActivity().getApplicationContext()).saveLoginState(false);
		PrefManager.getInstance(getActivity().getApplicationContext()).saveClientId("");
		Intent data = new Intent();
		// 1002: logged out
		data.putExtra("login_state", 1002);
		data.setClass(getActivity(), LoginActivity.class);
		getActivity().startActivity(data);
		getActivity().finish();
	}
	
	private class Cleaner extends AsyncTask<Void, String, Boolean> {

		/**
		 * Deletes only the direct children of root. File.delete fails on non-empty subdirectories,
		 * so those remain. listFiles returns null when root is missing or not a directory.
		 */
		public void delete(String root) {
			File root_dir = new File(root);
			File[] files = root_dir.listFiles();
			if (null == files){
				return;
			}else {
				for (File f : files) {
					f.delete();
				}
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			publishProgress(PathUtils.getCachePath() + "volley/");
			delete(PathUtils.getCachePath() + "volley/");
			
			publishProgress(PathUtils.getApkRoot());
			delete(PathUtils.getApkRoot());
			
			publishProgress(PathUtils.getCrashPath());
			delete(PathUtils.getCrashPath());
			
			publishProgress(PathUtils.getLogPath());
			delete(PathUtils.getLogPath());
			
			return true;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			// Shows the cleaning text followed by the path just published.
			setProgress(getString(R.string.setting_cleaning) + values[0]);
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground and creates mLoadingDlg, which
			// setProgress and onPostExecute rely on.
			showLoadingDlg(getString(R.string.setting_cleaning));
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			mLoadingDlg.dismiss();
			((MainActivity)getActivity()).showMsg(R.string.setting_clean_success);
		}
		
	}
	
	class CacheManagerReceiver extends BroadcastReceiver {
		static final String FILTER = "com.selnelor.work.broadcast.CacheManager";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Command and result default to -1 when the extras are missing, so such broadcasts
			// match no case. A result of 0 means success.
			if (FILTER.equals(intent.getAction())) {
				int cmd = intent.getIntExtra("command", -1);
				int resultCode = intent.getIntExtra("result", -1); 
				switch (cmd) {
				case CacheManagerService.CMD_CALC:
					if (resultCode == 0) {
						String cache = intent.getStringExtra("result_data");
						mCleanStateText.setText(cache);
						receiveCacheSize = true;
					} else {
						mCleanStateText.setText(R.string.setting_cache_calc_failure);
					}
					break;
				case CacheManagerService.CMD_CLEAN_CACHE: 
					if (resultCode == 0) {
						mCleanStateText.setText(R.string.setting_clean_success);
					} else {
						mCleanStateText.setText(R.string.setting_cache_clean_failure);
					}
					break;
				}
			}
			
		}
		
	}

	@Override
	public void onDownlaodStatus(final int status) {
		// 1013: download error, 1000: download finished
		if (FileDownloadService.DOWNLOAD_FAILURE == status) {
			FileDownloadService.removeCallback(this);
			showUpdateDlg(mUpdateRsp.isForceUpdate(), getString(R.string.update_download_failure));
		} else if (FileDownloadService.DOWNLOAD_SUCCESS == status) {
			FileDownloadService.removeCallback(this);
		} 
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a pending update check so its listeners do not run against a destroyed fragment.
		// The download callback is also removed in case no final status arrived.
		if (null != mUpdateRequest && !mUpdateRequest.isCanceled()) {
			mUpdateRequest.cancel();
			mUpdateRequest = null;
		}
		FileDownloadService.removeCallback(this);
	}

}
