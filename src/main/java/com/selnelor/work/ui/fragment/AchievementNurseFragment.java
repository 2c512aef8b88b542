/*
 * Shows a paged list of nurse achievement records from the server, grouped by day under dividers
 * with a summary header at the top. onStart posts mStartRunnable when nothing is loaded; it shows
 * the spinner and, one second later, mRequestRunnable sends a refresh request. The Volley response
 * listener merges records into mNurseAchievementData, rebuilds adapter rows in resetItems, and
 * picks the no-data view, the reload view or the list. A swipe pull or a bottom load goes through
 * the same request path, and isLoading stops requests from overlapping. The host activity must be
 * a MineAchievementDetailsActivity, because several calls cast getActivity() to it.
 */
package com.selnelor.work.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.achievement.AchievementNurseDetailRequest;
import com.selnelor.work.entity.achievement.AchievementNurseDetailResponse;
import com.selnelor.work.entity.achievement.NurseAchievementEntity;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.MineAchievementDetailsActivity;
import com.selnelor.work.ui.adapter.AchievementNurseListAdapter;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementNurseFragment extends Fragment implements View.OnClickListener, SwipeRefreshLoadLayout.OnRefreshListener {
	
	private final static String TAG = AchievementNurseFragment.class.getSimpleName();
	
	/**
	 * Set when a request is sent and cleared by the response, the error or onStop; while it is
	 * true, startRequestNurseAchievementList does nothing.
	 */
	private boolean isLoading = false;
	private AchievementNurseDetailRequest mAchievementNurseListRequest;
	private WMHJsonRequest mAchievementNurseListJsonRequest;
	private Handler mHandler;
	private Runnable mRequestRunnable;
	private Runnable mStartRunnable;
	private SwipeRefreshLoadLayout mSwipeRefreshLayout;
	private ListView mListView;
	private View mReloadView;
	private ViewStub mReloadViewStub;
	private ViewStub mNoDataViewStub;
	private View mNoDataView;
	/**
	 * Offset of the next page: reset to 0 on refresh and raised by the number of records received;
	 * hideView also uses it to decide whether bottom loading is allowed.
	 */
	private int mStratIndex = 0;
	private AchievementNurseListAdapter mAdapter;
	/**
	 * Rows the adapter shows (Header, Divider, NurseAchievementItem); the adapter holds this same
	 * list, so changes appear after notifyDataSetChanged.
	 */
	private ArrayList<AchievementNurseListAdapter.Row> mNurseAchievementItems;
	private ArrayList<NurseAchievementEntity> mNurseAchievementData;
	/**
	 * True while the current request is a load-more; resetItems then adds no header, and hideView
	 * shows the end message and clears it.
	 */
	private boolean isBottom = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 消息队列，处理UI线程的消息与逻辑
		mHandler = new Handler(getActivity().getMainLooper());
		// The lists are created only if absent, so loaded data outlives a recreated view while
		// this fragment instance is kept.
		if (mNurseAchievementItems == null) {
			mNurseAchievementItems = new ArrayList<AchievementNurseListAdapter.Row>();
		}
		if (mNurseAchievementData == null) {
			mNurseAchievementData = new ArrayList<NurseAchievementEntity>();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_achievement_nurse, container, false);
		
		mReloadViewStub = (ViewStub) v.findViewById(R.id.mine_performance_nurse_reload_btn);
		mNoDataViewStub = (ViewStub) v.findViewById(R.id.mine_performance_nurse_nodate_text);
		mSwipeRefreshLayout = (SwipeRefreshLoadLayout) v.findViewById(R.id.mine_performance_nurse_swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.logo); // 刷新进度条的颜色
		mAdapter = new AchievementNurseListAdapter(getActivity(), mNurseAchievementItems);
		mListView = (ListView) v.findViewById(R.id.mine_performance_nurse_listview);
		mListView.setTextFilterEnabled(true);
		mListView.setAdapter(mAdapter);
		
		// Resumes the offset from retained records, so a load-more after the view is recreated
		// continues after them.
		mStratIndex = mNurseAchievementData.size();
		
		// 构建业绩列表请求
		mAchievementNurseListRequest = new AchievementNurseDetailRequest();
		mAchievementNurseListRequest.setVersionCode(DeviceUtils.getVersionCode(getActivity().getApplicationContext()));
		mAchievementNurseListRequest.setNurseDate(((MineAchievementDetailsActivity) getActivity()).getDate());
		
		mRequestRunnable = new Runnable() {
			
			@Override
			public void run() {
				startRequestNurseAchievementList(true);
			}
		};
		// onStart posts this after 200 ms and it waits another 1000 ms, so the first request
		// leaves about 1.2 s after start.
		mStartRunnable = new Runnable() {
			
			@Override
			public void run() {
				showLoadingView();
				mHandler.postDelayed(mRequestRunnable, 1000);
			}
		};
		
		return v;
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
	public void onStart() {
		super.onStart();
		// Fetches only when nothing is loaded; notifyDataSetChanged binds retained rows to the
		// adapter created in onCreateView.
		if (mNurseAchievementData.size() == 0) {
			mHandler.postDelayed(mStartRunnable, 200);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Pending runnables and the in-flight request are dropped, so no callback touches the
		// views after stop; isLoading is cleared so the next start can fetch again.
		mHandler.removeCallbacks(mRequestRunnable);
		mHandler.removeCallbacks(mStartRunnable);
		if (null != mAchievementNurseListJsonRequest && !mAchievementNurseListJsonRequest.isCanceled()) {
			mAchievementNurseListJsonRequest.cancel();
			mAchievementNurseListJsonRequest = null;
		}
		isLoading = false;
		resetView();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Views inflated from stubs belong to the destroyed hierarchy; nulling them makes the show
		// methods inflate from the new stubs.
		mReloadView = null;
		mNoDataView = null;
	}
	
	/**
	 * Page size is always 10. Example: after two full pages mStratIndex is 20, so a load-more
	 * sends start 20 and fetch 10, while a refresh sends start 0.
	 */
	private void startRequestNurseAchievementList(boolean isRefresh) {
		if (!isLoading) {
			isLoading = true;
			isBottom = !isRefresh;
			if (isRefresh) {
				mStratIndex = 0;
				mAchievementNurseListRequest.setFetch(10);
				mAchievementNurseListRequest.setStart(mStratIndex);
			} else {
				mAchievementNurseListRequest.setFetch(10);
				mAchievementNurseListRequest.setStart(mStratIndex);
			}
			try {
				requestNurseAchievementList(mAchievementNurseListRequest, isRefresh);
			} catch (JSONException e) {
				e.printStackTrace();
				String json = mAchievementNurseListRequest.toString();
				MyLog.i(TAG, "startRequestNurseAchievementList: json error! e=" + e + ", json=" + json);
			}
		}
	}
	
	private void requestNurseAchievementList(AchievementNurseDetailRequest request, final boolean isRefresh) throws JSONException {
		Log.d(TAG, "=========requestNurseAchievementList===========request=" + request.toJson());
		// The request body is the request's JSON object, and the local UUID header is added before
		// it is queued.
		mAchievementNurseListJsonRequest = new WMHJsonRequest(UrlUtils.getAchievementNurseListUrl(), request.toJsonObj(),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						resetView();
						isLoading = false;
						Log.d(TAG, "requestNurseAchievement : onResponse, json=" + json);
						AchievementNurseDetailResponse response = (AchievementNurseDetailResponse) WMHJsonParser.formJson(json,
								AchievementNurseDetailResponse.class);
						// On "200", records are stored; a refresh clears both lists only when the
						// page is non-empty, so an empty refresh keeps the old rows.
						if ("200".equals(response.getCode())) {
							// 请求成功，保存数据
							if (response.getData() != null) {
								if(response.getData().size() > 0){
									// 自增数量
									mStratIndex += response.getData().size();
									// there is data, save it
									synchronized (mNurseAchievementData) {
										if (isRefresh) {
											mNurseAchievementItems.clear();
											mNurseAchievementData.clear();
											mNurseAchievementData.addAll(response.getData());
 										} else {
											mNurseAchievementData.addAll(response.getData());
 										}
									}
								}
							}
							
							// Rows are appended only for a non-empty page; isBottom here is the
							// field that records the kind of the current request.
							resetItems(response.getData(), isBottom);
							if (mNurseAchievementData.isEmpty()) {
								showNoDataView();
							}else{
								hideView();
							}
						} else if ("202".equals(response.getCode())) {
							((MineAchievementDetailsActivity) getActivity()).showMsg(R.string.login_status_error);
							// 需要重新登录
							((MineAchievementDetailsActivity) getActivity()).loginOut(1001);
							if (mNurseAchievementItems.isEmpty()) {
								showReloadView();
							}
						} else {
							// Any other code shows the reload view only when the list is empty, so
							// rows already shown stay visible.
							if (mNurseAchievementItems.isEmpty()) {
								showReloadView();
							}
						}
 					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						// Network failure is handled like a server error code: the spinner stops
						// and reload is offered only over an empty list.
						resetView();
						isLoading = false;
						if (mNurseAchievementItems.isEmpty()) {
							showReloadView();
						}
						MyLog.d(TAG, "requestNurseAchievementSubmit : onErrorResponse, e=" + e);
					}
		});
		mAchievementNurseListJsonRequest.addHeader(WMHttpHeader.KEY_UUID,
				PrefManager.getInstance(getActivity().getApplicationContext()).getLocalUUID());
		WMHNetworkLoader.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mAchievementNurseListJsonRequest);
	}
	
	/**
	 * The last row is always a NurseAchievementItem when the list is non-empty, because resetItems
	 * ends each append with one; the empty string when there are no rows gives the first record a
	 * divider.
	 */
	private String getLastDay() {
		String lastDay = "";
		if (!mNurseAchievementItems.isEmpty()) {
			NurseAchievementEntity data = ((AchievementNurseListAdapter.NurseAchievementItem) mNurseAchievementItems
					.get(mNurseAchievementItems.size() - 1)).nurseAchievementEnttiy;
			lastDay = getDay(data);
		}
		return lastDay;
	}
	
	private String getDay(NurseAchievementEntity data) {
		String nurseDay = data.getNuseDay();
		return nurseDay;
	}
	
	/**
	 * Example: with no rows and records dated A, A, B, the rows become Header, Divider A, Item,
	 * Item, Divider B, Item; a later page starting with B adds no divider before its first item.
	 */
	private void resetItems(ArrayList<NurseAchievementEntity> responseItems, boolean isBottom) {
		if (responseItems != null && !responseItems.isEmpty()) {
			String lastDay = getLastDay();
			// 初次加载，添加Header，底部加载没有Header
			if (!isBottom) {
				// The header shows the activity's nurse achievement summary and is added only on
				// refresh.
				mNurseAchievementItems.add(new AchievementNurseListAdapter.Header(((MineAchievementDetailsActivity) getActivity())
							.getAchievement().getNurseAchievement()));
			}
			for (NurseAchievementEntity data : responseItems) {
				String day = getDay(data);
				// 区分同日的数据，同日显示在一起，不同日分开
				if (lastDay.equals(day)) {
					mNurseAchievementItems.add(new AchievementNurseListAdapter.NurseAchievementItem(data));
				} else {
					mNurseAchievementItems.add(new AchievementNurseListAdapter.Divider(data.getNuseDay()));
					mNurseAchievementItems.add(new AchievementNurseListAdapter.NurseAchievementItem(data));
				}
				lastDay = day;
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void resetView() {
		mSwipeRefreshLayout.setRefreshing(false);
	}
	
	private void reload() {
		showLoadingView();
		mHandler.postDelayed(mRequestRunnable, 1000);
	}
	
	private void hideView() {
		if (null != mReloadView) {
			mReloadView.setVisibility(View.GONE);
		}
		if (null != mNoDataView) {
			mNoDataView.setVisibility(View.GONE);
		}
		// At least 10 records in total enables bottom loading; for example a first page of 7
		// closes both swipe directions.
		if (mStratIndex >= 10) {
			mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
			mSwipeRefreshLayout.setCloseRefreshLoad(false);
		} else {
			mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.CLOSE);
			mSwipeRefreshLayout.setCloseRefreshLoad(true);
		}
		// Reached after a successful load-more with data, showing the list_loading_end message
		// once and clearing the flag.
		if(isBottom){
			isBottom = false;
			((MineAchievementDetailsActivity) getActivity()).showMsg(R.string.list_loading_end);
		}
	}
	
	/**
	 * The stub is inflated once and the button is kept; as the list's empty view it shows only
	 * while the adapter has no rows, and swiping is closed.
	 */
	private void showReloadView() {
		if (null == mReloadView) {
			View view = mReloadViewStub.inflate();
			mReloadView = (Button) view.findViewById(R.id.reload_btn);
		}
		mSwipeRefreshLayout.setCloseRefreshLoad(true);
		mReloadViewStub.setVisibility(View.VISIBLE);
		mListView.setEmptyView(mReloadView);
		mReloadView.setOnClickListener(this);
	}
	
	/**
	 * The reload button is hidden first so only the no-data view is shown; its stub is also
	 * inflated just once.
	 */
	private void showNoDataView() {
		if (null != mReloadView) {
			mReloadView.setVisibility(View.GONE);
		}
		if (null == mNoDataView) {
			mNoDataView = mNoDataViewStub.inflate();
		}
		mSwipeRefreshLayout.setCloseRefreshLoad(true);
		mNoDataView.setVisibility(View.VISIBLE);
		mListView.setEmptyView(mNoDataView);
	}
	
	private void showLoadingView() {
		if (null != mReloadView) {
			mReloadView.setVisibility(View.GONE);
		}
		// The spinner stays on until resetView is called from the response, the error or onStop.
		mSwipeRefreshLayout.setRefreshing(true);
	}
	
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// TOP reloads from offset 0; any other direction loads the next page.
		if (direction == SwipyRefreshLayoutDirection.TOP) { // 下拉刷新重新加载数据
			startRequestNurseAchievementList(true);
		} else { // 加载更多数据
			startRequestNurseAchievementList(false);
		}
	}
}
