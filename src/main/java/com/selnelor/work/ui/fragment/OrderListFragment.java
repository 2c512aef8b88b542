/*
 * Shows a paged, pull-to-refresh list of orders fetched from the server, grouped under date
 * divider rows, and lets the user narrow it to today, tomorrow or the day after through the
 * options menu. Pages of ten orders are requested through startRequestOrderList and
 * requestOrderList. The response handler marks past-due orders, merges the page into mOrders, and
 * passes it through filter and resetItems to build the adapter rows in mOrderItmes. Loads are
 * started by page selection, by onStart when the preference flag asks for a refresh, by a
 * broadcast on the order action, by swipe gestures and by the reload button. The isLoading flag
 * drops new requests while one is pending. onStop unregisters the receiver, drops pending
 * runnables and cancels the pending request, undoing what onStart set up.
 */
package com.selnelor.work.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.order.OrderEntity;
import com.selnelor.work.entity.order.OrderListRequest;
import com.selnelor.work.entity.order.OrderListResponse;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.EmployeeOrderActivity;
import com.selnelor.work.ui.MainActivity;
import com.selnelor.work.ui.OrderDetailsActivity;
import com.selnelor.work.ui.adapter.OrderListAdapter;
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

public class OrderListFragment extends WmhPagerFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, SwipeRefreshLoadLayout.OnRefreshListener {

	private final static String TAG = OrderListFragment.class.getSimpleName();

	/**
	 * Returns the fully qualified class name, unlike TAG, which holds the simple name used for
	 * logging.
	 */
	public static String tag() {
		return OrderListFragment.class.getName();
	}

	private PrefManager mPrefManager;
	/**
	 * Account seen when the orders were loaded; onStart compares it with the stored account to
	 * detect a switch.
	 */
	private String mAccountRecord;
	private SwipeRefreshLoadLayout mSwipeRefreshLayout;
	private ListView mOrderListview;
	private ViewStub mReloadViewStub;
	private ViewStub mNoDataViewStub;
	private View mReloadView;
	private View mNoDataView;

	/**
	 * Filter values double as day offsets that filter() adds to today: 0 is today, 1 tomorrow, 2
	 * the day after; -1 skips date matching entirely.
	 */
	private final int FILTER_ALL = -1;
	private final int FILTER_TODAY = 0;
	private final int FILTER_TOMORROW = 1;
	private final int FILTER_THEDAY = 2;
	private int mCurrentFilter = FILTER_ALL;

	/**
	 * All loaded orders in the order the server returned them; a single-id result is inserted at
	 * the front.
	 */
	private ArrayList<OrderEntity> mOrders;
	/**
	 * Adapter rows (date dividers and order items); the adapter holds this same list, so it is
	 * changed in place and followed by notifyDataSetChanged.
	 */
	private ArrayList<OrderListAdapter.Row> mOrderItmes;
	/**
	 * Orders that passed the current filter; an empty list makes the menu handler show the
	 * filter's no-data text.
	 */
	private ArrayList<OrderEntity> mDisplayOrders;

	private final String EXTRA_ORDER_LIST = "order_list";
	private final String EXTRA_DISPLAY_ORDER_LIST = "display_order_list";

	private OrderListRequest mOrderListRequest;
	// 正在加载订单
	private boolean isLoading = false;
	/**
	 * Offset for the next page request; it counts the orders received since the last full refresh.
	 */
	private int mStratIndex = 0;

	/**
	 * Set when the user swipes up from the bottom, cleared again in hideView.
	 */
	private boolean isBottom = false;
	/**
	 * Set only by the reload button, so a failed request shows an error message just for that
	 * case.
	 */
	private boolean isReload = false;
	/**
	 * True once a page came back with fewer than 10 orders, which limits swiping to the top.
	 */
	private boolean isLoadOver = false;

	private OrderListAdapter mOrderAdapter;

	/**
	 * Kept so onStop can cancel a request still in flight.
	 */
	private WMHJsonRequest mJsonRequest;
	/**
	 * Posts to the main looper; both runnables start a full refresh from offset 0, and onStop
	 * removes both.
	 */
	private Handler mHandler;
	private Runnable mReloadRunnable;
	private Runnable mStartRunnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		mPrefManager = PrefManager.getInstance(getActivity()
				.getApplicationContext());
		mAccountRecord = mPrefManager.getAccount();

		// Only the order lists are saved; the adapter rows are rebuilt from mOrders in
		// onViewCreated.
		if (null != savedInstanceState) {
			mOrders = savedInstanceState.getParcelableArrayList(EXTRA_ORDER_LIST);
			mDisplayOrders = savedInstanceState.getParcelableArrayList(EXTRA_DISPLAY_ORDER_LIST);
		}

		if (null == mOrders) {
			mOrders = new ArrayList<OrderEntity>();
		}
		
		if (null == mDisplayOrders) {
			mDisplayOrders = new ArrayList<OrderEntity>();
		}

		if (mOrderItmes == null) {
			mOrderItmes = new ArrayList<OrderListAdapter.Row>();
		}

		mOrderAdapter = new OrderListAdapter(getActivity(), mOrderItmes);

		mHandler = new Handler(getActivity().getMainLooper());
		mReloadRunnable = new Runnable() {
			@Override
			public void run() {
				startRequestOrderList(null, true);
			}
		};
		mStartRunnable = new Runnable() {
			@Override
			public void run() {
				startRequestOrderList(null, true);
			}
		};
		
		// The receiver is registered only between onStart and onStop.
		mOrderReceiver = new OrderReceiver();
		mFilter = new IntentFilter("com.selnelor.work.action.order");
	}
	
	private OrderReceiver mOrderReceiver;
	private IntentFilter mFilter;

	@Override
	public void onStart() {
		super.onStart();
		if (null != getActivity()) {
			getActivity().registerReceiver(mOrderReceiver, mFilter);
		}
		// On an account switch, held orders and rows are dropped and the offset returns to 0, so
		// the next page starts from the beginning.
		if (!TextUtils.equals(mAccountRecord, mPrefManager.getAccount())) {
			mAccountRecord = mPrefManager.getAccount();
			mOrders.clear();
			mOrderItmes.clear();
			mStratIndex = mOrders.size();
			mOrderAdapter.notifyDataSetChanged();
		}
		
		if (mPrefManager.isOrderNeedRefresh()) {
			// The delay lets the screen settle before the refresh request goes out.
			mHandler.postDelayed(mStartRunnable, 500L);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// These views were inflated into the destroyed view tree; nulling them makes the show
		// methods inflate fresh ones from the new stubs.
		mReloadView = null;
		mNoDataView = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putParcelableArrayList(EXTRA_ORDER_LIST, mOrders);
		outState.putParcelableArrayList(EXTRA_DISPLAY_ORDER_LIST, mOrders);
		
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (null != getActivity()) {
			getActivity().unregisterReceiver(mOrderReceiver);
		}
		// Removes queued refreshes so none fires while stopped, then cancels the request and
		// clears isLoading so the next start can load again.
		mHandler.removeCallbacks(mReloadRunnable);
		mHandler.removeCallbacks(mStartRunnable);

		if (null != mJsonRequest && !mJsonRequest.isCanceled()) {
			mJsonRequest.cancel();
		}
		mJsonRequest = null;
		isLoading = false;
		resetView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_order_list, container,
				false);
		mReloadViewStub = (ViewStub) root.findViewById(R.id.order_reload_btn);
		mNoDataViewStub = (ViewStub) root.findViewById(R.id.order_nodate_text);
		mSwipeRefreshLayout = (SwipeRefreshLoadLayout) root
				.findViewById(R.id.order_swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout
		.setColorSchemeResources(R.color.logo);
		mOrderListview = (ListView) root.findViewById(R.id.order_listview);
		mOrderListview.setOnItemClickListener(this);
		mOrderListview.setAdapter(mOrderAdapter);

		// The first request continues after any orders restored from saved state, asking for 10 at
		// a time.
		mStratIndex = mOrders.size();
		mOrderListRequest = new OrderListRequest();
		mOrderListRequest.setVersionCode(DeviceUtils
				.getVersionCode(getActivity().getApplicationContext()));
		mOrderListRequest.setFetch(10);
		mOrderListRequest.setStart(mStratIndex);
		
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Rebuilds the rows from the held orders so the list shows again without a network round
		// trip.
		if (!mOrders.isEmpty()) {
			resetItems(mOrders);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_btn:
			reload();
			break;
		default:
			break;
		}
	}

	/**
	 * Ignores the call while a request is pending; isLoading is cleared only by the response or
	 * error callback, or by onStop. An empty id with refresh asks for 10 from offset 0, and an
	 * empty id without refresh asks for 10 from mStratIndex. A non-empty id asks for that single
	 * order.
	 */
	private synchronized void startRequestOrderList(String id, boolean refresh) {
		if (!isLoading) {
			isLoading = true;
			if (TextUtils.isEmpty(id)) {
				mOrderListRequest.setId(null);
				if (refresh) {
					mOrderListRequest.setFetch(10);
					mOrderListRequest.setStart(0);
				} else {
					mOrderListRequest.setFetch(10);
					mOrderListRequest.setStart(mStratIndex);
				}
			} else {
				mOrderListRequest.setId(id);
				mOrderListRequest.setFetch(1);
				mOrderListRequest.setStart(0);
			}

			try {
				requestOrderList(mOrderListRequest, refresh);
			} catch (JSONException e) {
				e.printStackTrace();
				MyLog.i(TAG, "startRequestOrderList: json error! e=" + e
						+ ", json=" + mOrderListRequest);
			}
		}
	}

	private void resetView() {
		mSwipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Posts the request as a JSON body to the order list URL, with the local UUID header added
	 * before the request is queued.
	 */
	private void requestOrderList(final OrderListRequest request,
			final boolean refresh) throws JSONException {
		Log.d(TAG, "=========requestOrderList===========request="
				+ request.toJson());
		mJsonRequest = new WMHJsonRequest(UrlUtils.getOrderListUrl(),
				request.toJsonObj(), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						// Any response ends the spinner and the loading state before the code is
						// checked.
						resetView();
						isLoading = false;
						isReload = false;
						Log.d(TAG, "requestOrderList : onResponse, json=" + json);
						OrderListResponse response = WMHJsonParser.formJson(
								json, OrderListResponse.class);
						// The code "200" is success; "202" means a bad login state and logs the
						// user out with code 1001; any other code shows the reload view, but only
						// when nothing is held.
						if ("200".equals(response
								.getCode())) {
							mPrefManager.setOrderNeedRefresh(false);
							if (null != response.getData()
									&& response.getData().size() > 0) {
								// A full refresh restarts the count. For example, with 30 held, a
								// refresh returning 10 leaves the offset at 10, while a bottom
								// load of 10 on top of 20 makes it 30.
								if (refresh && TextUtils.isEmpty(request.getId())) {
									mStratIndex = 0;
								}
								mStratIndex += response.getData().size();
								// Past-due orders are re-marked before they are stored or shown.
								resetDatas(response.getData());
								synchronized (mOrders) {
									// A refresh replaces orders, rows and displayed orders, so the
									// filter call below rebuilds rows from this page alone; a
									// bottom load keeps the existing rows and appends the new
									// page's rows.
									if (TextUtils.isEmpty(request.getId())) {
										if (refresh) { // 是否是刷新
											mOrderItmes.clear();
											mDisplayOrders.clear();
											mOrders.clear();
											mOrders.addAll(response.getData());
										} else { // 正常状态，直接追加
											mOrders.addAll(response.getData());
										}
									} else { // 得到刚提交并加入到队列的订单，插入0位置
										mOrders.add(0, response.getData().get(
												0));
									}
								}
							}
							// Reset is false here, so only the new page's matching orders are
							// appended to the rows.
							if (null != response.getData()) {
								filter(false, mCurrentFilter, response.getData());
							}
							if (mOrders.isEmpty()) {
								showNoDataView(R.string.order_nodata);
							} else {
								hideView();
							}
							// A short page means the server has no more. For example, 7 orders set
							// isLoadOver and allow only pull-down, while a full 10 enables loading
							// from the bottom too.
							if (null == response.getData() || response.getData().size() < 10) {
								isLoadOver = true;
								mSwipeRefreshLayout
										.setDirection(SwipyRefreshLayoutDirection.TOP);
								mSwipeRefreshLayout
										.setCloseRefreshLoad(false);
							}else {
								isLoadOver = false;
								mSwipeRefreshLayout
								.setDirection(SwipyRefreshLayoutDirection.BOTH);
								mSwipeRefreshLayout
										.setCloseRefreshLoad(false);
							}
						} else if ("202".equals(response
						        .getCode())) {
					        ((MainActivity) getActivity()).showMsg(R.string.login_status_error);
					        // 登录状态错误
					        ((MainActivity) getActivity()).loginOut(1001);
					        if (mOrders.isEmpty()) {
								showReloadView();
							}
					    } else {
							if (mOrders.isEmpty()) {
								showReloadView();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure, the reload view appears only when no orders are
						// held, and the toast only when the reload button started the request.
						resetView();
						if (mOrders.isEmpty()) {
							showReloadView();
						}
						isLoading = false;
						MyLog.d(TAG, "requestOrderList : onErrorResponse, e="
								+ error);
						if (isReload) {
							isReload = false;
							((MainActivity)(getActivity())).showMsg(R.string.msg_order_error);
						}
					}
				});
		mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, mPrefManager.getLocalUUID());
		WMHNetworkLoader.getInstance(getActivity().getApplicationContext())
				.addToRequestQueue(mJsonRequest);
	}

	/**
	 * Both getLastMonth and getLastDay cast the last row to OrderItem; resetItems ends each pass
	 * by adding an OrderItem, so a non-empty row list ends with one. They return -1 when there are
	 * no rows, so the first order gets a divider.
	 */
	private int getLastMonth() {
		int currMonth = -1;
		if (!mOrderItmes.isEmpty()) {
			OrderEntity order = ((OrderListAdapter.OrderItem) mOrderItmes
					.get(mOrderItmes.size() - 1)).orderEntity;
			currMonth = getMonth(order);
		}
		return currMonth;
	}

	private int getLastDay() {
		int day = -1;
		if (!mOrderItmes.isEmpty()) {
			OrderEntity orderItem = ((OrderListAdapter.OrderItem) mOrderItmes
					.get(mOrderItmes.size() - 1)).orderEntity;
			day = getDay(orderItem);
		}
		return day;
	}

	/**
	 * Returns the order's day of month, or -1 if its date string cannot be parsed.
	 */
	private int getDay(OrderEntity orderEntity) {
		int day = -1;
		try {
			Date date = TimeUtils.parseDayTime(orderEntity.getOrderDateStr());
			Calendar lastOrder = Calendar.getInstance();
			lastOrder.setTime(date);
			day = lastOrder.get(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}

	/**
	 * Returns the order's zero-based Calendar month, or -1 if its date string cannot be parsed.
	 */
	private int getMonth(OrderEntity orderEntity) {
		int order_month = -1;
		try {
			Date date = TimeUtils.parseDayTime(orderEntity.getOrderDateStr());
			Calendar lastOrder = Calendar.getInstance();
			lastOrder.setTime(date);
			order_month = lastOrder.get(Calendar.MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return order_month;
	}

	/**
	 * Appends a divider whenever an order's month or day differs from the previous row's order,
	 * then the order row, which is flagged true when the order falls on today. Divider text is the
	 * current-day string for today, otherwise month+1 and day, because Calendar months start at 0.
	 * For example, orders on 14 Mar, 14 Mar and 15 Mar give the rows "3-14", order, order, "3-15",
	 * order.
	 */
	private void resetItems(ArrayList<OrderEntity> orders) {
		int currMonth = Calendar.getInstance().get(Calendar.MONTH);
		int currDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int lastMonth = getLastMonth();
		int lastDay = getLastDay();
		for (OrderEntity orderEntity : orders) {
			int order_month = getMonth(orderEntity);
			int order_day = getDay(orderEntity);

			if (lastMonth == order_month) {
				if (lastDay == order_day) {
					if (order_month == currMonth && order_day == currDay) {
						mOrderItmes.add(new OrderListAdapter.OrderItem(
								orderEntity, true));
					} else {
						mOrderItmes.add(new OrderListAdapter.OrderItem(
								orderEntity, false));
					}
				} else {
					if (order_month == currMonth && order_day == currDay) {
						mOrderItmes
								.add(new OrderListAdapter.DividerItem(
										getString(R.string.order_item_current_day),
										null));
						mOrderItmes.add(new OrderListAdapter.OrderItem(
								orderEntity, true));
					} else {
						mOrderItmes.add(new OrderListAdapter.DividerItem(
								String.valueOf(order_month + 1) + "-"
										+ String.valueOf(order_day), null));
						mOrderItmes.add(new OrderListAdapter.OrderItem(
								orderEntity, false));
					}
				}

			} else {
				if (order_month == currMonth && order_day == currDay) {
					mOrderItmes.add(new OrderListAdapter.DividerItem(
							getString(R.string.order_item_current_day), null));
					mOrderItmes.add(new OrderListAdapter.OrderItem(orderEntity,
							true));
				} else {
					mOrderItmes.add(new OrderListAdapter.DividerItem(String
							.valueOf(order_month + 1)
							+ "-" + String.valueOf(order_day), null));
					mOrderItmes.add(new OrderListAdapter.OrderItem(orderEntity,
							false));
				}
			}
			lastMonth = order_month;
			lastDay = order_day;
		}
		mOrderAdapter.notifyDataSetChanged();
	}

	/**
	 * Changes the entities in place: an order whose date plus begin time has already passed
	 * becomes DATED unless it is ORDERED or COMPLETE.
	 */
	private void resetDatas(ArrayList<OrderEntity> datas) {
		for (OrderEntity order : datas) {
			String time = order.getOrderDateStr() + " "
					+ order.getBeginTimeStr();
			if (overTime(time)
					&& (order.getStatus() != OrderEntity.ORDERED && order
							.getStatus() != OrderEntity.COMPLETE)) {
				order.setStatus(OrderEntity.DATED);
			}
		}
	}

	/**
	 * Returns false when the time cannot be parsed, so such orders keep their status.
	 */
	private boolean overTime(String time) {
		try {
			Date date = TimeUtils.parseDateTime(time);
			Calendar currCalendar = Calendar.getInstance();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			return calendar.before(currCalendar);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * When reset is true, rows and displayed orders are cleared first so the whole list is rebuilt
	 * for a new filter; otherwise the matches are appended. The target day is today plus the
	 * filter offset, and Calendar.add carries over month ends, so tomorrow on 31 Jan is 1 Feb.
	 * Orders with unparsable dates are left out under any date filter.
	 */
	private void filter(boolean reset, int filter,
			ArrayList<OrderEntity> orders) {
		if (reset) {
			mDisplayOrders.clear();
			mOrderItmes.clear();
		}
		ArrayList<OrderEntity> temp = new ArrayList<OrderEntity>();
		if (FILTER_ALL == filter) {
			temp.addAll(orders);
		} else {
			Calendar dayCal = Calendar.getInstance();
			dayCal.add(Calendar.DAY_OF_MONTH, filter);
			for (OrderEntity orderEntity : orders) {
				Calendar orderDay = Calendar.getInstance();
				try {
					Date date = TimeUtils.parseDayTime(orderEntity.getOrderDateStr());
					orderDay.setTime(date);
					if (isSameDay(dayCal, orderDay)) {
						temp.add(orderEntity);
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		resetItems(temp);
		mDisplayOrders.addAll(temp);
	}

	/**
	 * Compares only year, month and day, ignoring the time of day.
	 */
	private boolean isSameDay(Calendar day, Calendar orderDay) {
		boolean result = false;
		if (day.get(Calendar.YEAR) == orderDay.get(Calendar.YEAR)
				&& day.get(Calendar.MONTH) == orderDay.get(Calendar.MONTH)
				&& day.get(Calendar.DAY_OF_MONTH) == orderDay
						.get(Calendar.DAY_OF_MONTH)) {
			result = true;
		}
		return result;
	}

	/**
	 * Marks the load as user-started so a failure shows a message, shows the spinner, then runs a
	 * full refresh after one second.
	 */
	private void reload() {
		isReload = true;
		showLoadingView();
		mHandler.postDelayed(mReloadRunnable, 1000);
	}

	private void hideView() {
		if (null != mReloadView) {
			mReloadView.setVisibility(View.GONE);
		}
		if (null != mNoDataView) {
			mNoDataView.setVisibility(View.GONE);
		}
		if (isBottom) {
			isBottom = false;
		}
	}

	/**
	 * Inflates the stub on first use and keeps the reload button. Swiping is disabled while the
	 * button is shown, and its clicks reach onClick, which calls reload.
	 */
	private void showReloadView() {
		Log.d(TAG, "showReloadView==========" + mReloadView);
		if (null != mNoDataView) {
			mNoDataView.setVisibility(View.GONE);
		}
		if (null == mReloadView) {
			View container = mReloadViewStub.inflate();
			mReloadView = (Button) container.findViewById(R.id.reload_btn);
		}
		mSwipeRefreshLayout.setCloseRefreshLoad(true);
		mReloadViewStub.setVisibility(View.VISIBLE);
		mReloadView.setVisibility(View.VISIBLE);
		mOrderListview.setEmptyView(mReloadView);
		mReloadView.setOnClickListener(this);
	}
	
	/**
	 * Inflates the stub once and reuses it, setting the given text each time and disabling swipe
	 * while it is shown.
	 */
	private void showNoDataView(int noticeId) {
		if (null != mReloadView) {
			mReloadView.setVisibility(View.GONE);
		}
		if (null == mNoDataView) {
			mNoDataView = mNoDataViewStub.inflate();
		}
		TextView textView = (TextView)mNoDataView.findViewById(R.id.nodata_text);
		textView.setText(noticeId);
		mSwipeRefreshLayout.setCloseRefreshLoad(true);
		mNoDataView.setVisibility(View.VISIBLE);
		mOrderListview.setEmptyView(mNoDataView);
	}

	private void showLoadingView() {
		if (null != mReloadView) {
			mReloadView.setVisibility(View.GONE);
		}
		mSwipeRefreshLayout.setRefreshing(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the details screen with extras "data1" = 0 and "data2" = the order, using request
		// code 100 for onActivityResult.
		OrderEntity order = ((OrderListAdapter.OrderItem) mOrderAdapter
				.getItem(position)).orderEntity;
		Intent intent = new Intent();
		intent.setClass(getActivity(), OrderDetailsActivity.class);
		intent.putExtra("data1", 0);
		intent.putExtra("data2", order);
		startActivityForResult(intent, 100);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
	}

	// 从OrderDetailsActivity返回到订单列表
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result is consumed here; any other result goes to the superclass.
		if (Activity.RESULT_OK != resultCode) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d(TAG, "=======onCreateOptionsMenu=======]");
		inflater.inflate(R.menu.main_order, menu);
		// Adds the recent-orders item in code next to the inflated filter items, then checks the
		// item that matches the current filter.
		MenuItem shortOrderItem = menu.add(0, R.id.action_order, 0,
				R.string.order_recent);
		shortOrderItem.setIcon(R.drawable.order_detail);
		MenuItemCompat.setShowAsAction(shortOrderItem,
				MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		switch (mCurrentFilter) {
		case FILTER_ALL:
			menu.findItem(R.id.action_all).setChecked(true);
			break;
		case FILTER_TODAY:
			menu.findItem(R.id.action_today).setChecked(true);
			break;
		case FILTER_TOMORROW:
			menu.findItem(R.id.action_tomorrow).setChecked(true);
			break;
		case FILTER_THEDAY:
			menu.findItem(R.id.action_theday).setChecked(true);
			break;

		}
		// Posted so the action view exists after menu layout; the long-click listener returns
		// false, so it never consumes the event.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (null != getActivity()) {
					View v = getActivity().findViewById(
							R.id.action_order);
					if (null != v)
						v.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								return false;
							}
						});
				}
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	private void startRecentOrderAct() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), EmployeeOrderActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "======onOptionsItemSelected=======" + item.getItemId());
		// Filter items act only when orders are held, and reselecting the current filter does
		// nothing. After a change, an empty result shows that filter's message; otherwise the
		// swipe direction is restored from isLoadOver.
		if (R.id.action_order == item.getItemId()) {
			startRecentOrderAct();
		} else if (!mOrders.isEmpty()){
			int noticeId = R.string.order_nodata;
			switch (item.getItemId()) {
			case R.id.action_today:
				if (mCurrentFilter != FILTER_TODAY) {
					item.setChecked(true);
					mCurrentFilter = FILTER_TODAY;
					filter(true, mCurrentFilter, mOrders);
					noticeId = R.string.order_today_no_data;
				}
				break;
			case R.id.action_tomorrow:
				if (mCurrentFilter != FILTER_TOMORROW) {
					item.setChecked(true);
					mCurrentFilter = FILTER_TOMORROW;
					filter(true, mCurrentFilter, mOrders);
					noticeId = R.string.order_tomorrow_no_data;
				}
				break;
			case R.id.action_theday:
				if (mCurrentFilter != FILTER_THEDAY) {
					item.setChecked(true);
					mCurrentFilter = FILTER_THEDAY;
					filter(true, mCurrentFilter, mOrders);
					noticeId = R.string.order_theday_no_data;
				}
				break;
			case R.id.action_all:
				if (mCurrentFilter != FILTER_ALL) {
					item.setChecked(true);
					mCurrentFilter = FILTER_ALL;
					filter(true, mCurrentFilter, mOrders);
					noticeId = R.string.order_nodata;
				}
				break;
			}
			if (mDisplayOrders.isEmpty()) {
				showNoDataView(noticeId);
			} else if (isLoadOver){
				mSwipeRefreshLayout
				.setDirection(SwipyRefreshLayoutDirection.TOP);
				mSwipeRefreshLayout
						.setCloseRefreshLoad(false);
			} else {
				mSwipeRefreshLayout
				.setDirection(SwipyRefreshLayoutDirection.BOTH);
				mSwipeRefreshLayout
						.setCloseRefreshLoad(false);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Pulling down from the top reloads from offset 0; swiping up from the bottom asks for the
		// next page at mStratIndex.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			startRequestOrderList(null, true);
		} else {
			isBottom = true;
			startRequestOrderList(null, false);
		}
	}

	@Override
	public void onPageSelected() {
		Log.d(TAG, "==========onPageSelected=========");
		if (mOrders.isEmpty()) {
			showLoadingView();
			mHandler.postDelayed(mStartRunnable, 500L);
		} else if (mPrefManager.isOrderNeedRefresh()) {
			mHandler.postDelayed(mStartRunnable, 500L);
		}
	}
	
	/**
	 * Any broadcast on the order action schedules a full refresh after 500 ms; it is active only
	 * while the fragment is started.
	 */
	class OrderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), "com.selnelor.work.action.order")){
				mHandler.postDelayed(mStartRunnable, 500L);
			}
		}
		
	}

}
