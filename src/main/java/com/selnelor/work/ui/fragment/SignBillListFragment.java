/*
 * Shows a pull-to-refresh list of BillSignEntity items, loaded in pages of 10 from the sign-bill
 * list URL, and opens a detail screen for a tapped item. onStart schedules a first fresh load when
 * the list is empty. A top pull reloads from offset 0 and a bottom pull appends from mStratIndex;
 * isLoading lets only one request run at a time. Both Volley callbacks stop the spinner and clear
 * isLoading, then show either the list, a no-data view or a reload button, each inflated from a
 * ViewStub on first need. onStop cancels pending runnables and the in-flight request, and a
 * successful detail result removes the handled item locally.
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
import com.selnelor.work.entity.sign.BillSignEntity;
import com.selnelor.work.entity.sign.BillSignListResponse;
import com.selnelor.work.entity.sign.NurseSignListRequest;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.SignActivity;
import com.selnelor.work.ui.SignBillDetailActivity;
import com.selnelor.work.ui.adapter.SignBillListAdapter;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能 : 待签单列表
 */
public class SignBillListFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener, SwipeRefreshLoadLayout.OnRefreshListener {

    private final static String TAG = SignBillListFragment.class.getSimpleName();

    /**
     * Reused for every call: startRequestSignList overwrites its start and fetch values before
     * each send, while the version code is set once in onCreateView.
     */
    private NurseSignListRequest mSignListRequest;
    /**
     * Kept so that onStop can cancel the request that is still in flight; each send replaces it.
     */
    private WMHJsonRequest mSignListJsonRequest;

    private ListView mSignListView;
    /**
     * The stubs are inflated on first need by showReloadView or showNoDataView; the resulting
     * views are cached in mReloadView and mNoDataView and cleared in onDestroyView.
     */
    private ViewStub mReloadViewStub;
    private ViewStub mNoDataViewStub;
    private View mReloadView;
    private View mNoDataView;
    private SwipeRefreshLoadLayout mSwipeRefreshLayout;

    private Handler mHandler;
    private SignBillListAdapter mSignAdapter;
    /**
     * Created in onCreate and handed to each new adapter, so loaded items outlive a destroyed view
     * and appear again when onCreateView builds a fresh adapter over them.
     */
    private ArrayList<BillSignEntity> mSignData;
    private Runnable mReloadRunnable;
    private Runnable mStartRunnable;

    /**
     * True from the moment a request is sent until either callback runs or onStop resets it;
     * startRequestSignList does nothing while it is set.
     */
    private boolean isLoading = false;

    /**
     * Offset of the next bottom page, equal to the number of items loaded so far. Each non-empty
     * page raises it, a fresh page resets it to 0, and onActivityResult lowers it by one for each
     * removed item.
     */
    private int mStratIndex = 0;
    /**
     * Set for a bottom load, so that hideView shows the list_loading_end message once after such a
     * load succeeds.
     */
    private boolean isBottom = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runnables posted here run on the main thread, where the views they touch live.
        mHandler = new Handler(getActivity().getMainLooper());

        if (mSignData == null) {
            mSignData = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_bill, container, false);

        mReloadViewStub = (ViewStub) view.findViewById(R.id.sign_bill_reload_btn);
        mNoDataViewStub = (ViewStub) view.findViewById(R.id.sign_bill_nodate_text);
        mSwipeRefreshLayout = (SwipeRefreshLoadLayout) view.findViewById(R.id.sign_bill_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.logo);
        // hideView is the only place that sets this back to false, after a successful load that
        // leaves items in the list.
        mSwipeRefreshLayout.setCloseRefreshLoad(true);

        mSignAdapter = new SignBillListAdapter(getActivity(), mSignData);
        mSignListView = (ListView) view.findViewById(R.id.sign_bill_listview);
        mSignListView.setOnItemClickListener(this);
        mSignListView.setTextFilterEnabled(true);
        mSignListView.setAdapter(mSignAdapter);

        // Items retained in mSignData from an earlier view count toward the offset, so a bottom
        // pull continues after them; for example, 20 retained items give a next start of 20.
        mStratIndex = mSignData.size();

        mSignListRequest = new NurseSignListRequest();
        mSignListRequest.setVersionCode(DeviceUtils.getVersionCode(getActivity().getApplicationContext()));

        mReloadRunnable = new Runnable() {
            @Override
            public void run() {
                startRequestSignList(true);
            }
        };
        // Shows the spinner, then waits 1000 ms before the fresh request. Together with the 200 ms
        // delay in onStart, a first load is sent about 1.2 s after the fragment starts.
        mStartRunnable = new Runnable() {
            @Override
            public void run() {
                showLoadingView();
                mHandler.postDelayed(mReloadRunnable, 1000);
            }
        };

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the reload button registers this fragment as its click listener, in showReloadView.
        switch (v.getId()){
            case R.id.reload_btn:
                reload();
        }
    }

    @Override
    public void onStart() {
        Log.d("","=======onStart======");
        super.onStart();
        // Only an empty list triggers an automatic load. Returning to a filled list just redraws
        // it, which also shows any removals made in onActivityResult.
        if (mSignData.isEmpty()) {
            mHandler.postDelayed(mStartRunnable, 200);
        }
        mSignAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping both runnables and the request keeps them from sending or touching views after
        // the fragment stops. isLoading is cleared because Volley delivers nothing to a cancelled
        // request, and without the reset no later request could start.
        mHandler.removeCallbacks(mReloadRunnable);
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

        // These views belong to the destroyed layout; nulling them makes the next view inflate its
        // own stubs.
        mReloadView = null;
        mNoDataView = null;
    }

    /**
     * 请求待签单列表
     */
    private void startRequestSignList(boolean isFresh) {
        // A call made while a request is pending is dropped, pull gestures included, so two pages
        // never update mStratIndex at once.
        if (!isLoading) {
            isLoading = true;
            isBottom = !isFresh;
            if (isFresh) {
                // A fresh load asks for the first 10 items; a bottom load asks for 10 from the
                // current offset. For example, with 10 items loaded the request carries start 10
                // and fetch 10.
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
        // The body is signRequest turned into JSON by toJsonObj; by default Volley delivers both
        // listeners on the main thread.
        mSignListJsonRequest = new WMHJsonRequest(UrlUtils.getSignBillListUrl(), signRequest.toJsonObj(),
                new Response.Listener<JSONObject>() {
                    /**
                     * 请求结果成功回调方法
                     */
                    @Override
                    public void onResponse(JSONObject json) {
                        // Stopping the spinner and clearing isLoading first leaves the screen
                        // ready for the next pull, whatever code the response carries.
                        resetView();
                        isLoading = false;

                        Log.d(TAG, "requestSign : onResponse, json=" + json);

                        BillSignListResponse signResponse = (BillSignListResponse) WMHJsonParser.formJson(json, BillSignListResponse.class);

                        // Code "200" merges the page into the list. Code "202" makes the host show
                        // login_status_error and call loginOut(1001). Any other code, like a
                        // network error, shows the reload button only when the list is empty. The
                        // casts require the host activity to be a SignActivity.
                        if ("200".equals(signResponse.getCode())) {
                            // A fresh page replaces the items and resets the offset. An empty or
                            // null bottom page leaves both the items and the offset unchanged.
                            if (isFresh) {
                                mStratIndex = 0;
                                synchronized (mSignData) {
                                    mSignData.clear();
                                }
                                mSignAdapter.notifyDataSetChanged();
                            }
                            if (signResponse.getData() != null && signResponse.getData().size() > 0) {

                                // For example, a fresh page of 10 sets the offset to 10, and a
                                // following bottom page of 4 raises it to 14.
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

                            // The no-data view appears only when the list is still empty after the
                            // merge, for example after a fresh page with no items.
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
                        // Already loaded items stay visible on failure; the reload button takes
                        // their place only when the list is empty.
                        resetView();
                        isLoading = false;
                        if (mSignData.isEmpty()) {
                            showReloadView();
                        }
                        MyLog.d(TAG, "requestSignSubmit : onErrorResponse, e=" + error);
                    }
                });

        // Each request carries the locally stored UUID from PrefManager in the
        // WMHttpHeader.KEY_UUID header.
        mSignListJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getActivity().getApplicationContext()).getLocalUUID());

        WMHNetworkLoader.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mSignListJsonRequest);
    }

    /**
     * Called at the start of both callbacks and in onStop, so the spinner stops whenever a load
     * ends.
     */
    private void resetView() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The reload button path shows the spinner first, then sends a fresh request after 1000 ms.
     */
    private void reload() {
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
        // Bottom pulls are allowed only once mStratIndex reaches 10. A page of 7 items keeps TOP
        // only, while 10 or more items allow BOTH directions.
        if (mStratIndex>=10) {
            mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        }else{
            mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        }
        mSwipeRefreshLayout.setCloseRefreshLoad(false);

        // Only a bottom load that reaches this point shows list_loading_end. Clearing the flag
        // keeps later fresh loads from showing it.
        if (isBottom) {
            isBottom = false;
            ((SignActivity) getActivity()).showMsg(R.string.list_loading_end);
        }
    }

    private void showReloadView() {
        // A ViewStub can be inflated only once, so the button found in its layout is cached and
        // reused on later calls.
        if (mReloadView == null) {
            mReloadView = (Button) mReloadViewStub.inflate().findViewById(R.id.reload_btn);
        }
        mSwipeRefreshLayout.setCloseRefreshLoad(true);
        // On a stub that is already inflated, this applies to the inflated layout and shows it
        // again.
        mReloadViewStub.setVisibility(View.VISIBLE);
        // setEmptyView makes the ListView show this view only while its adapter is empty.
        mSignListView.setEmptyView(mReloadView);
        mReloadView.setOnClickListener(this);
    }

    private void showNoDataView() {
        // Hiding the reload button here keeps it from showing at the same time as the no-data
        // view.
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
        // Hides the reload button while the spinner runs, so it cannot be tapped during the delay
        // before the request.
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }
        mSwipeRefreshLayout.setRefreshing(true);
    }

    // 查看签单详情
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped entity to the detail screen; onActivityResult looks for request code
        // 500.
        Intent intent = new Intent();
        intent.setClass(getActivity(), SignBillDetailActivity.class);
        intent.putExtra("type",SignBillDetailActivity.TYPE_BILL_DATA);
        intent.putExtra("data", (BillSignEntity)mSignAdapter.getItem(position));
        startActivityForResult(intent,500);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
            // A pull from the top reloads page one; any other direction appends the next page.
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                startRequestSignList(true);
            } else {
                startRequestSignList(false);
            }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("","=======onActivityResult======");
        // A RESULT_OK for request 500 whose result extra is true removes the item whose id matches
        // the returned id. All other results go to the superclass.
        if(requestCode == 500 && resultCode == Activity.RESULT_OK){
            boolean result = data.getBooleanExtra("result",false);
            if(result) {
                String id = data.getStringExtra("id");
                for (BillSignEntity billSignEntity : mSignData) {
                    if (TextUtils.equals(id, billSignEntity.getId())) {
                        // The break right after remove ends the for-each loop before its iterator
                        // moves over the changed list, which could otherwise throw
                        // ConcurrentModificationException. mStratIndex drops by one so it matches
                        // the items held.
                        mSignData.remove(billSignEntity);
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
