/*
 * Shows the detail of one expense record. The record comes in as the Parcelable "expend_data"
 * (from the launch intent or saved state), its id is posted to the expense-detail endpoint on the
 * shared Volley queue, and the reply fills a header of date and time lines plus a list of nurse
 * projects. A looping loading animation runs while the request is pending. On any failure a lazily
 * inflated reload button takes its place and resends the request. A "202" code opens the login
 * screen, and with nothing to show the screen closes with a data error toast.
 */
package com.selnelor.work.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.expend.ExpenseDetailRequest;
import com.selnelor.work.entity.expend.ExpenseDetailResponse;
import com.selnelor.work.entity.expend.ExpenseEntity;
import com.selnelor.work.entity.expend.NurseProjectEntity;
import com.selnelor.work.entity.push.PushMessage;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.adapter.ExpenseProjectListAdapter;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpendDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = ExpendDetailActivity.class.getSimpleName();

    private int mExpenseType;
    private ExpenseEntity mExpenseEntity;
    private PushMessage mPushMessage;

    private Toolbar mToolbar;
    /**
     * One span, built once from the title colour, is shared by all three header lines in
     * setViewData.
     */
    private ForegroundColorSpan mColorSpan;
    private ImageView mLoadingImage;
    private AnimationDrawable mAnimDrawable;

    private TextView mDateText;
    private TextView mStartTimeText;
    private TextView mEndTimeText;
    private ViewStub mReloadViewStub;
    /**
     * Null until showReloadView first inflates the stub; showLoadingView relies on that null to
     * skip hiding it.
     */
    private View mReloadView;

    private WMHJsonRequest mJsonRequest;
    private ExpenseDetailRequest mExpenseDetailRequest;

    /**
     * mProjectAdapter is built on this instance, so each response clears and refills it in place
     * and then notifies the adapter.
     */
    private ArrayList<NurseProjectEntity> mNurseDatas;
    private ExpenseProjectListAdapter mProjectAdapter;
    /**
     * Header row of the list; stays INVISIBLE until a "200" reply has filled its texts.
     */
    private View mHeaderLayout;
    private ListView mCardListView;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key as the launch extra so onCreate reads both sources by one
        // name.
        outState.putParcelable("expend_data", mExpenseEntity);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expend_detail);
        if (getIntent() != null) {
            mExpenseEntity = getIntent().getParcelableExtra("expend_data");
        }
        if (mExpenseEntity == null && savedInstanceState != null) {
            mExpenseEntity = savedInstanceState.getParcelable("expend_data");
        }

        // A restored instance takes the saved record even when the intent also carried one.
        if (savedInstanceState != null) {
            mExpenseEntity = savedInstanceState.getParcelable("expend_data");
        }
        if (mNurseDatas == null) {
            mNurseDatas = new ArrayList<NurseProjectEntity>();
        }
        Log.d(TAG, "mExpenseType=" + mExpenseType + ", " + mExpenseEntity + ", " + mPushMessage);
        // Views and the request are set up only when there is something to show; otherwise the
        // else branch closes the screen.
        if (mExpenseEntity != null || mPushMessage != null) {
            mToolbar = (Toolbar) findViewById(R.id.expend_detail_toolbar);
            mToolbar.setTitle(R.string.expend_detail_title);
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            mColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.data_detail_title_text));
            mReloadViewStub = (ViewStub) findViewById(R.id.expense_detail_reload_btn);
            mLoadingImage = (ImageView) findViewById(R.id.expense_detail_loading_image);
            // Inflated without a parent because addHeaderView attaches it to the list.
            mHeaderLayout = LayoutInflater.from(this).inflate(R.layout.expense_detail_header, null);
            mDateText = (TextView) mHeaderLayout.findViewById(R.id.expense_detail_date_text);
            mStartTimeText = (TextView) mHeaderLayout.findViewById(R.id.expense_detail_start_time_text);
            mEndTimeText = (TextView) mHeaderLayout.findViewById(R.id.expense_detail_end_time_text);

            mHeaderLayout.setVisibility(View.INVISIBLE);

            mNurseDatas = new ArrayList<NurseProjectEntity>();
            mCardListView = (ListView) findViewById(R.id.expense_card_listview);
            // The header is added before setAdapter, which list views on older platform versions
            // require.
            mCardListView.addHeaderView(mHeaderLayout);
            mProjectAdapter = new ExpenseProjectListAdapter(ExpendDetailActivity.this, mNurseDatas);
            mCardListView.setAdapter(mProjectAdapter);
            mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
            mLoadingImage.setImageResource(R.drawable.loading);
            mAnimDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
            // The animation starts at once because the request is sent just below; hideLoadingView
            // stops it when a reply or error arrives.
            mAnimDrawable.start();
            mExpenseDetailRequest = new ExpenseDetailRequest();
            if (mExpenseEntity != null) {
                // The record id is the only field put into the request body.
                mExpenseDetailRequest.setNurseId(mExpenseEntity.getId());
                try {
                    // If the body cannot be built, the exception is only printed and no request is
                    // queued.
                    requestDetail();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Reached when neither a record nor a push message is present.
            finish();
            showMsg(R.string.data_error);
        }
    }

    /**
     * Shared by the toolbar arrow and the back key so both exits play the same fade and slide
     * animation.
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is consumed; every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void hideLoadingView() {
        mLoadingImage.setVisibility(View.INVISIBLE);
        if (mAnimDrawable != null) {
            mAnimDrawable.stop();
        }
    }

    /**
     * Used by the reload button; mAnimDrawable was already set in onCreate.
     */
    private void showLoadingView() {
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }
        mAnimDrawable.start();
        mLoadingImage.setVisibility(View.VISIBLE);
    }

    /**
     * Flow of the reply: a "200" code fills the header and project list, "202" shows the reload
     * button and opens login, any other code toasts the server message and shows reload, an
     * unparseable reply toasts a format error and shows reload, and a network error shows reload.
     */
    private void requestDetail() throws JSONException {
        Log.d(TAG, "requestDetail : mExpenseDetailRequest=" + mExpenseDetailRequest.toJson());
        mJsonRequest = new WMHJsonRequest(UrlUtils.getExpenseDetailUrl(),
                mExpenseDetailRequest.toJsonObj(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        hideLoadingView();
                        Log.d(TAG, "requestDetail : onResponse : json=" + json);
                        ExpenseDetailResponse response = WMHJsonParser
                                .formJson(json, ExpenseDetailResponse.class);
                        if (response != null) {
                            if ("200".equals(response.getCode())) {
                                // Header texts come from the record passed in, not from the reply;
                                // the reply only supplies the project list.
                                setViewData(mExpenseEntity);
                                mHeaderLayout.setVisibility(View.VISIBLE);
                                mNurseDatas.clear();
                                // Clearing first means a repeated request replaces the rows
                                // instead of appending a second copy.
                                mNurseDatas.addAll(response.getData().getNurseProjectList());
                                mProjectAdapter.notifyDataSetChanged();
                            } else if ("202".equals(response.getCode())) {
                                // session no longer valid, send the user back to login
                                showReloadView();
                                // 1001 reaches LoginActivity as "login_state"; this screen is not
                                // finished and stays beneath it.
                                loginOut(1001);
                            } else {
                                showMsg(response.getMsg());
                                showReloadView();
                                MyLog.d(TAG, "requestDetail : onResponse : " + response.getCode());
                            }
                        } else {
                            showReloadView();
                            showMsg(R.string.data_format_error);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingView();
                        showReloadView();
                        MyLog.d(TAG, "requestDetail : onErrorResponse : " + error);
                    }
                });
        // Every request carries the locally stored UUID from PrefManager as a header.
        mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getApplicationContext()).getLocalUUID());
        WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mJsonRequest);
    }

    /**
     * A ViewStub can be inflated only once, so the button is cached in mReloadView and later calls
     * just make the stub visible again and reattach the click listener.
     */
    private void showReloadView() {
        if (mLoadingImage != null) {
            mLoadingImage.setVisibility(View.GONE);
        }
        if (mReloadView == null) {
            mReloadView = ((Button) mReloadViewStub.inflate()
                    .findViewById(R.id.reload_btn));
        }
        mReloadViewStub.setVisibility(View.VISIBLE);
        mReloadView.setOnClickListener(this);
    }

    /**
     * Each line is built by WmhTextUtils.getSpanText from a label string, the record value and the
     * shared colour span.
     */
    private void setViewData(ExpenseEntity entity) {
        hideLoadingView();
        mDateText.setText(WmhTextUtils.getSpanText(getString(R.string.expense_date), entity
                .getNurseDate(), mColorSpan));
        mStartTimeText.setText(WmhTextUtils.getSpanText(getString(R.string.expense_start_time), entity
                .getStartTime(), mColorSpan));
        mEndTimeText.setText(WmhTextUtils.getSpanText(getString(R.string.expense_end_time), entity
                .getEndTime(), mColorSpan));
    }

    @Override
    public void onClick(View v) {
        // Only the reload button is handled: it restarts the loading animation and resends the
        // same request body.
        switch (v.getId()) {
            case R.id.reload_btn:
                showLoadingView();
                try {
                    requestDetail();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void showMsg(int resId) {
        showMsg(getString(resId));
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens LoginActivity with the given state in "login_state"; the current activity is not
     * finished.
     */
    private void loginOut(int state) {
        Intent data = new Intent();
        data.setClass(this, LoginActivity.class);
        data.putExtra("login_state", state);
        startActivity(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling a pending request keeps Volley from delivering its reply to a destroyed
        // screen.
        if (mJsonRequest != null && !mJsonRequest.isCanceled()) {
            mJsonRequest.cancel();
        }
        mJsonRequest = null;
    }
}
