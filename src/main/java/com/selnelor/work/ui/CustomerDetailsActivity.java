/*
 * Shows one customer's details, combining the item passed in the launching intent under
 * "customer_data" with data fetched by a Volley JSON request. onCreate builds the request from
 * that item's id and wires up the views and the popup menu. Each onStart posts a runnable that
 * shows the refresh spinner and queues the request, and onStop cancels both the runnable and the
 * request. A "200" response fills the fields, a "202" sends the user to login, other codes show
 * the server message, and a network error shows a reload button. A toolbar action opens a popup
 * whose items start other screens with the customer id.
 */
package com.selnelor.work.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.customer.CustomerDetailEntity;
import com.selnelor.work.entity.customer.CustomerDetailRequest;
import com.selnelor.work.entity.customer.CustomerDetailResponse;
import com.selnelor.work.entity.customer.CustomerItemEnttiy;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.TimeUtils;
import com.selnelor.work.utils.UrlUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own click listener for the reload button and for every button in the popup
 * menu, and onClick tells them apart by view id.
 */
public class CustomerDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = CustomerDetailsActivity.class.getSimpleName();

    private SwipeRefreshLayout mSwipeLayout;
    private TextView mNumber, mName, mSex, mBirthday, mMobile, mGroup, mLastArriveTime, mJoinTime, mActiveState, mAllergyHistory, mSpecialSituation;
    private Handler mHandler;

    private CustomerDetailRequest mCustomerDetailRequest;
    /**
     * Holds the data of the last "200" response; initText reads its detail fields from here, not
     * from its parameter, so this must be assigned before initText runs.
     */
    private CustomerDetailEntity customerDetailEntity;
    /**
     * The request currently queued, if any; onStop cancels it and clears it so a stopped screen
     * gets no callback.
     */
    private WMHJsonRequest mJsonRequest;

    /**
     * The stubs are inflated lazily, so mReloadView and mNoDataView stay null until first shown
     * and every use checks for null.
     */
    private ViewStub mReloadViewStub, mNoDataViewStub;
    private View mReloadView, mNoDataView;

    /**
     * One runnable is shared by onStart and reload, so removeCallbacks in onStop drops whichever
     * of them is pending.
     */
    private Runnable mRequestRunnable;

    private Toolbar mToolbar;

    private RelativeLayout mPopMoreView;
    private PopupWindow mPopupWindow;

    /**
     * The screen width and the menu width in pixels feed the popup's horizontal offset in
     * showMoreMenu.
     */
    private int mScreenWidth;
    private int mMoreMenuWidth;

    /**
     * Set only in initText, so it stays null until a "200" response arrives, and the menu items
     * that open other screens do nothing before that.
     */
    private String customerId;
    private CustomerItemEnttiy customerItemEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
        if (getIntent() != null) {
            // The parcelable under "customer_data" supplies the id for the detail request and,
            // later, most of the fields shown by initText.
            customerItemEntity = getIntent().getParcelableExtra("customer_data");
        }

        // A Handler on the main looper makes the delayed runnable run on the UI thread, where it
        // can touch views.
        mHandler = new Handler(getMainLooper());
        mCustomerDetailRequest = new CustomerDetailRequest();
        mCustomerDetailRequest.setCustomerId(customerItemEntity.getId());
        mCustomerDetailRequest.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));

        mToolbar = (Toolbar) findViewById(R.id.customer_detail_toolbar);
        mToolbar.setTitle(R.string.customer_details_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The details stay hidden until a successful response makes this scroll view visible.
        findViewById(R.id.customer_scrollview).setVisibility(View.GONE);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // Pull to refresh is turned off; the spinner is only driven in code, through
        // showLoadingView and resetView.
        mSwipeLayout.setEnabled(false);

        mSwipeLayout.setColorSchemeResources(R.color.logo);
        mReloadViewStub = (ViewStub) findViewById(R.id.customer_reload_btn);
        mNoDataViewStub = (ViewStub) findViewById(R.id.customer_nodate_text);
        mNumber = (TextView) findViewById(R.id.customer_details_number_obtain_text);
        mName = (TextView) findViewById(R.id.customer_details_name_obtain_text);
        mSex = (TextView) findViewById(R.id.customer_details_sex_obtain_text);
        mBirthday = (TextView) findViewById(R.id.customer_details_birthday_obtain_text);
        mMobile = (TextView) findViewById(R.id.customer_details_mobile_obtain_text);
        mGroup = (TextView) findViewById(R.id.customer_details_grouping_obtain_text);
        mLastArriveTime = (TextView) findViewById(R.id.customer_details_last_arrive_time_obtain_text);
        mJoinTime = (TextView) findViewById(R.id.customer_details_join_time_obtain_text);
        mActiveState = (TextView) findViewById(R.id.customer_details_active_state_obtain_text);
        mAllergyHistory = (TextView) findViewById(R.id.customer_details_allergy_history_obtain_text);
        mSpecialSituation = (TextView) findViewById(R.id.customer_details_special_situation_obtain_text);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        Log.d(TAG, "=================mScreenWidth================" + mScreenWidth);

        // The popup is built once here and reused by every showMoreMenu call.
        initPopupMenu();

        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        mRequestRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    showLoadingView();
                    requestDetailList(mCustomerDetailRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void goBack() {
        finish();
        // The custom transition is set right after finish so the leaving screen slides out to the
        // right.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the ACTION_DOWN of the back key is consumed and answered with goBack, so the
        // default back handling and its animation do not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posting on every onStart means the details are fetched again each time the screen comes
        // back into view, 400 ms after it starts.
        mHandler.postDelayed(mRequestRunnable, 400);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // A request still waiting out its delay is dropped, and a queued Volley request is
        // cancelled so its listeners are not called after the stop.
        mHandler.removeCallbacks(mRequestRunnable);
        if (mJsonRequest != null && !mJsonRequest.isCanceled()) {
            mJsonRequest.cancel();
        }
        mJsonRequest = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReloadView = null;
        mNoDataView = null;
    }

    private void requestDetailList(CustomerDetailRequest request) throws JSONException {
        Log.d(TAG, "=========requestDetaiList===========request=" + request);
        // The body is the JSON form of the request, holding the customer id and app version code;
        // toJsonObj can throw JSONException, which the runnable catches.
        mJsonRequest = new WMHJsonRequest(UrlUtils.getCustomerDetailUrl(), request.toJsonObj(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                resetView();
                Log.d(TAG, "requestGroup : onResponse, json=" + json);
                CustomerDetailResponse response = (CustomerDetailResponse) WMHJsonParser.formJson(json, CustomerDetailResponse.class);
                // Codes are compared as strings: "200" shows the data, "202" toasts the message
                // and opens login with state 1001, and any other code only toasts the message.
                // Only a network error shows the reload button.
                if ("200".equals(response.getCode())) {
                    findViewById(R.id.customer_scrollview).setVisibility(View.VISIBLE);
                    customerDetailEntity = response.getData();
                    initText(response.getData());
                } else if ("202".equals(response.getCode())) {
                    showMsg(response.getMsg());
                    loginOut(1001);
                } else {
                    showMsg(response.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the spinner stops, a fixed error message is shown
                // and the reload button appears.
                resetView();
                MyLog.d(TAG, "requestGroupSubmit : onErrorResponse, e=" + error);
                showMsg(R.string.msg_customer_detail_error);
                showReloadView();
            }
        });

        // Each request carries the locally stored UUID header before it is added to the shared
        // queue.
        mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getApplicationContext()).getLocalUUID());
        WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mJsonRequest);
    }

    private void resetView() {
        mSwipeLayout.setRefreshing(false);
    }

    private void showLoadingView() {
        // Starting a load hides a reload button shown by an earlier failure.
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }
        mSwipeLayout.setRefreshing(true);
    }

    private void reload() {
        // A manual retry waits 100 ms, shorter than the 400 ms used on start.
        mHandler.postDelayed(mRequestRunnable, 100);
    }

    /**
     * Hides whichever of the reload and no-data views has been inflated; the null checks cover
     * stubs that were never inflated.
     */
    private void hideView() {
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }
    }

    private void showReloadView() {
        // A ViewStub can be inflated only once, so it is inflated on the first failure and the
        // button is kept for later calls.
        if (mReloadView == null) {
            View inflate = mReloadViewStub.inflate();
            mReloadView = (Button) inflate.findViewById(R.id.reload_btn);
        }
        // After inflation, setting the stub's visibility applies to the inflated layout.
        mReloadViewStub.setVisibility(View.VISIBLE);
        mReloadView.setOnClickListener(this);
    }

    /**
     * Number, name, mobile, group, sex and active state come from the intent item again; birthday,
     * last arrival, join time, allergy history and special situation come from
     * customerDetailEntity. An empty value hides that field's whole row.
     */
    private void initText(CustomerDetailEntity entity) {
        if (getIntent() != null) {
            CustomerItemEnttiy customer = getIntent().getParcelableExtra("customer_data");
            customerId = String.valueOf(customer.getId());

            if (!TextUtils.isEmpty(customer.getNumber())) {
                mNumber.setText(customer.getNumber());
            } else {
                findViewById(R.id.customer_details_number_layout).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(customer.getName())) {
                mName.setText(customer.getName());
            } else {
                findViewById(R.id.customer_details_name_layout).setVisibility(View.GONE);
            }
            // Mask the middle four digits of an 11-digit mobile number
            if (!TextUtils.isEmpty(customer.getMobile()) && customer.getMobile().length() == 11) {
                // For example "13812345678" gives "138" + "****" + "5678", since substring(7)
                // keeps the last four digits. A mobile of any other length hides the row.
                mMobile.setText(customer.getMobile().substring(0, 3) + "****" + customer.getMobile().substring(7));
            } else {
                findViewById(R.id.customer_details_mobile_layout).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(customer.getGroupName())) {
                mGroup.setText(customer.getGroupName());
            } else {
                findViewById(R.id.customer_details_grouping_layout).setVisibility(View.GONE);
            }
            // Any value other than "1", empty included, shows the woman text, so the sex row is
            // never hidden.
            if ("1".equals(customer.getSex())) {
                mSex.setText(getString(R.string.customer_detail_man));
            } else {
                mSex.setText(R.string.customer_detail_woman);
            }

            if (!TextUtils.isEmpty(customerDetailEntity.getBirthday())) {
                try {
                    // A birthday that fails to parse hides its row, as an empty one does.
                    mBirthday.setText(TimeUtils.formatYearMonthDay2BirthDayCh(customerDetailEntity.getBirthday()));
                } catch (ParseException e) {
                    e.printStackTrace();
                    findViewById(R.id.customer_details_birthday_layout).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.customer_details_birthday_layout).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(customerDetailEntity.getLastTime())) {
                mLastArriveTime.setText(customerDetailEntity.getLastTime());
            } else {
                findViewById(R.id.customer_details_last_arrive_time_layout).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(customerDetailEntity.getJoiningTime())) {
                mJoinTime.setText(customerDetailEntity.getJoiningTime());
            } else {
                findViewById(R.id.customer_details_join_layout).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(customer.getActived())) {
                // "1" means active; any other non-empty value shows the not-active text.
                if ("1".equals(customer.getActived())) {
                    mActiveState.setText(getString(R.string.customer_detail_actived));
                } else {
                    mActiveState.setText(getString(R.string.customer_detail_no_actived));
                }
            } else {
                findViewById(R.id.customer_details_active_state_layout).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(customerDetailEntity.getAllergicHistory())) {
                mAllergyHistory.setText(customerDetailEntity.getAllergicHistory());
            } else {
                findViewById(R.id.customer_details_allergy_history_layout).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(customerDetailEntity.getExceptionalCase())) {
                mSpecialSituation.setText(customerDetailEntity.getExceptionalCase());
            } else {
                findViewById(R.id.customer_details_special_situation_layout).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Three popup items only dismiss the menu and show a placeholder message; card,
            // exclusive and expend start their screens with customerId as a string extra.
            case R.id.reload_btn:
                reload();
                break;
            case R.id.customer_menu_card_btn:
                mPopupWindow.dismiss();
                if (!TextUtils.isEmpty(customerId)) {
                    Intent intent = new Intent();
                    intent.setClass(this, CustomerCardActivity.class);
                    intent.putExtra("customerId", customerId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
                }
                break;
            case R.id.customer_menu_product_save_btn:
                mPopupWindow.dismiss();
                showMsg(R.string.no_pass_wait);
                break;
            case R.id.customer_menu_exclusive_btn:
                mPopupWindow.dismiss();
                if (!TextUtils.isEmpty(customerId)) {
                    Intent intent = new Intent();
                    intent.setClass(this, SchemeActivity.class);
                    intent.putExtra("customerId", customerId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
                }
                break;
            case R.id.customer_menu_gift_btn:
                mPopupWindow.dismiss();
                showMsg(R.string.no_pass_wait);
                break;
            case R.id.customer_menu_track_btn:
                mPopupWindow.dismiss();
                showMsg(R.string.no_pass_wait);
                break;
            case R.id.customer_menu_expend_btn:
                mPopupWindow.dismiss();
                if (!TextUtils.isEmpty(customerId)) {
                    Intent intent = new Intent();
                    intent.setClass(this, ExpendActivity.class);
                    intent.putExtra("customerId", customerId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
                }
                break;
        }

    }

    private void initPopupMenu() {
        // Inflated without a parent because the layout is hosted by the PopupWindow, not by this
        // activity's view tree.
        mPopMoreView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.customer_more_menu, null);
        ((Button) mPopMoreView.findViewById(R.id.customer_menu_card_btn)).setOnClickListener(this);
        ((Button) mPopMoreView.findViewById(R.id.customer_menu_product_save_btn)).setOnClickListener(this);
        ((Button) mPopMoreView.findViewById(R.id.customer_menu_exclusive_btn)).setOnClickListener(this);
        ((Button) mPopMoreView.findViewById(R.id.customer_menu_gift_btn)).setOnClickListener(this);
        ((Button) mPopMoreView.findViewById(R.id.customer_menu_track_btn)).setOnClickListener(this);
        ((Button) mPopMoreView.findViewById(R.id.customer_menu_expend_btn)).setOnClickListener(this);
        mMoreMenuWidth = getResources().getDimensionPixelSize(R.dimen.popwindow_menu_width);
        mPopupWindow = new PopupWindow(mPopMoreView, mMoreMenuWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, outside touch and a background drawable together let a tap outside the popup
        // dismiss it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private void showMoreMenu() {
        int[] location = new int[2];
        mToolbar.getLocationOnScreen(location);
        Log.d(TAG, "loacation : " + location[0] + ", " + location[1]);
        // With a 1080 px screen and a 300 px menu, xoff is 1080 - 300 - 8 = 772, which puts the
        // menu's right edge 8 px in from the screen edge when the toolbar starts at x = 0.
        int xoff = mScreenWidth - mMoreMenuWidth - 8;
        int toolbarH = mToolbar.getHeight();
        // showAsDropDown places the popup below the anchor, so an offset of minus the toolbar
        // height moves it up to 8 px below the toolbar's top; a 168 px toolbar gives -160.
        int yoff = 8 - toolbarH;
        mPopupWindow.showAsDropDown(mToolbar, xoff, yoff);
    }

    private void loginOut(int state) {
        // Opens the login screen with the given state; this activity is not finished, so it stays
        // on the back stack.
        Intent data = new Intent();
        data.setClass(this, LoginActivity.class);
        data.putExtra("login_state", state);
        startActivity(data);
    }

    private void showMsg(int resId) {
        showMsg(getString(resId));
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource supplies the action_customer_more item that opens the popup.
        getMenuInflater().inflate(R.menu.customer_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // After opening the popup the call still falls through to the superclass, whose result
            // is returned.
            case R.id.action_customer_more:
                showMoreMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
