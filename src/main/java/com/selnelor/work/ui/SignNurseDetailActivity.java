/*
 * Shows one nurse sign record as a header row plus one row per nurse project, with a sign button
 * when the record's status is 1. The record arrives directly as a parcelable (TYPE_BILL_DATA), or
 * it is fetched by requestDetail through Volley using a push message's id. While loading, an
 * animated image is shown, and a failed load swaps in a reload button that repeats the request.
 * The sign button opens SignConfirmActivity with request code 1001. A successful result hides the
 * button and is passed back, with the record id, to this screen's caller when it closes.
 */
package com.selnelor.work.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.expend.NurseProjectEntity;
import com.selnelor.work.entity.push.PushMessage;
import com.selnelor.work.entity.sign.NurseSignDetailRequest;
import com.selnelor.work.entity.sign.NurseSignDetailResponse;
import com.selnelor.work.entity.sign.NurseSignEntity;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.adapter.SignNurseDetailAdapter;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.Tools;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignNurseDetailActivity extends AppCompatActivity implements View.OnClickListener{

	private final String TAG = SignNurseDetailActivity.class.getSimpleName();
	/**
	 * Values of the "type" extra, telling whether "data" holds a PushMessage or a NurseSignEntity.
	 */
	public static final int TYPE_PUSH_MESSAGE = 100;
	public static final int TYPE_BILL_DATA = 101;
	private PrefManager mPrefManager;

	private NotificationManagerCompat mV4NotificationManager;
	private Toolbar mToolbar;
	private ListView mListView;

	private ViewStub mReloadViewStub;
	private View mReloadView;
	private ImageView mLoadingImage;

	private PushMessage mPushMessage;
	private SignNurseDetailAdapter mAdapter;
	private ArrayList<SignNurseDetailAdapter.Row> mDetailListItems;

	private AnimationDrawable mAnimDrawable;

	private NurseSignEntity mNurseSignEntity;

	private Button mSignConfirm;

	private Handler mHandler;
	private int mDataType;


	/**
	 * True once SignConfirmActivity has reported a successful sign; it is saved across recreation,
	 * and onResult turns it into RESULT_OK.
	 */
	private boolean mResult = false;
	
	/**
	 * Reused by reload clicks; created in onCreate on the fetch path, or lazily in onNewIntent.
	 */
	private NurseSignDetailRequest mNurseSignDetailRequest;

	/**
	 * Kept so that onDestroy can cancel a request still in flight.
	 */
	private WMHJsonRequest mJsonRequest;
	
	/**
	 * Saves only the object that matches mDataType; for any other type no data is saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", mDataType);
		outState.putBoolean("result", mResult);
		if (mDataType == SignNurseDetailActivity.TYPE_PUSH_MESSAGE) {
			outState.putParcelable("data", mPushMessage);
		} else if (mDataType == SignNurseDetailActivity.TYPE_BILL_DATA) {
			outState.putParcelable("data", mNurseSignEntity);
		}
	}
	
	/**
	 * Handles a new intent delivered to an existing instance. It resets the sign result, reads the
	 * new extras, empties the list and fetches the details again. It takes the id from
	 * mPushMessage, which only a TYPE_PUSH_MESSAGE intent sets.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		mResult = false;
		initDataFromIntent();
		mDetailListItems.clear();
		mAdapter.notifyDataSetChanged();
		showLoadingView();
		// The request exists only if onCreate took the fetch path; otherwise it is created here,
		// with its version code set once.
		if (mNurseSignDetailRequest == null) {
			mNurseSignDetailRequest = new NurseSignDetailRequest();
			mNurseSignDetailRequest.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));
		}
		mNurseSignDetailRequest.setId(mPushMessage.getId());
		try {
			requestDetail();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_detail);
		mHandler = new Handler(getMainLooper());
		initToolbar();
		mPrefManager = PrefManager.getInstance(getApplicationContext());
		initDataFromIntent();
		// Runs after the intent read so that saved state replaces the intent data on recreation.
		// For a push message the bundle holds only the message, so recreation fetches the record
		// again.
		initDataFromBundle(savedInstanceState);
		
		mReloadViewStub = (ViewStub)findViewById(R.id.reload_btn);
		mLoadingImage = (ImageView)findViewById(R.id.loading_image);
		
		mSignConfirm = (Button)findViewById(R.id.sign_btn);
		mSignConfirm.setOnClickListener(this);
		mDetailListItems = new ArrayList<SignNurseDetailAdapter.Row>();
		mAdapter = new SignNurseDetailAdapter(this, mDetailListItems);
		mListView = (ListView)findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		// A record already at hand is shown immediately; otherwise the details are fetched by the
		// push message's id.
		if (mNurseSignEntity == null) {
			showLoadingView();
			mNurseSignDetailRequest = new NurseSignDetailRequest();
			mNurseSignDetailRequest.setId(mPushMessage.getId());		
			mNurseSignDetailRequest.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));
			try {
				requestDetail();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			resetItems();
		}
	}
	
	/**
	 * Applies only when the screen was opened from a push message. After a successful fetch, it
	 * cancels the notification with id 20004 one second later through the main-thread handler.
	 */
	private void clearNotify() {
		if (mDataType == TYPE_PUSH_MESSAGE) {
			mV4NotificationManager = NotificationManagerCompat.from(this);
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mV4NotificationManager.cancel(20004);

				}
			}, 1000);
		}
	}
	
	 private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(R.string.sign_nurse_detail_title);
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
	
	private void initDataFromBundle(Bundle bundle){
		if (bundle != null) {
			mDataType = bundle.getInt("type");
			mResult = bundle.getBoolean("result", false);
			if (mDataType == TYPE_PUSH_MESSAGE) {
				mPushMessage = bundle.getParcelable("data");
			}else if (mDataType == TYPE_BILL_DATA) {
				mNurseSignEntity = bundle.getParcelable("data");
			}
		}
	}
	
	private void initDataFromIntent(){
		if (getIntent() != null) {
			mDataType = getIntent().getIntExtra("type", -1);
			if (mDataType == TYPE_PUSH_MESSAGE) {
				mPushMessage = getIntent().getParcelableExtra("data");
			}else if (mDataType == TYPE_BILL_DATA) {
				mNurseSignEntity = getIntent().getParcelableExtra("data");
			}
		}
	}
	
	/**
	 * Appends a header row for the record and one row per project, then refreshes the adapter; it
	 * does not clear the list first.
	 */
	private void resetItems() {
		// Status 1 shows the sign button; any other status hides it.
		if (1 == mNurseSignEntity.getStatus()) {
			mSignConfirm.setVisibility(View.VISIBLE);
		}else {
			mSignConfirm.setVisibility(View.GONE);
		}
		SignNurseDetailAdapter.HeaderItem item = new SignNurseDetailAdapter.HeaderItem(
				mNurseSignEntity);
		mDetailListItems.add(item);
		for (NurseProjectEntity entity : mNurseSignEntity.getNurseProjects()) {
			mDetailListItems.add(new SignNurseDetailAdapter.ProjectItem(entity));
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Shared listener for the sign button and for the reload button inflated from the ViewStub; a
	 * reload shows the loading image and repeats the last request.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_btn:
			startSignConfirmAct();
			break;
		case R.id.reload_btn:
			showLoadingView();
			try {
				requestDetail();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Passes type 1 with the record's id and number; onActivityResult matches the request code
	 * 1001.
	 */
	private void startSignConfirmAct(){
		Intent data = new Intent();
		data.setClass(this,SignConfirmActivity.class);
		data.putExtra("type", 1);
		data.putExtra("id", mNurseSignEntity.getId());
		data.putExtra("number", mNurseSignEntity.getNumber());
		startActivityForResult(data, 1001);
		overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
	}
	
	/**
	 * Hides the reload button if it was ever inflated and starts the loading animation, reading
	 * the AnimationDrawable only on first use.
	 */
	private void showLoadingView() {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		if (mAnimDrawable == null) {
			mLoadingImage.setImageResource(R.drawable.loading);
			mAnimDrawable = (AnimationDrawable) mLoadingImage.getDrawable();			
		}
		mAnimDrawable.start();
		mLoadingImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Inflates the stub only once and reuses mReloadView on later calls; the click listener is set
	 * again each time.
	 */
	private void showReloadView() {
		if (mLoadingImage != null) {
			mLoadingImage.setVisibility(View.GONE);	
		}
		if (mReloadView == null) {
			View view = mReloadViewStub.inflate();
			mReloadView = (Button) view.findViewById(R.id.reload_btn);
		}
		mReloadViewStub.setVisibility(View.VISIBLE);
		mReloadView.setOnClickListener(this);
	}
	
	/**
	 * INVISIBLE rather than GONE, so the image keeps its layout space.
	 */
	private void hideLoadingView() {
		mLoadingImage.setVisibility(View.INVISIBLE);
		if (mAnimDrawable != null) {
			mAnimDrawable.stop();
		}
	}
	
	/**
	 * Posts the request JSON with the local UUID header on the shared Volley queue, which delivers
	 * the listeners on the main thread. Code "200" stores and shows the record and clears the
	 * notification. Code "202" shows the reload button and opens LoginActivity with login_state
	 * 1001. Any other code, or a network error, shows the reload button.
	 */
	private void requestDetail() throws JSONException {
		Log.d(TAG, "requestDetail : request = "+mNurseSignDetailRequest.toJson());
		mJsonRequest = new WMHJsonRequest(UrlUtils.getSignNurseDetailUrl(),
				mNurseSignDetailRequest.toJsonObj(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideLoadingView();
						Log.d(TAG, "requestDetail : onResponse : json="+response);
						NurseSignDetailResponse result = (NurseSignDetailResponse) WMHJsonParser
								.formJson(response, NurseSignDetailResponse.class);
						if ("200".equals(result.getCode())) {
							clearNotify();
							mNurseSignEntity = result.getData();
							resetItems();
						}else if("202".equals(result.getCode())){
							showReloadView();
							loginOut(1001);
						}else {
							showReloadView();
							MyLog.d(TAG, "requestDetail : onResponse : "+result.getCode());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingView();
						showReloadView();
						MyLog.d(TAG, "requestDetail : onErrorResponse : "+error);
					}
				});
		mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, mPrefManager.getLocalUUID());
		WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mJsonRequest);
	}
	
	private void loginOut(int state) {
		Intent data = new Intent();
		data.setClass(this,LoginActivity.class);
		data.putExtra("login_state", state);
		startActivity(data);
	}
	
	/**
	 * Cancels a pending request so that its listeners are not delivered to this destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mJsonRequest != null && !mJsonRequest.isCanceled()) {
			mJsonRequest.cancel();
		}
		mJsonRequest = null;
	}

	/**
	 * Handles only RESULT_OK for request 1001; a true "result" extra hides the sign button so the
	 * record cannot be signed again from this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			mResult = intent.getBooleanExtra("result", false);
			if (mResult) {
				mSignConfirm.setVisibility(View.GONE);
			}
		}else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	/**
	 * Must run before goBack. RESULT_OK carries result=true and the record's id so the caller can
	 * update that entry; otherwise RESULT_CANCELED is sent.
	 */
	private void onResult() {
		if (mResult) {
			Intent data = new Intent();
			data.putExtra("result", true);
			data.putExtra("id", mNurseSignEntity.getId());
			setResult(Activity.RESULT_OK,data);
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
	
	private void goBack() {
		finish();
		overridePendingTransition(R.anim.fade_in,R.anim.slide_out_right);
	}

}
