/*
 * Shows an employee's work schedule as a list: a header row, then one calendar grid per month,
 * with each day coloured by its shift code. Loading starts from onStart or from the reload button,
 * both of which post this activity as a Runnable. A pull-to-refresh also loads, calling the fetch
 * directly. A single Volley JSON request asks for the current and next month. Its reply replaces
 * mSchedual and rebuilds the rows in mItems for the shared adapter. mSchedual is kept across
 * recreation through the saved-state bundle. While it is null, a failed load shows a reload button
 * rather than leaving the list blank.
 */
package com.selnelor.work.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.selnelor.work.entity.base.Request;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.schedual.EmployeeSchedualEntity;
import com.selnelor.work.entity.schedual.SchedualEntity;
import com.selnelor.work.entity.schedual.SchedualRequest;
import com.selnelor.work.entity.schedual.SchedualResponse;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.adapter.SchedualGridAdapter;
import com.selnelor.work.ui.adapter.SchedualListAdapter;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.TimeUtils;
import com.selnelor.work.utils.UrlUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeSchedualActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, Runnable {
    private final String TAG = EmployeeSchedualActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private ViewStub mReloadViewStub;
    private ViewStub mNoDataViewStub;
    private View mReloadView;
    private View mNoDataView;
    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListView;

    /**
     * Rows backing mAdapter: index 0 is the header, then one grid row per month that parsed. The
     * list is edited in place, so the adapter must be notified after each change.
     */
    private ArrayList<SchedualListAdapter.Row> mItems;
    private SchedualListAdapter mAdapter;

    /**
     * Main-thread handler used to post this activity's run(), which shows the spinner and then
     * fetches.
     */
    private Handler mHandler;
    /**
     * Holds only the latest request, so onDestroy can cancel just that one.
     */
    private WMHJsonRequest mJsonRequest;
    /**
     * Last schedule received or restored. Null means nothing is loaded yet, which decides whether
     * onStart fetches and whether a failure shows the reload button.
     */
    private SchedualEntity mSchedual;
    private String[] mWeeks;
    /**
     * Colour resources resolved once in onCreate and reused for every grid cell.
     */
    private int morningColor;
    private int afternoonColor;
    private int eveningColor;
    private int weekTextColor;
    private int weekBgColor;
    private int defaultBgColor;
    private int defaultTextColor;

    /**
     * Stores the held schedule as a Parcelable under "data", so a recreated activity can redraw it
     * without fetching again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("data", mSchedual);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_schedual);

        // Restores the parcel saved by onSaveInstanceState. The null check means a first launch
        // starts with no schedule.
        if (savedInstanceState != null){
            mSchedual = savedInstanceState.getParcelable("data");
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.employee_schedual_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mHandler = new Handler(getMainLooper());
        mReloadViewStub = (ViewStub) findViewById(R.id.order_reload_btn);
        mNoDataViewStub = (ViewStub) findViewById(R.id.order_nodate_text);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.logo);
        mItems = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new SchedualListAdapter(this, mItems);
        mListView.setAdapter(mAdapter);
        // Week-day labels become the first cells of every month grid. Leading filler days are
        // inserted at index 7, which places them right after seven labels.
        mWeeks = getResources().getStringArray(R.array.week);
        morningColor = getResources().getColor(R.color.morning);
        afternoonColor = getResources().getColor(R.color.afternoon);
        eveningColor = getResources().getColor(R.color.evening);
        weekTextColor = getResources().getColor(R.color.week_text);
        weekBgColor = getResources().getColor(R.color.week_bg);
        defaultBgColor = getResources().getColor(R.color.default_bg);
        defaultTextColor = getResources().getColor(R.color.default_text);
    }

    /**
     * Closes the screen with a slide-out animation. Both the toolbar arrow and the back key use
     * this.
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only the key-down of BACK is consumed; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            goBack();
            ret = true;
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only fetches when nothing is held. Otherwise every start rebuilds the rows from the held
        // data, or shows the empty message when it holds no shifts.
        if (mSchedual == null){
            // The delayed post runs run(), which turns on the spinner before fetching. onDestroy
            // removes it if the activity goes away first.
            mHandler.postDelayed(this, 200);
        }else if (mSchedual.getShifts().isEmpty()){
            showNoDataView(R.string.schedual_no_data);
        }else{
            resetItems();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed load and cancels the in-flight request, so no callback touches
        // views after destruction.
        mHandler.removeCallbacks(this);
        if(mJsonRequest != null){
            mJsonRequest.cancel();
            mJsonRequest = null;
        }
    }

    /**
     * The swipe gesture already shows the spinner, so this fetches directly instead of going
     * through run().
     */
    @Override
    public void onRefresh() {
        startRequestSchedual();
    }

    /**
     * Rebuilds all rows from mSchedual and then notifies the adapter once. A month whose date
     * fails to parse is logged and left out, so the list can have fewer month rows than there are
     * shifts.
     */
    private void resetItems(){
        mItems.clear();
        SchedualListAdapter.HeaderItem headerItem = new SchedualListAdapter.HeaderItem(mSchedual);
        mItems.add(headerItem);
        for (EmployeeSchedualEntity item : mSchedual.getShifts()) {
            ArrayList<SchedualGridAdapter.SchedualGirdItem> gridItems = new ArrayList<SchedualGridAdapter.SchedualGirdItem>();
            for(String name : mWeeks){
                gridItems.add(new SchedualGridAdapter.SchedualGirdItem(name, weekTextColor, weekBgColor, false));
            }
                // Comma-separated shift codes, one per day. Entry 0 is day 1.
                String[] schedualStr = item.getSchedual().split(",");
                Calendar cal = Calendar.getInstance(Locale.CHINA);
            try {
                Date date = TimeUtils.parseYearMonth2Date(item.getDate());
                cal.setTime(date);
                // Reads the month length first. The cursor is then moved to the 1st to find that
                // day's weekday offset from the calendar's first day of the week.
                int maxNum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                cal.set(Calendar.DATE,1);
                int week = cal.get(Calendar.DAY_OF_WEEK);
                int start = cal.getFirstDayOfWeek();
                int preNum = week - start;
                // Fills the first week with the previous month's last days. Each one is inserted
                // at index 7, so counting down yields ascending order. For example, an offset of 3
                // with a 30-day previous month gives cells 28, 29, 30.
                if (preNum > 0){
                    Calendar c = (Calendar) cal.clone();
                    c.add(Calendar.MONTH, -1);
                    int preMaxNum = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                    for(int i = 0; i < preNum; i++){
                        gridItems.add(7, new SchedualGridAdapter.SchedualGirdItem(String.valueOf(preMaxNum), weekBgColor, defaultBgColor, true));
                        preMaxNum--;
                    }
                }

                // One cell per real day, coloured by getSchedual from the matching code.
                for(int i = 1; i <= maxNum; i++){
                    SchedualGridAdapter.SchedualGirdItem girdItem = getSchedual(i, schedualStr);
                    gridItems.add(girdItem);
                }
                // Pads the last week up to Saturday, since DAY_OF_WEEK runs from Sunday=1 to
                // Saturday=7. A month ending on Thursday (5) adds 2 cells numbered 1 and 2.
                cal.set(Calendar.DATE, maxNum);
                int endWeek = cal.get(Calendar.DAY_OF_WEEK);
                int day = 7 - endWeek;
                if(day > 0){
                    int n = 1;
                    for(int i = 0; i < day; i++){
                        gridItems.add(new SchedualGridAdapter.SchedualGirdItem(String.valueOf(n++), weekBgColor, defaultBgColor, true));
                    }
                }
                SchedualGridAdapter gridAdapter = new SchedualGridAdapter(this, gridItems);
                mItems.add(new SchedualListAdapter.SchedualItem(gridAdapter, TimeUtils.formatYearMonth2Ch(item.getDate())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the bold cell for day i from code schedualStr[i-1]. The codes map as -1 evening, 0
     * morning, 1 afternoon and 2 default colours. Example: with "0,1,-1", day 3 reads -1 and gets
     * the evening colour with white text.
     */
    private SchedualGridAdapter.SchedualGirdItem getSchedual(int i, String[] schedualStr) {
        SchedualGridAdapter.SchedualGirdItem item = new SchedualGridAdapter.SchedualGirdItem();
        item.text = String.valueOf(i);
        item.bold = true;
        int index = i - 1;
        try {
            int day = Integer.parseInt(schedualStr[index]);
            switch (day){
                case -1:
                    item.bgColor = eveningColor;
                    item.textColor = Color.WHITE;
                    break;
                case 0:
                    item.bgColor = morningColor;
                    item.textColor = Color.WHITE;
                    break;
                case 1:
                    item.bgColor = afternoonColor;
                    item.textColor = Color.WHITE;
                    break;
                case 2:
                    item.bgColor = defaultBgColor;
                    item.textColor = defaultTextColor;
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Builds the request body from the app version code and two year-month strings.
     */
    private void startRequestSchedual() {
        SchedualRequest request = new SchedualRequest();
        request.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));
        ArrayList<String> dates = new ArrayList<>();
        // The two strings are this month and the next. Calendar.add rolls the year over, so
        // December asks for December and January.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        dates.add(TimeUtils.getYearMonthFromDate(calendar.getTime()));
        calendar.add(Calendar.MONTH, 1);
        dates.add(TimeUtils.getYearMonthFromDate(calendar.getTime()));
        request.setDates(dates);
        try {
            requestSchedual(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the body to the schedule URL with the device UUID header, on the shared Volley queue.
     * Replies arrive on the main thread, so the callbacks update views directly.
     */
    private void requestSchedual(Request request) throws JSONException {
        Log.d(TAG, "=========requestSchedual===========request=" + request.toJson());
        mJsonRequest = new WMHJsonRequest(UrlUtils.getSchedualUrl(), request.toJsonObj(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "requestSchedual : onResponse, json=" + response);
                // The spinner is stopped first on every response path.
                resetView();
                SchedualResponse rep = (SchedualResponse) WMHJsonParser.formJson(response, SchedualResponse.class);
                // Only code "200" replaces mSchedual. An empty shift list clears the old rows and
                // shows the no-data message instead of the grid.
                if ("200".equals(rep.getCode())){
                    mSchedual = rep.getData();
                    if (mSchedual.getShifts().isEmpty()){
                        mItems.clear();
                        mAdapter.notifyDataSetChanged();
                        showNoDataView(R.string.schedual_no_data);
                    }else{
                        resetItems();
                    }
                }else if("202".equals(rep.getCode())){
                    //账号在其他设备登录
                    if (mSchedual == null){
                        showReloadView();
                    }
                    // Opens the login screen with login_state 1001 but does not finish this
                    // activity.
                    loginOut(1001);
                }else{
                    //请求失败
                    showMsg(rep.getMsg());
                    if (mSchedual == null){
                        showReloadView();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure keeps any held schedule visible; the reload button
                // appears only when nothing has loaded.
                resetView();
                if (mSchedual == null){
                    showReloadView();
                }
            }
        });
        mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getApplicationContext()).getLocalUUID());
        WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mJsonRequest);
    }

    private void showMsg(int id){
        showMsg(getString(id));
    }

    private void showMsg(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The state value is passed to LoginActivity as the "login_state" extra.
     */
    private void loginOut(int state) {
        Intent i = new Intent();
        i.setClass(this, LoginActivity.class);
        i.putExtra("login_state", state);
        startActivity(i);
    }

    private void hideView(){
        if(mReloadView != null){
            mReloadView.setVisibility(View.GONE);
        }

        if(mNoDataView != null){
            mNoDataView.setVisibility(View.GONE);
        }
    }

    /**
     * The stub is inflated only once, and the button is kept in mReloadView. Later calls just make
     * it visible again.
     */
    private void showReloadView(){
        if(mReloadView == null){
            View root = mReloadViewStub.inflate();
            mReloadView = (Button) root.findViewById(R.id.reload_btn);
        }
        mReloadViewStub.setVisibility(View.VISIBLE);
        mReloadView.setVisibility(View.VISIBLE);
        // Set as the list's empty view, so it shows only while the adapter has no rows.
        mListView.setEmptyView(mReloadView);
        mReloadView.setOnClickListener(this);
    }

    /**
     * Hides the reload button and inflates the message stub once. It then sets the text and makes
     * the message the list's empty view.
     */
    private void showNoDataView(int resId){
        if(mReloadView != null){
            mReloadView.setVisibility(View.GONE);
        }

        if(mNoDataView == null){
            mNoDataView = mNoDataViewStub.inflate();
        }
        TextView textView = (TextView) mNoDataView.findViewById(R.id.nodata_text);
        textView.setText(resId);
        mNoDataView.setVisibility(View.VISIBLE);
        mListView.setEmptyView(mNoDataView);
    }

    /**
     * Hides a visible reload button so it does not show alongside the spinner.
     */
    private void showLoadingView(){
        if(mReloadView != null){
            mReloadView.setVisibility(View.GONE);
        }

        mSwipeLayout.setRefreshing(true);
    }

    private void resetView(){
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reload_btn:
                // The retry goes through run() after a short delay, so the spinner appears before
                // the request is sent.
                mHandler.postDelayed(this, 100);
                break;
        }
    }

    /**
     * Shared entry for the initial load and for retries: spinner first, then the request.
     */
    @Override
    public void run() {
        showLoadingView();
        startRequestSchedual();
    }
}
