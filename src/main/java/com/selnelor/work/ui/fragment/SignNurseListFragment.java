/*
 * Shows a pull-to-refresh list of NurseSignEntity items, loaded 10 at a time from the sign-nurse
 * list URL, and opens a detail screen for a tapped entry. onStart schedules a first fresh load
 * while the list is empty. A top pull reloads from offset 0 and a bottom pull requests from
 * mStratIndex; isLoading drops any request asked for while another is pending. Each Volley
 * callback stops the spinner and clears isLoading, then chooses between the list, a no-data view
 * and a reload button, both inflated lazily from ViewStubs. onStop removes queued runnables and
 * cancels the pending request, and a confirmed detail result deletes the matching entry locally.
 */
package com.selnelor.work.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.sign.NurseSignEntity;
import com.selnelor.work.entity.sign.NurseSignListRequest;
import com.selnelor.work.entity.sign.NurseSignListResponse;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.SignActivity;
import com.selnelor.work.ui.SignNurseDetailActivity;
import com.selnelor.work.ui.adapter.SignNurseListAdapter;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能 : 待签名单列表
 */
public class SignNurseListFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener, SwipeRefreshLoadLayout.OnRefreshListener {

    private final static String TAG = SignNurseListFragment.class.getSimpleName();

    /**
     * A single request object, reused for every call: startRequestSignList sets start and fetch
     * before each send, and onCreateView sets the version code once.
     */
    private NurseSignListRequest mSignListRequest;
    /**
     * Holds the latest request so that onStop can cancel it.
     */
    private WMHJsonRequest mSignListJsonRequest;

    private ListView mSignListView;
    /**
     * Inflated lazily by showReloadView and showNoDataView; the inflated views are kept in
     * mReloadView and mNoDataView until onDestroyView clears them.
     */
    private ViewStub mReloadViewStub;
    private ViewStub mNoDataViewStub;
    private View mReloadView;
    private View mNoDataView;
    private SwipeRefreshLoadLayout mSwipeRefreshLayout;

    private Handler mHandler;
    private SignNurseListAdapter mSignAdapter;
    /**
     * Built in onCreate and shared with every adapter created in onCreateView, so entries survive
     * a destroyed view.
     */
    private ArrayList<NurseSignEntity> mSignData;
    private Runnable mRequestRunnable;
    private Runnable mStartRunnable;

    /**
     * Set when a request is sent and cleared by either callback or by onStop; while it is true,
     * startRequestSignList returns without doing anything.
     */
    private boolean isLoading = false;

    /**
     * Start offset for the next bottom page: the count of entries loaded so far. Each non-empty
     * page adds to it, a fresh page resets it to 0, and a removal in onActivityResult subtracts
     * one.
     */
    private int mStratIndex = 0;
    /**
     * Marks a bottom load, so that hideView shows list_loading_end once after it succeeds.
     */
    private boolean isBottom = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Posted runnables run on the main thread, which owns the views they update.
        mHandler = new Handler(getActivity().getMainLooper());

        if (mSignData == null) {
            mSignData = new ArrayList<NurseSignEntity>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_nurse, container, false);

        mReloadViewStub = (ViewStub) view.findViewById(R.id.sign_nurse_reload_btn);
        mNoDataViewStub = (ViewStub) view.findViewById(R.id.sign_nurse_nodate_text);
        mSwipeRefreshLayout = (SwipeRefreshLoadLayout) view.findViewById(R.id.sign_nurse_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.logo);
        // Only hideView sets this to false, after a successful load that leaves entries in the
        // list.
        mSwipeRefreshLayout.setCloseRefreshLoad(true);

        mSignAdapter = new SignNurseListAdapter(getActivity(), mSignData);
        mSignListView = (ListView) view.findViewById(R.id.sign_nurse_listview);
        mSignListView.setOnItemClickListener(this);
        mSignListView.setTextFilterEnabled(true);
        mSignListView.setAdapter(mSignAdapter);

        // Entries retained from an earlier view are counted, so the next bottom page starts after
        // them; 20 retained entries give start 20.
        mStratIndex = mSignData.size();

        mSignListRequest = new NurseSignListRequest();
        mSignListRequest.setVersionCode(DeviceUtils.getVersionCode(getActivity().getApplicationContext()));

        mRequestRunnable = new Runnable() {
            @Override
            public void run() {
                startRequestSignList(true);
            }
        };
        // Shows the spinner, then waits 1500 ms before a fresh request. Added to the 200 ms delay
        // in onStart, the first load goes out about 1.7 s after the fragment starts.
        mStartRunnable = new Runnable() {
            @Override
            public void run() {
                showLoadingView();
                mHandler.postDelayed(mRequestRunnable,1500);
            }
        };

        return view;
    }

    @Override
    public void onClick(View v) {
        // The reload button is the only view given this fragment as its click listener, in
        // showReloadView.
        switch (v.getId()){
            case R.id.reload_btn:
                reload();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // An automatic load runs only while the list is empty; otherwise the list is just redrawn,
        // which also reflects removals made in onActivityResult.
        if (mSignData.size() == 0) {
            mHandler.postDelayed(mStartRunnable, 200);
        }
        mSignAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing both runnables and cancelling the request stops work after the fragment stops.
        // isLoading is reset because Volley calls no listener for a cancelled request, so without
        // the reset startRequestSignList would stay blocked.
        mHandler.removeCallbacks(mRequestRunnable);
        mHandler.removeCallbacks(mStartRunnable);
        if (mSignListJsonRequest != null && !mSignListJsonRequest.isCanceled()) {
            mSignListJsonRequest.cancel();
            mSignListJsonRequest = null;
        }
        isLoading = false;
        resetView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // These belong to the old layout; clearing them makes a new view inflate its own stubs.
        mReloadView = null;
        mNoDataView = null;
    }

    /**
     * 请求待签单列表
     */
    private void startRequestSignList(boolean isFresh) {
        // Requests asked for while one is pending, such as a second pull, are dropped, so pages
        // never overlap in updating mStratIndex.
        if (!isLoading) {
            isLoading = true;
            isBottom = !isFresh;
            if (isFresh) {
                // Fresh: start 0, fetch 10. Bottom: start at the current offset, so with 14
                // entries loaded the request asks for entries from 14 with fetch 10.
                mSignListRequest.setFetch(10);
                mSignListRequest.setStart(0);
            } else {
                mSignListRequest.setFetch(10);
                mSignListRequest.setStart(mStratIndex);
            }
            try {
                requestSignList(mSignListRequest, isFresh);
            } catch (JSONException e) {
                e.printStackTrace();
                MyLog.i(TAG, "startRequestSignList: json error! e=" + e + ", json=" + mSignListRequest);
            }
        }
    }

    /**
     * 请求待签单列表
     */
    private void requestSignList(NurseSignListRequest signRequest, final boolean isFresh) throws JSONException {
        Log.d(TAG, "=========requestSignList===========request="+signRequest);
        // The body comes from signRequest.toJsonObj(); Volley delivers both listeners on the main
        // thread by default.
        mSignListJsonRequest = new WMHJsonRequest(UrlUtils.getSignNurseListUrl(), signRequest.toJsonObj(),
                new Response.Listener<JSONObject>() {
                    /**
                     * 请求结果成功回调方法
                     */
                    @Override
                    public void onResponse(JSONObject json) {
                        // Doing this before inspecting the code means every outcome stops the
                        // spinner and allows the next request.
                        resetView();
                        isLoading = false;

                        Log.d(TAG, "requestSign : onResponse, json=" + json);

                        NurseSignListResponse signResponse = (NurseSignListResponse) WMHJsonParser.formJson(json, NurseSignListResponse.class);

                        // "200" merges the page. "202" has the host show login_status_error and
                        // call loginOut(1001). Other codes, like failures, show the reload button
                        // only if nothing is loaded. The casts need the host activity to be a
                        // SignActivity.
                        if ("200".equals(signResponse.getCode())) {
                            // A fresh page replaces the items and resets the offset. An empty or
                            // null bottom page changes neither the items nor the offset.
                            if (isFresh) {
                                mStratIndex = 0;
                                synchronized (mSignData) {
                                    mSignData.clear();
                                }
                                mSignAdapter.notifyDataSetChanged();
                            }
                            if (signResponse.getData() != null && signResponse.getData().size() > 0) {

                                // For example, a fresh page of 10 gives an offset of 10, and a
                                // later bottom page of 3 makes it 13.
                                mStratIndex += signResponse.getData().size();

                                synchronized (mSignData) {
                                    if (isFresh) {
                                        mSignData.clear();
                                        mSignData.addAll(signResponse.getData());
                                    } else {
                                        mSignData.addAll(signResponse.getData());
                                    }
                                }
                                mSignAdapter.notifyDataSetChanged();
                            }

                            // The no-data view is shown only when the list is still empty after
                            // this response, for example when a fresh page returns no entries.
                            if (mSignData.isEmpty()) {
                                showNoDataView();
                            } else {
                                hideView();
                            }
                        } else if ("202".equals(signResponse.getCode())) {
                            ((SignActivity) getActivity()).showMsg(R.string.login_status_error);
                            ((SignActivity)getActivity()).loginOut(1001);

                            if (mSignData.isEmpty()) {
                                showReloadView();
                            }
                        } else {
                            if (mSignData.isEmpty()) {
                                showReloadView();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    /**
                     * 请求结果失败回调方法
                     */
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        resetView();
                        isLoading = false;
                        // On failure the loaded entries stay on screen; the reload button shows
                        // only when there are none.
                        if (mSignData.isEmpty()) {
                            showReloadView();
                        }
                        MyLog.d(TAG, "requestSignSubmit : onErrorResponse, e=" + error);
                    }
                });

        // Each request carries the local UUID from PrefManager in the WMHttpHeader.KEY_UUID
        // header.
        mSignListJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getActivity().getApplicationContext()).getLocalUUID());

        WMHNetworkLoader.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mSignListJsonRequest);
    }

    /**
     * Called by both callbacks and by onStop, so the spinner stops whenever a load ends or is
     * cancelled.
     */
    private void resetView() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Tapping reload shows the spinner, then sends a fresh request after 1000 ms.
     */
    private void reload() {
        showLoadingView();
        mHandler.postDelayed(mRequestRunnable, 1000);
    }

    private void hideView() {
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }
        // Bottom pulls become available only when mStratIndex is 10 or more. A page of 6 entries
        // keeps TOP only, while 10 or more allow BOTH.
        if (mStratIndex>=10) {
            mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        }else{
            mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        }
        mSwipeRefreshLayout.setCloseRefreshLoad(false);

        // Only a successful bottom load shows list_loading_end; resetting the flag keeps later
        // fresh loads from showing it.
        if (isBottom) {
            isBottom = false;
            ((SignActivity) getActivity()).showMsg(R.string.list_loading_end);
        }
    }

    private void showReloadView() {
        // A ViewStub inflates only once, so the button inside its layout is cached for later
        // calls.
        if (mReloadView == null) {
            mReloadView = (Button) mReloadViewStub.inflate().findViewById(R.id.reload_btn);
        }
        mSwipeRefreshLayout.setCloseRefreshLoad(true);
        // Once the stub has been inflated, this sets the visibility of the inflated layout, making
        // it visible again.
        mReloadViewStub.setVisibility(View.VISIBLE);
        // The ListView shows this view only while its adapter has no items.
        mSignListView.setEmptyView(mReloadView);
        mReloadView.setOnClickListener(this);
    }

    private void showNoDataView() {
        // Hiding the reload button keeps it from appearing alongside the no-data view.
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }
        if (mNoDataView == null) {
            mNoDataView = mNoDataViewStub.inflate();
        }
        mSwipeRefreshLayout.setCloseRefreshLoad(true);

        mNoDataView.setVisibility(View.VISIBLE);
        mSignListView.setEmptyView(mNoDataView);
    }

    private void showLoadingView() {
        // The reload button is hidden while the spinner runs, so it cannot be tapped again before
        // the delayed request.
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }
        mSwipeRefreshLayout.setRefreshing(true);
    }

    // 查看签单详情
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends the tapped entity to the detail screen under request code 501, which
        // onActivityResult checks.
        Intent intent = new Intent();
        intent.setClass(getActivity(), SignNurseDetailActivity.class);
        intent.putExtra("type",SignNurseDetailActivity.TYPE_BILL_DATA);
        intent.putExtra("data", (NurseSignEntity)mSignAdapter.getItem(position));
        startActivityForResult(intent,501);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull reloads page one; any other direction fetches the next page.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            startRequestSignList(true);
        } else {
            startRequestSignList(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("","=======onActivityResult======");
        // Only RESULT_OK for request 501 with a true result extra removes the entry whose id
        // matches the returned id; any other result goes to the superclass.
        if(requestCode == 501 && resultCode == Activity.RESULT_OK){
            boolean result = data.getBooleanExtra("result",false);
            if(result) {
                String id = data.getStringExtra("id");
                for (NurseSignEntity nurseSignEntity : mSignData) {
                    if (TextUtils.equals(id, nurseSignEntity.getId())) {
                        // Leaving the loop right after remove keeps the for-each iterator from
                        // advancing over the modified list, which could throw
                        // ConcurrentModificationException. Decrementing mStratIndex keeps it equal
                        // to the number of entries held.
                        mSignData.remove(nurseSignEntity);
                        mStratIndex--;
                        break;
                    }
                }
                mSignAdapter.notifyDataSetChanged();
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
