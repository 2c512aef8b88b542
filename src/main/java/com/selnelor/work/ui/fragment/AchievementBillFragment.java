/*
 * Shows a paged list of achievement bill entries for the date held by the host
 * MineAchievementDetailsActivity, fetched as JSON in pages of 10. onStart schedules a first load
 * when no entries are held, and pull-to-refresh and bottom-pull loading both go through
 * startRequestBillAchievementList, which the isLoading flag guards against overlapping requests.
 * The response listener merges entries into mBillAchievementData and builds the display rows with
 * resetItems. It then picks the no-data, reload or normal state, and hideView decides whether
 * bottom loading stays open. onStop cancels pending runnables and the in-flight request, and every
 * cast of getActivity() requires that host activity type.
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
import com.selnelor.work.entity.achievement.AchievementBillDetailRequest;
import com.selnelor.work.entity.achievement.AchievementBillDetailResponse;
import com.selnelor.work.entity.achievement.BillAchievementEntity;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.MineAchievementDetailsActivity;
import com.selnelor.work.ui.adapter.AchievementBillListAdapter;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类概述：绩效账单列表
 */
public class AchievementBillFragment extends Fragment implements View.OnClickListener,
        SwipeRefreshLoadLayout.OnRefreshListener {
    private static final String TAG = AchievementBillFragment.class.getSimpleName();
    private SwipeRefreshLoadLayout mSwipeRefreshLayout;
    private ListView mListView;
    private AchievementBillListAdapter mAdapter;
    private AchievementBillDetailRequest mAchievementBillListRequest;
    /**
     * Raw entities from every page since the last refresh; its size seeds the paging offset in
     * onCreateView.
     */
    private ArrayList<BillAchievementEntity> mBillAchievementData;// 返回的接口数据
    /**
     * Rows the adapter draws; the same list instance is handed to the adapter, so it is changed in
     * place and followed by notifyDataSetChanged.
     */
    private ArrayList<AchievementBillListAdapter.Row> mBillAchievementItems;// 展示账单的数据
    private ViewStub mReloadViewStub;
    private ViewStub mNoDataViewStub;
    /**
     * Inflated lazily from the stubs on first use and cleared in onDestroyView, so a recreated
     * view inflates its own copies.
     */
    private View mReloadView;
    private View mNoDataView;
    private Handler mHandler;
    /**
     * Always performs a full refresh; mStartRunnable and reload() post it after a delay.
     */
    private Runnable mRequestRunnable;
    private Runnable mStartRunnable;
    /**
     * Kept so onStop can cancel it before the response arrives.
     */
    private WMHJsonRequest mAchievementBillListJsonRequest;
    /**
     * Set when a request starts and cleared on response, error or stop; while set, further refresh
     * or page requests are ignored.
     */
    private boolean isLoading = false;
    /**
     * Offset of the next page, equal to the entities received since the last refresh: two full
     * pages give 20.
     */
    private int mStratIndex = 0;//每页显示10条会有翻页，设置起始参数
    /**
     * True only while a bottom-pull page is loading; hideView reads it to show the end message
     * once, then clears it.
     */
    private boolean isBottom = false;//加载控制

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Main-looper handler, so the posted runnables touch views on the UI thread.
        mHandler = new Handler(getActivity().getMainLooper());
        // Created only when null, so entries already held by this instance are kept.
        if (mBillAchievementItems == null) {
            mBillAchievementItems = new ArrayList<AchievementBillListAdapter.Row>();
        }
        if (mBillAchievementData == null) {
            mBillAchievementData = new ArrayList<BillAchievementEntity>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_achievement_bill, container, false);
        mReloadViewStub = (ViewStub) view.findViewById(R.id.mine_performance_bill_reload_btn);
        mNoDataViewStub = (ViewStub) view.findViewById(R.id.mine_performance_bill_nodate_text);
        mSwipeRefreshLayout = (SwipeRefreshLoadLayout) view.findViewById(R.id.mine_performance_bill_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.logo);
        mListView = (ListView) view.findViewById(R.id.mine_performance_bill_listview);
        mAdapter = new AchievementBillListAdapter(getActivity(), mBillAchievementItems);
        mListView.setAdapter(mAdapter);
        // Resumes paging after any entities already held; adding 0 changes nothing.
        mStratIndex = mBillAchievementData.size() + 0;// 设置翻页起始位置，根据接口返回数据而定
        mAchievementBillListRequest = new AchievementBillDetailRequest();
        mAchievementBillListRequest.setVersionCode(DeviceUtils.getVersionCode(getActivity()
                .getApplicationContext()));
        mAchievementBillListRequest.setBillDate(((MineAchievementDetailsActivity) getActivity()).getDate());
        mRequestRunnable = new Runnable() {
            @Override
            public void run() {
                startRequestBillAchievementList(true);
            }
        };
        mStartRunnable = new Runnable() {
            @Override
            public void run() {
                showLoadingView();
                // The spinner shows for 1500 ms before the refresh request is sent.
                mHandler.postDelayed(mRequestRunnable, 1500);
            }
        };
        return view;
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
        // The first load runs only when nothing is held; otherwise the existing rows are just
        // redrawn.
        if (mBillAchievementData.size() == 0) {
            mHandler.postDelayed(mStartRunnable, 200);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing both runnables keeps a delayed request from starting while the fragment is
        // stopped.
        mHandler.removeCallbacks(mRequestRunnable);
        mHandler.removeCallbacks(mStartRunnable);
        // A cancelled Volley request delivers to neither listener, so the flag below must be reset
        // here or later loads would stay blocked.
        if (mAchievementBillListJsonRequest != null
                && !mAchievementBillListJsonRequest.isCanceled()) {
            mAchievementBillListJsonRequest.cancel();
            mAchievementBillListJsonRequest = null;
        }
        isLoading = false;
        resetView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mReloadView = null;
        mNoDataView = null;
    }

    /**
     * 数据请求
     *
     */
    private void startRequestBillAchievementList(boolean isRefreshing) {
        if (!isLoading) {
            isLoading = true;
            // Marks a bottom load so hideView can show the end message after it succeeds.
            isBottom = !isRefreshing;
            if (isRefreshing) {// 下拉刷新，则重新开始刷新
                // A refresh always asks for the first 10 from offset 0; mStratIndex itself is
                // reset only when the response succeeds.
                mAchievementBillListRequest.setFetch(10);
                mAchievementBillListRequest.setStart(0);// 对于该类适用，根据接口定
                try {
                    requestBillAchievementList(mAchievementBillListRequest, isRefreshing);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyLog.i(TAG, "startRequestBillAchievementList: json error! e=" + e
                            + ", json=" + mAchievementBillListRequest);
                }
            } else {// 翻页数据，根据接口定
                mAchievementBillListRequest.setFetch(10);
                // Continues after the entities already held: with 10 held, this asks for 10
                // starting at 10.
                mAchievementBillListRequest.setStart(mStratIndex);
                try {
                    requestBillAchievementList(mAchievementBillListRequest, isRefreshing);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyLog.i(TAG, "startRequestBillAchievementList: json error! e=" + e
                            + ", json=" + mAchievementBillListRequest);
                }
            }
        }
    }

    /**
     * 请求绩效账单
     *
     */
    private void requestBillAchievementList(final AchievementBillDetailRequest request, final boolean isRefreshing) throws JSONException {
        Log.d(TAG, "=========requestBillAchievementList===========request=" + request.toJson());
        mAchievementBillListJsonRequest = new WMHJsonRequest(
                UrlUtils.getAchievementBillListUrl(), request.toJsonObj(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject arg0) {
                        // Stops the spinner and frees the loading flag before the response is
                        // examined, whatever its code.
                        resetView();
                        isLoading = false;
                        Log.d(TAG, "requestBillAchievement : onResponse, json=" + arg0);
                        AchievementBillDetailResponse response = (AchievementBillDetailResponse) WMHJsonParser.formJson(arg0, AchievementBillDetailResponse.class);
                        // Code "200" merges data; "202" reports a login status error and logs out;
                        // any other code only shows reload when no rows exist.
                        if ("200".equals(response.getCode())) {
                            // A successful refresh drops all held rows and the offset first, so a
                            // refresh returning no entries ends on the no-data view.
                            if (isRefreshing) {
                                mStratIndex = 0;
                                mBillAchievementItems.clear();
                                mBillAchievementData.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                            if (response.getData() != null
                                    && response.getData().size() > 0) {
                                // Offset example: a refresh returning 10 sets it to 10; a
                                // following page of 7 makes it 17.
                                mStratIndex += response.getData().size();//调整翻页参数

                                synchronized (mBillAchievementData) {
                                    if (isRefreshing) {
                                        mBillAchievementItems.clear();
                                        mBillAchievementData.clear();
                                        mBillAchievementData.addAll(response
                                                .getData());
                                    } else {
                                        mBillAchievementData.addAll(response
                                                .getData());
                                    }
                                }
                            }
                            // A refreshed list gets a header; a page loaded by a bottom pull is
                            // appended without one. With empty data it changes nothing.
                            resetItems(response.getData(), !isRefreshing);
                            // Emptiness is checked on the display rows after merging, not on this
                            // response alone.
                            if (mBillAchievementItems.isEmpty()) {
                                showNoDataView();
                            } else {
                                hideView();
                            }
                        } else if ("202".equals(response.getCode())) {
                            ((MineAchievementDetailsActivity) getActivity()).showMsg(R.string.login_status_error);
                            ((MineAchievementDetailsActivity) getActivity()).loginOut(1001);
                            // The reload view appears only when nothing is listed, so rows already
                            // shown stay visible.
                            if (mBillAchievementItems.isEmpty()) {
                                showReloadView();
                            }
                        } else {
                            // 其他返回码，列表为空时显示重新加载
                            if (mBillAchievementItems.isEmpty()) {
                                showReloadView();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a network or parse error, existing rows are kept and reload is offered only
                // for an empty list.
                resetView();
                isLoading = false;
                if (mBillAchievementItems.isEmpty()) {
                    showReloadView();
                }
                MyLog.d(TAG, "requestBillAchievementSubmit : onErrorResponse, e=" + arg0);
            }
        });
        // Each request carries the locally stored UUID as a header.
        mAchievementBillListJsonRequest.addHeader(WMHttpHeader.KEY_UUID,
                PrefManager.getInstance(getActivity().getApplicationContext()).getLocalUUID());
        // Volley delivers the listeners' callbacks on the main thread, where they change the lists
        // and views.
        WMHNetworkLoader.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mAchievementBillListJsonRequest);
    }

    /**
     * 获取展示列表的最后一个日期
     *
     * @return
     */
    private String getLastDay() {
        String lastDay = "";
        if (!mBillAchievementItems.isEmpty()) {
            // The last row is always an item, because resetItems ends each non-empty batch with an
            // item row.
            BillAchievementEntity billAchievementItem = ((AchievementBillListAdapter.BillAchievementItem) mBillAchievementItems.get(mBillAchievementItems.size() - 1)).billAchievementEnttiy;

            lastDay = getDay(billAchievementItem);
        }
        return lastDay;
    }

    /**
     * 日期
     *
     * @param billAchievementItem
     * @return
     */
    private String getDay(BillAchievementEntity billAchievementItem) {
        // The bill day string is used verbatim as the grouping key for dividers.
        String month = billAchievementItem.getBillDay();
        return month;
    }

    /**
     * 获取列表数据
     *
     * @param data     HTTP请求后提取的数据
     * @param isBottom 是否上拉加载更多
     */
    private void resetItems(ArrayList<BillAchievementEntity> data, final boolean isBottom) {
        // Null or empty data adds no rows and triggers no redraw.
        if (data != null && !data.isEmpty()) {
            // Starting from the last shown day lets an appended page continue that day's group
            // without repeating its divider.
            String lastDay = getLastDay();
            if (!isBottom) {
                mBillAchievementItems.add(new AchievementBillListAdapter.Header(((MineAchievementDetailsActivity) getActivity()).getAchievement().getBillAchievement()));
            }
            for (BillAchievementEntity entity : data) {
                String day = getDay(entity);
                // Days A, A, B give Divider A, Item, Item, Divider B, Item; a next page starting
                // with B adds its item without a divider.
                if (lastDay.equals(day)) {
                    mBillAchievementItems.add(new AchievementBillListAdapter.BillAchievementItem(entity));
                } else {
                    mBillAchievementItems.add(new AchievementBillListAdapter.Divider(entity.getBillDay()));
                    mBillAchievementItems.add(new AchievementBillListAdapter.BillAchievementItem(entity));
                }
                lastDay = day;
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 一些状态的恢复
     *
     */
    private void resetView() {
        // Only stops the refresh spinner; the state views are left as they are.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 重新载入
     *
     */
    private void reload() {
        showLoadingView();
        // Spinner for 1000 ms, then a full refresh from offset 0.
        mHandler.postDelayed(mRequestRunnable, 1000);
    }

    /**
     * 隐藏控制
     *
     */
    private void hideView() {
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }
        // At least 10 entities since the last refresh opens bottom loading; with 7, the layout is
        // set to CLOSE and refresh loading is closed.
        if (mStratIndex >= 10) {//翻页加载控制，根据接口设置
            mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
            mSwipeRefreshLayout.setCloseRefreshLoad(false);
        } else {
            mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.CLOSE);
            mSwipeRefreshLayout.setCloseRefreshLoad(true);
        }
        // After a successful bottom load that leaves rows, the end message is shown and the flag
        // is cleared so it shows once.
        if (isBottom) {
            isBottom = false;
            ((MineAchievementDetailsActivity) getActivity()).showMsg(R.string.list_loading_end);
        }
    }

    /**
     * 重新加载控件显示
     *
     */
    private void showReloadView() {
        Log.d(TAG, "showReloadView==========" + mReloadView);
        if (mReloadView == null) {
            // Inflated once; the stored button reference keeps the stub from being inflated again.
            mReloadView = ((Button) mReloadViewStub.inflate().findViewById(R.id.reload_btn));
        }
        mSwipeRefreshLayout.setCloseRefreshLoad(true);
        mReloadViewStub.setVisibility(View.VISIBLE);
        // The list shows this view only while its adapter has no rows.
        mListView.setEmptyView(mReloadView);
        // Clicks reach onClick, whose reload_btn case calls reload().
        mReloadView.setOnClickListener(this);

    }

    /**
     * 无数据页显示
     *
     */
    private void showNoDataView() {
        // Hides the reload button so only one empty state shows at a time.
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }
        if (mNoDataView == null) {
            mNoDataView = mNoDataViewStub.inflate();
        }
        mSwipeRefreshLayout.setCloseRefreshLoad(true);
        mNoDataView.setVisibility(View.VISIBLE);
        mListView.setEmptyView(mNoDataView);
    }

    /**
     * 加载显示
     *
     */
    private void showLoadingView() {
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A pull from the top refreshes; any other direction loads the next page.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            // 下拉刷新
            startRequestBillAchievementList(true);
        } else {
            // 底部加载
            startRequestBillAchievementList(false);
        }
    }
}
