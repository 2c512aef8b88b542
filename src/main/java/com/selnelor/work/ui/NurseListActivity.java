/*
 * Shows a paged list of nurse records fetched as JSON through a shared request queue, grouped
 * under month dividers, with pull-down refresh and pull-up loading of the next page. onCreate
 * restores any saved records and builds the request object and two runnables. onStart posts a
 * delayed first load when nothing is held, and onRefresh or the reload button call
 * startRequestNurseList, whose isLoading flag lets only one request run at a time. The response
 * listener replaces or appends to mNurses, advances mStratIndex and passes the new records to
 * resetItems, which turns them into divider and record rows for the adapter. The show and hide
 * helpers switch between the list, a reload button and a no-data text inflated lazily from view
 * stubs, and onStop cancels pending work.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.nurse.NurseListRequest;
import com.selnelor.work.entity.nurse.NurseListResponse;
import com.selnelor.work.entity.nurse.NurseRecordEntity;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.adapter.NurseListAdapter;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.TimeUtils;
import com.selnelor.work.utils.UrlUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NurseListActivity extends AppCompatActivity implements View.OnClickListener,
		SwipeRefreshLoadLayout.OnRefreshListener {
	private final String TAG = NurseListActivity.class.getSimpleName();

	private NurseListAdapter mAdapter;
	/**
	 * Raw records received since the last top refresh; saved to the instance state under
	 * "nurse_data" and restored in onCreate.
	 */
	private ArrayList<NurseRecordEntity> mNurses;
	/**
	 * Rows the adapter displays, built from records by resetItems: one NurseItem per record,
	 * preceded by a DividerItem when its month or year changes, so the last row is always a
	 * NurseItem, which getLastYear and getLastMonth cast to.
	 */
	private ArrayList<NurseListAdapter.Row> mNurseItems;
	/**
	 * Both stay null until their stubs are inflated on first need, which is why hideView and
	 * showNoDataView null-check them.
	 */
	private View mReloadView;
	private View mNoDataView;
	private Handler mHandler;
	private Runnable mReloadRunnable;
	private Runnable mStartRunnable;
	/**
	 * Kept so onStop can cancel the request still in flight.
	 */
	private WMHJsonRequest mJsonRequest;
	private NurseListRequest mNurseListRequest;

	/**
	 * Offset of the next page to request; hideView also uses it to decide whether pull-up loading
	 * is offered.
	 */
	private int mStratIndex = 0;
	/**
	 * True while a request is outstanding; both listeners and onStop clear it, otherwise no later
	 * request could start.
	 */
	private boolean isLoading = false;
	/**
	 * Marks a pull-up load so hideView shows the end-of-loading toast once after it completes.
	 */
	private boolean isBottom = false;

	private Toolbar mToolbar;
	private ViewStub mReloadViewStub;
	private ViewStub mNoDataViewStub;
	private ListView mListView;
	private SwipeRefreshLoadLayout mSwipeRefreshLayout;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
		// Only raw records are saved; onCreate rebuilds the rows from them.
		outState.putParcelableArrayList("nurse_data", mNurses);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nurse);

		if (savedInstanceState != null) {
			mNurses = savedInstanceState.getParcelableArrayList("nurse_data");
		}
		if (mNurses == null) {
			mNurses = new ArrayList<NurseRecordEntity>();
		}
		if (mNurseItems == null) {
			mNurseItems = new ArrayList<NurseListAdapter.Row>();
		}

		mToolbar = (Toolbar) findViewById(R.id.nurse_toolbar);
		mToolbar.setTitle(R.string.nurse_title);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		mHandler = new Handler(getMainLooper());

		mReloadViewStub = (ViewStub) findViewById(R.id.nurse_reload_btn);
		mNoDataViewStub = (ViewStub) findViewById(R.id.nurse_nodate_text);

		mSwipeRefreshLayout = (SwipeRefreshLoadLayout) findViewById(R.id.nurse_swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.logo);
		mSwipeRefreshLayout.setCloseRefreshLoad(true);

		mListView = (ListView) findViewById(R.id.nurse_listview);
		mAdapter = new NurseListAdapter(this, mNurseItems);
		mAdapter.setOnClickListener(this);
		mListView.setAdapter(mAdapter);
		// Restored records resume the offset after them and rebuild rows without a network call;
		// onStart then skips its automatic load because mNurses is not empty.
		if (!mNurses.isEmpty()) {
			mStratIndex = mNurses.size();
			resetItems(mNurses);
			hideView();
		}

		mNurseListRequest = new NurseListRequest();
		mNurseListRequest.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));
		// Pages hold 10 records; startRequestNurseList sets fetch and start again before every
		// send.
		mNurseListRequest.setFetch(10);
		mNurseListRequest.setStart(mStratIndex);

		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		// Posted by reload with a one second delay, while mStartRunnable is posted by onStart
		// after 200 ms and also shows the spinner; onStop removes both.
		mReloadRunnable = new Runnable() {
			@Override
			public void run() {
				startRequestNurseList(true);
			}
		};

		mStartRunnable = new Runnable() {
			@Override
			public void run() {
				showLoadingView();
				startRequestNurseList(true);
			}
		};
	}

	private void goBack() {
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key goes through goBack so leaving uses the same exit animation as the toolbar
		// arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.reload_btn:
				reload();
				break;

			case R.id.nurse_item_layout: {
				// The row view's tag holds its adapter position; only view type 1, cast to a
				// record row, opens the detail screen, so divider taps do nothing.
				if (mAdapter.getItemViewType((Integer) view.getTag()) == 1) {
					startOrderDetailAct(((NurseListAdapter.NurseItem)mAdapter.getItem((Integer) view.getTag())).nurseEntity);
				}
				break;
			}

			default:
				break;
		}
	}

	private void startOrderDetailAct(NurseRecordEntity nurseRecordEntity) {
		Intent intent = new Intent();
		intent.setClass(this, NurseDetailActivity.class);
		intent.putExtra("nurse_data", nurseRecordEntity);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
	}

	/**
	 * A call while a request is outstanding is dropped, not queued. isTop asks for the first page
	 * from offset 0 and replaces the list; otherwise the page starting at mStratIndex is appended.
	 */
	private synchronized void startRequestNurseList(boolean isTop) {
		if (!isLoading) {
			isLoading = true;
			isBottom = !isTop;

			if (isTop) {
				mNurseListRequest.setFetch(10);
				mNurseListRequest.setStart(0);
			} else {
				mNurseListRequest.setFetch(10);
				mNurseListRequest.setStart(mStratIndex);
			}

			try {
				requestNurseList(mNurseListRequest, isTop);
			} catch (JSONException e) {
				e.printStackTrace();
				MyLog.i(TAG, "startRequestNurseList: json error! e=" + e
						+ ", json=" + mNurseListRequest);
			}
		}
	}

	/**
	 * Builds the JSON body, attaches the locally stored UUID header and queues the request;
	 * results arrive on the two listeners.
	 */
	private void requestNurseList(NurseListRequest mOrderListRequest, final boolean isTop) throws JSONException {
		Log.d(TAG, "=========requestNurseList===========request=" + mOrderListRequest);
		mJsonRequest = new WMHJsonRequest(UrlUtils.getRecordListUrl(), mOrderListRequest.toJsonObj(),
				new Response.Listener<JSONObject>() {

					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "requestNurseList : onResponse : json=" + response);
						// Cleared before parsing so a new pull can start and the spinner stops
						// whatever the result code.
						isLoading = false;
						resetView();

						NurseListResponse nurseListResponse = (NurseListResponse) WMHJsonParser.formJson(response, NurseListResponse.class);
						// Codes compare as strings: "200" applies the data, "202" opens the login
						// screen with state 1001, anything else is only logged. On failure the
						// reload button appears only when no records are shown, so existing rows
						// stay visible.
						if ("200".equals(nurseListResponse.getCode())) {

							if (nurseListResponse.getData() != null && nurseListResponse.getData().size() > 0) {
								// The next page starts after every record received since the last
								// top refresh, e.g. two pages of 10 move the start to 20. An empty
								// page leaves the offset unchanged.
								mStratIndex = (isTop ? 0 : mStratIndex) + nurseListResponse.getData().size();

								synchronized (mNurses) {
									// A top refresh clears rows and records first, so resetItems
									// sees no last row and gives the first record a full divider.
									if (isTop) {
										mNurseItems.clear();
										mNurses.clear();
										mNurses.addAll(nurseListResponse.getData());
									} else {
										mNurses.addAll(nurseListResponse.getData());
									}
								}
								resetItems(nurseListResponse.getData());
							}

							// Runs even for an empty page, which leaves mNurses untouched; a
							// pull-up returning nothing still reaches hideView and its
							// end-of-loading toast.
							if (mNurses.isEmpty()) {
								showNoDataView(R.string.nurse_list_no_data);
							} else {
								hideView();
							}
						} else if ("202".equals(nurseListResponse.getCode())) {
							if (mNurses.isEmpty()) {
								showReloadView();
							}
							loginOut(1001);
						} else {
							MyLog.d(TAG, "requestNurseList : onResponse : " + nurseListResponse.getCode());
							if (mNurses.isEmpty()) {
								showReloadView();
							}
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				isLoading = false;
				resetView();
				if (mNurses.isEmpty()) {
					showReloadView();
				}
				showMsg(R.string.nurse_list_error);
				error.printStackTrace();
				MyLog.d(TAG, "requestNurseList : onErrorResponse : " + error);
			}
		});

		mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getApplicationContext()).getLocalUUID());
		WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mJsonRequest);
	}

	/**
	 * Year of the last row's record, or -1 when there are no rows; resetItems treats -1 as the
	 * start of the list.
	 */
	private int getLastYear() {
		int year = -1;
		if (!mNurseItems.isEmpty()) {
			NurseRecordEntity lastNurse = ((NurseListAdapter.NurseItem)mNurseItems.get(mNurseItems.size() - 1)).nurseEntity;
			year = getYear(lastNurse);
		}
		return year;
	}

	private int getLastMonth() {
		int month = -1;
		if (!mNurseItems.isEmpty()) {
			NurseRecordEntity lastNurse = ((NurseListAdapter.NurseItem)mNurseItems.get(mNurseItems.size() - 1)).nurseEntity;
			month = getMonth(lastNurse);
		}
		return month;
	}

	/**
	 * Compares the record's parsed date with the device's current year, month and day; an
	 * unparsable date counts as not today.
	 */
	private boolean isSameDay(NurseRecordEntity lastNurse) {
		try {
			Date lastNurseDate = TimeUtils.parseDayTime(lastNurse.getDate());
			Calendar now = Calendar.getInstance();

			Calendar lastNurseDay = Calendar.getInstance();
			lastNurseDay.setTime(lastNurseDate);

			if (now.get(Calendar.YEAR) == lastNurseDay.get(Calendar.YEAR)
					&& now.get(Calendar.MONTH) == lastNurseDay.get(Calendar.MONTH)
					&& now.get(Calendar.DAY_OF_MONTH) == lastNurseDay.get(Calendar.DAY_OF_MONTH)) {
				return true;
			}
		}  catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Calendar months are zero-based, so the labels add 1, e.g. MONTH 0 shows as 1; a parse
	 * failure gives -1.
	 */
	private int getMonth(NurseRecordEntity lastNurse) {
		int month = -1;
		try {
			Date lastNurseDate = TimeUtils.parseDayTime(lastNurse.getDate());
			Calendar lastNurseDay = Calendar.getInstance();
			lastNurseDay.setTime(lastNurseDate);
			month = lastNurseDay.get(Calendar.MONTH);
		}  catch (ParseException e) {
			e.printStackTrace();
		}
		return month;
	}

	private int getYear(NurseRecordEntity lastNurse) {
		int year = -1;
		try {
			Date lastNurseDate = TimeUtils.parseDayTime(lastNurse.getDate());
			Calendar lastNurseDay = Calendar.getInstance();
			lastNurseDay.setTime(lastNurseDate);
			year = lastNurseDay.get(Calendar.YEAR);
		}  catch (ParseException e) {
			e.printStackTrace();
		}
		return year;
	}

	/**
	 * Appends rows for the given records after the existing ones. For example, with no rows and a
	 * record from this month then one from an earlier month of this year, the output is the
	 * current-month divider, record, a divider with only the month number, record.
	 */
	private void resetItems(ArrayList<NurseRecordEntity> mOrders) {
		int nowYear = Calendar.getInstance().get(Calendar.YEAR);
		int nowMonth = Calendar.getInstance().get(Calendar.MONTH);
		int lastYear = getLastYear();
		int lastMonth = getLastMonth();

		for (NurseRecordEntity nurse : mOrders) {
			int preYear = getYear(nurse);
			int preMonth = getMonth(nurse);

			// Only the first record of a list that had no rows takes this branch; a record from
			// another year gets both month and year labels.
			if (lastYear == -1) {
				if (nowYear == preYear) {
					if (nowMonth == preMonth) {
						mNurseItems.add(new NurseListAdapter.DividerItem(getString(R.string.order_item_current_month), null));
					} else {
						mNurseItems.add(new NurseListAdapter.DividerItem(String.valueOf(preMonth + 1) + getString(R.string.order_item_month), null));
					}
				} else {
					mNurseItems.add(new NurseListAdapter.DividerItem(String.valueOf(preMonth + 1) + getString(R.string.order_item_month), String.valueOf(preYear) + getString(R.string.order_item_year)));
				}
			} else {
				// Later records get a divider only when month or year differs from the previous
				// record, so consecutive records of one month share one divider.
				if (preYear == lastYear) {
					if (preMonth != lastMonth) {
						mNurseItems.add(new NurseListAdapter.DividerItem(String.valueOf(preMonth + 1) + getString(R.string.order_item_month), null));
					}
				} else {
					mNurseItems.add(new NurseListAdapter.DividerItem(String.valueOf(preMonth + 1) + getString(R.string.order_item_month), String.valueOf(preYear) + getString(R.string.order_item_year)));
				}
			}
			// The flag marks records dated today for the adapter.
			if (isSameDay(nurse)) {
				mNurseItems.add(new NurseListAdapter.NurseItem(nurse, true));
			} else {
				mNurseItems.add(new NurseListAdapter.NurseItem(nurse, false));
			}

			// Carried forward so the next record is compared with this one.
			lastYear = preYear;
			lastMonth = preMonth;
		}
		// The adapter is notified once after all rows are added.
		mAdapter.notifyDataSetChanged();
	}

	private void resetView() {
		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The first load runs only when no records were restored, after a short delay.
		if (mNurses.size() == 0) {
			mHandler.postDelayed(mStartRunnable, 200);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Pending runnables are removed and the request cancelled so no callback updates the
		// screen after stop; isLoading resets so the next start can request again.
		mHandler.removeCallbacks(mReloadRunnable);
		mHandler.removeCallbacks(mStartRunnable);

		if (mJsonRequest != null && !mJsonRequest.isCanceled()) {
			mJsonRequest.cancel();
			mJsonRequest = null;
		}

		isLoading = false;
		resetView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mReloadView = null;
		mNoDataView = null;
	}

	private void reload() {
		// The spinner shows at once and the request follows a second later.
		showLoadingView();
		mHandler.postDelayed(mReloadRunnable, 1000);
	}

	private void hideView() {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}

		if (mNoDataView != null) {
			mNoDataView.setVisibility(View.GONE);
		}

		// Pull-up loading is offered only once the offset reaches a full page, e.g. a first page
		// of 7 records leaves pull-down only.
		if (mStratIndex >= 10) {
			mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		} else {
			mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		}

		// Re-enables the pulls that onCreate, showReloadView and showNoDataView disable.
		mSwipeRefreshLayout.setCloseRefreshLoad(false);
		if (isBottom) {
			isBottom = false;
			showMsg(R.string.list_loading_end);
		}
	}

	private void showReloadView() {
		// The stub is inflated once; the button becomes the list's empty view, so it shows only
		// while the list has no rows, and its clicks reach the reload case of onClick.
		if (mReloadView == null) {
			View root = mReloadViewStub.inflate();
			mReloadView = (Button) root.findViewById(R.id.reload_btn);
		}

		mSwipeRefreshLayout.setCloseRefreshLoad(true);
		mReloadViewStub.setVisibility(View.VISIBLE);
		mListView.setEmptyView(mReloadView);
		mReloadView.setOnClickListener(this);
	}

	private void showNoDataView(int resId) {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}

		// Inflated once and reused; the reload button is hidden so only the no-data text shows.
		if (mNoDataView == null) {
			mNoDataView = mNoDataViewStub.inflate();
		}

		TextView txtNoData = (TextView) mNoDataView.findViewById(R.id.nodata_text);
		txtNoData.setText(resId);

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

	/**
	 * Opens the login screen with the given state without finishing this screen.
	 */
	private void loginOut(int type) {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.putExtra("login_state", type);
		startActivity(intent);
	}

	private void showMsg(int msg) {
		showMsg(getString(msg));
	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Any direction other than TOP is treated as a pull-up load of the next page.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			startRequestNurseList(true);
		} else {
			startRequestNurseList(false);
		}
	}
}
