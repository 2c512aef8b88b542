/*
 * Shows a paged list of work reports fetched from the server, with pull-down refresh, pull-up
 * load-more, and a single-report insert when MainActivity reports a new one. onStart schedules the
 * first load when the list is empty. startRequestReportList fills the one reused RequestListBase,
 * and requestReportList sends it through the Volley queue. Its callbacks update mReports and
 * mStratIndex and pick whether the list, the reload button or the no-data view shows.
 * startRequestReportList ignores calls while isLoading is set; onStop cancels the pending request,
 * clears that flag and drops delayed runnables.
 */
package com.selnelor.work.ui.fragment;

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
import com.selnelor.work.entity.base.RequestListBase;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.order.WorkReportEntity;
import com.selnelor.work.entity.order.WorkReportResponse;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.MainActivity;
import com.selnelor.work.ui.WorkReportDetailsActivity;
import com.selnelor.work.ui.adapter.ReportListAdapter;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作报告的展示类
 */
public class WorkReportFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipeRefreshLoadLayout.OnRefreshListener,
        MainActivity.INewReportListener {

    private SwipeRefreshLoadLayout mSwipeRefreshLayout;
    private ListView mReportListView;
    private ReportListAdapter mReportAdapter;
    /**
     * Passed to the adapter at creation; every change to it is followed by notifyDataSetChanged.
     */
    private ArrayList<WorkReportEntity> mReports;
    private ViewStub mReloadViewStub;
    private ViewStub mNoDataViewStub;
    /**
     * Both stay null until their stub is inflated, and are reset in onDestroyView.
     */
    private View mReloadView;
    private View mNoDataView;

    /**
     * One request object, overwritten for every fetch, so its id/start/fetch always reflect the
     * latest call.
     */
    private RequestListBase mReportListRequest;
    private WMHJsonRequest mReportListJsonRequest;

    private Handler mHandler;
    private Runnable mReloadRunnable;
    private Runnable mStartRunnable;

    private boolean isLoading = false;
    /**
     * Offset for the next pull-up page, grown by every successful non-empty response: a refresh
     * returning 10 rows gives 10, then a load-more returning 7 gives 17, so the next page starts
     * at 17.
     */
    private int mStratIndex = 0;
    /**
     * Set by a pull-up so hideView shows the end-of-loading message once; cleared on error.
     */
    private boolean isBottom = false;

    public static String tag() {
        return WorkReportFragment.class.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReports = new ArrayList<WorkReportEntity>();
        // Main looper, so the delayed runnables touch views on the UI thread.
        mHandler = new Handler(getActivity().getMainLooper());
        mReloadRunnable = new Runnable() {

            @Override
            public void run() {
                startRequestReportList(null, true);
            }
        };
        // Unlike mReloadRunnable it shows the spinner itself, because reload() already shows it
        // before posting.
        mStartRunnable = new Runnable() {

            @Override
            public void run() {
                showLoadingView();
                startRequestReportList(null, true);
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References from the old layout are dropped so the show methods inflate from the new
        // view's stubs.
        mReloadView = null;
        mNoDataView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View layout = inflater
                .inflate(R.layout.fragment_report, container, false);
        mReloadViewStub = (ViewStub) layout.findViewById(R.id.report_reload_btn);
        mNoDataViewStub = (ViewStub) layout.findViewById(R.id.report_nodate_text);
        mSwipeRefreshLayout = (SwipeRefreshLoadLayout) layout
                .findViewById(R.id.report_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.logo);
        // Stays closed until hideView opens it once data is shown.
        mSwipeRefreshLayout.setCloseRefreshLoad(true);

        mReportAdapter = new ReportListAdapter(getActivity(), mReports);
        mReportListView = (ListView) layout.findViewById(R.id.report_listview);
        mReportListView.setOnItemClickListener(this);
        mReportListView.setTextFilterEnabled(true);
        mReportListView.setAdapter(mReportAdapter);

        // 初始化请求数据
        mStratIndex = mReports.size();
        // The start offset comes from the list size, so a recreated view with retained rows pages
        // on after them; pages are 10 rows.
        mReportListRequest = new RequestListBase();
        mReportListRequest.setVersionCode(DeviceUtils.getVersionCode(getActivity()
                .getApplicationContext()));
        mReportListRequest.setFetch(10);
        mReportListRequest.setStart(mStratIndex);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only an empty list triggers the automatic load, after a 200 ms delay.
        if (0 == mReports.size()) {
            mHandler.postDelayed(mStartRunnable, 200);
        }
        ((MainActivity) getActivity()).setNewReportListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending runnables are removed so no load starts after the fragment stops.
        mHandler.removeCallbacks(mReloadRunnable);
        mHandler.removeCallbacks(mStartRunnable);
        ((MainActivity) getActivity()).setNewReportListener(null);
        //取消之前的请求
        if (mReportListJsonRequest != null && !mReportListJsonRequest.isCanceled()) {
            mReportListJsonRequest.cancel();
            mReportListJsonRequest = null;
        }
        // A cancelled request never reaches its callbacks, so without this reset isLoading would
        // stay true and block every later load.
        isLoading = false;
    }

    /**
     * Three modes: empty id with isReplace fetches the first 10 from 0; empty id without it
     * fetches 10 from mStratIndex; a given id fetches 1 from 0 with that id.
     */
    private void startRequestReportList(String id, boolean isReplace) {
        //加载框体执行中，则不管其他的请求
        if (isLoading) {
            // Overlapping calls are dropped, not queued; a new-report id arriving during a page
            // load is lost.
            return;
        }
        isLoading = true;
        if (TextUtils.isEmpty(id)) {
            mReportListRequest.setId(null);
            if (isReplace) {
                mReportListRequest.setFetch(10);
                mReportListRequest.setStart(0); // 刷新时，开始位置设为0
            } else {
                mReportListRequest.setFetch(10);
                mReportListRequest.setStart(mStratIndex);
            }
        } else {
            mReportListRequest.setId(id);
            mReportListRequest.setFetch(1);
            mReportListRequest.setStart(0);
        }

        try {
            requestReportList(mReportListRequest, isReplace);
        } catch (JSONException e) {
            e.printStackTrace();
            MyLog.i(tag(), "startRequestReportList: json error! e="
                    + e + ", json=" + mReportListRequest);
        }
    }

    private void requestReportList(final RequestListBase listRequest, final boolean isReplace)
            throws JSONException {
        Log.d(tag(),"=========requestReportList===========request="+listRequest);
        // Kept in a field so onStop can cancel it.
        mReportListJsonRequest = new WMHJsonRequest(UrlUtils.getReportListUrl(),
                listRequest.toJsonObj(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        resetView();
                        // Cleared in both callbacks so the next pull or new-report call can
                        // proceed.
                        isLoading = false;
                        Log.d(tag(),"requestReport : onResponse, json=" + response);
                        final WorkReportResponse resp = (WorkReportResponse) WMHJsonParser.formJson(
                                response, WorkReportResponse.class);
                        // On code 200 with empty data the list is left unchanged and only the
                        // placeholder choice below runs.
                        if ("200".equals(resp.getCode())) { //成功得到正常报告
                            if (resp.getData() != null && resp.getData().size() > 0) {
                                // A refresh restarts the count: with 23 rows loaded, a refresh
                                // returning 10 sets mStratIndex to 10.
                                if (isReplace && TextUtils.isEmpty(listRequest.getId())) {
                                    mStratIndex = 0;
                                }
                                // Single-id inserts also count here, so 10 paged rows plus one new
                                // report makes the next page start at 11.
                                mStratIndex += resp.getData().size();
                                synchronized (mReports) {
                                    // Paged fetches replace or append the whole page; an id fetch
                                    // prepends only the first returned item.
                                    if (TextUtils.isEmpty(listRequest.getId())) {
                                        //非实时更新
                                        if (isReplace) {
                                            mReports.clear();
                                            mReports.addAll(resp.getData());
                                        } else {
                                            mReports.addAll(resp.getData());
                                        }
                                    } else {
                                    	//实时更新
                                        mReports.add(0, resp.getData().get(0));
                                    }
                                }
                                mReportAdapter.notifyDataSetChanged();
                            }
                            // An empty list after success shows the no-data text; otherwise the
                            // list view is restored.
                            if (mReports.isEmpty()) {
                                showNoDataView();
                            } else {
                                hideView();
                            }
                        } else if ("202".equals(resp.getCode())) {
                        	//登录状态错误，转到登录界面
                            ((MainActivity) getActivity())
                                    .showMsg(R.string.login_status_error);
                            ((MainActivity) getActivity())
                                    .loginOut(1001);
                            // After the login error the reload button appears only if no rows are
                            // already shown.
                            if (mReports.isEmpty()) {
                                showReloadView();
                            }
                        } else if (mReports.isEmpty()) {
                            showReloadView();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        resetView();
                        isLoading = false;
                        // Clearing it keeps a failed pull-up from later showing the end message.
                        isBottom = false;
                        if (mReports.isEmpty()) {
                            showReloadView();
                        }
                        MyLog.d(tag(),
                                "requestReportSubmit : onErrorResponse, e=" + error);
                        ((MainActivity) getActivity())
                                .showMsg(R.string.msg_report_error);
                    }
                });

        // The locally stored UUID goes in a header on every list request.
        mReportListJsonRequest.addHeader(
                WMHttpHeader.KEY_UUID,
                PrefManager.getInstance(getActivity().getApplicationContext())
                        .getLocalUUID());

        WMHNetworkLoader.getInstance(getActivity().getApplicationContext())
                .addToRequestQueue(mReportListJsonRequest);
    }

    private void resetView() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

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

        // Pull-up opens only once 10 or more rows are counted: 7 rows gives TOP only, 10 gives
        // BOTH.
        if (mStratIndex >= 10) {
            mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        } else {
            mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        }
        mSwipeRefreshLayout.setCloseRefreshLoad(false);
        // Any successful pull-up that ends here shows the message, whether or not it returned new
        // rows.
        if (isBottom) {
            isBottom = false;
            ((MainActivity) getActivity()).showMsg(R.string.list_loading_end);
        }
    }

    private void showReloadView() {
        // The stub inflates only once; later calls reuse the found button.
        if (mReloadView == null) {
            mReloadView = (Button) (mReloadViewStub).inflate().findViewById(
                    R.id.reload_btn);
        }
        mSwipeRefreshLayout.setCloseRefreshLoad(true);
        // Visibility is set through the stub, not on mReloadView, which hideView and
        // showNoDataView set to GONE.
        mReloadViewStub.setVisibility(View.VISIBLE);
        // The ListView shows this view only while the adapter is empty.
        mReportListView.setEmptyView(mReloadView);
        mReloadView.setOnClickListener(this);
    }

    private void showNoDataView() {
        // The reload button is hidden so only one placeholder shows.
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }
        if (mNoDataView == null) {
            mNoDataView = mNoDataViewStub.inflate();
        }
        mSwipeRefreshLayout.setCloseRefreshLoad(true);
        mNoDataView.setVisibility(View.VISIBLE);
        mReportListView.setEmptyView(mNoDataView);
    }

    private void showLoadingView() {
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // TOP refreshes from offset 0; any other direction appends the next page and marks
        // isBottom.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            startRequestReportList(null, true);
        } else {
            isBottom = true;
            startRequestReportList(null, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The adapter item at the tapped position is sent whole to the details screen as
        // "report_data".
        WorkReportEntity report = (WorkReportEntity) mReportAdapter.getItem(position);
        Intent intent = new Intent();
        intent.setClass(getActivity(), WorkReportDetailsActivity.class);
        intent.putExtra("report_data", report);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reload_btn:
                // Shows the spinner now and requests again after 1000 ms.
                reload();
                break;
                
            default:
                break;    
        }
    }

    @Override
    public void onNewReport(String id) {
        Log.d(tag(),"==============onNewReport===============");
        // Fetches just this report and prepends it, unless a load is already running.
        startRequestReportList(id, false);
    }

}
