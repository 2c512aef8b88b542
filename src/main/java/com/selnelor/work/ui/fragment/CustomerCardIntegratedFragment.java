/*
 * Shows the details of one customer card: a header with an image pager and card facts, and a list
 * of project and product rows, each group led by a divider row. On a fresh start it spins a
 * loading animation and posts a JSON request keyed by the card id taken from the host activity. A
 * successful reply fills the header, builds the rows and reveals the list, while a failure or a
 * code other than "200" shows a reload button that restarts the request. The fetched entity, image
 * urls and rows go into the saved instance state, so a recreated fragment redraws them without a
 * new request.
 */
package com.selnelor.work.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.card.CardDetailRequest;
import com.selnelor.work.entity.card.CardProductEntity;
import com.selnelor.work.entity.card.CardProjectEntity;
import com.selnelor.work.entity.card.IntegratedCardEntity;
import com.selnelor.work.entity.card.IntegratedCardResponse;
import com.selnelor.work.entity.card.MyCardEntity;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.CustomerCardDetailsActivity;
import com.selnelor.work.ui.adapter.CustomerCardDetailListAdapter;
import com.selnelor.work.ui.adapter.ImageFragmentPagerAdapter;
import com.selnelor.work.ui.view.CirclePageIndicator;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click handler serves the reload button, the expand/collapse button and the intro layout,
 * told apart by view id in onClick.
 */
public class CustomerCardIntegratedFragment extends Fragment implements
        View.OnClickListener {
    private final String TAG = CustomerCardIntegratedFragment.class
            .getSimpleName();

    private PrefManager mPrefManager;

    /**
     * Same list instance that is handed to the image pager adapter, so it is filled in place and
     * never replaced after onCreate.
     */
    private ArrayList<String> mImageUrls;
    private MyCardEntity mMyCardEntity;
    /**
     * Stays null until a successful reply arrives or a saved state restores it; onCreateView uses
     * this nullness to choose between requesting and redrawing.
     */
    private IntegratedCardEntity mCardDetailEntity;
    /**
     * Backing list of the detail adapter; resetListItems appends to it in place and the adapter is
     * then notified.
     */
    private ArrayList<CustomerCardDetailListAdapter.Row> mDetailListItems;

    private ImageView mLoadingImage;
    private AnimationDrawable mAnimDrawable;

    /**
     * Button found inside the reload stub's layout; null until showReloadView first inflates the
     * stub.
     */
    private View mReloadView;
    private ViewStub mReloadViewStub;

    private ListView mListView;

    private ImageFragmentPagerAdapter mImageAdapter;
    private ViewPager mImagePager;
    private CirclePageIndicator mPageIndicator;

    private View mCardImagePagerView;
    private View mHeaderView;
    private TextView mCardBuyTimeText;
    private TextView mCardNameText;
    private TextView mCardPriceText;
    private TextView mCardDiscountText;
    private TextView mCardInfoIntroText;

    private View mIntroView;
    private ImageButton mExpandBtn;

    private CardDetailRequest mCardDetailRequest;
    private WMHJsonRequest mJsonRequest;
    private CustomerCardDetailListAdapter mCardDetailListAdapter;
    /**
     * One span instance passed to getSpanText for every header label, built from the divider
     * colour in onCreate.
     */
    private ForegroundColorSpan mColorSpan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keys must match those written in onSaveInstanceState; a missing key leaves the field
        // null.
        if (savedInstanceState != null) {
            mImageUrls = savedInstanceState
                    .getStringArrayList("image_urls");
            mCardDetailEntity = savedInstanceState
                    .getParcelable("integrated_card_data");
            mDetailListItems = savedInstanceState
                    .getParcelableArrayList("items");
        }

        // Both lists are handed to adapters below, so an empty list stands in when nothing was
        // restored.
        if (mImageUrls == null) {
            mImageUrls = new ArrayList<String>();
        }

        if (mDetailListItems == null) {
            mDetailListItems = new ArrayList<CustomerCardDetailListAdapter.Row>();
        }

        // The host must be a CustomerCardDetailsActivity; any other host makes this cast throw.
        mMyCardEntity = ((CustomerCardDetailsActivity) getActivity())
                .getCardEntity();

        mPrefManager = PrefManager.getInstance(getActivity()
                .getApplicationContext());
        mCardDetailRequest = new CardDetailRequest();
        mCardDetailRequest.setCardId((((CustomerCardDetailsActivity) getActivity())
                .getCardEntity().getId()));

        mCardDetailListAdapter = new CustomerCardDetailListAdapter(
                getActivity(), mDetailListItems);
        // The adapter is a new instance on every creation, so a restored entity's project-limit
        // flag has to be applied again here.
        if (mCardDetailEntity != null) {
            mCardDetailListAdapter.setProjectLimit(mCardDetailEntity
                    .isProjectLimit());
        }

        int titleColor = getActivity().getResources().getColor(
                R.color.divider);
        mColorSpan = new ForegroundColorSpan(titleColor);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whatever has been fetched; if no reply came yet, the entity is null and the lists
        // are empty, so the next creation requests again.
        outState.putParcelable(
                "integrated_card_data",
                mCardDetailEntity);
        outState
                .putStringArrayList(
                        "image_urls", mImageUrls);
        outState.putParcelableArrayList(
                "items", mDetailListItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated with no parent because the list view takes it as a header view below.
        mHeaderView = inflater.inflate(
                R.layout.customer_card_integrated_header, null);
        mCardImagePagerView = mHeaderView
                .findViewById(R.id.customer_card_image_layout);
        mImagePager = (ViewPager) mHeaderView
                .findViewById(R.id.customer_card_image_pager);
        mPageIndicator = (CirclePageIndicator) mHeaderView
                .findViewById(R.id.customer_card_image_indicator);
        mCardBuyTimeText = (TextView) mHeaderView
                .findViewById(R.id.customer_card_detail_start_time_text);
        mCardNameText = (TextView) mHeaderView
                .findViewById(R.id.customer_card_name);
        mCardPriceText = (TextView) mHeaderView
                .findViewById(R.id.customer_card_price);
        mCardDiscountText = (TextView) mHeaderView
                .findViewById(R.id.customer_card_discount);
        mCardInfoIntroText = (TextView) mHeaderView
                .findViewById(R.id.customer_card_info_intro_text);
        mIntroView = mHeaderView
                .findViewById(R.id.customer_card_info_intro_layout);
        mExpandBtn = (ImageButton) mHeaderView
                .findViewById(R.id.expand_collapse);

        // Not attached to the container; the fragment framework attaches the returned root itself.
        View root = inflater.inflate(
                R.layout.customer_card_integrated, container, false);
        mReloadViewStub = (ViewStub) root
                .findViewById(R.id.customer_card_detail_reload_btn);
        mLoadingImage = (ImageView) root
                .findViewById(R.id.customer_card_detail_loading_image);

        mListView = (ListView) root
                .findViewById(R.id.customer_card_detail_integrated_list);

        // Added before setAdapter, which older platform versions require for list headers.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mCardDetailListAdapter);

        mImageAdapter = new ImageFragmentPagerAdapter(
                getChildFragmentManager(), mImageUrls);
        mImagePager.setAdapter(mImageAdapter);

        mPageIndicator = (CirclePageIndicator) mHeaderView
                .findViewById(R.id.customer_card_image_indicator);
        mPageIndicator.setViewPager(mImagePager);
        mPageIndicator.setSnap(true);

        // With no entity the loading animation starts and a request is sent; a restored entity
        // skips the request, and the restored rows are already in the adapter, so only the header
        // and visibility are redrawn.
        if (mCardDetailEntity == null) {
            mLoadingImage.setImageResource(R.drawable.loading);
            mAnimDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
            mAnimDrawable.start();
            // A JSONException from building the request body is only printed.
            try {
                requestDetail();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mCardImagePagerView.setVisibility(View.VISIBLE);
            hideLoadingView();
            setHeaderView();
            resetListView();
        }

        return root;
    }

    /**
     * Uses mAnimDrawable, which is set in onCreateView's request branch; that branch is the only
     * way a request starts, and with it the reload button this is called from.
     */
    private void showLoadingView() {
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }
        mAnimDrawable.start();
        mLoadingImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps Volley from delivering the reply to views that are being destroyed.
        if (mJsonRequest != null && !mJsonRequest.isCanceled()) {
            mJsonRequest.cancel();
        }
        mJsonRequest = null;
    }

    /**
     * Needs mCardDetailEntity to be non-null. Image urls are copied only while the pager list is
     * empty, so a restored list of, say, three urls is not doubled to six.
     */
    private void setHeaderView() {
        if (mCardDetailEntity.getImageUrls().isEmpty()) {
            mCardImagePagerView.setVisibility(View.GONE);
        } else {
            mCardImagePagerView.setVisibility(View.VISIBLE);
            if (mImageUrls.isEmpty()) {
                mImageUrls.addAll(mCardDetailEntity.getImageUrls());
                mImageAdapter.notifyDataSetChanged();
            }
        }

        // Each label is a string resource with one format argument, wrapped with the shared colour
        // span.
        mCardBuyTimeText.setText(WmhTextUtils.getSpanText(String.format(
                getString(R.string.card_detail_start_time),
                mMyCardEntity.getCreateTime()), mColorSpan));
        mCardNameText.setText(WmhTextUtils
                .getSpanText(String.format(
                        getString(R.string.card_info_name),
                        mMyCardEntity.getCardName()), mColorSpan));
        // The remaining score goes through getPriceString before it is placed into the label.
        mCardPriceText
                .setText(WmhTextUtils
                        .getSpanText(String.format(
                                getString(R.string.card_info_remain_score),
                                WmhTextUtils.getPriceString(mMyCardEntity
                                        .getRemainScore())), mColorSpan));

        mCardDiscountText.setVisibility(View.VISIBLE);

        mCardDiscountText
                .setText(WmhTextUtils.getSpanText(String.format(
                        getString(R.string.card_info_discount),
                        mCardDetailEntity.getDiscount()), mColorSpan));

        // With an empty intro the intro layout keeps its layout-file visibility and gets no click
        // handlers.
        if (!TextUtils.isEmpty(mCardDetailEntity.getColligateIntro())) {
            mIntroView.setVisibility(View.VISIBLE);
            mCardInfoIntroText.setText(WmhTextUtils.getSpanText(String.format(
                    getString(R.string.card_info_intro),
                    mCardDetailEntity.getColligateIntro()), mColorSpan));

            // Attach the expand/collapse handlers once the intro text has been laid out
            new Handler().postDelayed(new Runnable() {

                // Runs 100 ms after posting and logs the intro's line count; until then, taps on
                // the intro or its button do nothing.
                @Override
                public void run() {
                    Log.d(TAG, "mCardInfoIntroText  "
                            + mCardInfoIntroText.getLineCount());

                    mExpandBtn.setOnClickListener(CustomerCardIntegratedFragment.this);
                    mIntroView.setOnClickListener(CustomerCardIntegratedFragment.this);
                }
            }, 100);

        }
    }

    /**
     * Appends without clearing; it is called only after a successful reply. For example, two
     * projects and no products add three rows: the project divider, then both project rows.
     */
    private void resetListItems() {
        if (!mCardDetailEntity.getProjectList().isEmpty()) {
            mDetailListItems
                    .add(new CustomerCardDetailListAdapter.DividerItem(
                            (getActivity())
                                    .getString(R.string.card_project_divider)));
            for (CardProjectEntity cardProjectEntity : mCardDetailEntity
                    .getProjectList()) {
                mDetailListItems.add(new CustomerCardDetailListAdapter.ProjectItem(
                        cardProjectEntity));
            }
        }

        // Products follow all project rows, under their own divider.
        if (!mCardDetailEntity.getProductList().isEmpty()) {
            mDetailListItems
                    .add(new CustomerCardDetailListAdapter.DividerItem(
                            (getActivity())
                                    .getString(R.string.card_product_divider)));
            for (CardProductEntity cardProductEntity : mCardDetailEntity
                    .getProductList()) {
                mDetailListItems.add(new CustomerCardDetailListAdapter.ProductItem(
                        cardProductEntity));
            }
        }
    }

    /**
     * Reveals the list that stays hidden while loading.
     */
    private void resetListView() {
        hideLoadingView();

        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the image's layout space, unlike the GONE used in showReloadView. The null
     * check covers the restore path, where no animation was started.
     */
    private void hideLoadingView() {
        mLoadingImage.setVisibility(View.INVISIBLE);
        if (mAnimDrawable != null) {
            mAnimDrawable.stop();
        }
    }

    /**
     * Builds the body from the card id, adds the local UUID header and queues the request on the
     * shared loader. It is kept in mJsonRequest so onDestroy can cancel it.
     */
    private void requestDetail() throws JSONException {
        Log.d(TAG, "requestDetail : request = " + mCardDetailRequest);
        mJsonRequest = new WMHJsonRequest(
                UrlUtils.getIntegratedCardUrl(), mCardDetailRequest.toJsonObj(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {
                        hideLoadingView();
                        Log.d(TAG, "requestDetail : onResponse : json=" + json);
                        IntegratedCardResponse response = (IntegratedCardResponse) WMHJsonParser.formJson(
                                json, IntegratedCardResponse.class);
                        // "200" means success, "202" makes the host show a login-status message
                        // and call loginOut(1001), and any other code shows the reload button.
                        if ("200".equals(response.getCode())) {
                            mCardDetailEntity = response.getData();

                            // The project-limit flag is set before the rows are built and the
                            // adapter is notified, so the new rows are drawn with it.
                            mCardDetailListAdapter
                                    .setProjectLimit(mCardDetailEntity
                                            .isProjectLimit());

                            setHeaderView();
                            resetListItems();
                            mCardDetailListAdapter.notifyDataSetChanged();
                            resetListView();
                        } else if ("202".equals(response.getCode())) {
                            // The reload button is shown before the host acts on the login-status
                            // error.
                            showReloadView();
                            ((CustomerCardDetailsActivity) getActivity())
                                    .showMsg(R.string.login_status_error);
                            ((CustomerCardDetailsActivity) getActivity())
                                    .loginOut(1001);
                        } else {
                            showReloadView();
                            MyLog.d(TAG, "requestDetail : onResponse : "
                                    + response.getCode());
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or parse failure stops the animation and offers the reload
                        // button.
                        hideLoadingView();
                        showReloadView();
                        MyLog.d(TAG, "requestDetail : onErrorResponse : "
                                + error);
                    }
                });

        // Sets the UUID header before queuing the request.
        mJsonRequest.addHeader(WMHttpHeader.KEY_UUID,
                mPrefManager.getLocalUUID());

        WMHNetworkLoader
                .getInstance(getActivity().getApplicationContext())
                .addToRequestQueue(mJsonRequest);
    }

    /**
     * A ViewStub can be inflated only once, so later calls reuse mReloadView. After inflation,
     * setting the stub's visibility applies to the layout it inflated.
     */
    private void showReloadView() {
        if (mLoadingImage != null) {
            mLoadingImage.setVisibility(View.GONE);
        }
        if (mReloadView == null) {
            mReloadView = (Button) (mReloadViewStub.inflate())
                    .findViewById(R.id.reload_btn);
        }
        mReloadViewStub.setVisibility(View.VISIBLE);
        mReloadView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A reload tap shows the loading view again and repeats the request; taps on the expand
        // button and on the intro layout share one toggle.
        switch (view.getId()) {
        case R.id.reload_btn:
            this.showLoadingView();
            try {
                this.requestDetail();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case R.id.expand_collapse:
        case R.id.customer_card_info_intro_layout:

            // The intro layout's tag holds the string "false" while the intro is collapsed.
            // Tapping then removes the line limit and swaps the icon, and the next tap goes back
            // to two lines.
            if (mIntroView.getTag().equals("false")) {
                mIntroView.setTag("true");
                mCardInfoIntroText.setMaxLines(Integer.MAX_VALUE);
                mExpandBtn.setImageResource(R.drawable.ic_expand_small_holo_light);
            } else {
                mIntroView.setTag("false");
                mCardInfoIntroText.setMaxLines(2);
                mExpandBtn.setImageResource(R.drawable.ic_collapse_small_holo_light);
            }

            break;
        }
    }

}
