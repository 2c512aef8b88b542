/*
 * Shows a paged list of expense entries for the customer id passed in the launching intent, with
 * month and year divider rows between entries. Requests ask for 10 entries starting at
 * mStratIndex, and each successful page is appended to mExpenses. resetItems turns each page into
 * divider and entry rows in mExpenseItems, the list the adapter displays. isLoading lets only one
 * request run at a time. onStart starts the first load when nothing is loaded, onStop cancels
 * pending work, and saved instance state carries the loaded entities across recreation.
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
import com.selnelor.work.entity.expend.ExpenseEntity;
import com.selnelor.work.entity.expend.ExpenseListRequest;
import com.selnelor.work.entity.expend.ExpenseListResponse;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.adapter.ExpendListAdapter;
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

public class ExpendActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLoadLayout.OnRefreshListener {

    private final String TAG = ExpendActivity.class.getSimpleName();
    private final int REQ_DETAIL = 100;
    private Toolbar mToolbar;              //标题栏
    private View mReloadView;              //加载失败
    private View mNoDataView;              //没有数据
    private ViewStub mReloadViewStub;      //加载失败
    private ViewStub mNoDataViewStub;      //没有数据
    private SwipeRefreshLoadLayout mSwipeRefreshLayout;  //下拉刷新
    private ListView mListView;
    private ExpendListAdapter mAdapter;
    /**
     * Raw entities received so far; this list is saved in the instance state, and its size decides
     * the next page offset.
     */
    private ArrayList<ExpenseEntity> mExpenses;
    /**
     * Adapter rows: divider rows mixed with entry rows. The adapter holds this same list, so
     * additions appear after notifyDataSetChanged.
     */
    private ArrayList<ExpendListAdapter.Row> mExpenseItems;
    private ExpenseListRequest mExpenseListRequest;
    private Handler mHandler;
    private Runnable mReloadRunnable;
    private Runnable mStartRunnable;
    private WMHJsonRequest mJsonRequest;
    /**
     * Offset of the next page, equal to the number of entities loaded so far; for example, after
     * pages of 10 and 7 it is 17.
     */
    private int mStratIndex = 0;
    /**
     * True while a request is in flight; cleared on response, on error and in onStop.
     */
    private boolean isLoading = false;
    /**
     * Set by a bottom pull; hideView clears it and then shows the end-of-list message.
     */
    private boolean isBottom = false;

    private String customerId; //客户id

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
        // Stores the loaded entities under "expense_data"; onCreate reads them back from the same
        // key.
        outState.putParcelableArrayList("expense_data", mExpenses);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expend);

        if (getIntent() != null) {
            customerId = getIntent().getStringExtra("customerId");
        }

        if (savedInstanceState != null) {
            mExpenses = savedInstanceState.getParcelableArrayList("expense_data");
        }
        if (mExpenses == null) {
            mExpenses = new ArrayList<>();
        }
        if (mExpenseItems == null) {
            mExpenseItems = new ArrayList<>();
        }

        mToolbar = (Toolbar) findViewById(R.id.expend_toolbar);
        mToolbar.setTitle(R.string.expend_title);
        this.setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mHandler = new Handler(getMainLooper());
        mReloadViewStub = (ViewStub) findViewById(R.id.expend_reload_btn);
        mNoDataViewStub = (ViewStub) findViewById(R.id.expend_nodate_text);
        mSwipeRefreshLayout = (SwipeRefreshLoadLayout) findViewById(R.id.expend_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.logo);
        mSwipeRefreshLayout.setCloseRefreshLoad(true);
        mListView = (ListView) findViewById(R.id.expend_listview);
        mAdapter = new ExpendListAdapter(this, mExpenseItems);
        mAdapter.setOnClickListener(this);
        mListView.setAdapter(mAdapter);
        // After restoring, the rows are rebuilt and the offset continues after them, so 20
        // restored entities make the next request start at 20.
        if (!mExpenses.isEmpty()) {
            mStratIndex = mExpenses.size();
            resetItems(mExpenses);
            hideView();
        }

        // Built once here; startRequestExpenseList sets fetch and start again before each send, so
        // only the version and customer id stay fixed.
        mExpenseListRequest = new ExpenseListRequest();
        mExpenseListRequest.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));
        mExpenseListRequest.setFetch(10);
        mExpenseListRequest.setStart(mStratIndex);
        mExpenseListRequest.setCustomerId(customerId);

        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            //标题栏返回监听
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Runs without showing the spinner, because reload() has already shown it before posting
        // this.
        mReloadRunnable = new Runnable() {
            @Override
            public void run() {
                startRequestExpenseList();
            }
        };
        // First load: shows the refresh spinner, then requests; onStart posts it only when the
        // list is empty.
        mStartRunnable = new Runnable() {
            @Override
            public void run() {
                showLoadingView();
                startRequestExpenseList();
            }
        };
    }

    //退出动画
    private void goBack() {
        this.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goBack, so the custom exit animation is used instead of the
        // default finish.
        boolean result;
        //监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload_btn:
                reload();
                break;
            case R.id.expend_item_layout:
                //只针对正常订单进行详情查看
                if (mAdapter.getItemViewType((Integer) v.getTag()) == 1) {
                    ExpendListAdapter.ExpendItem item = (ExpendListAdapter.ExpendItem) mAdapter.getItem((Integer)v.getTag());
                    startExpendDetailAct(item.expendEntity);
                }
                break;
            default:
                break;
        }
    }

    private void startExpendDetailAct(ExpenseEntity expendEntity) {
        Intent intent = new Intent();
        intent.setClass(this, ExpendDetailActivity.class);
        intent.putExtra("expend_data", expendEntity);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    /**
     * synchronized plus the isLoading check means a second refresh is dropped while a request is
     * in flight. The offset is read at send time, so it includes every page received so far.
     */
    private synchronized void startRequestExpenseList() {
        if (!isLoading) {
            isLoading = true;
            mExpenseListRequest.setFetch(10);
            mExpenseListRequest.setStart(mStratIndex);
            try {
                requestExpenseList(mExpenseListRequest);
            } catch (JSONException e) {
                e.printStackTrace();
                MyLog.i(TAG, "startRequestExpenseList: json error! e=" + e + ", json="
                        + mExpenseListRequest);
            }
        }
    }

    private void requestExpenseList(ExpenseListRequest request) throws JSONException {
        Log.d(TAG, "=========requestExpenseList===========request=" + request);
        // Posts the request's JSON form to the expense list URL. Both callbacks below clear
        // isLoading and stop the spinner before anything else.
        mJsonRequest = new WMHJsonRequest(UrlUtils.getExpenseListUrl(), request.toJsonObj(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        Log.d(TAG, "requestExpenseList : onResponse : json=" + json);
                        isLoading = false;
                        resetView();
                        ExpenseListResponse response = (ExpenseListResponse) WMHJsonParser.formJson(json,
                                ExpenseListResponse.class);
                        // On code "200", a non-empty page advances the offset by its size and
                        // appends rows. An empty page leaves the offset unchanged and shows the
                        // no-data text only when nothing was loaded before.
                        if ("200".equals(response.getCode())) {
                            if (response.getData() != null && response.getData().size() > 0) {
                                mStratIndex = mStratIndex + response.getData().size();
                                mExpenses.addAll(response.getData());
                                resetItems(response.getData());
                            }
                            if (mExpenses.isEmpty()) {
                                showNoDataView(R.string.expend_list_no_data);
                            } else {
                                hideView();
                            }
                        } else if ("202".equals(response.getCode())) {
                            if (mExpenses.isEmpty()) {
                                showReloadView();
                            }
                            loginOut(1001);
                        } else {
                            // Any other code is logged; rows already loaded stay visible, and the
                            // reload button appears only for an empty list.
                            MyLog.d(TAG, "requestExpenseList : onResponse : " + response.getCode());
                            if (mExpenses.isEmpty()) {
                                showReloadView();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                resetView();
                // On a network error the existing rows stay, the reload button appears only for an
                // empty list, and a toast is always shown.
                if (mExpenses.isEmpty()) {
                    showReloadView();
                }
                showMsg(R.string.msg_expend_error);
                error.printStackTrace();
                MyLog.d(TAG, "requestExpenseList : onErrorResponse : " + error);
            }
        });
        // Each request carries the locally stored UUID as a header.
        mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(
                getApplicationContext()).getLocalUUID());
        WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mJsonRequest);
    }

    /**
     * Year of the last row's entity, or -1 when there are no rows. The cast holds because
     * resetItems always ends each entity with an entry row, never a divider.
     */
    private int getLastYear() {
        int year = -1;
        if (!mExpenseItems.isEmpty()) {
            ExpenseEntity lastNurse = ((ExpendListAdapter.ExpendItem) mExpenseItems.get(
                    mExpenseItems.size() - 1)).expendEntity;
            year = getYear(lastNurse);
        }
        return year;
    }

    /**
     * Zero-based month of the last row's entity, or -1 when there are no rows; resetItems uses it
     * to continue grouping across pages.
     */
    private int getLastMonth() {
        int month = -1;
        if (!mExpenseItems.isEmpty()) {
            ExpenseEntity lastNurse = ((ExpendListAdapter.ExpendItem) mExpenseItems.get(
                    mExpenseItems.size() - 1)).expendEntity;
            month = getMonth(lastNurse);
        }
        return month;
    }

    /**
     * True only when the entity's date parses and falls on the same year, month and day as the
     * current date. A parse failure gives false.
     */
    private boolean isSameDay(ExpenseEntity newNurse) {
        try {
            Date newTime = TimeUtils.parseDayTime(newNurse.getNurseDate());
            Calendar cNew = Calendar.getInstance();
            Calendar cLast = Calendar.getInstance();
            cLast.setTime(newTime);
            if (cNew.get(cNew.YEAR) == cLast.get(cLast.YEAR)
                    && cNew.get(cNew.MONTH) == cLast.get(cLast.MONTH)
                    && cNew.get(cNew.DAY_OF_MONTH) == cLast.get(cLast.DAY_OF_MONTH)) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Calendar month of the entity's date, from 0 for January to 11, or -1 when the date does not
     * parse.
     */
    private int getMonth(ExpenseEntity newNurse) {
        int month = -1;
        try {
            Date newTime = TimeUtils.parseDayTime(newNurse.getNurseDate());
            Calendar cLast = Calendar.getInstance();
            cLast.setTime(newTime);
            month = cLast.get(cLast.MONTH);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return month;
    }

    /**
     * Calendar year of the entity's date, or -1 when the date does not parse.
     */
    private int getYear(ExpenseEntity newNurse) {
        int year = -1;
        try {
            Date newTime = TimeUtils.parseDayTime(newNurse.getNurseDate());
            Calendar cLast = Calendar.getInstance();
            cLast.setTime(newTime);
            year = cLast.get(cLast.YEAR);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return year;
    }

    /**
     * Appends rows for one page, starting from the last row already present, so a month split
     * across two pages gets only one divider.
     */
    private void resetItems(ArrayList<ExpenseEntity> nurses) {
        int currYear = Calendar.getInstance().get(Calendar.YEAR);
        int currMonth = Calendar.getInstance().get(Calendar.MONTH);
        int lastYear = getLastYear();
        int lastMonth = getLastMonth();
        // A divider comes before an entry whenever its year or month differs from the previous row.
        for (ExpenseEntity expenseEntity : nurses) {
            int year = getYear(expenseEntity);
            int month = getMonth(expenseEntity);
            // When there are no rows yet, the first divider says "current month" for this month of
            // this year. It shows only the month for another month of this year, and month plus
            // year for another year.
            if (lastYear == -1) {
                if (currYear == year) {
                    if (currMonth == month) {
                        mExpenseItems.add(new ExpendListAdapter.DividerItem(
                                getString(R.string.order_item_current_month), null));
                    } else {
                        // Calendar months start at 0, so a month value of 2 is shown as 3 followed
                        // by the month text.
                        mExpenseItems.add(new ExpendListAdapter.DividerItem(
                                month + 1 + getString(R.string.order_item_month), null));
                    }
                } else {
                    mExpenseItems.add(new ExpendListAdapter.DividerItem(
                            month + 1 + getString(R.string.order_item_month), year
                            + getString(R.string.order_item_year)));
                }
            } else if (year == lastYear) {
                if (month != lastMonth) {
                    mExpenseItems.add(new ExpendListAdapter.DividerItem(
                            month + 1 + getString(R.string.order_item_month), null));
                }
            } else {
                mExpenseItems.add(new ExpendListAdapter.DividerItem(
                        month + 1 + getString(R.string.order_item_month), year
                        + getString(R.string.order_item_year)));
            }
            // The flag marks entries dated today, so the adapter can show them differently.
            if (isSameDay(expenseEntity)) {
                mExpenseItems.add(new ExpendListAdapter.ExpendItem(expenseEntity, true));
            } else {
                mExpenseItems.add(new ExpendListAdapter.ExpendItem(expenseEntity, false));
            }
            lastYear = year;
            lastMonth = month;
        }
        // The adapter holds mExpenseItems itself, so notifying it is enough to show the new rows.
        mAdapter.notifyDataSetChanged();
    }

    private void resetView() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The offset is recomputed from the entities, so returning to the screen continues after
        // what is already loaded. The first load is delayed 200 ms and only runs when nothing is
        // loaded.
        mStratIndex = mExpenses.size();
        Log.d(TAG, "===================mStratIndex=================" + mStratIndex);
        if (mExpenses.size() == 0) {
            mHandler.postDelayed(mStartRunnable, 200);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing both runnables and cancelling the request keeps callbacks from running after
        // the screen stops. Resetting isLoading lets the next start send a fresh request.
        mHandler.removeCallbacks(mReloadRunnable);   //移除重新加载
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
        // Clearing these makes showReloadView and showNoDataView treat the views as not inflated.
        mReloadView = null;
        mNoDataView = null;
    }

    /**
     * Shows the spinner right away and starts the request after one second.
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
        // Bottom load-more is enabled only after at least one full page of 10. With 7 entries,
        // paging stays closed, because a short first page means there is nothing more to fetch.
        if (mStratIndex >= 10) {
            mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
            mSwipeRefreshLayout.setCloseRefreshLoad(false);
        } else {
            mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.CLOSE);
            mSwipeRefreshLayout.setCloseRefreshLoad(true);
        }
        if (isBottom) {
            isBottom = false;
            showMsg(R.string.list_loading_end);
        }
    }

    private void showReloadView() {
        if (mReloadView == null) {
            // Inflates the stub once and keeps only its reload button. Later calls reuse the
            // button and just make the stub visible again.
            mReloadView = (Button) mReloadViewStub.inflate().findViewById(R.id.reload_btn);
        }
        mSwipeRefreshLayout.setCloseRefreshLoad(true);
        mReloadViewStub.setVisibility(View.VISIBLE);
        // As the list's empty view, the button shows only while the adapter has no rows.
        mListView.setEmptyView(mReloadView);
        mReloadView.setOnClickListener(this);
    }

    private void showNoDataView(int resId) {
        // Hides the reload button so that only one of the two empty-state views is visible.
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }
        if (mNoDataView == null) {
            mNoDataView = mNoDataViewStub.inflate();
        }
        // The text is set on every call, so the inflated view can show whichever message resId
        // names.
        TextView textView = (TextView) mNoDataView.findViewById(R.id.nodata_text);
        textView.setText(resId);
        // Turning off refresh and load while showing the empty state keeps swipes from starting
        // more requests.
        mSwipeRefreshLayout.setCloseRefreshLoad(true);
        mNoDataView.setVisibility(View.VISIBLE);
        mListView.setEmptyView(mNoDataView);
    }

    private void showLoadingView() {
        // Hides the reload button while loading so it is not clickable during the request; the
        // no-data view is left as it is.
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }
        //设置刷新
        mSwipeRefreshLayout.setRefreshing(true);
    }


    /**
     * Opens the login screen with the given state; this screen is not finished.
     */
    private void loginOut(int state) {
        Intent data = new Intent();
        data.setClass(this, LoginActivity.class);
        data.putExtra("login_state", state);
        startActivity(data);
    }

    private void showMsg(int resId) {
        showMsg(this.getString(resId));
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            startRequestExpenseList();
        } else {
            isBottom = true;
            startRequestExpenseList();
        }
    }
}
