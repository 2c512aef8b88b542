/*
 * Drives the settings screen: it shows the app version, wires the toolbar and setting rows to
 * click handlers, and runs the cache and update actions once storage permission is held. The cache
 * size and cache cleaning are done by CacheManagerService; its results come back as broadcasts to
 * CacheManagerReceiver, which is registered only between onResume and onPause. An update check or
 * cache clean asked for without permission is saved in mPendingAction. runPendingAction replays it
 * from whichever permission callback arrives. An accepted update starts FileDownloadService, and
 * status arrives through onDownlaodStatus while this activity is registered as a callback.
 */
package com.selnelor.work.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.update.UpdateRsp;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.service.CacheManagerService;
import com.selnelor.work.service.FileDownloadService;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.fragment.SettingFragment;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.PathUtils;
import com.selnelor.work.utils.PermissionUtil;
import com.selnelor.work.utils.UrlUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Handles its own row clicks through onClick and receives download status from FileDownloadService
 * through the IDownloadCallback interface.
 */
public class SettingActivity extends WmhActivity implements View.OnClickListener, FileDownloadService.IDownloadCallback {

    public static String tag() {
        return SettingFragment.class.getName();
    }

    /**
     * Used for both the direct runtime request and showRequestPermissionsDlg, so
     * onRequestPermissionsResult and onActivityResult both filter on this one code.
     */
    private static final int REQUEST_CODE_REQUEST_PERMISION_STORAGE = 500;

    private final String TAG = SettingFragment.class.getSimpleName();

    private Handler mHandler;
    private Toolbar mToolbar;

    private Dialog mLoadingDlg;
    private TextView mCleanStateText;

    private CacheManagerReceiver mReceiver;
    private IntentFilter mFilter;
    /**
     * Set to true only after a successful size broadcast; until then every onResume starts a new
     * size calculation.
     */
    private boolean receiveCacheSize = false;

    /**
     * Shared by calcCacheSize and cleanCache and posted with a delay on mHandler; onDestroy
     * removes it so it cannot fire after the activity is gone.
     */
    private Runnable mRequestPermissionRunnable;
    // 1: check update, 2: clean cache, pending until storage permission is granted
    private int mPendingAction = 0;

    /**
     * Kept so onDestroy can cancel a check that is still in flight.
     */
    private JsonObjectRequest mUpdateRequest;
    /**
     * Set only by a successful update response; download and onDownlaodStatus read it, so they
     * assume a check has already succeeded.
     */
    private UpdateRsp mUpdateRsp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_setting);

        // Bound to the main looper, so the delayed permission runnable runs on the UI thread.
        mHandler = new Handler(getMainLooper());

        mToolbar = (Toolbar) findViewById(R.id.setting_toolbar);
        mToolbar.setTitle(R.string.setting_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findViewById(R.id.setting_loginout_btn).setOnClickListener(this);
        findViewById(R.id.setting_about_layout).setOnClickListener(this);
        findViewById(R.id.setting_clear_layout).setOnClickListener(this);
        findViewById(R.id.setting_check_update_layout).setOnClickListener(this);
        findViewById(R.id.setting_reset_password_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.setting_current_version)).
                setText(String.format(getString(R.string.setting_current_version),
                        DeviceUtils.getVersionName(SettingActivity.this)));


        mCleanStateText = (TextView) findViewById(R.id.setting_clean_state_text);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        mReceiver = new CacheManagerReceiver();
        // The action must match the string CacheManagerReceiver compares against, or every
        // broadcast is ignored.
        mFilter = new IntentFilter("com.selnelor.work.broadcast.CacheManager");

        mRequestPermissionRunnable = new Runnable() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void run() {
                // If the system says a rationale is due, a toast explains the need and the
                // permission is requested directly; otherwise the base class's own dialog is shown
                // under the same request code.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(SettingActivity.this, R.string.permission_cache_storage_notice,
                            Toast.LENGTH_SHORT).show();
                    requestPermissions(PERMISSIONS_STORAGE, REQUEST_CODE_REQUEST_PERMISION_STORAGE);
                } else {
                    showRequestPermissionsDlg(getString(R.string.permissions_dlg_cache_storage_notice),
                            REQUEST_CODE_REQUEST_PERMISION_STORAGE);
                }
            }
        };

    }

    /**
     * finish comes before overridePendingTransition so the slide-out animation applies to this
     * closing activity.
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back only on ACTION_DOWN and routes it through goBack, so the custom exit
        // animation plays instead of the default one.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Limits the automatic permission prompt to one per activity instance. Without it, every
     * onResume without permission would prompt again. The receiver also clears it once any size
     * result arrives.
     */
    private boolean isFristCalc = true;

    @TargetApi(Build.VERSION_CODES.M)
    private void calcCacheSize() {
        // With permission the size is calculated now; without it, only the first call schedules
        // the prompt 500 ms later, and later calls do nothing.
        if (PermissionUtil.hasSelfPermission(this, PERMISSIONS_STORAGE)) {
            startCalcCacheSize();
        } else if(isFristCalc) {
            isFristCalc = false;
            mHandler.postDelayed(mRequestPermissionRunnable, 500);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkUpdate() {
        // Without permission, both branches record action 1 before asking, so whichever permission
        // callback follows can start the check.
        if (PermissionUtil.hasSelfPermission(SettingActivity.this, PERMISSIONS_STORAGE)) {
            startCheckUpdate();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mPendingAction = 1;
            Toast.makeText(SettingActivity.this, R.string.permission_update_storage_notice,
                    Toast.LENGTH_SHORT).show();
            requestPermissions(PERMISSIONS_STORAGE, REQUEST_CODE_REQUEST_PERMISION_STORAGE);
        } else {
            mPendingAction = 1;
            showRequestPermissionsDlg(getString(R.string.permissions_dlg_update_storage_notice),
                    REQUEST_CODE_REQUEST_PERMISION_STORAGE);
        }
    }

    private void cleanCache() {
        // Action 2 is recorded before the shared prompt is posted 200 ms later; a grant then shows
        // the confirm dialog instead of cleaning at once.
        if (PermissionUtil.hasSelfPermission(this, PERMISSIONS_STORAGE)) {
            showCleanNoticeDlg();
        } else {
            mPendingAction = 2;
            mHandler.postDelayed(mRequestPermissionRunnable, 200);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_REQUEST_PERMISION_STORAGE) {
            // Only the first grant result is checked. An empty array counts as a denial, for
            // example when the request was interrupted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCalcCacheSize();
                Toast.makeText(this, R.string.permision_available_storage, Toast.LENGTH_SHORT).show();
                runPendingAction();
            } else {
                Toast.makeText(this, R.string.permissions_storage_not_granted, Toast.LENGTH_SHORT).show();
            }
            // The pending action is cleared whether or not permission was granted, so a later
            // grant cannot replay an old request.
            mPendingAction = 0;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_REQUEST_PERMISION_STORAGE == requestCode) {
            // Re-checks the real permission state instead of trusting resultCode, since the user
            // may or may not have granted access on the screen that returned.
            if (PermissionUtil.hasSelfPermission(this, PERMISSIONS_STORAGE)) {
                startCalcCacheSize();
                runPendingAction();
            } else {
                Toast.makeText(this, R.string.permissions_storage_not_granted, Toast.LENGTH_SHORT).show();
            }
            mPendingAction = 0;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Runs the update check or cache clean that waited for the storage permission. */
    private void runPendingAction() {
        if (mPendingAction == 1) {
            startCheckUpdate();
        } else if (mPendingAction == 2) {
            showCleanNoticeDlg();
        }
    }

    /**
     * Puts the status text into its calculating state before the service starts. The result
     * replaces it when the CMD_CALC broadcast arrives.
     */
    private void startCalcCacheSize(){
        mCleanStateText.setText(R.string.setting_cache_calcing);
        Intent intent = new Intent("com.selnelor.work.service.CacheManager");
        intent.setClass(SettingActivity.this, CacheManagerService.class);
        // 100: calculate cache size
        intent.putExtra("command", CacheManagerService.CMD_CALC);
        intent.putExtra("dir", PathUtils.getAppRoot());
        startService(intent);
    }

    private void showCleanNoticeDlg() {
        // Both buttons dismiss the dialog, and only OK goes on to startClean. Back still closes
        // it, but a touch outside does not.
        final Dialog dialog = new Dialog(this, R.style.SelneLorDialog);
        dialog.setContentView(R.layout.dlg_confirm);
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_dlg_ok:
                        dialog.dismiss();
                        startClean();
                        break;
                    case R.id.btn_dlg_cancel:
                        dialog.dismiss();
                        break;
                }
            }
        };
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.dlg_content_text)).setText(R.string.cache_clean_notice);
        Button okBtn = ((Button) dialog.findViewById(R.id.btn_dlg_ok));
        okBtn.setOnClickListener(clickListener);
        okBtn.setText(R.string.cache_clean_ok_btn);
        Button cancelBtn = ((Button) dialog.findViewById(R.id.btn_dlg_cancel));
        cancelBtn.setOnClickListener(clickListener);
        cancelBtn.setText(R.string.cache_clean_cancel_btn);

        dialog.show();
    }

    /**
     * Mirrors startCalcCacheSize with the clean command on the same root directory; the outcome
     * arrives as a CMD_CLEAN_CACHE broadcast.
     */
    private void startClean() {
        mCleanStateText.setText(R.string.setting_cleaning);
        Intent intent = new Intent("com.selnelor.work.service.CacheManager");
        intent.setClass(SettingActivity.this, CacheManagerService.class);
        // 102: clean cache
        intent.putExtra("command", CacheManagerService.CMD_CLEAN_CACHE);
        intent.putExtra("dir", PathUtils.getAppRoot());
        startService(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers before starting a calculation, so the result broadcast of that calculation can
        // be received.
        registerReceiver(mReceiver, mFilter);
        if (!receiveCacheSize)
            calcCacheSize();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts sent while paused are lost, which is why onResume recalculates until a size
        // has been received.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_about_layout:
                startAboutAct();
                break;
            case R.id.setting_clear_layout:
                cleanCache();
                break;
            case R.id.setting_check_update_layout:
                checkUpdate();
                break;
            case R.id.setting_reset_password_layout:
                resetPassword();
                break;
            case R.id.setting_loginout_btn:
                loginOut();
                break;
        }
    }
    private void startAboutAct() {
        Intent intent = new Intent();
        intent.setClass(SettingActivity.this, AboutActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    private void clean() {
        new Cleaner().execute();
    }

    private void resetPassword() {
        Intent intent = new Intent();
        intent.setClass(SettingActivity.this, ResetPasswordActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    private void startCheckUpdate() {
        mUpdateRequest = new JsonObjectRequest(Request.Method.GET,
                UrlUtils.getUpdateUrl(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply JSON is mapped onto UpdateRsp, and the field set here is what
                        // the dialog and the download read later.
                        mUpdateRsp = (UpdateRsp) WMHJsonParser.formJson(response, UpdateRsp.class);
                        Log.d(TAG, "onResponse : " + mUpdateRsp.toString());
                        // Offers an update only when the server version code is strictly greater
                        // than the installed one. For example, server 12 against installed 12
                        // gives the no-update toast.
                        if (mUpdateRsp.getVersionCode() > DeviceUtils.getVersionCode(getApplication())) {
                            String format = "";
                            if (mUpdateRsp.isForceUpdate()) {
                                format = getString(R.string.dlg_update_force_content);
                            } else {
                                format = getString(R.string.dlg_update_content);
                            }
                            String content = String.format(format, mUpdateRsp.getVersionName());
                            showUpdateDlg(mUpdateRsp.isForceUpdate(), content);
                        } else {
                            showMsg(R.string.notice_no_update);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server failure ends with the same failure toast; nothing is
                // retried.
                Log.d(TAG, "=====onErrorResponse=====" + error.getMessage());
                showMsg(R.string.notice_check_update_failure);
            }
        });
        // The request goes on the shared application-wide queue, and mUpdateRequest keeps a handle
        // to it for cancellation.
        WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mUpdateRequest);
    }

    /**
     * For a forced update, Back cannot close the dialog, and the cancel button is relabelled as
     * exit.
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
                        download();
                        break;
                    case R.id.btn_dlg_cancel:
                        dialog.dismiss();
                        if (forceUpdate) {
                            // Closes this activity and every activity below it in the same task,
                            // so a forced update cannot be skipped.
                            ActivityCompat.finishAffinity(SettingActivity.this);
                        }
                        break;
                }
            }
        };
        dialog.setCancelable(!forceUpdate);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.dlg_content_text)).setText(content);
        ((Button) dialog.findViewById(R.id.btn_dlg_ok)).setOnClickListener(clickListener);
        Button cancelBtn = ((Button) dialog.findViewById(R.id.btn_dlg_cancel));
        cancelBtn.setOnClickListener(clickListener);

        cancelBtn.setText(forceUpdate ? R.string.dlg_exit_btn : R.string.dlg_cancel_btn);
        dialog.show();
    }

    private void download() {
        // Registers for status before the service starts, so a quick failure or success is still
        // delivered here.
        FileDownloadService.addCallback(this);
        Intent data = new Intent(this, FileDownloadService.class);
        // 100: start download
        data.putExtra("cmd", FileDownloadService.CMD_DOWNLOAD);
        // The file path comes from the new version code, so each version gets its own path.
        data.putExtra("path", PathUtils.getApkPath(mUpdateRsp.getVersionCode()));
        data.putExtra("url", mUpdateRsp.getUrl());
        data.putExtra("name", getString(R.string.app_name));
        startService(data);
    }

    private void showLoadingDlg(String content) {
        // The dialog ignores cancel, but the key listener below still dismisses it on a first Back
        // press.
        mLoadingDlg = new Dialog(this, R.style.SelneLorLoadingDialog);
        mLoadingDlg.setContentView(R.layout.dlg_loding);
        mLoadingDlg.setCancelable(false);
        mLoadingDlg.setCanceledOnTouchOutside(false);
        mLoadingDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // A repeat count of 0 reacts only to the first Back event, not to the repeats of a
                // held key. Returning false leaves the event to normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    Log.d(TAG, "showLoadingDlg : onKey");
                    dialog.dismiss();
                }
                return false;
            }
        });

        ((ImageView) mLoadingDlg.findViewById(R.id.dlg_loading_image)).setImageResource(R.drawable.loading);
        // The image is set from R.drawable.loading just before this, and the cast assumes that
        // drawable is an AnimationDrawable; start runs its frames.
        AnimationDrawable animDrawable =
                (AnimationDrawable) (((ImageView) mLoadingDlg.findViewById(R.id.dlg_loading_image)).getDrawable());
        animDrawable.start();
        ((TextView) mLoadingDlg.findViewById(R.id.dlg_content_text)).setText(content);

        mLoadingDlg.show();
    }

    private void setProgress(String content) {
        // Ignored unless the loading dialog is showing, so progress published after dismissal has
        // no effect.
        if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
            ((TextView) mLoadingDlg.findViewById(R.id.dlg_content_text)).setText(content);
        }
    }

    /**
     * Clears the stored login flag and client id, then opens LoginActivity with login_state 1002
     * and finishes this screen.
     */
    private void loginOut() {
        // 保存登录状态
        PrefManager.getInstance(getApplicationContext()).saveLoginState(false);
        PrefManager.getInstance(getApplicationContext()).saveClientId("");
        Intent intent = new Intent();
        intent.putExtra("login_state", 1002);
        intent.setClass(SettingActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void showMsg(int resId) {
        showMsg(getString(resId));
    }

    private void showMsg(String msg) {
        Toast.makeText(SettingActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    class CacheManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads command and result with default -1, so a missing command is ignored and a
            // missing result counts as failure.
            if ("com.selnelor.work.broadcast.CacheManager".equals(intent.getAction())) {
                int cmd = intent.getIntExtra("command", -1);
                int result = intent.getIntExtra("result", -1);
                switch (cmd) {
                    case CacheManagerService.CMD_CALC:
                        // Any size reply, even a failed one, stops further automatic permission
                        // prompts.
                        isFristCalc = false;
                        if(result == 0){
                            String data = intent.getStringExtra("result_data");
                            mCleanStateText.setText(data);
                            // Only success stops onResume from recalculating; after a failure the
                            // next resume tries again.
                            receiveCacheSize = true;
                        }else{
                            mCleanStateText.setText(R.string.setting_cache_calc_failure);
                        }
                        break;
                    case CacheManagerService.CMD_CLEAN_CACHE:
                        if(result == 0){
                            mCleanStateText.setText(R.string.setting_clean_success);
                        }else{
                            mCleanStateText.setText(R.string.setting_cache_clean_failure);
                        }
                        break;
                }
            }
        }
    }

    private class Cleaner extends AsyncTask<Void, String, Boolean> {

        /**
         * Deletes each direct entry of dir. listFiles gives null for a missing directory or a
         * plain file, and then nothing is deleted.
         */
        public void delete(String dir) {
            File dirFile = new File(dir);
            File files[] = dirFile.listFiles();
            if(files != null){
                for (File file : files) {
                    file.delete();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // 删除缓存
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
            super.onProgressUpdate(values);
            setProgress(getString(R.string.setting_cleaning) + values[0]);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown before doInBackground starts, so setProgress finds it
            // showing.
            showLoadingDlg(getString(R.string.setting_cleaning));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Always reports success, because doInBackground always returns true.
            mLoadingDlg.dismiss();
            showMsg(R.string.setting_clean_success);
        }
    }

    @Override
    public void onDownlaodStatus(int status) {
        // 1013: download failed, 1000: download completed
        if (FileDownloadService.DOWNLOAD_FAILURE == status) {
            // A failure unregisters this callback and shows the update dialog again with a failure
            // text. Pressing OK retries the download, and a forced update still offers only exit.
            // Other status values are ignored.
            FileDownloadService.removeCallback(this);
            showUpdateDlg(mUpdateRsp.isForceUpdate(), getString(R.string.update_download_failure));
        } else if (FileDownloadService.DOWNLOAD_SUCCESS == status) {
            FileDownloadService.removeCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending permission prompt and a live update request, so neither acts on a
        // destroyed activity. It also undoes the callback registration made in download().
        mHandler.removeCallbacks(mRequestPermissionRunnable);
        if (mUpdateRequest != null && !mUpdateRequest.isCanceled()) {
            mUpdateRequest.cancel();
            mUpdateRequest = null;
        }
        FileDownloadService.removeCallback(this);
    }
}
