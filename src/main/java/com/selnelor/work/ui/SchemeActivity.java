/*
 * Shows a paged list of scheme entries for the customer id passed in the launching intent, with
 * pull-to-refresh and load-more. onStart posts a delayed first load when the list is empty.
 * startRequest fills the shared SchemeRequest with a page size of 10 and an offset, and
 * requestScheme queues a Volley JSON request. Its callbacks update the list, the offset and
 * whether the no-data view, the reload button or the list is shown. The isRequesting flag blocks
 * overlapping requests, and onStop cancels pending runnables and the in-flight request.
 */
package com.selnelor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.scheme.SchemeEntity;
import com.selnelor.work.entity.scheme.SchemeRequest;
import com.selnelor.work.entity.scheme.SchemeResponse;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.adapter.SchemeListAdapter;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SchemeActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		SwipeRefreshLoadLayout.OnRefreshListener {
	private final String TAG = SchemeActivity.class.getSimpleName();

	private SwipeRefreshLoadLayout mSwipeRefreshLayout;

	private Toolbar mToolbar;
	private ListView mListView;
	/**
	 * Backing list shared with the adapter; it is changed in place and then notifyDataSetChanged
	 * is called, so it must never be reassigned.
	 */
	private ArrayList<SchemeEntity> mSchemes;
	private SchemeListAdapter mAdapter;

	private View mReloadView;
	private ViewStub mReloadViewStub;
	private View mNoDataView;
	private ViewStub mNoDataViewStub;
	private Handler mHandler;
	private Runnable mReloadRunnable;
	private Runnable mStartRunnable;
	private String customerId;

	private WMHJsonRequest mJsonRequest;
	private SchemeRequest mSchemeListRequest;

	/**
	 * Offset of the next page, equal to the number of entries loaded so far.
	 */
	private int mStratIndex = 0;
	/**
	 * Set in startRequest and cleared by both response callbacks and by onStop; while true,
	 * further refresh or load-more calls are ignored.
	 */
	private boolean isRequesting = false;
	private boolean isBottom = false; // 是否由上拉加载触发，加载完成后提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scheme);
		if (getIntent() != null) {
			customerId = getIntent().getStringExtra("customerId");
		}
		mToolbar = (Toolbar) findViewById(R.id.exclusive_toolbar);
		mToolbar.setTitle(R.string.exclusive_title);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// Bound to the main looper so the delayed runnables touch views on the UI thread.
		mHandler = new Handler(getMainLooper());
		mReloadViewStub = (ViewStub) findViewById(R.id.scheme_reload_btn);
		mNoDataViewStub = (ViewStub) findViewById(R.id.scheme_nodate_text);

		mSwipeRefreshLayout = (SwipeRefreshLoadLayout) findViewById(R.id.exclusive_swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.logo);
		// Set to true again whenever the no-data or reload view is shown; hideView sets it to
		// false once data is displayed.
		mSwipeRefreshLayout.setCloseRefreshLoad(true);

		mSchemes = new ArrayList<SchemeEntity>();
		mListView = (ListView) findViewById(R.id.exclusive_listview);
		mListView.setOnItemClickListener(this);
		mAdapter = new SchemeListAdapter(SchemeActivity.this, mSchemes);
		mListView.setAdapter(mAdapter);

		mSchemeListRequest = new SchemeRequest();
		// The version code is set once here, while customer id, fetch and start are rewritten on
		// every startRequest call.
		mSchemeListRequest.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));

		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		mReloadRunnable = new Runnable() {
			@Override
			public void run() {
				startRequest(true);
			}
		};
		// Unlike mReloadRunnable, this shows the spinner itself, because the onStart path has not
		// shown it yet; reload() shows it before posting mReloadRunnable.
		mStartRunnable = new Runnable() {
			@Override
			public void run() {
				showLoadingView();
				startRequest(true);
			}
		};
	}

	private void goBack() {
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		// Only the key-down of Back is consumed, so leaving always uses goBack's custom exit
		// animation.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_btn:
			reload();
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Auto-loading only when empty keeps the list when returning from the details screen.
		if (mSchemes.size() == 0) {
			mHandler.postDelayed(mStartRunnable, 200L);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Volley does not deliver callbacks for a cancelled request, so isRequesting must be reset
		// here or no later request could start.
		mHandler.removeCallbacks(mReloadRunnable);
		mHandler.removeCallbacks(mStartRunnable);
		if (mJsonRequest != null && !mJsonRequest.isCanceled()) {
			mJsonRequest.cancel();
			mJsonRequest = null;
		}
		isRequesting = false;
		resetView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mReloadView = null;
		mNoDataView = null;
	}

	/**
	 * A refresh always starts at offset 0, while load-more continues from mStratIndex; both fetch
	 * 10.
	 */
	private synchronized void startRequest(boolean isRefresh) {
		if (!isRequesting) {
			isRequesting = true;
			isBottom = !isRefresh;
			mSchemeListRequest.setCustomerId(customerId);
			if (isRefresh) {
				mSchemeListRequest.setFetch(10);
				mSchemeListRequest.setStart(0);
			} else {
				mSchemeListRequest.setFetch(10);
				mSchemeListRequest.setStart(mStratIndex);
			}
			try {
				requestScheme(mSchemeListRequest, isRefresh);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void requestScheme(final SchemeRequest schemeRequest, final boolean isRefresh) throws JSONException {
		Log.d(TAG, "==========requestScheme, request=" + schemeRequest);
		mJsonRequest = new WMHJsonRequest(UrlUtils.getSchemeUrl(), schemeRequest.toJsonObj(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						MyLog.d(TAG, "requestScheme : onResponse : " + response);
						isRequesting = false;
						resetView();
						SchemeResponse schemeResponse = WMHJsonParser.formJson(response, SchemeResponse.class);
						if ("200".equals(schemeResponse.getCode())) {
							if (schemeResponse.getData() != null && schemeResponse.getData().size() > 0) {
								// For example, a refresh returning 10 items sets the offset to 10,
								// and a following load-more returning 4 sets it to 14. An empty
								// page leaves both the offset and the list unchanged.
								mStratIndex = (isRefresh ? 0 : mStratIndex) + schemeResponse.getData().size();
								if (isRefresh) {
									mSchemes.clear();
									mSchemes.addAll(schemeResponse.getData());
								} else {
									mSchemes.addAll(schemeResponse.getData());
								}
								mAdapter.notifyDataSetChanged();
							}
							// A successful response with an empty list shows the no-data message;
							// otherwise the placeholder views are hidden and the list is shown.
							if (mSchemes.isEmpty()) {
								showNoDataView(R.string.scheme_list_no_data);
							} else {
								hideView();
							}
						} else if ("202".equals(schemeResponse.getCode())) {
							showMsg(R.string.login_status_error);
							loginOut();
							if (mSchemes.isEmpty()) {
								showReloadView();
							}
						} else {
							MyLog.d(TAG, "requestScheme : response : " + schemeResponse);
							if (mSchemes.isEmpty()) {
								showReloadView();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error, any data already loaded is kept; the reload button
						// appears only for an empty list, and the error toast is always shown.
						isRequesting = false;
						resetView();
						if (mSchemes.isEmpty()) {
							showReloadView();
						}
						MyLog.d(TAG, "requestScheme : onErrorResponse : " + error);
						showMsg(R.string.msg_scheme_error);
					}
				});
		// The locally stored UUID is sent as a header before the request is queued.
		mJsonRequest.addHeader(WMHttpHeader.KEY_UUID,
				PrefManager.getInstance(getApplicationContext()).getLocalUUID());
		WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mJsonRequest);
	}

	private void resetView() {
		mSwipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * The request starts 1 second after the spinner is shown.
	 */
	private void reload() {
		showLoadingView();
		mHandler.postDelayed(mReloadRunnable, 1000L);
	}

	private void hideView() {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		if (mNoDataView != null) {
			mNoDataView.setVisibility(View.GONE);
		}
		// Pulling from the bottom is enabled only after at least one full page has loaded; for
		// example, a first page of 7 items keeps the layout at TOP only.
		if (mStratIndex >= 10) {
			mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		} else {
			mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		}
		mSwipeRefreshLayout.setCloseRefreshLoad(false);
		// The end-of-loading toast appears only after a successful load-more.
		if (isBottom) {
			isBottom = false;
			showMsg(R.string.list_loading_end);
		}
	}

	private void showReloadView() {
		if (mReloadView == null) {
			// The stub is inflated once; mReloadView is then replaced by the button inside it, so
			// later visibility changes and the click listener apply to the button, whose id
			// onClick matches.
			mReloadView = mReloadViewStub.inflate();
			Button button = (Button) mReloadView.findViewById(R.id.reload_btn);
			mReloadView = button;
		}
		mSwipeRefreshLayout.setCloseRefreshLoad(true);
		mReloadViewStub.setVisibility(View.VISIBLE);
		// The ListView shows this view only while the adapter has no items.
		mListView.setEmptyView(mReloadView);
		mReloadView.setOnClickListener(this);
	}

	private void showNoDataView(int msgId) {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		if (mNoDataView == null) {
			mNoDataView = mNoDataViewStub.inflate();
		}
		// The text is set on every call, so callers can pass different messages.
		TextView textView = (TextView) mNoDataView.findViewById(R.id.nodata_text);
		textView.setText(msgId);
		mSwipeRefreshLayout.setCloseRefreshLoad(true);
		mNoDataView.setVisibility(View.VISIBLE);
		mListView.setEmptyView(mNoDataView);
	}

	private void showLoadingView() {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		mSwipeRefreshLayout.setRefreshing(true);
	}

	private void loginOut() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		// Starts LoginActivity with login_state 1001 without finishing this screen.
		intent.putExtra("login_state", 1001);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped entry is passed whole to the details screen under the "customer_scheme_data"
		// key.
		SchemeEntity schemeEntity = (SchemeEntity) mAdapter.getItem(position);
		Intent intent = new Intent();
		intent.setClass(this, SchemeDetailsActivity.class);
		intent.putExtra("customer_scheme_data", schemeEntity);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
	}

	private void showMsg(int msgId) {
		showMsg(getString(msgId));
	}

	private void showMsg(String msg) {
		Toast.makeText(SchemeActivity.this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Any direction other than TOP is treated as load-more from the current offset.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			startRequest(true);
		} else {
			startRequest(false);
		}
	}

}
