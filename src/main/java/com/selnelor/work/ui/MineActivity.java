/*
 * Shows the signed-in account's name and avatar and lets the user replace the avatar. Tapping the
 * avatar opens a two-item chooser. A camera shot is written to a per-account cache file, and a
 * gallery pick returns a URI. Either result goes through beginCrop into a square crop, and the
 * cropped file's path is handed to FileUploadService. The service reports back by broadcast, which
 * MainReceiver only hears between onStart and onStop. onPhotoSetting and onUploadSuccess then
 * parse the reply, store the new URL in PrefManager and reload the avatar through resetPhoto.
 */
package com.selnelor.work.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.selnelor.eeapp.R;
import com.selnelor.work.crop.Crop;
import com.selnelor.work.entity.PhotoUploadResponse;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.network.WMHImageLoader;
import com.selnelor.work.service.FileUploadService;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.view.circularimageview.CircularImageView;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.PathUtils;
import com.selnelor.work.utils.Tools;
import com.selnelor.work.utils.UrlUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends ActionBarActivity implements View.OnClickListener {
	private static final String TAG = MineActivity.class.getSimpleName();
    
    /**
     * Consecutive request codes (1, 2, 3), so onActivityResult can tell a camera result from a
     * gallery result.
     */
    public final static int REQUEST_CAMERA = 1;
    public final static int REQUEST_GALLERY = REQUEST_CAMERA + 1;
    public static final int REQUEST_CROP = REQUEST_GALLERY + 1;
    
	private Toolbar mToolbar = null;
	private MainReceiver mMainReceiver = null;
	private IntentFilter mBroadcastFilter = null;
	private TextView mName = null;
	private TextView mPerformance = null;
	private CircularImageView mPhoto = null;
	private PrefManager mPrefManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		// PrefManager supplies the account name, sex and photo URL read below, so it must be set
		// before initView runs.
		mPrefManager = PrefManager.getInstance(getApplicationContext());
		mToolbar = (Toolbar) findViewById(R.id.mine_toolbar);
		mName = (TextView)findViewById(R.id.mine_name_text);
		mPerformance = (TextView)findViewById(R.id.mine_performance_text);
		mPhoto = (CircularImageView)findViewById(R.id.mine_photo_image);
		// The avatar and both rows share this activity as listener, and onClick(View) tells them
		// apart by view id.
		mPhoto.setOnClickListener(this);
		findViewById(R.id.mine_performance_layout).setOnClickListener(this);
		findViewById(R.id.mine_my_info_layout).setOnClickListener(this);
		initView();
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		Tools.setSatusBarColor(MineActivity.this, mToolbar);
		mMainReceiver = new MainReceiver();
		mBroadcastFilter = new IntentFilter();
		// This action string must match the one checked in MainReceiver.onReceive, or upload
		// results are dropped.
		mBroadcastFilter.addAction("action.broadcast.file.upload");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so a broadcast sent while the activity is
		// stopped is never delivered to it.
		registerReceiver(mMainReceiver, mBroadcastFilter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mMainReceiver);
	}
	
	private void initView() {
		mToolbar.setTitle(R.string.mine_title);
		mName.setText(mPrefManager.getAccount());
		resetPhoto();
	}
	
	/**
	 * Picks the placeholder by sex: "1" keeps the woman drawable, any other non-null value gives
	 * the man drawable, and null keeps the woman drawable.
	 */
	private void resetPhoto() {
		int defaultPhotoId = R.drawable.photo_woman_default;
		String sex = mPrefManager.getSex();
		if (null != sex) {
			if (sex.equals("1")) {
				defaultPhotoId = R.drawable.photo_woman_default;
			} else {
				defaultPhotoId = R.drawable.photo_man_default;
			}
		}
		// The same drawable serves as both the loading and the error image, so an empty or failing
		// URL leaves the default avatar shown.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(mPhoto, defaultPhotoId, defaultPhotoId);
		String url = mPrefManager.getPhotoUrl();
		WMHImageLoader.getInstance(MineActivity.this.getApplicationContext()).getImageLoader().get(UrlUtils.getImageUrl(url), listener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_photo_image:
			toggleImagePicker();
			break;
		case R.id.mine_performance_layout:
			// Both rows only show a toast; neither opens another screen.
			showMsg(R.string.no_pass_wait);
			break;
		case R.id.mine_my_info_layout:
			showMsg(R.string.no_pass_wait);
			break;
		default:
			break;
		}
	}

    private void startMinePerformanceAct() {
        Intent intent = new Intent();
        intent.setClass(MineActivity.this, MinePerformanceActivity.class);
        startActivity(intent);
    }
    private void beginCrop(Uri source) {
        // The crop output path is derived from the account name, so every crop for one account
        // targets the same file.
        Uri outputUri = Uri.fromFile(new File(PathUtils.getPhotoPath(mPrefManager.getAccount())));
        new Crop(source).output(outputUri).asSquare().start(this);
    }	
	
    /** 处理图像裁剪结果 */
    private void handleCrop(int resultCode, Intent result) {
        // The drawable is cleared first because ImageView ignores setImageURI with a URI equal to
        // its current one, and the crop output URI repeats for the same account.
        if (resultCode == RESULT_OK) {
        	mPhoto.setImageDrawable(null);
            Uri uri = Crop.getOutput(result);
            mPhoto.setImageURI(uri);
            uploadFile(UrlUtils.getPhotoUplodeUrl(),uri.getPath());
        } else if (resultCode == Crop.RESULT_ERROR) {
            showMsg(Crop.getError(result).getMessage());
        }
    }
    
    private void uploadFile(String url, String filePath) {
    	// The URL and the local file path reach FileUploadService only through these two extras.
    	Intent intent = new Intent("action.service.file.upload");
        intent.setClass(this, FileUploadService.class);
        intent.putExtra("file_upload_url", url);
        intent.putExtra("file_path", filePath);
        startService(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult:" + requestCode + ", " + resultCode);
        // The camera branch does not read data. The image comes from the same cache file that
        // takePhoto passed as EXTRA_OUTPUT.
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        } else if (requestCode == REQUEST_GALLERY) {
            if (RESULT_OK == resultCode && data != null) {
                Uri imageUri = data.getData();
                beginCrop(imageUri);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (RESULT_OK == resultCode) {
                File camaraCacheFile = getCamaraCacheFile();
                if(camaraCacheFile != null) {
                    // getCamaraCacheFile must resolve to the same path it gave in takePhoto, so
                    // the account name must not change between the two calls.
                    Uri uri = Uri.parse("file://" + camaraCacheFile.getAbsolutePath());
                    beginCrop(uri);
                }
            }
        } else {
            // Request codes not handled above go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }    
    
    private void toggleImagePicker() {
        String[] items = new String[] { getString(R.string.take_picture),getString(R.string.gallery) };
        
        new AlertDialog.Builder(MineActivity.this).setItems(items, new DialogInterface.OnClickListener() {
           
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index follows the order of items: 0 is the camera entry, 1 is the gallery
                // entry.
                switch (which) {
                    case 0: // 拍照
                        takePhoto();
                        break;
                    case 1: // 相册选取
                        pickPhoto();
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }
    
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File camaraCacheFile = getCamaraCacheFile();
        // A leftover file from an earlier capture is removed before the camera is told to write to
        // the same path.
        if (camaraCacheFile.exists()) {
            camaraCacheFile.delete();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(camaraCacheFile));
        // When no app can handle the capture, only a log line is written and the user sees no
        // feedback.
        if (isIntentAvailable(intent) == false) {
            MyLog.i(TAG, "takePhoto() intent is not available!");
        } else {
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }
    
    protected void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Without a matching picker app, nothing happens at all.
        if (isIntentAvailable(intent)) {
            startActivityForResult(intent, REQUEST_GALLERY);
        }
    }
    
    /**
     * Uses PathUtils.getCachePath() when Tools.existSDCard() is true, otherwise the app's internal
     * cache directory. The file name is the account name, for example "<cacheDir>/" followed by
     * the account.
     */
    protected File getCamaraCacheFile() {
        String corp_cache_path;
        if(Tools.existSDCard()) {
        	corp_cache_path = PathUtils.getCachePath();
        } else {
            corp_cache_path = getCacheDir().getAbsolutePath() + File.separator;
        }
        return new File(corp_cache_path + mPrefManager.getAccount());
    }
    
    /**
     * True when at least one activity can handle the intent under MATCH_DEFAULT_ONLY.
     */
    protected boolean isIntentAvailable(Intent intent) {
        final PackageManager packageManager = getApplicationContext().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
    
    
	/**
	 * Clears the saved login state and client id, then returns result -1 (the value of RESULT_OK)
	 * to the caller and closes.
	 */
	private void loginOut() {
		PrefManager.getInstance(getApplicationContext()).saveLoginState(false);
		PrefManager.getInstance(getApplicationContext()).saveClientId("");
		setResult(-1);
		finish();
	}

	private void showMsg(int resId){
		showMsg(getString(resId));
	}
	
	private void showMsg(String msg){
		Toast.makeText(MineActivity.this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Status 0 is success, and -100, -101 and -102 show a failure toast. Any other status,
	 * including the -1 default when the extra is absent, is ignored.
	 */
	private void onPhotoSetting(Intent intent) {
		int status = intent.getIntExtra("file_upload_status", -1);
		switch (status) {
		case 0: // upload succeeded
			String resultStr = intent.getStringExtra("file_upload_result_data");
			onUploadSuccess(resultStr);
			break;

		case -100:
		case -101:
		case -102:
			showMsg(R.string.photo_setting_failure);
			break;
		}
	}
	
	
	
	/**
	 * Empty or null content is ignored. Code "200" stores the new URL and reloads the avatar,
	 * "202" opens the login screen, and any other code shows the server's message. A JSON parse
	 * error is only printed.
	 */
	private void onUploadSuccess(String content) {
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject jsonObj = new JSONObject(content);
				PhotoUploadResponse result = WMHJsonParser.formJson(jsonObj, PhotoUploadResponse.class);
				if("200".equals(result.getCode())){
					try {
						// A failing save is caught so the avatar still refreshes and the success
						// toast still shows; resetPhoto then reads whatever URL is stored.
						mPrefManager.savePhotoUrl(result.getUrl());
					} catch (Exception e) {
						e.printStackTrace();
					}
					resetPhoto();
					showMsg(R.string.photo_setting_success);
				}else if("202".equals(result.getCode())){
					loginOut202();
				}else {
					showMsg(result.getMsg());
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens LoginActivity with login_state 1001 but does not finish this activity.
	 */
	public void loginOut202(){
		Intent data = new Intent();
		data.setClass(MineActivity.this, LoginActivity.class);
		data.putExtra("login_state", 1001);
		startActivity(data);
	}	
	
	/**
	 * The inner, non-static receiver calls back into this activity's onPhotoSetting, so it is used
	 * only while registered by this instance.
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
