/*
 * Shows one order's details and lets the user confirm or cancel it. The order comes either as a
 * parcel in the launching intent or, for a push, as an id that is fetched from the order-list
 * endpoint. Confirm and cancel both post to the confirm-order URL through the shared Volley queue
 * with a UUID header. They share mJsonRequest, mLoadingDlg and the isRequesting flag, and "202"
 * replies send the user to LoginActivity. Leaving through goBack either hands a result code back
 * to the order list or opens MainActivity, depending on how the screen was first entered.
 */
package com.selnelor.work.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.card.ProjectEntity;
import com.selnelor.work.entity.customer.CustomerEntity;
import com.selnelor.work.entity.order.OrderCancelRequest;
import com.selnelor.work.entity.order.OrderCancelResponse;
import com.selnelor.work.entity.order.OrderConfirmRequest;
import com.selnelor.work.entity.order.OrderConfirmResponse;
import com.selnelor.work.entity.order.OrderEntity;
import com.selnelor.work.entity.order.OrderListRequest;
import com.selnelor.work.entity.order.OrderListResponse;
import com.selnelor.work.entity.order.TechnicianEntity;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own buttons and to the opinion field, so onClick and afterTextChanged are the
 * entry points for user input besides the toolbar and back key.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressWarnings("unused")
public class OrderDetailsActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = OrderDetailsActivity.class.getSimpleName();

    /**
     * Values of the "data1" extra; initFromIntent treats any other value, including the
     * missing-extra default of -1, as a reason to leave the screen.
     */
    public static final int FROM_LIST = 0;
    public static final int FROM_PUSH = 1;

    private Toolbar mToolbar;

    private TextView mName;
    private TextView mMobile;
    private TextView mCard;
    private TextView mTechnician;
    private TextView mTime;
    private TextView mRemark;
    private TextView mReply;

    private EditText mOpinionEditText;
    private TextView mOpinionNumText;

    private Button mConfirmBtn;
    private Button mCancelBtn;
    private Button mWorkTicketBtn;

    /**
     * Built fresh by initRequestData on each confirm click and read again in the success listener
     * to keep the sent suggestion.
     */
    private OrderConfirmRequest mOrderRequest;

    /**
     * Null until set from the intent parcel or from the first item of a fetch reply; the loading
     * dialog's back handler checks this to decide whether to leave.
     */
    private OrderEntity mOrder;
    /**
     * Replaced by each showLoadingDlg call, so listeners dismiss whichever loading dialog was
     * shown last.
     */
    private Dialog mLoadingDlg;

    private PrefManager mPrefManager;

    /**
     * Set on a "200" reply; onResult checks this before canceled, so confirmation wins if both
     * were ever set.
     */
    private boolean orderConfirmed = false;

    /**
     * Blocks a second fetch or cancel while one is pending. It is cleared by those requests'
     * listeners and by the loading dialog's back handler.
     */
    private boolean isRequesting = false;

    /**
     * Taken from the first intent only; onNewIntent passes first=false, so goBack always follows
     * the original entry path.
     */
    private int mFirstFrom;

    /**
     * The suggestion sent with a successful confirmation, returned to the list as
     * "confirm_string".
     */
    private String mConfirmStr;

    /**
     * One span instance, shared by every string getFormatStr builds, so all label prefixes get the
     * same colour.
     */
    private ForegroundColorSpan mColorSpan;

    /**
     * Holds the most recently queued request, whichever kind; cancelRequest acts on this one only.
     */
    private WMHJsonRequest mJsonRequest;

    private boolean canceled = false;

    private TechnicianEntity mTechnicianEntity;
    /**
     * Starts empty; initRequestData adds an appointed employee id to the confirmation only when
     * this is non-empty.
     */
    private String technicianId = "";

    /**
     * Upper bound on the opinion text, enforced in afterTextChanged and shown in the counter as
     * "n/80".
     */
    private final int MAX_TEXT = 80;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current intent so that a recreated activity can restore it in onCreate and
        // rebuild the same order.
        outState.putParcelable("intent_data", getIntent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_item_details);

        mPrefManager = PrefManager.getInstance(getApplicationContext());

        int color = getResources().getColor(R.color.order_details_text);
        mColorSpan = new ForegroundColorSpan(color);

        mName = (TextView) findViewById(R.id.order_details_name_obtain_text);
        mMobile = (TextView) findViewById(R.id.order_details_mobile_obtain_text);
        mCard = (TextView) findViewById(R.id.order_details_cardr_obtain_text);
        mTechnician = (TextView) findViewById(R.id.order_details_technician_obtain_text);
        mTime = (TextView) findViewById(R.id.order_details_time_obtain_text);
        mRemark = (TextView) findViewById(R.id.order_details_remark_obtain_text);
        mReply = (TextView) findViewById(R.id.order_details_reply_obtain_text);

        mOpinionEditText = (EditText) findViewById(R.id.order_details_edit);
        // The counter text is written only from afterTextChanged, so it changes after the first
        // edit.
        mOpinionEditText.addTextChangedListener(this);
        mOpinionNumText = (TextView) findViewById(R.id.order_details_reason_num_text);

        mConfirmBtn = (Button) findViewById(R.id.order_detail_btn_confirm);
        mConfirmBtn.setOnClickListener(this);

        mCancelBtn = (Button) findViewById(R.id.order_detail_btn_cancel);
        mCancelBtn.setOnClickListener(this);

        mWorkTicketBtn = (Button) findViewById(R.id.order_detail_btn_work_ticket);
        mWorkTicketBtn.setOnClickListener(this);

        final ScrollView scrollView = (ScrollView) findViewById(R.id.order_scrollview);
        scrollView.smoothScrollTo(0, 20);

        mToolbar = (Toolbar) findViewById(R.id.order_detail_toolbar);
        mToolbar.setTitle(R.string.order_detail_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // The toolbar arrow goes through goBack like the back key, so the list still receives its
        // result.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Only non-null on recreation; restoring the intent before initFromIntent makes it read
        // the same extras as before.
        if (savedInstanceState != null) {
            Intent intent = savedInstanceState.getParcelable("intent_data");
            setIntent(intent);
        }

        // first=true is what records mFirstFrom.
        initFromIntent(true);
    }

    /**
     * Fills every row from mOrder, which must be set, and shows or hides optional rows. The
     * customer is used without a null check, so an order must carry one.
     */
    private void initText() {
        int state = mOrder.getStatus();
        CustomerEntity customer = mOrder.getCustomer();
        TechnicianEntity technician = mOrder.getEmployee();
        List<ProjectEntity> projects = mOrder.getProjects();

        mName.setText(customer.getName());

        // Masks the middle of the number: "13812345678" gives "138" + "****" + "5678". It needs a
        // number of at least seven characters.
        mMobile.setText(customer.getMobile().substring(0, 3) + "****" + customer.getMobile().substring(7));

        // Project names are joined with commas, so ["A","B"] shows "A,B"; a null or empty list
        // hides the whole card row.
        if (projects != null && !projects.isEmpty()) {
            StringBuffer project = new StringBuffer();
            for (int i = 0; i < projects.size(); i++) {
                if (i != 0) {
                    project.append(",");
                }
                project.append(projects.get(i).getProjectName());
            }
            findViewById(R.id.order_details_card_layout).setVisibility(View.VISIBLE);
            mCard.setText(project);
        } else {
            findViewById(R.id.order_details_card_layout).setVisibility(View.GONE);
        }

        if (technician != null) {
            mTechnician.setText(technician.getName());
            findViewById(R.id.order_details_technician_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.order_details_technician_layout).setVisibility(View.GONE);
        }

        // Date and start time are joined by a single space.
        mTime.setText(mOrder.getOrderDateStr() + " " + mOrder.getBeginTimeStr());

        if (!TextUtils.isEmpty(mOrder.getNote())) {
            mRemark.setText(getFormatStr(R.string.order_detail_remark, mOrder.getNote()));
            findViewById(R.id.order_details_remark_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.order_details_remark_layout).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mOrder.getReply())) {
            mReply.setText(getFormatStr(R.string.order_detail_reply, mOrder.getReply()));
            findViewById(R.id.order_details_reply_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.order_details_reply_layout).setVisibility(View.GONE);
        }

        // Runs after the reply block and overrides it: an unconfirmed order shows the buttons and
        // opinion input and hides the reply row, while any other status shows the reply row even
        // if the reply was empty.
        if (OrderEntity.NOT_CONFIRM == state) {
            findViewById(R.id.order_detail_btn_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.order_details_text_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.order_details_reply_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.order_detail_btn_layout).setVisibility(View.GONE);
            findViewById(R.id.order_details_text_layout).setVisibility(View.GONE);
            findViewById(R.id.order_details_reply_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Routes on the "data1" extra; "data2" holds a parcelled order for the list path and an order
     * id string for the push path.
     */
    private void initFromIntent(boolean first) {
        if (getIntent() != null) {
            int from = getIntent().getIntExtra("data1", -1);
            if (first) {
                mFirstFrom = from;
            }
            if (from == FROM_LIST) {
                mOrder = getIntent().getParcelableExtra("data2");
                initText();
            } else if (FROM_PUSH == from) {
                String id = getIntent().getStringExtra("data2");
                onPushMessage(id);
            } else {
                goBack();
            }
        }
    }

    /**
     * Fetches one order by id (fetch 1, start 0), showing a loading dialog while the request is
     * pending. Calls made while a request is pending are ignored.
     */
    private synchronized void onPushMessage(String id) {
        if (!isRequesting) {
            isRequesting = true;

            OrderListRequest request = new OrderListRequest();
            request.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));
            request.setId(id);
            request.setFetch(1);
            request.setStart(0);

            showLoadingDlg(getString(R.string.order_detail_requesting));
            try {
                startRequestDetail(request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The request is final so that both listeners can pass its id to the retry dialog.
     */
    private void startRequestDetail(final OrderListRequest request) throws JSONException {
        Log.d(TAG, "=========startRequestDetail===========request=" + request.toJson());
        mJsonRequest = new WMHJsonRequest(UrlUtils.getOrderListUrl(), request.toJsonObj(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // The dialog and the flag are reset before parsing, so every reply path
                        // leaves the screen free for another request.
                        mLoadingDlg.cancel();
                        isRequesting = false;
                        Log.d(TAG, "startRequestDetail : onResponse, json=" + json);
                        OrderListResponse response = (OrderListResponse) WMHJsonParser.formJson(json, OrderListResponse.class);
                        // On "200" the first returned order is shown, and an empty list changes
                        // nothing. On "202" the user goes to LoginActivity with login_state 1001
                        // and this screen finishes. Any other code offers a retry.
                        if ("200".equals(response.getCode())) {
                            if (response.getData() != null && response.getData().size() > 0) {
                                mOrder = response.getData().get(0);
                                initText();
                            }
                        } else if ("202".equals(response.getCode())) {
                            Intent intent = new Intent();
                            intent.setClass(OrderDetailsActivity.this, LoginActivity.class);
                            intent.putExtra("login_state", 1001);
                            startActivity(intent);
                            finish();
                        } else {
                            showReloadDlg(getString(R.string.order_detail_request_failure), request.getId());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDlg.cancel();
                isRequesting = false;
                error.printStackTrace();
                Log.d(TAG, "========startRequest=====" + error.getMessage());
                // Network failures offer the same retry with the same id as a bad reply code.
                showReloadDlg(getString(R.string.order_detail_request_failure), request.getId());
            }
        });
        // Each request carries the locally stored UUID as a header.
        mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, mPrefManager.getLocalUUID());
        WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mJsonRequest);
    }

    /**
     * Receives a new intent while the activity is running; it replaces the stored one so that
     * later saves and reads see it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initFromIntent(false);
    }

    /**
     * Screens entered from the list set a result via onResult; others start MainActivity instead.
     * finish must come before overridePendingTransition for the exit animation to apply.
     */
    private void goBack() {
        if (mFirstFrom == FROM_LIST) {
            onResult();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    /**
     * Formats the string resource with data and colours everything from index 0 through the first
     * colon of the unformatted template. For "Remark:%s" the colon is at 6, so characters 0 to 6,
     * "Remark:", are coloured. This is correct only when the colon comes before the placeholder.
     */
    private SpannableString getFormatStr(int resId, String data) {
        String value = getString(resId);
        SpannableString spannableString = new SpannableString(String.format(value, data));
        spannableString.setSpan(mColorSpan, 0, value.indexOf(":") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onClick(View v) {
        // Confirm builds the request and submits it, cancel asks first through a dialog, and the
        // work-ticket button only shows a toast.
        switch (v.getId()) {
            case R.id.order_detail_btn_confirm:
                try {
                    boolean result = initRequestData();
                    if (result) {
                        requestOrderSubmit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.order_detail_btn_cancel:
                showConfirmDlg(getString(R.string.order_cancel_dlg_notice));
                break;
            case R.id.order_detail_btn_work_ticket:
                showMsg(R.string.no_pass_wait);
                break;
        }
    }

    /**
     * Result codes for the list: 1101 with the order id and the confirm string after a
     * confirmation, 1100 with the id after a cancel, otherwise RESULT_CANCELED with no data.
     */
    private void onResult() {
        if (orderConfirmed) {
            Intent data = new Intent();
            data.putExtra("order_detail_state", 1101);
            data.putExtra("orderId", mOrder.getId());
            data.putExtra("confirm_string", mConfirmStr);
            setResult(RESULT_OK, data);
        } else if (canceled) {
            Intent data = new Intent();
            data.putExtra("order_detail_state", 1100);
            data.putExtra("orderId", mOrder.getId());
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so that it follows the same result and navigation logic as
        // the toolbar.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Always returns true. The status and id are set on every call; the appointed employee and the
     * suggestion are added only when they are non-empty.
     */
    private boolean initRequestData() {
        mOrderRequest = new OrderConfirmRequest();
        mOrderRequest.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));
        mOrderRequest.setStatus(OrderEntity.CONFIRMED);
        mOrderRequest.setId(mOrder.getId());

        if (!TextUtils.isEmpty(technicianId)) {
            mOrderRequest.setAppointemployeeid(technicianId);
        }

        if (!TextUtils.isEmpty(mOpinionEditText.getText().toString())) {
            mOrderRequest.setSuggestion(mOpinionEditText.getText().toString());
        }
        return true;
    }

    /**
     * The OK button dismisses the dialog and then starts the cancel request; the other button only
     * dismisses it. Back also closes it because it is cancelable.
     */
    private void showConfirmDlg(String str) {
        final Dialog dialog = new Dialog(this, R.style.SelneLorDialog);
        dialog.setContentView(R.layout.dlg_confirm);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_dlg_ok:
                        dialog.dismiss();
                        cancelOrder();
                        break;
                    case R.id.btn_dlg_cancel:
                        dialog.dismiss();
                        break;
                }
            }
        };

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        ((TextView) dialog.findViewById(R.id.dlg_content_text)).setText(str);

        Button ok = (Button) dialog.findViewById(R.id.btn_dlg_ok);
        ok.setText(R.string.order_cancel_confirm_btn);
        ok.setOnClickListener(clickListener);

        Button cancel = (Button) dialog.findViewById(R.id.btn_dlg_cancel);
        cancel.setOnClickListener(clickListener);
        cancel.setText(R.string.order_cancel_cancel_btn);

        dialog.show();
    }

    /**
     * Uses the same busy guard as the fetch. The STORE_CANCEL status is set only for unconfirmed
     * orders, and the opinion text is sent as the suggestion when it is not empty.
     */
    private synchronized void cancelOrder() {
        if (!isRequesting) {
            isRequesting = true;

            OrderCancelRequest request = new OrderCancelRequest();
            request.setId(mOrder.getId());
            if (OrderEntity.NOT_CONFIRM == mOrder.getStatus()) {
                request.setStatus(OrderEntity.STORE_CANCEL);
            }
            if (!TextUtils.isEmpty(mOpinionEditText.getText().toString())) {
                request.setSuggestion(mOpinionEditText.getText().toString());
            }
            request.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));

            showLoadingDlg(getString(R.string.order_canceling));
            try {
                requestCancel(request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Goes to the confirm-order URL like a confirmation. A "200" marks the order canceled, stores
     * a refresh flag and shows the success dialog. A "202" opens login without finishing this
     * screen, and other codes show the server's message.
     */
    private void requestCancel(OrderCancelRequest request) throws JSONException {
        Log.d(TAG, "requestCancel : request=" + request.toJson());
        mJsonRequest = new WMHJsonRequest(UrlUtils.getConfirmOrderUrl(), request.toJsonObj(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        Log.d(TAG, "requestCancel : onResponse : json=" + json);
                        mLoadingDlg.cancel();
                        isRequesting = false;
                        OrderCancelResponse response = (OrderCancelResponse) WMHJsonParser.formJson(json, OrderCancelResponse.class);
                        if ("200".equals(response.getCode())) {
                            canceled = true;
                            mPrefManager.setOrderNeedRefresh(true);
                            showSuccessDlg(response.getMsg());
                        } else if ("202".equals(response.getCode())) {
                            Intent intent = new Intent();
                            intent.setClass(OrderDetailsActivity.this, LoginActivity.class);
                            intent.putExtra("login_state", 1001);
                            startActivity(intent);
                        } else {
                            showMsg(response.getMsg());
                            MyLog.d(TAG, "requestCancel : onResponse : " + response.getCode());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The flag is cleared so that the user can try cancelling again.
                isRequesting = false;
                mLoadingDlg.dismiss();
                showMsg(R.string.order_cancel_failure);
                MyLog.d(TAG, "requestCancel : onErrorResponse : " + error);
            }
        });
        mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getApplicationContext()).getLocalUUID());
        WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mJsonRequest);
    }

    /**
     * Back is handled by the key listener instead of standard dialog cancelling, because the
     * dialog is not cancelable.
     */
    private void showLoadingDlg(String str) {
        mLoadingDlg = new Dialog(this, R.style.SelneLorLoadingDialog);
        mLoadingDlg.setContentView(R.layout.dlg_loding);
        mLoadingDlg.setCancelable(false);
        mLoadingDlg.setCanceledOnTouchOutside(false);
        mLoadingDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Uses repeatCount 0 so a held back key cancels only once. It cancels the pending
                // Volley request, so neither of its listeners runs, and frees the screen for a retry.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    cancelRequest();
                    isRequesting = false;
                    dialog.dismiss();
                    // With no order fetched yet there is nothing to show, so the screen is left.
                    if (mOrder == null) {
                        goBack();
                    }
                }
                // Returning false lets the event continue, but the dialog has already been
                // dismissed above.
                return false;
            }
        });
        ImageView loading_image = (ImageView) mLoadingDlg.findViewById(R.id.dlg_loading_image);
        loading_image.setImageResource(R.drawable.loading);
        // The cast requires the loading drawable to be an animation list; starting it makes the
        // spinner run while the dialog is shown.
        AnimationDrawable ani = (AnimationDrawable) loading_image.getDrawable();
        ani.start();
        ((TextView) mLoadingDlg.findViewById(R.id.dlg_content_text)).setText(str);
        mLoadingDlg.show();
    }

    /**
     * Sends the request prepared by initRequestData, so it must run after that method. A "200"
     * records the confirmation and its suggestion, stores the refresh flag and shows the success
     * dialog.
     */
    private void requestOrderSubmit() throws JSONException {
        showLoadingDlg(getString(R.string.order_submiting));
        Log.d(TAG, "requestOrderSubmit : request=" + mOrderRequest.toJson());
        mJsonRequest = new WMHJsonRequest(UrlUtils.getConfirmOrderUrl(), mOrderRequest.toJsonObj(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        Log.d(TAG, "requestOrderSubmit : onResponse, json=" + json);
                        mLoadingDlg.dismiss();
                        OrderConfirmResponse response = (OrderConfirmResponse) WMHJsonParser.formJson(json, OrderConfirmResponse.class);
                        if ("200".equals(response.getCode())) {
                            orderConfirmed = true;
                            // Copied at success time so the result intent carries exactly what the
                            // server accepted.
                            mConfirmStr = mOrderRequest.getSuggestion();
                            mPrefManager.setOrderNeedRefresh(true);
                            showSuccessDlg(response.getMsg());
                        } else if ("202".equals(response.getCode())) {
                            Intent intent = new Intent();
                            intent.setClass(OrderDetailsActivity.this, LoginActivity.class);
                            intent.putExtra("login_state", 1001);
                            startActivity(intent);
                        } else {
                            showMsg(response.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "requestOrderSubmit : onErrorResponse, e=" + error);
                mLoadingDlg.dismiss();
                showMsg(R.string.msg_order_confirm_error);
            }
        });
        mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getApplicationContext()).getLocalUUID());
        WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mJsonRequest);
    }

    /**
     * The dialog is not cancelable, so its OK button is the only way out. OK sets the result and
     * then leaves through goBack, which sets the result again for list entries.
     */
    private void showSuccessDlg(String str) {
        final Dialog dialog = new Dialog(this, R.style.SelneLorDialog);
        dialog.setContentView(R.layout.dlg_order_confirm);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_dlg_ok:
                        dialog.dismiss();
                        onResult();
                        goBack();
                        break;
                }
            }
        };

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        ((TextView) dialog.findViewById(R.id.dlg_content_text)).setText(str);
        ((Button) dialog.findViewById(R.id.btn_dlg_ok)).setOnClickListener(clickListener);

        dialog.show();
    }

    /**
     * Does nothing when no request was made or the last one is already canceled; a canceled Volley
     * request calls neither of its listeners.
     */
    private void cancelRequest() {
        if (mJsonRequest != null && !mJsonRequest.isCanceled()) {
            mJsonRequest.cancel();
        }
    }

    /**
     * Passes the current technician, if any, to the picker and waits for its result under request
     * code 110.
     */
    private void startAppointTechnicianAct() {
        Intent intent = new Intent();
        intent.setClass(this, AppointTechnicianActivity.class);
        if (mTechnicianEntity != null) {
            intent.putExtra("tech_data", mTechnicianEntity);
        }
        startActivityForResult(intent, 110);
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    /**
     * Only non-OK results reach the superclass; an OK result is not acted on here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK != resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showMsg(int id) {
        showMsg(getString(id));
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancelling the pending request stops its listeners from touching this destroyed activity,
     * and dismissing the loading dialog keeps its window from outliving the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelRequest();
        if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
            mLoadingDlg.dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Trims input past 80 characters and updates the counter. Pasting to 85 characters shows a
     * toast and deletes from index 80 to 85. That edit calls this method again with length 80,
     * which takes the else branch, and the counter reads "80/80".
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > MAX_TEXT) {
            showMsg(R.string.order_notice_more_text);
            s.delete(MAX_TEXT, s.length());
            mOpinionNumText.setText(s.length() + "/" + MAX_TEXT);
        } else {
            mOpinionNumText.setText(s.length() + "/" + MAX_TEXT);
        }
    }

    /**
     * The retry button reruns the fetch for the same id; the other button leaves the screen
     * through goBack.
     */
    private void showReloadDlg(String str, final String id) {
        final Dialog dialog = new Dialog(this, R.style.SelneLorDialog);
        dialog.setContentView(R.layout.dlg_confirm);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_dlg_ok:
                        dialog.dismiss();
                        onPushMessage(id);
                        break;
                    case R.id.btn_dlg_cancel:
                        dialog.dismiss();
                        goBack();
                        break;
                }
            }
        };

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        ((TextView) dialog.findViewById(R.id.dlg_content_text)).setText(str);

        Button ok = (Button) dialog.findViewById(R.id.btn_dlg_ok);
        ok.setText(R.string.order_detail_request_retry_btn);
        ok.setOnClickListener(clickListener);

        Button cancel = (Button) dialog.findViewById(R.id.btn_dlg_cancel);
        cancel.setOnClickListener(clickListener);
        cancel.setText(R.string.order_cancel_cancel_btn);

        dialog.show();
    }

    /**
     * Wraps a fetch for a given order id as a Runnable, so that it can be run later through
     * onPushMessage with its busy guard.
     */
    class OrderRequestRunnable implements Runnable {
        private String id;

        public OrderRequestRunnable(String id) {
            this.id = id;
        }

        @Override
        public void run() {
            onPushMessage(id);
        }
    }
}
