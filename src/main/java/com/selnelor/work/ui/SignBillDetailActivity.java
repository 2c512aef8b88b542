/*
 * Shows the details of one bill to be signed, either from a bill object passed in the launching
 * intent or by fetching it from the server using the id of a push message. The "type" extra
 * chooses the source: a bill object is shown at once, while a push message triggers a network
 * request whose successful response fills the same bill field. resetItems then flattens the bill
 * into header, divider and item rows for the list adapter. The sign button opens a confirmation
 * screen, whose result is stored and reported back to the caller when this screen closes by the
 * toolbar or the back key.
 */
package com.selnelor.work.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.expend.NurseProjectEntity;
import com.selnelor.work.entity.push.PushMessage;
import com.selnelor.work.entity.sign.BillGiftCardEntity;
import com.selnelor.work.entity.sign.BillGiftProductEntity;
import com.selnelor.work.entity.sign.BillMemberCardRechargeEntity;
import com.selnelor.work.entity.sign.BillProductEntity;
import com.selnelor.work.entity.sign.BillProjectEntity;
import com.selnelor.work.entity.sign.BillSignDetailRequest;
import com.selnelor.work.entity.sign.BillSignDetailResponse;
import com.selnelor.work.entity.sign.BillSignEntity;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.adapter.SignBillDetailAdapter;
import com.selnelor.work.ui.adapter.SignBillDetailAdapter.BuyProductItem;
import com.selnelor.work.ui.adapter.SignBillDetailAdapter.BuyProjectItem;
import com.selnelor.work.ui.adapter.SignBillDetailAdapter.CardRechargeItem;
import com.selnelor.work.ui.adapter.SignBillDetailAdapter.DividerItem;
import com.selnelor.work.ui.adapter.SignBillDetailAdapter.GiftProductItem;
import com.selnelor.work.ui.adapter.SignBillDetailAdapter.GiftProjectItem;
import com.selnelor.work.ui.adapter.SignBillDetailAdapter.HeaderItem;
import com.selnelor.work.ui.adapter.SignBillDetailAdapter.NurseProjectItem;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.Tools;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that loads and lists a bill, lets the user open the sign confirmation when the bill is
 * unsigned, and returns whether signing succeeded.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SignBillDetailActivity extends AppCompatActivity implements OnClickListener {
    private final String TAG = SignBillDetailActivity.class.getSimpleName();

    /**
     * Value of the "type" extra meaning the "data" extra is a push message whose id must be
     * fetched from the server.
     */
    public static final int TYPE_PUSH_MESSAGE = 100;
    /**
     * Value of the "type" extra meaning the "data" extra is already a complete bill, so no request
     * is made.
     */
    public static final int TYPE_BILL_DATA = 101;

    private Toolbar mToolbar;
    private Button mSignConfirm;

    /**
     * Rows owned by the adapter; they are changed in place and followed by notifyDataSetChanged,
     * so this list must never be replaced.
     */
    private ArrayList<SignBillDetailAdapter.Row> mDetailListItems;
    private SignBillDetailAdapter mBillDetailListAdapter;
    private ListView mListView;

    private ViewStub mReloadViewStub;
    private View mReloadView;
    private ImageView mLoadingImage;
    private AnimationDrawable mAnimDrawable;

    /**
     * The bill being shown; it comes from the intent, from saved state, or from a successful
     * response. It stays null while a push message's bill is still loading.
     */
    private BillSignEntity mBillSignEntity;
    /**
     * Reused across onNewIntent calls, where only the id is replaced; the version code is set
     * once.
     */
    private BillSignDetailRequest mBillDetailRequest;
    private PushMessage mPushMessage;
    /**
     * Either TYPE_PUSH_MESSAGE or TYPE_BILL_DATA, or -1 when the intent has no "type" extra. It
     * decides which of the two data fields is read and saved.
     */
    private int mDataType;

    /**
     * Held so an in-flight request can be cancelled in onNewIntent and onDestroy.
     */
    private WMHJsonRequest mJsonRequest;
    private PrefManager mPrefManager;

    /**
     * True once the confirmation screen reported a successful sign. onResult turns it into this
     * screen's result.
     */
    private boolean mResult = false;

    private NotificationManagerCompat mV4NotificationManager;
    private Handler mHandler;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the push message is saved for push-type data, not the fetched bill. After
        // recreation mBillSignEntity is therefore null, and onCreate requests the bill again.
        outState.putInt("type", mDataType);
        outState.putBoolean("result", mResult);
        if (mDataType == TYPE_PUSH_MESSAGE) {
            outState.putParcelable("data", mPushMessage);
        } else if (mDataType == TYPE_BILL_DATA) {
            outState.putParcelable("data", mBillSignEntity);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so initDataFromIntent reads the new extras instead of the
        // ones the activity was first started with.
        setIntent(intent);
        mResult = false;
        initDataFromIntent();

        // Cleared first because resetItems only appends rows; without this, the old bill's rows
        // would stay above the new ones.
        mDetailListItems.clear();
        mBillDetailListAdapter.notifyDataSetChanged();

        if (mDataType == TYPE_BILL_DATA) {
            // Cancels a request still pending for an earlier push message, so its response cannot
            // overwrite the bill that was just passed in.
            if (mJsonRequest != null) {
                mJsonRequest.cancel();
            }
            hideLoadingView();
            resetItems();
            return;
        }

        showLoadingView();
        if (mBillDetailRequest == null) {
            mBillDetailRequest = new BillSignDetailRequest();
            mBillDetailRequest.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));
        }
        // The request object may already exist from onCreate; only its id changes for the new
        // message.
        mBillDetailRequest.setId(mPushMessage.getId());
        try {
            requestDetail();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        mHandler = new Handler(getMainLooper());
        initToolbar();

        initDataFromIntent();
        // Runs after initDataFromIntent, so saved values override the intent's values when the
        // activity is recreated.
        initDataFromBundle(savedInstanceState);

        mPrefManager = PrefManager.getInstance(getApplicationContext());
        mReloadViewStub = (ViewStub) findViewById(R.id.reload_btn);
        mLoadingImage = (ImageView) findViewById(R.id.loading_image);

        mSignConfirm = (Button) findViewById(R.id.sign_btn);
        mSignConfirm.setOnClickListener(this);

        mDetailListItems = new ArrayList<>();
        mBillDetailListAdapter = new SignBillDetailAdapter(this, mDetailListItems);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(mBillDetailListAdapter);

        // A null bill means the data is a push message, or a restored push message, so the details
        // must be fetched; otherwise the rows are built straight away.
        if (mBillSignEntity == null) {
            showLoadingView();
            mBillDetailRequest = new BillSignDetailRequest();
            mBillDetailRequest.setId(mPushMessage.getId());
            mBillDetailRequest.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));
            try {
                requestDetail();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            resetItems();
        }
    }

    /**
     * Only used on a successful fetch for push-type data. It cancels notification id 20003 on the
     * main thread one second later.
     */
    private void clearNotify() {
        if (mDataType == TYPE_PUSH_MESSAGE) {
            mV4NotificationManager = NotificationManagerCompat.from(this);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mV4NotificationManager.cancel(20003);
                }
            }, 1000);
        }
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.sign_bill_detail_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSatusBarColor(this, mToolbar);
        // Navigation clicks set the activity result before finishing, the same path the back key
        // takes, so the caller sees the sign outcome either way.
        mToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onResult();
                goBack();
            }
        });
    }

    private void goBack() {
        finish();
        // Applies the custom close animation; it is called right after finish so it replaces the
        // default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    /**
     * The bundle is null on a fresh start, so fields set from the intent stay unchanged.
     */
    private void initDataFromBundle(Bundle bundle) {
        if (bundle != null) {
            mDataType = bundle.getInt("type");
            mResult = bundle.getBoolean("result", false);
            if (mDataType == TYPE_PUSH_MESSAGE) {
                mPushMessage = bundle.getParcelable("data");
            } else if (mDataType == TYPE_BILL_DATA) {
                mBillSignEntity = bundle.getParcelable("data");
            }
        }
    }

    private void initDataFromIntent() {
        if (getIntent() != null) {
            // Defaults to -1, which matches neither type, so neither data field is set from the
            // intent.
            mDataType = getIntent().getIntExtra("type", -1);
            if (mDataType == TYPE_PUSH_MESSAGE) {
                mPushMessage = getIntent().getParcelableExtra("data");
            } else if (mDataType == TYPE_BILL_DATA) {
                mBillSignEntity = getIntent().getParcelableExtra("data");
            }
        }
    }

    /**
     * Requires a non-null bill and a list that is empty or meant to be extended. Sections are
     * added in a fixed order, and each non-empty section gets its own divider. For example, a bill
     * with 2 nurse projects and 1 gift product and no other entries gives 6 rows: header, divider,
     * 2 nurse rows, divider, 1 gift product row.
     */
    private void resetItems() {
        // Status 1 shows the sign button; any other status hides it, so only unsigned bills can be
        // confirmed.
        if (1 == mBillSignEntity.getStatus()) {
            // 未签收
            mSignConfirm.setVisibility(View.VISIBLE);
        } else {
            mSignConfirm.setVisibility(View.GONE);
        }

        HeaderItem headerItem = new HeaderItem(mBillSignEntity);
        mDetailListItems.add(headerItem);

        if (!mBillSignEntity.getNurseProjects().isEmpty()) {
            mDetailListItems.add(new DividerItem(getString(R.string.sign_nurse_project_divider)));
            for (NurseProjectEntity nurss : mBillSignEntity.getNurseProjects()) {
                mDetailListItems.add(new NurseProjectItem(nurss));
            }
        }

        if (!mBillSignEntity.getMemberCardRecharges().isEmpty()) {
            mDetailListItems.add(new DividerItem(getString(R.string.sign_card_recharge_divider)));
            for (BillMemberCardRechargeEntity vip : mBillSignEntity.getMemberCardRecharges()) {
                mDetailListItems.add(new CardRechargeItem(vip));
            }
        }

        if (!mBillSignEntity.getBuyCards().isEmpty()) {
            mDetailListItems.add(new DividerItem(getString(R.string.sign_project_divider)));
            for (BillProjectEntity billProjectEntity : mBillSignEntity.getBuyCards()) {
                mDetailListItems.add(new BuyProjectItem(billProjectEntity));
            }
        }

        if (!mBillSignEntity.getBuyProducts().isEmpty()) {
            mDetailListItems.add(new DividerItem(getString(R.string.sign_product_divider)));
            for (BillProductEntity cardProductEntity : mBillSignEntity.getBuyProducts()) {
                mDetailListItems.add(new BuyProductItem(cardProductEntity));
            }
        }

        if (!mBillSignEntity.getGiftCards().isEmpty()) {
            mDetailListItems.add(new DividerItem(getString(R.string.gift_project_divider)));
            for (BillGiftCardEntity giftProjectEntity : mBillSignEntity.getGiftCards()) {
                mDetailListItems.add(new GiftProjectItem(giftProjectEntity));
            }
        }

        if (!mBillSignEntity.getGiftProducts().isEmpty()) {
            mDetailListItems.add(new DividerItem(getString(R.string.gift_product_divider)));
            for (BillGiftProductEntity giftProductEntity : mBillSignEntity.getGiftProducts()) {
                mDetailListItems.add(new GiftProductItem(giftProductEntity));
            }
        }

        mBillDetailListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_btn:
                startSignConfirmAct();
                break;

            // The inflated reload button carries this id; it resends the current request, whose id
            // is unchanged.
            case R.id.reload_btn:
                showLoadingView();
                try {
                    requestDetail();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void startSignConfirmAct() {
        Intent intent = new Intent();
        intent.setClass(SignBillDetailActivity.this, SignConfirmActivity.class);
        // Opened with request code 1000, which onActivityResult checks before reading the "result"
        // extra.
        intent.putExtra("type", 0);
        intent.putExtra("id", mBillSignEntity.getId());
        intent.putExtra("number", mBillSignEntity.getNumber());
        startActivityForResult(intent, 1000);
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    private void showLoadingView() {
        // The reload button exists only after showReloadView has inflated the stub once, hence the
        // null check.
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }

        // The animation frame drawable is loaded once, then reused on each later call.
        if (mAnimDrawable == null) {
            mLoadingImage.setImageResource(R.drawable.loading);
            mAnimDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
        }

        mAnimDrawable.start();

        mLoadingImage.setVisibility(View.VISIBLE);
    }

    private void showReloadView() {

        if (mLoadingImage != null) {
            mLoadingImage.setVisibility(View.GONE);
        }

        // A ViewStub can be inflated only once, so the inflated button is kept and reused on later
        // failures.
        if (mReloadView == null) {
            mReloadView = (Button) mReloadViewStub.inflate().findViewById(R.id.reload_btn);
        }

        mReloadViewStub.setVisibility(View.VISIBLE);
        mReloadView.setOnClickListener(this);
    }

    private void hideLoadingView() {
        mLoadingImage.setVisibility(View.INVISIBLE);
        if (mAnimDrawable != null) {
            mAnimDrawable.stop();
        }
    }

    /**
     * Response handling runs on the main thread as a Volley callback. Code "200" replaces the bill
     * and builds the rows, "202" shows the reload button and opens the login screen with state
     * 1001, and any other code or a network error shows the reload button. The device UUID from
     * preferences is sent as a header with every call.
     */
    private void requestDetail() throws JSONException {
        Log.d(TAG, "requestDetail : request = " + mBillDetailRequest.toJson());
        mJsonRequest = new WMHJsonRequest(UrlUtils.getSignBillDetailUrl(),
                mBillDetailRequest.toJsonObj(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                hideLoadingView();
                Log.d(TAG, "requestDetail : onResponse : json=" + json);
                BillSignDetailResponse response = (BillSignDetailResponse) WMHJsonParser.formJson(json,
                        BillSignDetailResponse.class);
                // The code is compared as a string, so a response whose code is missing simply
                // falls through to the last branch.
                if ("200".equals(response.getCode())) {
                    clearNotify();
                    // Also fills mBillSignEntity for push-type data, so the sign button and
                    // onResult can read the bill's id afterwards.
                    mBillSignEntity = response.getData();
                    resetItems();
                } else if ("202".equals(response.getCode())) {
                    showReloadView();
                    loginOut(1001);
                } else {
                    showReloadView();
                    MyLog.d(TAG, "requestDetail : onResponse : " + response.getCode());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingView();
                showReloadView();
                MyLog.d(TAG, "requestDetail : onErrorResponse : " + error);
            }
        });
        mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, mPrefManager.getLocalUUID());
        WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mJsonRequest);
    }

    private void loginOut(int state) {
        Intent i = new Intent();
        i.setClass(this, LoginActivity.class);
        i.putExtra("login_state", state);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops Volley from delivering a response to this destroyed activity.
        if (mJsonRequest != null && !mJsonRequest.isCanceled()) {
            mJsonRequest.cancel();
        }
        mJsonRequest = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful sign (result true) hides the button. Other request codes go to the
        // superclass.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            mResult = data.getBooleanExtra("result", false);
            if (mResult) {
                mSignConfirm.setVisibility(View.GONE);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Must run before finish so the caller receives the outcome. On success it returns the bill id
     * along with result true; in every other case it reports RESULT_CANCELED.
     */
    private void onResult() {
        if (mResult) {
            Intent data = new Intent();
            data.putExtra("result", true);
            data.putExtra("id", mBillSignEntity.getId());
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is consumed here and true is returned, so the default back handling never runs and
        // the result is always set first.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            onResult();
            goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
