/*
 * Screen for entering a new customer's name, sex, birthday, mobile number and group, then
 * submitting them to the server; it also lets the user pick an existing customer group or create
 * one. On creation it fetches the group list after a short delay and fills mGroups and the
 * parallel mGroupName list, which the group picker and the submit step read. Creating a group
 * sends its own request and, on success, appends the group to mGroups, mGroupName and the picker's
 * row list together. Each reply is parsed and branched on its code string: "200" means success,
 * "202" sends the user to the login screen, and anything else shows the server's message. The
 * isGroupAdded and isCustomerAdded flags record what succeeded, and goBack reports them to the
 * caller when the screen closes.
 */
package com.selnelor.work.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.customer.CustomerAddGroupRequest;
import com.selnelor.work.entity.customer.CustomerAddGroupResponse;
import com.selnelor.work.entity.customer.CustomerAddNewRequest;
import com.selnelor.work.entity.customer.CustomerAddNewResponse;
import com.selnelor.work.entity.customer.CustomerGroupRequest;
import com.selnelor.work.entity.customer.CustomerGroupResponse;
import com.selnelor.work.entity.customer.GroupEntity;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.TimeUtils;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the birthday and group fields, both form buttons, and the
 * OK and Cancel buttons of the add-group dialog; onClick tells them apart by view id.
 */
@TargetApi(11)
public class CustomerAddNewUserActivity extends AppCompatActivity implements OnClickListener {
    private static final String TAG = CustomerAddNewUserActivity.class.getSimpleName();
    private Toolbar mToolbar;
    /**
     * Sex codes that addNewCustomer puts into the request: the woman radio sends 0 and the man
     * radio sends 1.
     */
    private static final int WOMAN = 0;
    private static final int MAN = 1;

    /**
     * Request bodies and the Volley requests built from them; the three request fields are kept so
     * that cancelRequest can cancel any still pending when the activity is destroyed.
     */
    private CustomerAddNewRequest mAddCustomerRequest;
    private CustomerAddGroupRequest mAddCustomerGroupRequest;
    private CustomerGroupRequest mCustomerGroupListRequest;
    private WMHJsonRequest mAddCustomerGroupJsonRequest;
    private WMHJsonRequest mCustomerGroupsListJsonRequest;
    private WMHJsonRequest mAddCustomerJsonRequest;

    private EditText mCode;
    private EditText mName;
    private TextView mBirthday;
    private EditText mMobile;
    private TextView mGroup;

    /**
     * The add-group dialog and its text field are created again on each showAddGroupDlg call, and
     * the dlg_group_ok branch of onClick reads that field, so that branch relies on the dialog
     * having been shown.
     */
    private Dialog mAddGroupDlg;
    private EditText addGroupEditText;
    private Dialog mGroupListDlg;

    private AnimationDrawable mAnimDrawable;
    /**
     * mGroups and mGroupName hold the same groups in the same order, as entities and as display
     * names; requestGroupList fills both together and the add-group success path appends to both,
     * so an index into one matches the other.
     */
    private ArrayList<GroupEntity> mGroups;
    private ArrayList<String> mGroupName;
    /**
     * Rows for the picker dialog, each a map holding the name under key "group"; rebuilt from
     * mGroupName on every showGroupListDlg call.
     */
    private ArrayList<HashMap<String, Object>> popList;
    private PopWindowAdapter dropDownAdapter;

    private ImageView mLoadingImage;
    private Handler mHandler;

    private RadioButton mRadioMan;
    private RadioButton mRadioWoman;

    /**
     * True after the latest group-list fetch failed; a tap on the empty group field retries the
     * fetch only while this is set.
     */
    private boolean requestGroupIsFail = false;

    /**
     * Set once a group or a customer is created on this screen; goBack reads them to build the
     * result.
     */
    private boolean isGroupAdded = false;
    private boolean isCustomerAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_customer);

        mToolbar = (Toolbar) findViewById(R.id.new_add_customer_toolbar);
        mToolbar.setTitle(R.string.new_add_customer_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Handler on the main looper, used to delay the first group-list fetch.
        mHandler = new Handler(getMainLooper());
        mLoadingImage = (ImageView) findViewById(R.id.new_add_loading_image);
        mCode = (EditText) findViewById(R.id.new_add_customer_code_edit);
        mName = (EditText) findViewById(R.id.new_add_customer_name_edit);
        mBirthday = (TextView) findViewById(R.id.new_add_customer_birthday_content_text);
        mBirthday.setOnClickListener(this);
        mMobile = (EditText) findViewById(R.id.new_add_customer_mobile_edit);
        mGroup = (TextView) findViewById(R.id.new_add_customer_group_content_text);
        mGroup.setOnClickListener(this);
        findViewById(R.id.new_add_customer_btn).setOnClickListener(this);
        findViewById(R.id.new_add_customer_append_group).setOnClickListener(this);

        mRadioMan = (RadioButton) findViewById(R.id.new_add_customer_sex_man_radio);
        mRadioWoman = (RadioButton) findViewById(R.id.new_add_customer_sex_woman_radio);

        mGroups = new ArrayList<GroupEntity>();
        mGroupName = new ArrayList<String>();
        mCustomerGroupListRequest = new CustomerGroupRequest();
        mCustomerGroupListRequest.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));

        //设置是否显示ToolBar中的返回按钮
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        //动态对Toolbar添加监听事件
        mToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // With no groups loaded yet, the loading animation starts and the group list is requested
        // 200 ms later; resetView stops the animation when the reply or the error arrives.
        if(mGroups.size()==0) {
            mLoadingImage.setImageResource(R.drawable.loading);
            mAnimDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
            mAnimDrawable.start();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        requestGroupList(mCustomerGroupListRequest);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        }else{
            mLoadingImage.setVisibility(View.GONE);
        }
    }

    private void goBack() {
        // data1 tells the caller whether a group was created in this screen, and data2 whether the
        // customer was. Either one goes back with RESULT_OK, whichever way the screen is left.
        if (isGroupAdded || isCustomerAdded) {
            Intent intent = new Intent();
            intent.putExtra("data1", isGroupAdded);
            intent.putExtra("data2", isCustomerAdded);
            setResult(RESULT_OK, intent);
        }
        finish();
        // Runs after finish, so it sets this activity's closing transition.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    /**
     * A back press goes through goBack so the result flags are delivered and the exit animation
     * plays; other keys keep their default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Clears both group lists before sending, so a retry never appends to earlier data; the reply
     * fills mGroups and mGroupName in the order the server returns them.
     */
    private void requestGroupList(CustomerGroupRequest request) throws JSONException {
        mGroups.clear();
        mGroupName.clear();
        Log.d(TAG, "=========requestGroupList===========request=" + request);
        mCustomerGroupsListJsonRequest =
                new WMHJsonRequest(UrlUtils.getCustomerGroupListUrl(), request.toJsonObj(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject arg0) {
                                resetView();
                                Log.d(TAG, "requestGroup : onResponse, json=" + arg0);
                                CustomerGroupResponse response = (CustomerGroupResponse) WMHJsonParser.formJson(arg0, CustomerGroupResponse.class);
                                // Code "200" with an empty or missing list still counts as a
                                // successful fetch, so requestGroupIsFail stays false and a later
                                // tap on the group field shows the no-groups toast instead of
                                // retrying.
                                if ("200".equals(response.getCode())) {
                                    requestGroupIsFail = false;
                                    if (response.getData() != null && response.getData().size() > 0) {
                                        mGroups.addAll(response.getData());
                                        for (GroupEntity group : mGroups) {
                                            mGroupName.add(group.getName());
                                        }
                                    } else {
                                        showMsg(R.string.customer_groups_no_data);
                                    }
                                } else if ("202".equals(response.getCode())) {
                                    requestGroupIsFail = true;
                                    showMsg(response.getMsg());
                                    loginOut();
                                } else {
                                    requestGroupIsFail = true;
                                    showMsg(response.getMsg());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        requestGroupIsFail = true;
                        resetView();
                        MyLog.d(TAG, "requestGroupSubmit : onErrorResponse, e=" + arg0);
                        showMsg(R.string.msg_groups_error);
                    }

                });
        // Each request carries the stored local UUID as a header before it joins the shared queue;
        // the other two request methods do the same.
        mCustomerGroupsListJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getApplicationContext()).getLocalUUID());
        WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mCustomerGroupsListJsonRequest);
    }

    /**
     * Stops the animation only while the image is visible, so a second call, or a call after the
     * image was hidden, does nothing.
     */
    private void resetView() {
        if(mLoadingImage.getVisibility()==View.VISIBLE){
            mAnimDrawable.stop();
            mLoadingImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.new_add_customer_birthday_content_text:
                try {
                    // Exceptions from parsing the shown date are caught here, so a bad birthday
                    // text only logs a stack trace.
                    showDateDialog(mBirthday);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.new_add_customer_group_content_text:
                // With no names loaded, a tap retries the fetch if the last one failed and
                // otherwise reports that there are no groups. The flag is cleared before the
                // retry, so further taps during that fetch show the toast instead of sending more
                // requests.
                if(mGroupName == null || mGroupName.size() <= 0) {
                    if(requestGroupIsFail){
                        requestGroupIsFail = false;
                        // show the loading animation
                        if(mLoadingImage != null){
                            mLoadingImage.setVisibility(View.VISIBLE);
                            // Reuses the drawable set in onCreate; resetView hid the image but did
                            // not clear it.
                            mAnimDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
                            mAnimDrawable.start();
                        }
                        try {
                            requestGroupList(mCustomerGroupListRequest);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        showMsg(R.string.new_add_customer_group_null_toast);
                    }
                } else {
                    showGroupListDlg(mGroupName, true);
                }
                break;
            case R.id.new_add_customer_append_group:
                showAddGroupDlg(R.string.dlg_add_group_title);
                break;
            case R.id.new_add_customer_btn:
                addNewCustomer();
                break;
            // OK and Cancel of the add-group dialog come here because showAddGroupDlg registers
            // this activity as their listener. An empty name gets a toast and the dialog stays
            // open.
            case R.id.dlg_group_ok:
                if(!TextUtils.isEmpty(addGroupEditText.getText().toString())){
                    addCustomerGroup(addGroupEditText.getText().toString());
                } else {
                    showMsg(R.string.new_add_customer_dlg_edit_error);
                }
                break;
            case R.id.dlg_group_cancel:
                mAddGroupDlg.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh request for each attempt, carrying the app version code and the typed name.
     */
    private void addCustomerGroup(String name) {
        mAddCustomerGroupRequest = new CustomerAddGroupRequest();
        mAddCustomerGroupRequest.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));
        mAddCustomerGroupRequest.setName(name);
        try {
            requestAddNewGroupRequest(mAddCustomerGroupRequest, name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * name is final so the reply listener can store it on the new group, because the reply
     * supplies only the id.
     */
    private void requestAddNewGroupRequest(CustomerAddGroupRequest request, final String name) throws JSONException {
        Log.d(TAG, "=========requestAddGroup===========request=" + request);
        mAddCustomerGroupJsonRequest =
                new WMHJsonRequest(UrlUtils.getAddCustomerGroupUrl(), request.toJsonObj(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject arg0) {
                                // The dialog closes on any reply, whether or not the group was
                                // created.
                                mAddGroupDlg.dismiss();
                                Log.d(TAG, "requestAddGroup : onResponse, json=" + arg0);
                                CustomerAddGroupResponse response = (CustomerAddGroupResponse) WMHJsonParser.formJson(arg0, CustomerAddGroupResponse.class);
                                if ("200".equals(response.getCode())) {
                                    isGroupAdded = true;
                                    showMsg(response.getMsg());
                                    GroupEntity group = new GroupEntity();
                                    // The server sends the id as a string; it is parsed into the
                                    // entity's long id, and addNewCustomer later turns it back
                                    // into a string for the customer request.
                                    group.setId(Long.parseLong(response.getId()));
                                    group.setName(name);
                                    mGroups.add(group);
                                    HashMap<String, Object> popMap = new HashMap<String, Object>();
                                    popMap.put("group", name);
                                    // If the picker was never built, showGroupListDlg with init
                                    // false builds popList and dropDownAdapter from the current
                                    // names without showing the dialog. The new name is appended
                                    // after that build, so it appears once. Example: with groups A
                                    // and B loaded and the picker never opened, the build gives
                                    // rows A, B and the append makes A, B, C.
                                    if(popList == null || popList.size() <= 0){
                                        showGroupListDlg(mGroupName, false);
                                    }
                                    popList.add(popMap);
                                    mGroupName.add(name);
                                    dropDownAdapter.notifyDataSetChanged();
                                } else if ("202".equals(response.getCode())) {
                                    showMsg(response.getMsg());
                                    loginOut();
                                } else {
                                    showMsg(response.getMsg());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        mAddGroupDlg.dismiss();
                        MyLog.d(TAG, "requestAddGroup : onErrorResponse, e=" + arg0);
                        showMsg(R.string.msg_add_customer_group_error);
                    }

                });
        mAddCustomerGroupJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getApplicationContext()).getLocalUUID());
        WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mAddCustomerGroupJsonRequest);
    }

    /**
     * Opens the login screen with login_state 1001 and finishes this one; this path sets no
     * result, unlike goBack.
     */
    private void loginOut(){
        Intent intent = new Intent();
        intent.setClass(this,LoginActivity.class);
        intent.putExtra("login_state", 1001);
        startActivity(intent);
        finish();
    }
    /**
     * Checks the fields in a fixed order (name, sex, birthday, mobile, group) and stops at the
     * first that fails, with that field's toast; the request is sent only when all of them pass.
     */
    private void addNewCustomer() {
        mAddCustomerRequest = new CustomerAddNewRequest();
        mAddCustomerRequest.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));
        if(!TextUtils.isEmpty(mName.getText().toString())){
            mAddCustomerRequest.setName(mName.getText().toString());
            if(mRadioMan.isChecked()){
                mAddCustomerRequest.setSex(MAN);
            } else if(mRadioWoman.isChecked()){
                mAddCustomerRequest.setSex(WOMAN);
            } else {
                showMsg(R.string.new_add_customer_sex_error);
                return;
            }
            if(!TextUtils.isEmpty(mBirthday.getText().toString())){
                mAddCustomerRequest.setBirthday(mBirthday.getText().toString());
                // The mobile number must be exactly 11 characters, and only its length is checked,
                // so "12345678901" passes and a 10-digit number fails.
                if(!TextUtils.isEmpty(mMobile.getText().toString()) && mMobile.getText().toString().length() == 11){
                    mAddCustomerRequest.setMobile(mMobile.getText().toString());
                    if(!TextUtils.isEmpty(mGroup.getText().toString())){
                        // The group id comes from the first group whose name equals the shown
                        // text, so with duplicate names the earliest wins. If no group matches, no
                        // group id is set here.
                        for (GroupEntity group : mGroups) {
                            if(mGroup.getText().toString().equals(group.getName())) {
                                mAddCustomerRequest.setGroupId(String.valueOf(group.getId()));
                                break;
                            }
                        }
                        try {
                            requestAddNewCustomerRequest(mAddCustomerRequest);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        showMsg(R.string.new_add_customer_group_error);
                    }
                }else{
                    showMsg(R.string.new_add_customer_mobile_error);
                }
            }else{
                showMsg(R.string.new_add_customer_birthday_error);
            }
        }else{
            showMsg(R.string.new_add_customer_name_error);
        }
    }

    /**
     * request is final so the success listener can pass it to the success dialog together with the
     * parsed reply.
     */
    private void requestAddNewCustomerRequest(final CustomerAddNewRequest request) throws JSONException {
        Log.d(TAG, "=========requestAddCustomer===========request=" + request);
        mAddCustomerJsonRequest =
                new WMHJsonRequest(UrlUtils.getAddCustomerUrl(), request.toJsonObj(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject arg0) {
                                Log.d(TAG, "requestAddCustomer : onResponse, json=" + arg0);
                                final CustomerAddNewResponse response = (CustomerAddNewResponse) WMHJsonParser.formJson(arg0, CustomerAddNewResponse.class);
                                if ("200".equals(response.getCode())) {
                                    isCustomerAdded = true;
                                    // isCustomerAdded is set before the dialog appears, so even if
                                    // the dialog is cancelled, a later goBack still reports the
                                    // new customer.
                                    showAddCustomerSucceedDlg(getString(R.string.new_add_customer_succeed_dlg),request,response);
                                } else if ("202".equals(response.getCode())) {
                                    showMsg(response.getMsg());
                                    loginOut();
                                } else {
                                    showMsg(response.getMsg());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        MyLog.d(TAG, "requestAddCustomerSubmit : onErrorResponse, e=" + arg0);
                        showMsg(R.string.msg_add_customer_error);
                    }

                });
        mAddCustomerJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getApplicationContext()).getLocalUUID());
        WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mAddCustomerJsonRequest);
    }

    private void showAddCustomerSucceedDlg(String content, final CustomerAddNewRequest request, final CustomerAddNewResponse response){
        // Confirmation dialog whose OK button dismisses it and leaves the screen through
        // addCustomerSucceed; only the OK button gets a listener.
        final Dialog dialog = new Dialog(this, R.style.SelneLorDialog);
        dialog.setContentView(R.layout.dlg_order_confirm);
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_dlg_ok:
                        dialog.dismiss();
                        addCustomerSucceed(request, response);
                        break;
                    default:
                        break;
                }
            }
        };
        // The dialog can be cancelled with back. That skips addCustomerSucceed, so the screen
        // stays open.
        dialog.setCancelable(true);
        // A touch outside does not close it.
        dialog.setCanceledOnTouchOutside(false);
        TextView contentText = (TextView) dialog.findViewById(R.id.dlg_content_text);
        contentText.setText(content);
        Button okBtn = (Button) dialog.findViewById(R.id.btn_dlg_ok);
        okBtn.setText(R.string.order_cancel_confirm_btn);
        okBtn.setOnClickListener(clickListener);
        dialog.show();
    }

    private void addCustomerSucceed(CustomerAddNewRequest request, CustomerAddNewResponse response){
        // goBack hands isGroupAdded and isCustomerAdded back.
        goBack();
    }

    /**
     * Opens a date picker at the date already shown in textView, or at today when the field is
     * empty, and writes the chosen date back as text through TimeUtils.formatDate. Whatever the
     * parse throws leaves this method, and onClick catches it.
     */
    @TargetApi(14)
    private void showDateDialog(final TextView textView) throws Exception {
        String date = textView.getText().toString();
        Calendar c = Calendar.getInstance();
        if (!TextUtils.isEmpty(date)) {
            c.setTime(TimeUtils.parseDayTime(date));
        }
        // Theme 0 leaves the choice to the platform default; from API 14 the device-default dialog
        // theme is used.
        int theme = 0;
        if (Build.VERSION.SDK_INT >= 14) {
            theme = android.R.style.Theme_DeviceDefault_Dialog;
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                theme,
                new OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Starts from the current moment and overwrites year, month and day, so
                        // the time of day stays the current one. monthOfYear is zero-based like
                        // Calendar.MONTH, so January arrives as 0 and needs no adjustment.
                        Calendar dst = Calendar.getInstance();
                        dst.set(Calendar.YEAR, year);
                        dst.set(Calendar.MONTH, monthOfYear);
                        dst.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        textView.setText(TimeUtils.formatDate(dst.getTime()));
                    }
                },
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)
        );
        // The field's hint is used as the dialog title.
        datePickerDialog.setTitle(textView.getHint());
        datePickerDialog.show();

    }

    /**
     * Builds a new dialog on each call, with content as the string resource for its title. It is
     * not cancelable, so the key listener is what lets back dismiss it.
     */
    private void showAddGroupDlg(int content) {
        mAddGroupDlg = new Dialog(this, R.style.SelneLorLoadingDialog);
        mAddGroupDlg.setContentView(R.layout.dlg_add_group);

        mAddGroupDlg.setCancelable(false);
        mAddGroupDlg.setCanceledOnTouchOutside(false);

        mAddGroupDlg.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A repeat count of 0 limits this to the first event of a back press.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        mAddGroupDlg.findViewById(R.id.dlg_group_ok).setOnClickListener(this);
        mAddGroupDlg.findViewById(R.id.dlg_group_cancel).setOnClickListener(this);

        addGroupEditText = (EditText) mAddGroupDlg.findViewById(R.id.dlg_group_content_edit);
        ((TextView) mAddGroupDlg.findViewById(R.id.dlg_group_title)).setText(content);

        mAddGroupDlg.show();
    }

    /**
     * Rebuilds popList and dropDownAdapter from groups and sizes the dialog to the screen; init
     * decides whether it is shown. With init false it only prepares the adapter, which is what the
     * add-group success path needs.
     */
    private void showGroupListDlg(List<String> groups, boolean init) {
        mGroupListDlg = new Dialog(this, R.style.SelneLorLoadingDialog);
        mGroupListDlg.setContentView(R.layout.customer_group_popupwindow_listview);

        mGroupListDlg.setCancelable(false);
        mGroupListDlg.setCanceledOnTouchOutside(false);

        mGroupListDlg.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        popList = new ArrayList<HashMap<String, Object>>();
        // One map per name under key "group", the key named in the from array passed to the
        // adapter.
        for (int i = 0; i < groups.size(); i++) {
            HashMap<String, Object> popMap = new HashMap<String, Object>();
            popMap.put("group", groups.get(i));
            popList.add(popMap);
        }

        dropDownAdapter = new PopWindowAdapter(this, popList, R.layout.customer_popwindow_dropdown_item,
                new String[]{"group"}, new int[]{R.id.textview});

        ListView listview = (ListView) mGroupListDlg.findViewById(R.id.customer_popwin_listview);
        RelativeLayout layout = (RelativeLayout) mGroupListDlg.findViewById(R.id.customer_popwin_layout);

        //获取屏幕宽、高用
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // The dialog box is three quarters of the screen width, and its height is a third of the
        // screen for up to five groups or half for more. Example: on 1080 x 1920 pixels the width
        // is 1080 / 4 * 3 = 810 and the height is 640 or 960; the division comes first, so a width
        // of 1079 gives 269 * 3 = 807.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)layout.getLayoutParams();
        if(popList.size() <= 5) {
            params.width = width / 4 * 3;
            params.height = height / 3;
        } else if(popList.size() > 5) {
            params.width = width / 4 * 3;
            params.height = height / 2;
        }
        layout.setLayoutParams(params);
        listview.setAdapter(dropDownAdapter);
        if(init)
            mGroupListDlg.show();
    }

    /**
     * 适配器
     */
    class PopWindowAdapter extends SimpleAdapter {

        /**
         * The same list passed to the superclass; the add-group path appends to it and calls
         * notifyDataSetChanged, and getCount reads its size.
         */
        private List<HashMap<String, Object>> data;

        Context mContext;

        public PopWindowAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.data = data;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the row map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row through its ViewHolder when there is one. The text comes from the
         * row map, while the click handler reads mGroupName at the same position; the two lists
         * are built and appended together, so they agree.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so layout params of the item's root are not
                // resolved against the list.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.customer_popwindow_dropdown_item, null);
                holder.popLayout = (RelativeLayout)convertView.findViewById(R.id.popwindow_layout);
                holder.telNumText = (TextView) convertView.findViewById(R.id.textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.telNumText.setText(data.get(position).get("group").toString());
            // A new listener is set on every bind because a reused row may now stand for a
            // different position.
            holder.popLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    //选中条目，使当前列表关闭
                    mGroup.setText(mGroupName.get(position));
                    // 隐藏当前类别列表
                    mGroupListDlg.dismiss();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's views on the row through setTag, so findViewById runs only once per inflated
     * row.
     */
    class ViewHolder {
        private TextView telNumText;
        private RelativeLayout popLayout;
    }

    /**
     * Cancelling here keeps Volley from delivering replies to listeners that would touch the
     * finished activity's views and dialogs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelRequest();
    }

    private void cancelRequest() {
        // Each request field stays null until its first request is sent, and each holds only the
        // latest request of its kind, so only those can be cancelled.
        if (mAddCustomerGroupJsonRequest != null && !mAddCustomerGroupJsonRequest.isCanceled()) {
            mAddCustomerGroupJsonRequest.cancel();
        }
        if (mCustomerGroupsListJsonRequest != null && !mCustomerGroupsListJsonRequest.isCanceled()) {
            mCustomerGroupsListJsonRequest.cancel();
        }
        if (mAddCustomerJsonRequest != null && !mAddCustomerJsonRequest.isCanceled()) {
            mAddCustomerJsonRequest.cancel();
        }
    }

    /**
     * Both overloads show a short toast; this one resolves the string resource first.
     */
    public void showMsg(int resId) {
        showMsg(getString(resId));
    }

    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
