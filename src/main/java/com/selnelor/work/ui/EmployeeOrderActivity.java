/*
 * Loads the employee's order schedule from the server and shows it as two grids: a header row of
 * dates and a body of half-hour time rows, with one order cell per sheet in each row. A load
 * starts in one of three ways: onStart posts this activity as a Runnable, pull-to-refresh, or the
 * reload button. Each load goes through startRequestOrder and requestOrder, and the Volley
 * callback stores the result in mEntity. resetItems then rebuilds both backing lists and notifies
 * the adapters. mEntity is saved with the instance state, and whether it is null decides if a
 * failed load shows the reload button.
 */
package com.selnelor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.Request;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.order.EmployeeOrderEntity;
import com.selnelor.work.entity.order.EmployeeOrderRequest;
import com.selnelor.work.entity.order.EmployeeOrderResponse;
import com.selnelor.work.entity.order.OrderSheetEntity;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.adapter.EmployeeOrderGridAdapter;
import com.selnelor.work.ui.adapter.EmployeeOrderGridAdapter.DateItem;
import com.selnelor.work.ui.adapter.EmployeeOrderGridAdapter.OrderItem;
import com.selnelor.work.ui.adapter.EmployeeOrderGridAdapter.Row;
import com.selnelor.work.ui.adapter.EmployeeOrderGridAdapter.TimeItem;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.TimeUtils;
import com.selnelor.work.utils.UrlUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeOrderActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, Runnable, View.OnClickListener {
	private final String TAG = EmployeeOrderActivity.class.getSimpleName();
	/**
	 * Holds the last successful response data. It stays null until a load succeeds, and while it
	 * is null any failed request shows the reload view.
	 */
	private EmployeeOrderEntity mEntity;
	/**
	 * Holds the time-slot labels. Slot indexes from getIndex are used directly as positions in
	 * this array, so any index passed to addItems must be below its length.
	 */
	private String[] mTimeArray;
	private Toolbar mToolbar;
	private Handler mHandler;
	private View mReloadView, mNoDataView;

	private SwipeRefreshLayout mSwipeLayout;
	private ViewStub mReloadViewStub, mNoDataViewStub;
	private GridView mHeaderGridView;
	private EmployeeOrderGridAdapter mHeaderAdaper;

	private GridView mGridView;
	private EmployeeOrderGridAdapter mAdaper;
	/**
	 * These lists back the two adapters and are only cleared and refilled in place, followed by
	 * notifyDataSetChanged, so the adapters keep seeing the same list objects.
	 */
	private ArrayList<Row> mHeaderItems, mItems;

	// request
	private WMHJsonRequest mJsonRequest;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("data", mEntity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_employee_order);

		if (savedInstanceState != null) {
			mEntity = savedInstanceState.getParcelable("data");
		}

		//初始化Toolbar
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(R.string.employee_order_title);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		//初始化控件
		mHandler = new Handler(getMainLooper());
		mReloadViewStub = (ViewStub) findViewById(R.id.reload_btn);
		mNoDataViewStub = (ViewStub) findViewById(R.id.nodate_text);

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.logo);

		mHeaderItems = new ArrayList<>();
		mHeaderAdaper = new EmployeeOrderGridAdapter(this, mHeaderItems);
		mHeaderGridView = (GridView) findViewById(R.id.header_gridview);
		mHeaderGridView.setAdapter(mHeaderAdaper);

		mItems = new ArrayList<>();
		mAdaper = new EmployeeOrderGridAdapter(this, mItems);
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setAdapter(mAdaper);

		mTimeArray = getResources().getStringArray(R.array.time_array);
	}

	private void goBack() {
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the key-down of Back is consumed, and it returns true so the default handling does
		// not also close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Without restored data, a load is posted 400 ms later via run(). With restored data, the
		// grid, or the no-data text for an empty sheet list, is rebuilt with no request.
		if (mEntity == null) {
			mHandler.postDelayed(this, 400);
		} else if (mEntity.getOrderSheets().isEmpty()) {
			showNoDataView(R.string.order_no_data);
		} else {
			resetItems();
		}
	}

	private void resetItems() {
		Log.d(TAG, "resetItems : " + mEntity.toString());
		// resetItems runs after each successful load, so both lists are cleared first to keep rows
		// from the previous load from piling up.
		mHeaderItems.clear();
		mItems.clear();

		// add header
		mHeaderItems.add(new DateItem(""));
		for (OrderSheetEntity entity : mEntity.getOrderSheets()) {
			DateItem dateItem = new DateItem(entity.getDate());
			mHeaderItems.add(dateItem);
		}

		// add items
		if (TextUtils.isEmpty(mEntity.getStartTime()) || TextUtils.isEmpty(mEntity.getEndTime())) {
			showMsg(R.string.order_schedual_error);
		} else {
			// When the next-day flag is null, neither branch runs, so only the date header is
			// shown.
			if (mEntity.isEndTimeIsNextDay() != null) {
				if (mEntity.isEndTimeIsNextDay()) {
					addItemsOfInterDay();
				} else {
					addItemsOfOneDay();
				}
			}
		}

		mHeaderAdaper.notifyDataSetChanged();
		mAdaper.notifyDataSetChanged();
	}

	private void addItemsOfOneDay() {
		int start;
		int end;
		try {
			start = getIndex(mEntity.getStartTime());
			end = getIndex(mEntity.getEndTime());
			// end is exclusive in addItems, so adding 1 keeps the end slot itself. A parse failure
			// leaves the body with no rows.
			addItems(start, end + 1);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private int getIndex(String time) throws ParseException {
		Date date = TimeUtils.parseHourTime(time);

		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(date);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// Each hour has two slots. For example, 09:45 gives 9 * 2 + 45 / 30 = 18 + 1 = 19, and
		// 09:29 gives 18.
		int index = hour * 2 + minute / 30;
		return index;
	}

	private void addItemsOfInterDay() {
		// 0:00 ---- endTime
		try {
			// For a shift that crosses midnight, the rows from midnight to the end slot come
			// first, then one separator row, then the rows from the start slot to the last label.
			// For example, start 22:00 (slot 44) and end 02:00 (slot 4) give rows 0 to 4, the
			// separator, then rows 44 onward.
			int end = getIndex(mEntity.getEndTime());
			addItems(0, end + 1);

			mItems.add(new TimeItem("-"));
			// The separator row is a "-" time cell followed by exactly seven "-" order cells,
			// whatever the number of sheets.
			for (int index = 0; index < 7; index++) {
				mItems.add(new OrderItem("-"));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// startTime ---- end of day
		try {
			// This is in its own try, so a bad start time still keeps the midnight part built
			// above.
			int start = getIndex(mEntity.getStartTime());
			addItems(start, mTimeArray.length);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each slot from start up to end (exclusive) adds one TimeItem and then one OrderItem per
	 * sheet, in sheet order. A sheet with no time array, or with an array too short for the slot,
	 * gets "-1".
	 */
	private void addItems(int start, int end) {
		for (int index = start; index < end; index++) {
			TimeItem timeItem = new TimeItem(mTimeArray[index]);
			mItems.add(timeItem);

			for (OrderSheetEntity entity : mEntity.getOrderSheets()) {
				if (entity.getOrderTimeArray() != null
						&& entity.getOrderTimeArray().length > index) {
					mItems.add(new OrderItem(entity.getOrderTimeArray()[index]));
				} else {
					mItems.add(new OrderItem("-1"));
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		Log.d(TAG, "========onRefresh======");
		// The swipe gesture already shows the spinner, so unlike run() this skips showLoadingView.
		startRequestOrder();
	}

	@Override
	public void run() {
		showLoadingView();
		startRequestOrder();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.reload_btn:
				// A tap posts run() after 100 ms, which shows the spinner and sends the request
				// again.
				mHandler.postDelayed(this, 100);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any pending run() is removed and the request in flight is cancelled, so no load starts
		// and no response is handled after destroy.
		mHandler.removeCallbacks(this);
		if (mJsonRequest != null) {
			mJsonRequest.cancel();
			mJsonRequest = null;
		}
	}

	private void hideView() {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		if (mNoDataView != null) {
			mNoDataView.setVisibility(View.GONE);
		}
	}

	private void showReloadView() {
		if (mReloadView == null) {
			mReloadView = mReloadViewStub.inflate();
			// Inflating replaces the stub, and the field then points to the Button inside, which
			// carries the reload_btn id that onClick checks.
			mReloadView = (Button) mReloadView.findViewById(R.id.reload_btn);
		}
		mReloadViewStub.setVisibility(View.VISIBLE);
		mReloadView.setVisibility(View.VISIBLE);
		// As the grid's empty view, the button shows only while the body has no items.
		mGridView.setEmptyView(mReloadView);
		((Button) mReloadView).setOnClickListener(this);
	}

	private void showNoDataView(int errorResId) {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		if (mNoDataView == null) {
			mNoDataView = mNoDataViewStub.inflate();
		}
		TextView text = (TextView) mNoDataView.findViewById(R.id.nodata_text);
		text.setText(errorResId);
		mNoDataView.setVisibility(View.VISIBLE);
		mGridView.setEmptyView(mNoDataView);
	}

	private void showLoadingView() {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		mSwipeLayout.setRefreshing(true);
	}

	private void resetView() {
		mSwipeLayout.setRefreshing(false);
	}

	// request

	private void startRequestOrder() {
		EmployeeOrderRequest request = new EmployeeOrderRequest();
		// Each request carries the app's version code.
		request.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));
		try {
			requestOrder(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void requestOrder(Request request) throws JSONException {
		Log.d(TAG, "=========requestOrder===========" + "request=" + request.toJson());
		mJsonRequest = new WMHJsonRequest(UrlUtils.getOrderUrl(),
				request.toJsonObj(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				Log.d(TAG, "requestOrder : onResponse, json=" + json);
				// The spinner is stopped before the response code is checked, so it stops on every
				// outcome.
				resetView();
				EmployeeOrderResponse response = (EmployeeOrderResponse) WMHJsonParser
						.formJson(json, EmployeeOrderResponse.class);
				if ("200".equals(response.getCode())) {
					mEntity = response.getData();
					// An empty sheet list clears the grid and shows the no-data text.
					if (mEntity.getOrderSheets().isEmpty()) {
						mHeaderItems.clear();
						mItems.clear();
						mHeaderAdaper.notifyDataSetChanged();
						mAdaper.notifyDataSetChanged();
						showNoDataView(R.string.order_no_data);
					} else {
						resetItems();
					}
				} else if ("202".equals(response.getCode())) {
					// Code "202" sends the user to login with request code 1001. The reload view
					// appears only if no data was ever loaded.
					if (mEntity == null) {
						showReloadView();
					}
					loginOut(1001);
				} else {
					// For any other code, the server's message is shown and an already loaded grid
					// is left as it is.
					showMsg(response.getMsg());
					if (mEntity == null) {
						showReloadView();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				resetView();
				// On a network error, data that is already loaded stays on screen with no message.
				if (mEntity == null) {
					showReloadView();
				}
				error.printStackTrace();
			}
		});
		// The locally stored UUID header is attached before the request is queued.
		mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getApplicationContext()).getLocalUUID());
		WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mJsonRequest);
	}

	// common
	private void showMsg(int resId) {
		showMsg(getString(resId));
	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private void loginOut(int requstCode) {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		// The request code travels to LoginActivity as the "login_state" extra. This activity is
		// not finished.
		intent.putExtra("login_state", requstCode);
		startActivity(intent);
	}
}
