/*
 * Shows a paged list of technicians fetched from the server and returns the one the user picks to
 * the calling activity. onCreate builds the list and adapter and a request for pages of 10 rows,
 * then starts the first load after 200 ms. Swipe pulls and the reload button go through
 * startRequestTechnicianList, which the isLoading flag guards before it hands a Volley request to
 * the shared queue. The response listener merges the rows into mTechnicians and marks the row
 * matching the technician passed in as "tech_data". It then switches between the list, the no-data
 * text and the reload button. A row tap or the adapter's check callback ends in onSelected, which
 * sets RESULT_OK with "technician_data" and finishes.
 */
package com.selnelor.work.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.RequestListBase;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.order.TechnicianEntity;
import com.selnelor.work.entity.order.TechnicianListResponse;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.adapter.AppointTechnicianAdapter;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.Tools;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the reload button's click listener, the list's item listener, the swipe layout's refresh
 * listener and the adapter's check callback. Every one of these routes leads either to a fetch or
 * to onSelected.
 */
public class AppointTechnicianActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipeRefreshLoadLayout.OnRefreshListener,
        AppointTechnicianAdapter.ICheckedCallback{
    private static final String TAG = AppointTechnicianActivity.class.getSimpleName();
    private Toolbar mToolbar;

    private ViewStub mReloadViewStub;
    private View mReloadView;
    private ViewStub mNoDataViewStub;
    private View mNoDataView;

    private ImageView mLoadingImage;
    private AnimationDrawable mAnimDrawable;
    private SwipeRefreshLoadLayout mSwipeRefreshLayout;
    private ListView mListView;
    private Handler mHandler;
    private AppointTechnicianAdapter mAdapter;
    private ArrayList<TechnicianEntity> mTechnicians;
    /**
     * Technician handed in by the caller, used only to find and mark its row; when it is null no
     * row matches in resetDatas.
     */
    private TechnicianEntity mTechnicianEntity;
    private RequestListBase mTechnicianListRequest;
    private WMHJsonRequest mTechnicianListJsonRequest;
    /**
     * Offset of the next page to request. It grows by the number of rows received and restarts
     * from 0 when a pull from the top returns rows.
     */
    private int mStratIndex = 0;
    /**
     * Index of the caller's technician in mTechnicians; it stays 0 when no row matches, so the
     * adapter is then given 0.
     */
    private int mSelectedIndex = 0;
    /**
     * Set when a request starts and cleared in both the response and error listeners; while it is
     * set, further refresh calls are dropped, so only one list request is sent at a time.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_technician);
        if (getIntent() != null){
            // getParcelableExtra returns null when the extra is absent, which leaves nothing
            // preselected.
            mTechnicianEntity = getIntent().getParcelableExtra("tech_data");
            Log.d(TAG, "mTechnicianEntity=" + mTechnicianEntity);
        }


        // Bound to the main looper and used to defer the first load.
        mHandler = new Handler(getMainLooper());
        //标题栏
        mToolbar = (Toolbar) findViewById(R.id.appoint_technician_toolbar);
        mToolbar.setTitle(R.string.select_technician_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mReloadViewStub = (ViewStub)findViewById(R.id.appoint_technician_reload_btn);
        mNoDataViewStub = (ViewStub)findViewById(R.id.appoint_technician_nodate_text);
        mLoadingImage = (ImageView) findViewById(R.id.appoint_technician_loading_image);
        mSwipeRefreshLayout = (SwipeRefreshLoadLayout) findViewById(R.id.appoint_technician_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.logo);
        // Both directions are allowed at first; hideView narrows this to TOP once fewer than 10
        // rows are loaded.
        mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);

        mTechnicians = new ArrayList<TechnicianEntity>();
        // The adapter is built over mTechnicians, the list that the response listener fills.
        mAdapter = new AppointTechnicianAdapter(this, mTechnicians, 0);
        mAdapter.setCheckedCallback(this);

        mListView = (ListView)findViewById(R.id.appoint_technician_listview);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        // The list is still empty here, so the first page starts at offset 0.
        mStratIndex = mTechnicians.size();
        mTechnicianListRequest = new RequestListBase();
        mTechnicianListRequest.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));
        // Page size 10, the same figure hideView uses to decide whether a bottom load is offered.
        mTechnicianListRequest.setFetch(10);
        mTechnicianListRequest.setStart(mStratIndex);

        // Toolbar 回退功能
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppointTechnicianActivity.this.finish();
            }
        });

        Tools.setSatusBarColor(this, mToolbar);

        // The list was just created empty, so the loading animation runs and the first page is
        // requested 200 ms later as an append, not a top pull.
        if (mTechnicians.size() == 0){
            mLoadingImage.setImageResource(R.drawable.loading);
            // The cast holds only if R.drawable.loading is an animation-list drawable.
            mAnimDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
            mAnimDrawable.start();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRequestTechnicianList(false);
                }
            }, 200);
        } else {
            mLoadingImage.setVisibility(View.GONE);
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
     * A pull from the top requests from offset 0 so the response replaces the list. Otherwise the
     * next page is requested from the current offset and appended.
     */
    private void startRequestTechnicianList(boolean pullFromTopToRefresh){
        // Calls made while a request is in flight return without doing anything, so a pull during
        // loading does not start a second request.
        if (!isLoading){
            isLoading = true;
            if (pullFromTopToRefresh) {
                mTechnicianListRequest.setFetch(10);
                mTechnicianListRequest.setStart(0);
            }
            else {
                mTechnicianListRequest.setFetch(10);
                mTechnicianListRequest.setStart(mStratIndex);
            }

            // toJsonObj may throw while building the body; the error is only logged and no request
            // is queued.
            try {
                requestTechnicianList(mTechnicianListRequest, pullFromTopToRefresh);
            } catch (JSONException e) {
                e.printStackTrace();
                MyLog.i(TAG, "startRequestTechnicianList: json error! e=" + e + ", json=" + mTechnicianListRequest);
            }
        }
    }

    private void requestTechnicianList (RequestListBase request, final boolean pullFromTopToRefresh) throws JSONException {
        Log.d(TAG, "=========requestTechnicianList===========request=" + request);
        mTechnicianListJsonRequest = new WMHJsonRequest(
                UrlUtils.getTechnicianListUrl(), request.toJsonObj(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // Volley delivers this on the main thread; the loading image and spinner
                        // are cleared first, and isLoading is reset so the next pull can start.
                        AppointTechnicianActivity.this.resetView();
                        AppointTechnicianActivity.this.isLoading = false;
                        Log.d(TAG, "requestTechnician : onResponse, json=" + json);
                        TechnicianListResponse response = (TechnicianListResponse) WMHJsonParser.formJson(json, TechnicianListResponse.class);
                        // "200" means success; "202" is treated as a login-state error; any other
                        // code falls to the last branch.
                        if ("200".equals(response.getCode())){
                            if (response.getData() != null
                                    && response.getData().size() > 0){
                                // The offset is the count of rows now held. For example, at offset
                                // 20 a bottom load of 10 rows gives 30, while a top pull of 10
                                // rows restarts at 0 and gives 10.
                                mStratIndex = (pullFromTopToRefresh ? 0 : mStratIndex) + response.getData().size();
                                synchronized (mTechnicians){
                                    if (pullFromTopToRefresh) {
                                        mTechnicians.clear();
                                        mTechnicians.addAll(response.getData());
                                    } else {
                                        mTechnicians.addAll(response.getData());
                                    }
                                }
                                // resetDatas scans the merged list, so mSelectedIndex refers to
                                // the row's position after the merge, and the adapter then marks
                                // that row.
                                resetDatas();
                                mAdapter.setCurrentItem(mSelectedIndex);
                            } else {
                                // An empty page means the end of the list; the rows and the offset
                                // are left as they were.
                                AppointTechnicianActivity.this.showMsg(R.string.list_loading_end);
                            }
                            // Runs for any "200" response, so a list that is still empty after an
                            // empty first page shows the no-data text.
                            if (mTechnicians.isEmpty()) {
                                AppointTechnicianActivity.this.showNoDataView();
                            } else {
                                AppointTechnicianActivity.this.hideView();
                            }
                        } else if ("202".equals(response.getCode())) {
                            // The user is told the login state is wrong and LoginActivity is
                            // opened; this screen is not finished, and the reload button appears
                            // only if nothing is listed.
                            AppointTechnicianActivity.this.showMsg(R.string.login_status_error);
                            AppointTechnicianActivity.this.loginOut();
                            if (mTechnicians.isEmpty()) {
                                AppointTechnicianActivity.this.showReloadView();
                            }
                        } else if (mTechnicians.isEmpty()) {
                            AppointTechnicianActivity.this.showReloadView();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same cleanup as the success path, so a failed request does not leave
                        // isLoading set or the spinner running.
                        AppointTechnicianActivity.this.resetView();
                        AppointTechnicianActivity.this.isLoading = false;
                        if (AppointTechnicianActivity.this.mTechnicians.isEmpty()) {
                            AppointTechnicianActivity.this.showReloadView();
                        }
                        MyLog.d(TAG, "requestTechnicianSubmit : onErrorResponse, e=" + error);
                        AppointTechnicianActivity.this.showMsg(R.string.msg_technician_error);
                    }
                });
        // The request carries the locally stored UUID as a header.
        mTechnicianListJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getApplicationContext()).getLocalUUID());
        WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mTechnicianListJsonRequest);
    }

    /**
     * Linear scan by id. If ids repeat, the last match wins; if nothing matches, mSelectedIndex
     * keeps its previous value.
     */
    private void resetDatas() {
        for (int index = 0; index < mTechnicians.size(); index++) {
            TechnicianEntity entity = mTechnicians.get(index);
            if (mTechnicianEntity != null
                    && mTechnicianEntity.getId().equals(entity.getId())){
                mSelectedIndex = index;
            }
        }
    }

    /**
     * Stops the initial loading animation if it is still visible, then hides the swipe spinner 500
     * ms later so that its hiding can be seen.
     */
    private void resetView() {
        if (mLoadingImage.getVisibility() == View.VISIBLE) {
            mAnimDrawable.stop();
            mLoadingImage.setVisibility(View.GONE);
        }
        // new Handler() binds to the calling thread's looper; runOnUiThread makes sure the spinner
        // is changed on the UI thread.
        new Handler().postDelayed(new Runnable() { /* 拜托隐藏刷新,延时隐藏效果明显 */
            public void run() {
                AppointTechnicianActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }, 500);
    }

    /**
     * Called from the reload button; it asks for offset 0, so the response replaces whatever the
     * list holds.
     */
    private void reload() {
        showLoadingView();
        AppointTechnicianActivity.this.startRequestTechnicianList(true);
    }

    /**
     * Hides the loading, reload and no-data views, then sets which pulls are allowed from the
     * current offset.
     */
    private void hideView() {
        if (mLoadingImage != null) {
            mLoadingImage.setVisibility(View.GONE);
            if (mAnimDrawable != null){
                mAnimDrawable.stop();
            }
        }
        if (mReloadView != null){
            mReloadView.setVisibility(View.GONE);
        }
        if (mNoDataView != null){
            mNoDataView.setVisibility(View.GONE);
        }
        // Example: 10 rows loaded allows pulls from both ends; 7 rows allows only the top, since a
        // short first page means there are no more rows. Exactly 10 rows still allows a bottom
        // pull, which may only bring the end-of-list toast.
        if (mStratIndex >= 10){
            mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        } else {
            mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        }
        // Reverses the true value that showReloadView and showNoDataView set, so swipe refresh
        // works again once rows are shown.
        mSwipeRefreshLayout.setCloseRefreshLoad(false);
    }

    private void showReloadView() {
        if (mLoadingImage != null){
            mLoadingImage.setVisibility(View.GONE);
        }

        // A ViewStub can be inflated only once, so later calls reuse the stored button;
        // mReloadView holds the button, not the inflated layout.
        if (mReloadView == null){
            View reloadView = mReloadViewStub.inflate();
            mReloadView = (Button)reloadView.findViewById(R.id.reload_btn);
        }
        mSwipeRefreshLayout.setCloseRefreshLoad(true);
        // After inflation, setVisibility on the stub applies to the layout it inflated.
        mReloadViewStub.setVisibility(View.VISIBLE);


        // The ListView shows its empty view while the adapter has no items and hides it otherwise,
        // which ties the button to the list contents.
        mListView.setEmptyView(mReloadView);
        mReloadView.setOnClickListener(this);
    }

    /**
     * Used when a successful response leaves the list empty; the reload button is hidden so that
     * the no-data text stands alone as the empty view.
     */
    private void showNoDataView() {
        if (mReloadView != null){
            mReloadView.setVisibility(View.GONE);
        }
        if (mNoDataView == null){
            mNoDataView = mNoDataViewStub.inflate();
        }
        mSwipeRefreshLayout.setCloseRefreshLoad(true);
        mNoDataView.setVisibility(View.VISIBLE);
        mListView.setEmptyView(mNoDataView);
    }

    /**
     * Used by reload; it restarts the existing animation, or takes whatever drawable the loading
     * image holds if none was stored.
     */
    private void showLoadingView() {
        if (mReloadView != null){
            mReloadView.setVisibility(View.GONE);
        }
        if (mAnimDrawable != null){
            mAnimDrawable.start();
        } else {
            mAnimDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
            mAnimDrawable.start();
        }
        mLoadingImage.setVisibility(View.VISIBLE);
    }

    /**
     * Opens LoginActivity with login_state 1001 and leaves this activity running beneath it.
     */
    private void loginOut() {
        Intent data = new Intent();
        data.setClass(this, LoginActivity.class);
        data.putExtra("login_state", 1001);
        AppointTechnicianActivity.this.startActivity(data);
    }

    private void showMsg(int msgId) {
        showMsg(getString(msgId));
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "=========onItemClick========="+position);
        onSelected(position);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if(direction == SwipyRefreshLayoutDirection.TOP){
            startRequestTechnicianList(true);
        }else {
            startRequestTechnicianList(false);
        }
    }

    /**
     * Marks the row, then returns it to the caller. If the adapter yields null, the result is
     * still RESULT_OK but without the "technician_data" extra.
     */
    private void onSelected(int position) {
        mAdapter.setCurrentItem(position);
        TechnicianEntity technicianEntity = (TechnicianEntity) mAdapter.getItem(position);
        Intent data = new Intent();
        if (technicianEntity != null) {
            data.putExtra("technician_data", technicianEntity);
        }
        AppointTechnicianActivity.this.setResult(RESULT_OK, data);
        AppointTechnicianActivity.this.finish();
    }

    @Override
    public void onChecked(int position) {
        onSelected(position);
    }
}
