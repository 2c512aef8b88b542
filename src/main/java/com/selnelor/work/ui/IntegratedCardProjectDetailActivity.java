/*
 * Shows the detail rows and images of one project taken from the launching intent, or from saved
 * state after recreation. onCreate either reuses a saved detail entity and calls resetView
 * directly, or shows the loading animation and calls requestDetail. The response callback hides
 * the loading view and then fills the screen through resetView, shows a reload button, or opens
 * the login screen. Tapping reload runs the same loading-then-request path again through onClick.
 * onDestroy cancels the last request sent, and the back key and the toolbar arrow both leave
 * through goBack so they share one exit animation.
 */
package com.selnelor.work.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.card.CardDetailRequest;
import com.selnelor.work.entity.card.DetailDataEntity;
import com.selnelor.work.entity.card.ProjectDetailEntity;
import com.selnelor.work.entity.card.ProjectDetailRequest;
import com.selnelor.work.entity.card.ProjectDetailResponse;
import com.selnelor.work.entity.card.ProjectEntity;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.adapter.ImageFragmentPagerAdapter;
import com.selnelor.work.ui.adapter.TitleValueListAdapter;
import com.selnelor.work.ui.view.CirclePageIndicator;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegratedCardProjectDetailActivity extends AppCompatActivity
		implements View.OnClickListener {
	private final static String TAG = IntegratedCardProjectDetailActivity.class
			.getSimpleName();

	private AnimationDrawable mAnimDrawable;
	private ImageView mLoadingImage;

	private ViewStub mReloadViewStub;
	private View mReloadView;

	private View mImagePagerView;
	private CirclePageIndicator mPageIndicator;
	private ViewPager mImagePager;
	private ImageFragmentPagerAdapter mImageAdapter;

	private ListView mListView;
	private TitleValueListAdapter mListAdapter;

	private ArrayList<DetailDataEntity> mDetailDatas;
	private ArrayList<String> mImageUrls;
	private ProjectEntity mProjectEntity;

	private ProjectDetailRequest mDetailRequest;
	private WMHJsonRequest mJsonRequest;
	private ProjectDetailEntity mDetailEntity;
	private CardDetailRequest mCardDetailRequest;

	private Toolbar mToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent supplies the project on a fresh start; when saved state exists, its values
		// replace it, and only saved state can supply mDetailEntity, so a fresh start leaves it
		// null and triggers a network request below.
		if (getIntent() != null) {
			mProjectEntity = getIntent().getParcelableExtra("project");
		}

		if (savedInstanceState != null) {
			mProjectEntity = savedInstanceState.getParcelable("project");
			mDetailEntity = savedInstanceState.getParcelable("detail_data");
		}

		mCardDetailRequest = new CardDetailRequest();
		// The project's getId is called without a null check, so the activity must be started with
		// a "project" parcelable extra or recreated from saved state that holds one.
		mCardDetailRequest.setProjectId(mProjectEntity.getId());

		setContentView(R.layout.activity_integrated_card_project);
		mToolbar = (Toolbar) findViewById(R.id.integrated_card_toolbar);
		mToolbar.setTitle(R.string.card_integrated_project_title);

		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		mDetailDatas = new ArrayList<DetailDataEntity>();
		mDetailRequest = new ProjectDetailRequest();
		mDetailRequest.setProjectId(mProjectEntity.getId());

		mReloadViewStub = (ViewStub) findViewById(R.id.card_detail_reload_btn);
		mLoadingImage = (ImageView) findViewById(R.id.card_detail_loading_image);
		// The image pager layout is inflated without a parent so that it can be attached as a
		// ListView header instead of being placed in the activity layout.
		mImagePagerView = LayoutInflater.from(this).inflate(
				R.layout.image_pager_layout, null);

		mListAdapter = new TitleValueListAdapter(this, mDetailDatas);
		mListView = (ListView) findViewById(R.id.project_detail_listview);

		// The header is added before setAdapter; older ListView versions only accept header views
		// added before an adapter is set.
		if (mImagePagerView != null) {
			mListView.addHeaderView(mImagePagerView);
		}

		mListView.setAdapter(mListAdapter);

		// A null detail entity means nothing was restored, so the data must be fetched; otherwise
		// the restored entity is shown at once without a network call.
		if (mDetailEntity == null) {
			showLoadingView();
			try {
				requestDetail();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			resetView();
		}
	}

	private void goBack() {
		IntegratedCardProjectDetailActivity.this.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("project", mProjectEntity);
		outState.putParcelable("detail_data", mDetailEntity);
	}

	/**
	 * Requires mDetailEntity to be set; with a null or empty URL list the image header is hidden
	 * and detached, otherwise a pager adapter is built over the URLs and the indicator is bound to
	 * the pager.
	 */
	private void resetView() {
		if (mDetailEntity.getImageUrls() == null || mDetailEntity.getImageUrls().isEmpty()) {
			mImagePagerView.setVisibility(View.GONE);
			mListView.removeHeaderView(mImagePagerView);
		} else {
			mImagePager = (ViewPager) mImagePagerView
					.findViewById(R.id.image_pager);
			mPageIndicator = (CirclePageIndicator) mImagePagerView
					.findViewById(R.id.image_indicator);

			mImageAdapter = new ImageFragmentPagerAdapter(getSupportFragmentManager(), mDetailEntity.getImageUrls());
			mImagePager.setAdapter(mImageAdapter);
			mPageIndicator.setViewPager(mImagePager);
			mPageIndicator.setSnap(true);
		}

		// The list adapter was built over mDetailDatas, so the rows are replaced in place and then
		// announced with notifyDataSetChanged; assigning a new list would leave the adapter
		// showing the old rows.
		mDetailDatas.clear();
		mDetailDatas.addAll(mDetailEntity.getDetail());
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Sends the project id as a JSON body to the project detail URL and handles the reply on the
	 * callbacks below; the request is kept in mJsonRequest so onDestroy can cancel it.
	 */
	private void requestDetail() throws JSONException {
		Log.d(TAG, "requestDetail: request=" + mDetailRequest.toJson());

		mJsonRequest = new WMHJsonRequest(UrlUtils.getProjectDetailUrl(),
				mDetailRequest.toJsonObj(), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject obj) {
						Log.d(TAG, "requestDetail : onResponse : obj=" + obj);
						hideLoadingView();
						ProjectDetailResponse detailRsp = (ProjectDetailResponse) WMHJsonParser.formJson(
								obj, ProjectDetailResponse.class);

						// Reply codes are compared as strings: "200" shows the data, "202" shows
						// reload and opens login with state 1001, and any other code toasts the
						// server message and offers reload.
						if ("200".equals(detailRsp.getCode())) {
							mDetailEntity = detailRsp.getData();
							resetView();
						} else if ("202".equals(detailRsp.getCode())) {
							showReloadView();
							loginOut(1001);
						} else {
							showMsg(detailRsp.getMsg());
							showReloadView();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or parse failure from the queue gets the same reload button as
						// a rejected reply, so the user can always retry.
						hideLoadingView();
						showReloadView();
						MyLog.d(TAG, "requestDetail : onErrorResponse : "
								+ error);
						error.printStackTrace();
					}
				});

		// The stored device UUID goes in a header and must be added before the request is queued.
		mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(
				getApplicationContext()).getLocalUUID());
		WMHNetworkLoader.getInstance(getApplicationContext())
				.addToRequestQueue(mJsonRequest);
	}

	private void hideLoadingView() {
		mLoadingImage.setVisibility(View.INVISIBLE);
		if (mAnimDrawable != null) {
			mAnimDrawable.stop();
		}
	}

	/**
	 * The ViewStub is inflated only on the first call; the reload button found in it is cached in
	 * mReloadView, and its click listener is this activity.
	 */
	private void showReloadView() {
		if (mLoadingImage != null) {
			mLoadingImage.setVisibility(View.GONE);
		}

		if (mReloadView == null) {
			mReloadView = (Button) mReloadViewStub.inflate().findViewById(
					R.id.reload_btn);
		}

		mReloadViewStub.setVisibility(View.VISIBLE);
		mReloadView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each reload creates a new request in requestDetail and overwrites mJsonRequest, so only
		// the most recent one can be cancelled in onDestroy.
		switch (v.getId()) {
		case R.id.reload_btn:
			showLoadingView();
			try {
				requestDetail();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		}
	}

	/**
	 * The loading drawable is loaded on first use and cast to AnimationDrawable, so the loading
	 * resource must be an animation list.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling a queued Volley request stops its listeners from running, so no callback
		// touches this activity's views after it is destroyed.
		if (mJsonRequest != null && !mJsonRequest.isCanceled()) {
			mJsonRequest.cancel();
		}
		mJsonRequest = null;
	}

	private void showMsg(int resId) {
		showMsg(getString(resId));
	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens the login screen with the given state, 1001 from the "202" branch, without finishing
	 * this activity.
	 */
	private void loginOut(int state) {
		Intent data = new Intent();
		data.setClass(this, LoginActivity.class);
		data.putExtra("login_state", state);
		startActivity(data);
	}
}
