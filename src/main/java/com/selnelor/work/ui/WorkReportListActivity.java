/*
 * Paged list of work reports backed by a swipe layout that refreshes from the top and loads more
 * from the bottom. Every request reuses one RequestListBase and goes through the shared Volley
 * queue with a UUID header. The isLoading flag allows only one request in flight at a time. A
 * response either replaces the list on refresh, appends the next page using mStratIndex as the
 * offset, or inserts a single report at the top when onNewReport names its id. onStart starts the
 * first load only while the list is empty, and onStop cancels pending work so the next start can
 * load again. When the list is empty, a stubbed reload button or no-data view is shown in its
 * place.
 */
package com.selnelor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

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
import com.selnelor.work.ui.adapter.ReportListAdapter;
import com.selnelor.work.ui.fragment.WorkReportFragment;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkReportListActivity extends AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeRefreshLoadLayout.OnRefreshListener, MainActivity.INewReportListener {

    /**
     * Log tag; it returns the class name of WorkReportFragment, not of this activity.
     */
    public static String tag() {
        return WorkReportFragment.class.getName();
    }

    private ListView mReportListView;
    private ReportListAdapter mReportAdapter;
    private ArrayList<WorkReportEntity> mReports;
    private Handler mHandler;
    private Toolbar mToolbar;
    private RequestListBase mReportListRequest;
    private WMHJsonRequest mReportListJsonRequest;
    /**
     * Runnables are kept as fields so onStop can remove exactly these posts from mHandler.
     */
    private Runnable mStartRunnable;
    private Runnable mReloadRunnable;
    /**
     * Set when a request is built and cleared by both listeners and by onStop; while it is true,
     * further refresh, load-more or new-report calls are dropped.
     */
    private boolean isLoading = false;
    private View mReloadView;
    private ViewStub mReloadViewStub;
    private View mNoDataView;
    private ViewStub mNoDataViewStub;
    private SwipeRefreshLoadLayout mSwipeRefreshLayout;
    /**
     * Offset for the next load-more page. It is the number of reports received since the last full
     * refresh, including ones inserted by id.
     */
    private int mStratIndex = 0;
    /**
     * True while a bottom load (or a by-id fetch) is in flight; hideView turns it into a one-time
     * end-of-list toast.
     */
    private boolean isBottom = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReports = new ArrayList<WorkReportEntity>();
        // Bound to the main looper so posted runnables run on the UI thread and can touch views.
        mHandler = new Handler(getMainLooper());
        setContentView(R.layout.fragment_report);

        mReloadViewStub = (ViewStub) findViewById(R.id.report_reload_btn);
        mNoDataViewStub = (ViewStub) findViewById(R.id.report_nodate_text);
        mToolbar = (Toolbar) findViewById(R.id.report_toolbar);
        mToolbar.setTitle(R.string.report_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mSwipeRefreshLayout = (SwipeRefreshLoadLayout) findViewById(R.id.report_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.logo);
        // Starts closed; hideView sets it back to false only after a successful non-empty
        // response.
        mSwipeRefreshLayout.setCloseRefreshLoad(true);

        mReportAdapter = new ReportListAdapter(this, mReports);
        mReportListView = (ListView) findViewById(R.id.report_listview);
        mReportListView.setOnItemClickListener(this);
        mReportListView.setTextFilterEnabled(true);
        mReportListView.setAdapter(mReportAdapter);

        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Always 0 here, because the list was created empty a few lines above.
        mStratIndex = mReports.size();
        mReportListRequest = new RequestListBase();
        mReportListRequest.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));

        // Used after the reload button, where reload() has already shown the spinner, so it only
        // requests.
        mReloadRunnable = new Runnable() {
            @Override
            public void run() {
                startRequestReportList(null, true);
            }
        };

        // Used for the first load, so it also starts the spinner itself.
        mStartRunnable = new Runnable() {
            @Override
            public void run() {
                showLoadingView();
                startRequestReportList(null, true);
            }
        };
    }

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the inflated stub views so the activity no longer holds them.
        mReloadView = null;
        mNoDataView = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only when nothing is shown yet, after a 200 ms delay, so returning to an already
        // filled list does not refetch.
        if (mReports.size() == 0) {
            mHandler.postDelayed(mStartRunnable, 200);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mReloadRunnable);
        mHandler.removeCallbacks(mStartRunnable);
        // A cancelled Volley request delivers neither listener, so isLoading has to be cleared
        // here. Without that, every later load would be ignored.
        if (mReportListJsonRequest != null && !mReportListJsonRequest.isCanceled()) {
            mReportListJsonRequest.cancel();
            mReportListJsonRequest = null;
        }
        isLoading = false;
        resetView();
    }

    /**
     * Sets up the shared request for one of three cases. A refresh without id fetches 10 from
     * offset 0. A load more fetches 10 from mStratIndex, so after 20 received it asks from 20.
     * With an id it fetches just 1 from offset 0.
     */
    private void startRequestReportList(String reportId, boolean isRefresh) {
        if (isLoading) return;
        isLoading = true;
        // onNewReport passes false, so a by-id fetch also sets isBottom and ends with the
        // end-of-list toast.
        isBottom = !isRefresh;
        if (TextUtils.isEmpty(reportId)) {
            // The id is cleared so an id left over from an earlier onNewReport does not narrow a
            // list request.
            mReportListRequest.setId(null);
            if (isRefresh) {
                mReportListRequest.setFetch(10);
                mReportListRequest.setStart(0);
            } else {
                mReportListRequest.setFetch(10);
                mReportListRequest.setStart(mStratIndex);
            }
        } else {
            mReportListRequest.setId(reportId);
            mReportListRequest.setFetch(1);
            mReportListRequest.setStart(0);
        }

        try {
            requestReportList(mReportListRequest, isRefresh);
        } catch (JSONException e) {
            e.printStackTrace();
            MyLog.i(tag(), "startRequestReportList: json error! e=" + e + ", json=" + mReportListRequest);
        }
    }

    /**
     * Builds and queues the Volley request. Both listeners stop the spinner and clear isLoading
     * before doing anything else.
     */
    private void requestReportList(final RequestListBase request, final boolean isRefresh) throws JSONException {
        Log.d(tag(), "=========requestReportList===========request=" + request);
        mReportListJsonRequest =
                new WMHJsonRequest(UrlUtils.getReportListUrl(), request.toJsonObj(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        resetView();
                        isLoading = false;
                        Log.d(tag(), "requestReport : onResponse, json=" + response);

                        WorkReportResponse data = WMHJsonParser.formJson(response, WorkReportResponse.class);
                        // "200" means success, and the list is updated only when data is
                        // non-empty. "202" means the login is no longer valid. Any other code
                        // shows the reload view only if the list is empty; otherwise it changes
                        // nothing on screen.
                        if ("200".equals(data.getCode())) {

                            if ((data.getData() != null && data.getData().size() > 0)) {
                                // A full refresh restarts the offset before adding the new page
                                // size. For example, a refresh of 10 gives 10, a load-more of 10
                                // gives 20, and a new report inserted by id gives 21.
                                if (isRefresh && TextUtils.isEmpty(request.getId())) {
                                    mStratIndex = 0;
                                }
                                mStratIndex += data.getData().size();
                                synchronized (mReports) {
                                    if (TextUtils.isEmpty(request.getId())) {
                                        if (isRefresh) {
                                            mReports.clear();
                                            mReports.addAll(data.getData());
                                        } else {
                                            mReports.addAll(data.getData());
                                        }
                                    } else {
                                        // A by-id fetch puts its one report at the top, so the
                                        // newest report appears first without reloading the list.
                                        mReports.add(0, data.getData().get(0));
                                    }
                                }
                                mReportAdapter.notifyDataSetChanged();
                            }
                            // Runs on every 200 response, including an empty page, so an empty
                            // list always ends on the no-data view.
                            if (mReports.isEmpty())
                                showNoDataView();
                            else hideView();
                        }else if("202".equals(data.getCode())){
                            showMsg(R.string.login_status_error);
                            // Opens the login screen with state 1001 after the toast; this
                            // activity is not finished here.
                            loginOut(1001);
                            if (mReports.isEmpty())
                                showReloadView();
                        }else if (mReports.isEmpty()) {
                            showReloadView();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        resetView();
                        isLoading = false;
                        // Network and parse errors keep whatever is already listed; the reload
                        // view appears only when there is nothing to show.
                        if (mReports.isEmpty())
                            showReloadView();
                        MyLog.d(tag(), "requestReportSubmit : onErrorResponse, e=" + error);
                        showMsg(R.string.msg_report_error);
                    }
                });
        mReportListJsonRequest
                .addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getApplicationContext()).getLocalUUID());
        WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mReportListJsonRequest);
    }

    private void resetView() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The spinner shows at once and the refresh follows 1 s later through mReloadRunnable, which
     * onStop can still cancel.
     */
    private void reload() {
        showLoadingView();
        mHandler.postDelayed(mReloadRunnable, 1000);
    }

    private void hideView() {
        if (mReloadView != null)
            mReloadView.setVisibility(View.GONE);
        if (mNoDataView != null)
            mNoDataView.setVisibility(View.GONE);

        // The bottom direction is offered only once at least one full page of 10 has arrived. A
        // first refresh that returns 7 leaves pull-to-refresh from the top only.
        if (mStratIndex >= 10)
            mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        else mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

        mSwipeRefreshLayout.setCloseRefreshLoad(false);

        // The toast appears once per bottom load and the flag is cleared, so later refreshes stay
        // quiet.
        if (isBottom) {
            isBottom = false;
            showMsg(R.string.list_loading_end);
        }
    }

    private void showReloadView() {
        // A ViewStub can be inflated only once, so the reload button found in the inflated layout
        // is cached and reused.
        if (mReloadView == null) {
            mReloadView = (Button) mReloadViewStub.inflate().findViewById(R.id.reload_btn);
        }
        mSwipeRefreshLayout.setCloseRefreshLoad(true);
        // After inflation, setting the stub's visibility is applied to the inflated layout.
        mReloadViewStub.setVisibility(View.VISIBLE);
        // As the list's empty view, the button is shown only while the adapter is empty and hidden
        // once rows exist.
        mReportListView.setEmptyView(mReloadView);
        mReloadView.setOnClickListener(this);

    }

    /**
     * Hides the reload button first so only one empty-state view is visible, then inflates the
     * no-data stub once and makes it the list's empty view.
     */
    private void showNoDataView() {
        if (mReloadView != null)
            mReloadView.setVisibility(View.GONE);
        if (mNoDataView == null) {
            mNoDataView = mNoDataViewStub.inflate();
        }
        mSwipeRefreshLayout.setCloseRefreshLoad(true);
        mNoDataView.setVisibility(View.VISIBLE);
        mReportListView.setEmptyView(mNoDataView);
    }

    /**
     * Starts the spinner by hand; the listeners stop it again through resetView.
     */
    private void showLoadingView() {
        if (mReloadView != null)
            mReloadView.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Pulling from the top replaces the list; any other direction appends the next page from
        // mStratIndex.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            startRequestReportList(null, true);
        } else {
            startRequestReportList(null, false);
        }
    }

    private void loginOut(int loginState){
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        intent.putExtra("login_state", loginState);
        startActivity(intent);
    }

    private void showMsg(int msgId) {
        showMsg(getString(msgId));
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The entity goes to WorkReportDetailsActivity as the "report_data" parcelable, which that
        // screen reads in initText.
        WorkReportEntity order = (WorkReportEntity) mReportAdapter.getItem(position);
        Intent intent = new Intent();
        intent.setClass(this, WorkReportDetailsActivity.class);
        intent.putExtra("report_data", order);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
        // Only the reload button is routed here; any other id is ignored.
        switch (view.getId()) {
            case R.id.reload_btn:
                reload();
                break;
            default:
                break;
        }
    }

    /**
     * Called through MainActivity.INewReportListener. It fetches just that report and adds it at
     * the top, and it is ignored if another load is still running.
     */
    @Override
    public void onNewReport(String reportId) {
        Log.d(tag(), "==============onNewReport===============");
        startRequestReportList(reportId, false);
    }
}
