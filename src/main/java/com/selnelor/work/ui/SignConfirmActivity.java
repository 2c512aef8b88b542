/*
 * Captures a handwritten signature, saves it as a JPEG in the sign folder and hands that file and
 * a JSON request to FileUploadService. The outcome comes back as a broadcast. The Save button runs
 * confirm(), which shows a blocking loading dialog, saves the bitmap on a background thread and
 * starts the service. Receiver is registered only between onStart and onStop, and it passes the
 * broadcast to onFileUploaded. A server code of "200" sets success, which onResult turns into
 * RESULT_OK with a "result" extra when the screen closes by back key, toolbar arrow or the success
 * dialog.
 */
package com.selnelor.work.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.Result;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.sign.SignRequest;
import com.selnelor.work.service.FileUploadService;
import com.selnelor.work.ui.view.signature.SignaturePad;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.PathUtils;
import com.selnelor.work.utils.Tools;
import com.selnelor.work.utils.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SignConfirmActivity extends AppCompatActivity {

	private final String TAG = SignConfirmActivity.class.getSimpleName();
	/**
	 * Target height in pixels of the saved JPEG; the width is scaled by the same factor, so the
	 * aspect ratio is kept.
	 */
	private final int PIC_HEIGHT = 800;

	private Toolbar mToolbar;
	
	private SignaturePad mSignaturePad;

    private Button mClearButton;
    private Button mSaveButton;

    /**
     * Built in onCreate as signature_<number>.jpg in PathUtils.getSignRoot(). The same name is
     * used to save, upload and, after success, delete the file, so each save for one number
     * overwrites the same file.
     */
    private String mFileName;

	/**
	 * Together with mNumber and mType, identifies the item being signed and is copied into the
	 * SignRequest; mType is -1 when the intent has no "type" extra.
	 */
	private String mId;
	private String mNumber;
	private int mType;

	private IntentFilter mBroadcastFilter;
	private Receiver mMainReceiver;

    private Dialog mLoadingDlg;
	/**
	 * Set only when the server answers code "200"; onResult reads it to choose RESULT_OK.
	 */
	private boolean success = false;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", mType);
		outState.putString("id", mId);
		outState.putString("number", mNumber);
	}
	
	/**
	 * Restores the values written by onSaveInstanceState; a missing key gives 0 or null.
	 */
	private void initFromBundle(Bundle bundle) {
		if (bundle != null) {
			mType = bundle.getInt("type");
			mId = bundle.getString("id");
			mNumber = bundle.getString("number");
		}
	}
	
	private void initFromIntent() {
		if (getIntent() != null) {
			mType = getIntent().getIntExtra("type", -1);
			mId = getIntent().getStringExtra("id");
			mNumber = getIntent().getStringExtra("number");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_confirm);
		initToolbar();
		initFromIntent();
		// Runs after initFromIntent so that, when the activity is recreated, the saved values
		// replace the intent's; on a first launch the bundle is null and the intent values stay.
		initFromBundle(savedInstanceState);
        // Depends on mNumber, so it must follow both init calls; a null number yields
        // "signature_null.jpg".
        mFileName = "signature_"+mNumber+".jpg";
		mMainReceiver = new Receiver();
	    mBroadcastFilter = new IntentFilter();
	    mBroadcastFilter.addAction("action.broadcast.file.upload");
        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        // Both buttons follow the pad: they are enabled once a stroke is drawn and disabled again
        // when the pad is cleared.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onSigned() {
                mSaveButton.setEnabled(true);
                mClearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                mSaveButton.setEnabled(false);
                mClearButton.setEnabled(false);
            }
        });
        mClearButton = (Button) findViewById(R.id.clear_button);
        mSaveButton = (Button) findViewById(R.id.save_button);

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignaturePad.clear();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	confirm();
            }
        });
	}
	
	 private void initToolbar() {
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			mToolbar.setTitle(R.string.sign_sure_title);
			setSupportActionBar(mToolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			Tools.setSatusBarColor(this, mToolbar);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onResult();
					goBack();
				}
			});
		}
	 
	private void goBack() {
		finish();
		// Called after finish() to replace the default exit animation with a fade and slide to the
		// right.
		overridePendingTransition(R.anim.fade_in,R.anim.slide_out_right);
	}
	 
	@Override
	protected void onStart() {
		super.onStart();		
		// Registered here and removed in onStop, so upload results that arrive while the activity
		// is stopped are not handled.
		this.registerReceiver(mMainReceiver, mBroadcastFilter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes any loading dialog, because the receiver that would dismiss it on an upload
		// result is removed next.
		dismissDlg();
		this.unregisterReceiver(mMainReceiver);
	}
	
	/**
	 * Scales the bitmap uniformly so its height becomes PIC_HEIGHT, then writes it as a JPEG at
	 * quality 80. For example, a 1080x1600 pad gives a scale of 0.5 and a 540x800 image. Both
	 * bitmaps are recycled, so the caller must not use the input bitmap afterwards.
	 */
	public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {

        float scale = PIC_HEIGHT / (float) bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        OutputStream stream = new FileOutputStream(photo);
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

        stream.close();

        bitmap.recycle();
        newBitmap.recycle();
    }
	
	/**
	 * Creates the sign folder and the target file when they are absent, then writes the JPEG. It
	 * returns false when any IOException occurs, and confirm() reports that as a sign failure.
	 */
	public boolean saveBitmap(Bitmap bitmap) {
		boolean bool = false;
        try {
            File folderFile = new File(PathUtils.getSignRoot());
            if (!folderFile.exists()) {
            	folderFile.mkdirs();
            }
            File photo = new File(PathUtils.getSignRoot(),
            		mFileName);
            if (!photo.exists()) {
            	photo.createNewFile();
            }
            saveBitmapToJPG(bitmap, photo);
            bool = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return bool;
    }
	
	/**
	 * Builds the request on the UI thread, then saves the pad bitmap on a new thread so the file
	 * work does not block the UI. On success it only starts the upload service, and the loading
	 * dialog stays up until a broadcast reaches onFileUploaded. On failure it must switch back
	 * with runOnUiThread before touching the dialog and showing a toast.
	 */
	private void confirm() {
		showLoadingDlg(getString(R.string.signing));
		final SignRequest request = new SignRequest();
		request.setId(mId);
		request.setType(mType);
		request.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));
		new Thread(){
			@Override
			public void run() {
				Bitmap bitmap = mSignaturePad.getSignatureBitmap();
				if (saveBitmap(bitmap)) {
					uploadFile(
							UrlUtils.getSignFileUrl(),
							PathUtils.getSignRoot()+mFileName,
							request.toJson()
							);
				}else{
					runOnUiThread(new Runnable(){
						public void run() {
							dismissDlg();
							showMsg(R.string.sign_failure);
						};
					});
				}
			}
		}.start();
	}
	
	/**
	 * Starts FileUploadService with the URL, the saved file's path and the request JSON as extras.
	 * The result is handled when a broadcast with action.broadcast.file.upload reaches Receiver.
	 */
	private void uploadFile(String url, String filePath, String data){
		Intent service = new Intent("action.service.file.upload");
		service.setClass(this, FileUploadService.class);
		service.putExtra("cmd", FileUploadService.CMD_FILE_DATA_UPLOAD);
		service.putExtra("data", data);
		service.putExtra("file_upload_url", url);
		service.putExtra("file_path", filePath);
		startService(service);
	}
	
	private void dismissDlg() {
		if (mLoadingDlg != null) {
			mLoadingDlg.dismiss();
		}
	}

	/**
	 * Each call builds a new non-cancelable dialog with an animated image and overwrites
	 * mLoadingDlg, so dismissDlg reaches only the latest one. The key listener returns false, so
	 * keys get default handling, and setCancelable(false) stops the back key from closing the
	 * dialog.
	 */
	private void showLoadingDlg(String content) {
		mLoadingDlg = new Dialog(this, R.style.SelneLorLoadingDialog);
		mLoadingDlg.setContentView(R.layout.dlg_loding);
		mLoadingDlg.setCancelable(false);
		mLoadingDlg.setCanceledOnTouchOutside(false);
		mLoadingDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return false;
			}
		});

		ImageView imageView = (ImageView) mLoadingDlg
				.findViewById(R.id.dlg_loading_image);
		imageView.setImageResource(R.drawable.loading);
		AnimationDrawable animDrawable = (AnimationDrawable) imageView
				.getDrawable();
		animDrawable.start();

		TextView tv = (TextView) mLoadingDlg
				.findViewById(R.id.dlg_content_text);
		tv.setText(content);

		mLoadingDlg.show();
	}

	
	/**
	 * Always dismisses the loading dialog first, then branches on file_upload_status. A missing
	 * status gives -1, falls to default and does nothing more. On success the local JPEG is
	 * deleted before the response is parsed. A JSON parse error only prints the stack trace, so
	 * the user sees no message.
	 */
	private void onFileUploaded(Intent intent) {
		dismissDlg();
		int code = intent.getIntExtra("file_upload_status", -1);
		switch (code) {
		case FileUploadService.FILE_UPLOAD_SUCCESS:
			File file = new File(PathUtils.getSignRoot()+mFileName);
			file.delete();
			String data = intent.getStringExtra("file_upload_result_data");
			MyLog.d(TAG, "file upload result = "+data);
			JSONObject json;
			try {
				json = new JSONObject(data);
				Result result = (Result) WMHJsonParser.formJson(json, Result.class);
				// Only the string "200" counts as success; any other code shows the server's
				// message as a toast.
				if ("200".equals(result.getCode())) {
					success = true;
					showSuccessDlg(getString(R.string.sign_success));
				}else {
					showMsg(result.getMsg());
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case FileUploadService.FILE_UPLOAD_URL_ERROR:
		case FileUploadService.FILE_UPLOAD_FILE_ERROR:
		case FileUploadService.FILE_UPLOAD_NET_ERROR:
			showMsg(R.string.sign_failure);
			break;
		default:
			break;
		}
	}
	
	private void showMsg(int resId){
		showMsg(getString(resId));
	}
	
	private void showMsg(String msg) {
		Toast t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		t.show();
	}
	
	/**
	 * The only way out is the OK button. It dismisses the dialog, sets the activity result from
	 * success (true at this point) and finishes the activity.
	 */
	private void showSuccessDlg(String content) {
		final Dialog dialog = new Dialog(this, R.style.SelneLorDialog);
		dialog.setContentView(R.layout.dlg_order_confirm);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_dlg_ok:
					dialog.dismiss();
					onResult();
					goBack();
					break;
				default:
					break;
				}
			}
		};
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView tv = (TextView) dialog.findViewById(R.id.dlg_content_text);
		tv.setText(content);
		((Button) dialog.findViewById(R.id.btn_dlg_ok))
				.setOnClickListener(clickListener);

		dialog.show();
	}
	
	/**
	 * Forwards only broadcasts whose action matches the registered filter.
	 */
	class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.broadcast.file.upload")) {
				onFileUploaded(intent);
			}
		}
	}
	
	/**
	 * Must run before goBack so the caller receives the result: RESULT_OK carries result=true, and
	 * otherwise RESULT_CANCELED is sent with no data.
	 */
	private void onResult() {
		if (success) {
			Intent intent = new Intent();
			intent.putExtra("result", true);
			setResult(Activity.RESULT_OK, intent);
		}else {
			setResult(Activity.RESULT_CANCELED);
		}
	}
	
	/**
	 * Consumes the back key's down event to set the result and close with the custom animation;
	 * all other keys go to the default handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			onResult();
			goBack();
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
	
}
