/*
 * Shows the signed-in account's name and avatar on a pager tab, opens several other screens, and
 * lets the user replace the avatar. Tapping the photo checks storage read permission, then offers
 * camera or gallery; the chosen image is cropped square into a per-account file and handed to
 * FileUploadService. The result returns as a broadcast that MainReceiver routes to onPhotoSetting
 * and onUploadSuccess. PrefManager holds the account, photo URL, name and sex shared by these
 * steps, and mRecordUrl stops setPhoto from reloading an image already shown. onPageSelected
 * refreshes the view on first display or after an account change, then fetches user info from the
 * server a second later.
 */
package com.selnelor.work.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.selnelor.eeapp.R;
import com.selnelor.work.crop.Crop;
import com.selnelor.work.entity.PhotoUploadResponse;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.user.EmployeeInfo;
import com.selnelor.work.entity.user.UserInfoRequest;
import com.selnelor.work.entity.user.UserInfoResponse;
import com.selnelor.work.network.WMHImageLoader;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.service.FileUploadService;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.EmployeeSchedualActivity;
import com.selnelor.work.ui.LoginActivity;
import com.selnelor.work.ui.MineAchievementActivity;
import com.selnelor.work.ui.SettingActivity;
import com.selnelor.work.ui.view.circularimageview.CircularImageView;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.PathUtils;
import com.selnelor.work.utils.PermissionUtil;
import com.selnelor.work.utils.Tools;
import com.selnelor.work.utils.UrlUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainMineFragment extends WmhPagerFragment implements View.OnClickListener, ImageLoader.ImageListener {

    private static final String TAG = MainMineFragment.class.getSimpleName();

    /**
     * Runs on the main looper so the delayed runnables can touch views; both runnables are removed
     * in onDestroy.
     */
    private Handler mHandler;
    private Runnable mUserInfoRunnable;
    private Runnable mRequestPermissionRunnable;
    /**
     * Request URL of the last bitmap drawn into mPhoto; setPhoto and onResponse compare against it
     * so the same image is not fetched or drawn twice.
     */
    private String mRecordUrl;
    /**
     * Account whose data is on screen; onPageSelected compares it with the stored account to
     * detect a switch.
     */
    private String mAccountRecord;
    /**
     * Pending user-info request, kept so onDestroyView can cancel it.
     */
    private WMHJsonRequest mJsonRequest;
    /**
     * Request codes matched in onActivityResult; REQUEST_STORAGE is used both for the runtime
     * permission request and for the return from the app settings screen, while crop results
     * arrive under Crop.REQUEST_CROP.
     */
    private final int REQUEST_CAMERA = 1;
    private final int REQUEST_GALLERY = 2;
    private final int REQUEST_CROP = 3;
    private final int REQUEST_STORAGE = 4;
    private PrefManager mPrefManager;
    private MainReceiver mMainReceiver;
    private IntentFilter mBroadcastFilter;
    private CircularImageView mPhoto;
    private TextView mName;
    /**
     * Forces the first onPageSelected to refresh even when the account has not changed.
     */
    private boolean isFirst = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending posts so neither the user-info request nor the permission prompt runs
        // against a destroyed fragment.
        mHandler.removeCallbacks(mUserInfoRunnable);
        mHandler.removeCallbacks(mRequestPermissionRunnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs mPrefManager and the views set in onCreateView; shows stored values before any
        // network data arrives.
        resetViewData();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainReceiver = new MainReceiver();
        mBroadcastFilter = new IntentFilter();
        // The only action the receiver handles; onReceive checks the same string.
        mBroadcastFilter.addAction("action.broadcast.file.upload");

        // getActivity() must be non-null here, which holds once onCreate runs for an added
        // fragment.
        mHandler = new Handler(getActivity().getMainLooper());
        mUserInfoRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    requestUserInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        mRequestPermissionRunnable = new Runnable() {

            @TargetApi(23)
            @Override
            public void run() {
                // shouldShowRequestPermissionRationale returns false both before any request and
                // after a permanent denial; in those cases the user gets the settings dialog
                // instead of the system prompt.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(getActivity(), R.string.permission_photo_storage_notice, Toast.LENGTH_SHORT).show();
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
                } else {
                    showRequestPermissionsDlg(getString(R.string.permissions_dlg_photo_storage_notice), REQUEST_STORAGE);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_mine, container, false);

        mPrefManager = PrefManager.getInstance(getActivity().getApplicationContext());
        mName = (TextView) root.findViewById(R.id.mine_name_text);
        mPhoto = (CircularImageView) root.findViewById(R.id.mine_photo_image);
        mPhoto.setOnClickListener(this);
        root.findViewById(R.id.mine_performance_layout).setOnClickListener(this);
        root.findViewById(R.id.mine_my_info_layout).setOnClickListener(this);
        root.findViewById(R.id.mine_setting_layout).setOnClickListener(this);
        root.findViewById(R.id.mine_schedual_layout).setOnClickListener(this);

        // Replaces the receiver and filter made in onCreate, so the instance registered in onStart
        // is the one built with the current view.
        mMainReceiver = new MainReceiver();
        mBroadcastFilter = new IntentFilter();
        mBroadcastFilter.addAction("action.broadcast.file.upload");
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // Registered in onStart and unregistered in onStop as a pair, so upload results
            // broadcast while the fragment is stopped are not delivered here.
            getActivity().registerReceiver(mMainReceiver, mBroadcastFilter);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(mMainReceiver);
        }
    }

    /**
     * Records the shown account for change detection, then loads name and photo from preferences;
     * setPhoto skips the load if that URL is already displayed.
     */
    private void resetViewData() {
        mAccountRecord = mPrefManager.getAccount();
        mName.setText(mPrefManager.getAccount());
        setPhoto(mPrefManager.getPhotoUrl());
    }

    /**
     * OK leads to the app settings screen with requestCode, so returning from it lands in the
     * REQUEST_STORAGE branch of onActivityResult, which rechecks the permission; Cancel only
     * dismisses.
     */
    public void showRequestPermissionsDlg(String notice, final int requestCode) {
        final Dialog dialog = new Dialog(getActivity(), R.style.SelneLorDialog);
        dialog.setContentView(R.layout.dlg_confirm);
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_dlg_ok:
                        dialog.dismiss();
                        requestSetPermissions(requestCode);
                        break;
                    case R.id.btn_dlg_cancel:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        // Back dismisses the dialog, but a touch outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.dlg_content_text)).setText(notice);
        Button okBtn = (Button) dialog.findViewById(R.id.btn_dlg_ok);
        okBtn.setOnClickListener(clickListener);
        okBtn.setText(R.string.permissions_setting_dlg_ok_btn);
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_dlg_cancel);
        cancelBtn.setOnClickListener(clickListener);
        cancelBtn.setText(R.string.permissions_setting_dlg_cancel_btn);
        dialog.show();
    }

    private void requestSetPermissions(int requestCode) {
        Intent intent = new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        // The settings screen's result code is not used; onActivityResult rechecks the permission
        // itself.
        startActivityForResult(intent, requestCode);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_photo_image:
                showImagePicker();
                break;
            case R.id.mine_performance_layout:
                startMinePerformanceAct();
                break;
            case R.id.mine_schedual_layout:
                startEmployeeShiftAct();
                break;
            case R.id.mine_my_info_layout:
                // Shows the no_pass_wait message instead of opening a screen.
                showMsg(R.string.no_pass_wait);
                break;
            case R.id.mine_setting_layout:
                startSettingAct();
                break;
            default:
                break;
        }
    }

    private void showImagePicker() {
        if (PermissionUtil.hasSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            toggleImagePicker();
        } else {
            // With permission missing, the prompt runs after 500 ms via
            // mRequestPermissionRunnable.
            mHandler.postDelayed(mRequestPermissionRunnable, 500L);
        }
    }

    private void startEmployeeShiftAct() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), EmployeeSchedualActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    private void startSettingAct() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SettingActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    private void startMinePerformanceAct() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MineAchievementActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    private void beginCrop(Uri source) {
        // One output file per account, so each new crop overwrites the previous one.
        Uri outputUri = Uri.fromFile(new File(PathUtils.getPhotoPath(mPrefManager.getAccount())));
        // Passing the fragment routes the crop result to this onActivityResult under
        // Crop.REQUEST_CROP.
        new Crop(source).output(outputUri).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // Clearing first makes the ImageView reload even when the crop output URI is the same
            // as last time, since setImageURI skips an unchanged URI.
            mPhoto.setImageDrawable(null);
            Uri uri = Crop.getOutput(result);
            mPhoto.setImageURI(uri);
            // Upload runs in FileUploadService; its outcome comes back later as a broadcast, not
            // as a return value.
            uploadFile(UrlUtils.getPhotoUplodeUrl(), uri.getPath());
        } else if (resultCode == Crop.RESULT_ERROR) {
            showMsg(Crop.getError(result).getMessage());
        }
    }

    private void uploadFile(String url, String filePath) {
        // The service reads the command, target URL and local path from these extras.
        Intent intent = new Intent("action.service.file.upload");
        intent.setClass(getActivity(), FileUploadService.class);
        intent.putExtra("cmd", FileUploadService.CMD_FILE_UPLOAD);
        intent.putExtra("file_upload_url", url);
        intent.putExtra("file_path", filePath);
        getActivity().startService(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Crop.REQUEST_CROP) {
            // A cancelled crop matches neither code and is ignored.
            if (Activity.RESULT_OK == resultCode || resultCode == Crop.RESULT_ERROR) {
                handleCrop(resultCode, data);
            }
        } else if (requestCode == REQUEST_GALLERY) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                Uri imageUri = data.getData();
                beginCrop(imageUri);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (Activity.RESULT_OK == resultCode) {
                // The camera wrote straight to the file given in EXTRA_OUTPUT, so the result
                // intent is not read; the same path is rebuilt here.
                File camaraCacheFile = getCamaraCacheFile();
                if (camaraCacheFile != null) {
                    Uri uri = Uri.parse("file://" + camaraCacheFile.getAbsolutePath());
                    beginCrop(uri);
                }
            }
        } else if (REQUEST_STORAGE == requestCode) {
            if (PermissionUtil.hasSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                toggleImagePicker();
            } else {
                Toast.makeText(getActivity(), R.string.permissions_storage_not_granted, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any other code is handed to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void toggleImagePicker() {
        String[] items = new String[]{getString(R.string.take_picture),
                getString(R.string.gallery)};

        new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indices follow the items array: 0 camera, 1 gallery.
                        switch (which) {
                            case 0:
                                takePhoto();
                                break;
                            case 1:
                                pickPhoto();
                                break;
                        }
                    }
                }).show();
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File camaraCacheFile = getCamaraCacheFile();
        // Removes the previous capture so the camera writes a fresh file at the path that
        // onActivityResult later reads.
        if (camaraCacheFile.exists()) {
            camaraCacheFile.delete();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(camaraCacheFile));
        // With no camera app installed, only a log line is written and nothing opens.
        if (!isIntentAvailable(intent)) {
            MyLog.i(TAG, "takePhoto() intent is not available!");
        } else {
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    protected void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // If no gallery app resolves, the tap does nothing.
        if (isIntentAvailable(intent)) {
            startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    /**
     * Uses the app cache directory when Tools.existSDCard() is false; the file name is the account
     * appended directly to the cache path string, so each account reuses one file.
     */
    protected File getCamaraCacheFile() {
        String cachePath = null;
        if (Tools.existSDCard()) {
            cachePath = PathUtils.getCachePath();
        } else {
            cachePath = getActivity().getCacheDir().getAbsolutePath();
        }
        return new File(cachePath + mPrefManager.getAccount());
    }

    protected boolean isIntentAvailable(Intent intent) {
        final List<ResolveInfo> list = getActivity().getApplicationContext()
                .getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity can handle the intent with MATCH_DEFAULT_ONLY.
        return list.size() > 0;
    }

    private void showMsg(int resId) {
        showMsg(getString(resId));
    }

    private void showMsg(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Empty content is ignored; code "200" stores and shows the new URL, code "202" opens
     * LoginActivity, any other code shows the server message, and unparsable JSON shows the
     * failure text.
     */
    private void onUploadSuccess(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                PhotoUploadResponse result = WMHJsonParser.formJson(new JSONObject(content), PhotoUploadResponse.class);
                if ("200".equals(result.getCode())) {
                    try {
                        // A failure while saving is caught so the new photo is still shown.
                        mPrefManager.savePhotoUrl(result.getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setPhoto(result.getUrl());
                    showMsg(R.string.photo_setting_success);
                } else if ("202".equals(result.getCode())) {
                    loginOut202();
                } else {
                    showMsg(result.getMsg());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showMsg(R.string.photo_setting_failure);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a request still in flight so its listener does not run after the views are gone.
        if (null != mJsonRequest && !mJsonRequest.isCanceled()) {
            mJsonRequest.cancel();
        }
        mJsonRequest = null;
    }

    /**
     * Starts LoginActivity with login_state 1001; the current activity is not finished.
     */
    public void loginOut202() {
        Intent data = new Intent();
        data.setClass(getActivity(), LoginActivity.class);
        data.putExtra("login_state", 1001);
        startActivity(data);
    }

    private void onPhotoSetting(Intent intent) {
        // A missing status extra defaults to -1, which matches none of the cases and is ignored.
        int status = intent.getIntExtra("file_upload_status", -1);

        switch (status) {
            case FileUploadService.FILE_UPLOAD_SUCCESS:
                String resultStr = intent.getStringExtra("file_upload_result_data");
                onUploadSuccess(resultStr);
                break;
            case FileUploadService.FILE_UPLOAD_URL_ERROR:
            case FileUploadService.FILE_UPLOAD_FILE_ERROR:
            case FileUploadService.FILE_UPLOAD_NET_ERROR:
                showMsg(R.string.photo_setting_failure);
                break;
            default:
                break;
        }
    }

    private void requestUserInfo() throws JSONException {
        // The request body carries the app version code.
        UserInfoRequest userInfoRequest = new UserInfoRequest(DeviceUtils.getVersionCode(getActivity()));
        Log.d(TAG, "requestUserInfo : request : json=" + userInfoRequest.toJson());
        mJsonRequest = new WMHJsonRequest(UrlUtils.getUserInfoUrl(), userInfoRequest.toJsonObj(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject obj) {
                Log.d(TAG, "requestUserInfo : onResponse : obj=" + obj);
                UserInfoResponse response = WMHJsonParser.formJson(obj, UserInfoResponse.class);
                // The user info is saved before setPhoto, so any fallback to a default photo reads
                // the newly saved sex.
                if ("200".equals(response.getCode())) {
                    saveUserInfo(response.getData());
                    setPhoto(response.getData().getPic());
                } else if ("202".equals(response.getCode())) {
                    showMsg(R.string.login_status_error);
                    loginOut202();
                } else {
                    MyLog.i(TAG, "requestUserInfo : onResponse : " + obj);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MyLog.d(TAG, "requestUserInfo : onErrorResponse : " + error);
            }
        });
        // Sends the locally stored UUID as a header.
        mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, mPrefManager.getLocalUUID());
        WMHNetworkLoader.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mJsonRequest);
    }

    private void saveUserInfo(EmployeeInfo employeeInfo) {
        mPrefManager.savePhotoUrl(employeeInfo.getPic());
        mPrefManager.saveName(employeeInfo.getName());
        mPrefManager.saveSex(employeeInfo.getSex());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE) {
            // An empty result array, as when the prompt is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toggleImagePicker();
                Toast.makeText(getActivity(), R.string.permision_available_storage, Toast.LENGTH_SHORT).show();
            } else {
                // Permission Denied
                Toast.makeText(getActivity(), R.string.permissions_storage_not_granted, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onPageSelected() {
        Log.d(TAG, "==========onPageSelected=========");
        // Example: if the tab showed account "a" and the stored account is now "b", the values
        // differ, so the view resets and user info is fetched again.
        if (isFirst || !TextUtils.equals(mAccountRecord, mPrefManager.getAccount())) {
            isFirst = false;
            resetViewData();
            // The user-info request runs one second after the refresh.
            mHandler.postDelayed(mUserInfoRunnable, 1000L);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed image load falls back to the default avatar.
        setDefaultPhoto();
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley calls this first with a null bitmap when the image is not cached, so the default
        // avatar shows while loading; the later call with a bitmap replaces it.
        if (response.getBitmap() != null) {
            // mRecordUrl changes only when a bitmap actually arrives, so a repeat delivery of the
            // same URL does not redraw.
            if (!TextUtils.equals(mRecordUrl, response.getRequestUrl())) {
                mRecordUrl = response.getRequestUrl();
                mPhoto.setImageBitmap(response.getBitmap());
            }
        } else {
            setDefaultPhoto();
        }
    }

    /**
     * Null sex or "0" selects photo_woman_default; any other value selects photo_man_default.
     */
    private void setDefaultPhoto() {
        int defaultPhotoId = R.drawable.photo_woman_default;
        String sex = mPrefManager.getSex();
        if (sex != null) {
            if (sex.equals("0")) {
                defaultPhotoId = R.drawable.photo_woman_default;
            } else {
                defaultPhotoId = R.drawable.photo_man_default;
            }
        }
        mPhoto.setImageResource(defaultPhotoId);
    }

    private void setPhoto(String url) {
        // Passes the view's size as the maximum decode size; before layout these are 0, which
        // Volley's ImageLoader treats as no limit.
        if (!TextUtils.equals(UrlUtils.getImageUrl(url), mRecordUrl)) {
            WMHImageLoader.getInstance(getActivity().getApplicationContext()).getImageLoader().get(UrlUtils.getImageUrl(url), this, mPhoto.getWidth(), mPhoto.getHeight());
        }
    }

    /**
     * Registered in onStart and unregistered in onStop; it passes upload results on to
     * onPhotoSetting.
     */
    class MainReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.broadcast.file.upload")) {
                onPhotoSetting(intent);
            }
        }
    }
}
