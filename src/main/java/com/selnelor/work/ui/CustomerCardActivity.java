/*
 * Shows the cards of one customer in a pull-to-refresh list and opens a detail screen for a tapped
 * card. The customer id arrives as an Intent extra. onStart posts a delayed first load when the
 * list is empty, and the reload button and a top pull call the same request method, which a
 * loading flag limits to one request at a time. The Volley response fills the shared mMyCards list
 * behind the adapter, then picks one of three states: list, no-data text or reload button. onStop
 * cancels pending posts and the in-flight request and clears the flag, so the next onStart can
 * load again.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.card.MyCardEntity;
import com.selnelor.work.entity.customer.MyProjectRequest;
import com.selnelor.work.entity.customer.MyProjectResponse;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.adapter.CustomerCardListAdapter;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.Tools;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerCardActivity extends AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeRefreshLoadLayout.OnRefreshListener {

    private static final String TAG = CustomerCardActivity.class.getSimpleName();

    private Toolbar mToolbar;

    private ViewStub         mReloadViewStub;
    private View             mReloadView;
    private ViewStub         mNoDataViewStub;
    private View             mNoDataView;
    /**
     * Both runnables run on mHandler's main looper; onStop removes them so that a delayed load
     * never starts after the activity has stopped.
     */
    private Runnable         mReloadRunnable;
    private Runnable         mStartRunnable;
    private Handler          mHandler;
    private MyProjectRequest mCustomerCardListRequest;
    /**
     * Kept so onStop can cancel the request while it is still queued or running.
     */
    private WMHJsonRequest   mCustomerCardListJsonRequest;
    private CustomerCardListAdapter mCustomerCardAdapter;
    private SwipeRefreshLoadLayout  mSwipeRefreshLayout;
    private ListView                mCustomerCardListView;
    /**
     * The adapter reads this same list, so it is changed in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private ArrayList<MyCardEntity> mMyCards;
    /**
     * Decimal customer id from the Intent; it is parsed with Long.valueOf on every request.
     */
    private String customerId;

    /**
     * Set when a request is queued and cleared by either Volley callback or by onStop; while it is
     * set, refresh and reload calls do nothing.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_card);

        if (getIntent() != null) {
            customerId = getIntent().getStringExtra("customerId");
        }

        mToolbar = (Toolbar) findViewById(R.id.customer_card_toolbar);
        mToolbar.setTitle(R.string.customer_card_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mHandler = new Handler(getMainLooper());

        mReloadViewStub = (ViewStub) findViewById(R.id.customer_card_reload_btn);
        mNoDataViewStub = (ViewStub) findViewById(R.id.customer_card_nodate_text);

        mSwipeRefreshLayout = (SwipeRefreshLoadLayout) findViewById(R.id
                .customer_card_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.logo);
        // The same flag is set true while the reload or no-data view shows, and false by hideView
        // after a non-empty load.
        mSwipeRefreshLayout.setCloseRefreshLoad(true);
        mMyCards = new ArrayList<>();
        mCustomerCardAdapter = new CustomerCardListAdapter(this, mMyCards);

        mCustomerCardListView = (ListView) findViewById(R.id.customer_card_listview);
        mCustomerCardListView.setOnItemClickListener(this);
        mCustomerCardListView.setAdapter(mCustomerCardAdapter);

        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        Tools.setSatusBarColor(this, mToolbar);

        // Used by reload after its 1000 ms delay, when reload has already turned the spinner on.
        mReloadRunnable = new Runnable() {
            @Override
            public void run() {
                startRequestCustomerCardList();
            }
        };

        // Used by onStart, which has not turned the spinner on, so this runnable does it before
        // requesting.
        mStartRunnable = new Runnable() {
            @Override
            public void run() {
                showLoadingView();
                startRequestCustomerCardList();
            }
        };
    }

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key down so that goBack's exit animation replaces the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent
                .ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload_btn:
                reload();
                break;
        }
    }

    /**
     * synchronized together with isLoading makes a second call a no-op while a request is
     * outstanding, for example a pull during the first onStart load.
     */
    private synchronized void startRequestCustomerCardList() {
        if (!isLoading) {
            isLoading = true;
            mCustomerCardListRequest = new MyProjectRequest();
            mCustomerCardListRequest.setVersionCode(DeviceUtils.getVersionCode
                    (getApplicationContext()));
            // A null or non-numeric customerId makes Long.valueOf throw NumberFormatException,
            // which the catch below does not handle.
            mCustomerCardListRequest.setCustomerId(Long.valueOf(customerId));
            try {
                // Only a JSONException from building the request body is caught; in that case
                // isLoading stays true until onStop resets it.
                requestCustomerCardList(mCustomerCardListRequest);
            } catch (JSONException e) {
                e.printStackTrace();
                MyLog.i(TAG, "startRequestCustomerCardList: json error! e=" + e + ", json=" +
                        mCustomerCardListRequest);
            }
        }
    }

    private void requestCustomerCardList(MyProjectRequest mMyProjectRequest)
            throws JSONException {
        Log.d(TAG, "=========requestCustomerCardList===========request=" + mMyProjectRequest);
        mCustomerCardListJsonRequest = new WMHJsonRequest(UrlUtils.getCustomerCradListUrl(),
                mMyProjectRequest.toJsonObj(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // Both callbacks stop the spinner and clear isLoading first, so every
                        // later branch leaves the screen ready for another request.
                        resetView();
                        isLoading = false;
                        Log.d(TAG, "requestCustomerCard : onResponse, json=" + json);
                        MyProjectResponse response = (MyProjectResponse) WMHJsonParser.formJson
                                (json, MyProjectResponse.class);
                        // Response codes are compared as strings: 200 is success, 202 sends the
                        // user to the login screen, and any other code counts as a failure.
                        if ("200".equals(response.getCode())) {
                            // Null or empty data keeps the previous list rather than clearing it;
                            // a refresh that returns no cards after three were shown still shows
                            // those three.
                            if (response.getData() != null && response.getData().size() > 0) {
                                mMyCards.clear();
                                mMyCards.addAll(response.getData());
                                mCustomerCardAdapter.notifyDataSetChanged();
                            }
                            if (mMyCards.isEmpty()) {
                                showNoDataView(R.string.customer_card_list_no_data);
                            } else {
                                hideView();
                            }
                        } else if ("202".equals(response.getCode())) {
                            // Starts LoginActivity with login_state 1001 without finishing this
                            // activity.
                            showMsg(R.string.login_status_error);
                            loginOut();
                        } else {
                            // When cards are already shown, a failure code leaves them in place
                            // and shows no message.
                            if (mMyCards.isEmpty()) {
                                showReloadView();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        resetView();
                        isLoading = false;
                        MyLog.d(TAG, "requestCustomerCardSubmit : onErrorResponse, e=" + error);
                        // A network error shows the reload button only when there is nothing else
                        // to show, but the toast appears either way.
                        if (mMyCards.isEmpty()) {
                            showReloadView();
                        }

                        showMsg(R.string.msg_customer_card_error);
                    }
                });

        // Every request carries the locally stored UUID as a header.
        mCustomerCardListJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance
                (getApplicationContext()).getLocalUUID());

        WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue
                (mCustomerCardListJsonRequest);

    }

    private void resetView() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads only on the first start or while the list is still empty, so returning from the
        // detail screen keeps the list without a new request.
        if (mMyCards.size() == 0) {
            mHandler.postDelayed(mStartRunnable, 200);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mReloadRunnable);
        mHandler.removeCallbacks(mStartRunnable);
        // Volley does not deliver a cancelled request's response, so no callback will clear
        // isLoading; the lines below do it instead.
        if (mCustomerCardListJsonRequest != null && !mCustomerCardListJsonRequest.isCanceled()) {
            mCustomerCardListJsonRequest.cancel();
            mCustomerCardListJsonRequest = null;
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

    private void loginOut() {
        Intent data = new Intent();
        data.setClass(this, LoginActivity.class);
        data.putExtra("login_state", 1001);
        startActivity(data);
    }

    private void reload() {
        // The spinner shows for the 1000 ms delay before mReloadRunnable sends the request.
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

        mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipeRefreshLayout.setCloseRefreshLoad(false);
    }

    private void showReloadView() {
        if (mReloadView == null) {
            // The stub is inflated only once. The stored view is the Button inside the inflated
            // layout, and its clicks reach onClick through the reload_btn id.
            mReloadView = (Button) mReloadViewStub.inflate().findViewById(R.id.reload_btn);
        }
        mSwipeRefreshLayout.setCloseRefreshLoad(true);
        mReloadViewStub.setVisibility(View.VISIBLE);
        // The ListView shows its empty view only while the adapter has no items.
        mCustomerCardListView.setEmptyView(mReloadView);

        mReloadView.setOnClickListener(this);
    }

    private void showNoDataView(int resId) {
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }

        if (mNoDataView == null) {
            // Inflated on first use only; later calls reuse the same view and change just its
            // text.
            mNoDataView = mNoDataViewStub.inflate();
        }

        TextView textView = (TextView) mNoDataView.findViewById(R.id.nodata_text);
        textView.setText(resId);

        mSwipeRefreshLayout.setCloseRefreshLoad(true);
        mNoDataView.setVisibility(View.VISIBLE);
        mCustomerCardListView.setEmptyView(mNoDataView);
    }

    private void showLoadingView() {
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }

        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The card goes as a Parcelable extra under the key that CustomerCardDetailsActivity
        // reads.
        MyCardEntity project = (MyCardEntity) mCustomerCardAdapter.getItem(position);
        Intent intent = new Intent();
        intent.setClass(this, CustomerCardDetailsActivity.class);
        intent.putExtra("customer_project_data", project);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    private void showMsg(int resId) {
        showMsg(getString(resId));
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection mDirection) {
        // Only pulls from the top send a request; other directions do nothing.
        if (mDirection == SwipyRefreshLayoutDirection.TOP) {
            startRequestCustomerCardList();
        }
    }
}
