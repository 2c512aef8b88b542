/*
 * Shows the treatment details of the card held by the hosting CustomerCardDetailsActivity.
 * onCreate builds a request from the card id, and onCreateView fills in the purchase summary at
 * once. It then either fetches the project details over Volley or, after recreation, renders the
 * project and image list saved in the instance state. A reply with code 200 stores the project in
 * mProjectEntity and drives setImagePager and setProjectView; other replies and errors swap the
 * loading animation for a lazily inflated reload button whose click runs the request again.
 * Clicking the intro block toggles it between two lines and full length, and onDestroy cancels any
 * request still pending.
 */
package com.selnelor.work.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.card.CardDetailRequest;
import com.selnelor.work.entity.card.MyCardEntity;
import com.selnelor.work.entity.card.ProjectEntity;
import com.selnelor.work.entity.card.TreatmentCardResponse;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.CustomerCardDetailsActivity;
import com.selnelor.work.ui.adapter.ImageFragmentPagerAdapter;
import com.selnelor.work.ui.view.CirclePageIndicator;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerCardTreatmentFragment extends Fragment implements View.OnClickListener {
    private final String TAG = CardTreatmentFragment.class.getSimpleName();

    /**
     * Carries the card id; it is built once in onCreate and reused by every retry from the reload
     * button.
     */
    private CardDetailRequest mCardDetailRequest;
    /**
     * Kept so onDestroy can cancel the request that is still in flight.
     */
    private WMHJsonRequest mJsonRequest;
    /**
     * Null until the server answers with code 200, or restored from the saved state; whether it is
     * null decides if onCreateView fetches.
     */
    private ProjectEntity mProjectEntity;
    /**
     * Image URLs shown by the pager; saved across recreation together with the project so the
     * pager can be rebuilt without a request.
     */
    private ArrayList<String> mImageUrls;
    private ImageFragmentPagerAdapter mImageAdapter;

    private ImageView mLoadingImage;
    private AnimationDrawable mAnimDrawable;
    private View mContentView;
    private View mImageLayout;
    private View mDetailLayout;
    private ViewPager mAdvPager;
    private CirclePageIndicator mPageIndicator;

    private TextView mCardInfoNameText;
    private TextView mCardInfoPriceText;
    private TextView mCardInfoTimesText;
    private TextView mCardInfoSinglePriceText;
    private TextView mCardInfoExperiencePriceText;
    private TextView mCardInfoIntroText;
    private ImageButton mExpandBtn;
    private View mIntroView;

    /**
     * One span handed to WmhTextUtils.getSpanText for every label text, built in onCreate from the
     * divider colour.
     */
    private ForegroundColorSpan mColorSpan;

    /**
     * The reload layout is inflated from this stub only on the first failure; until then
     * mReloadView stays null.
     */
    private ViewStub mReloadViewStub;
    private View mReloadView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are written by onSaveInstanceState, so a recreated fragment can skip the
        // network request.
        if (null != savedInstanceState) {
            mImageUrls = savedInstanceState.getStringArrayList("image_urls");
            mProjectEntity = savedInstanceState.getParcelable("project_data");
        }

        // On a fresh start, or when nothing was saved, the list starts empty so setImagePager can
        // fill it later.
        if (null == mImageUrls) {
            mImageUrls = new ArrayList<String>();
        }
        mCardDetailRequest = new CardDetailRequest();
        // Requires the host to be CustomerCardDetailsActivity; the cast fails for any other
        // activity.
        mCardDetailRequest.setCardId(((CustomerCardDetailsActivity) getActivity()).getCardEntity().getId());
        int titleTextColor = getActivity().getResources().getColor(R.color.divider);
        mColorSpan = new ForegroundColorSpan(titleTextColor);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("project_data", mProjectEntity);
        outState.putStringArrayList("image_urls", mImageUrls);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.customer_card_treatment, container, false);

        // The purchase summary comes from the activity's card entity and needs no request, so it
        // is filled on every view creation.
        MyCardEntity entity = ((CustomerCardDetailsActivity) getActivity()).getCardEntity();

        ((TextView) rootView.findViewById(R.id.customer_card_detail_times_text)).setText(WmhTextUtils.getSpanText(String
                .format(getString(R.string.card_detail_times), WmhTextUtils.getTimesString(entity.getBuyTimes())),
                mColorSpan));
        ((TextView) rootView.findViewById(R.id.customer_card_detail_start_time_text)).setText(WmhTextUtils.getSpanText(String.format(
                getString(R.string.card_detail_start_time), entity.getCreateTime()), mColorSpan));
        ((TextView) rootView.findViewById(R.id.customer_card_detail_left_times_text)).setText(WmhTextUtils.getSpanText(String.format(
                getString(R.string.card_detail_left_times), WmhTextUtils.getTimesString(entity.getRemainTimes())),
                mColorSpan));
        mReloadViewStub = (ViewStub) rootView.findViewById(R.id.customer_card_detail_reload_btn);

        mLoadingImage = (ImageView) rootView.findViewById(R.id.customer_card_detail_loading_image);
        mContentView = rootView.findViewById(R.id.customer_card_content_layout);
        mImageLayout = rootView.findViewById(R.id.customer_card_adv_layout);
        mDetailLayout = rootView.findViewById(R.id.customer_card_detail_info_layout);
        mAdvPager = (ViewPager) rootView.findViewById(R.id.customer_card_image_pager);

        mPageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.customer_card_image_indicator);
        mCardInfoNameText = (TextView) rootView.findViewById(R.id.customer_card_info_name_text);
        mCardInfoPriceText = (TextView) rootView.findViewById(R.id.customer_card_info_price_text);
        mCardInfoTimesText = (TextView) rootView.findViewById(R.id.customer_card_info_times_text);
        mCardInfoSinglePriceText = (TextView) rootView.findViewById(R.id.customer_card_info_single_price_text);
        mCardInfoExperiencePriceText = (TextView) rootView
                .findViewById(R.id.customer_card_info_experience_price_text);
        mCardInfoIntroText = (TextView) rootView.findViewById(R.id.customer_card_info_intro_text);
        mIntroView = rootView.findViewById(R.id.customer_card_info_intro_layout);
        mIntroView.setOnClickListener(this);
        mExpandBtn = (ImageButton) rootView.findViewById(R.id.expand_collapse);
        mExpandBtn.setOnClickListener(this);

        // No project yet: show and start the frame animation, then fetch. mAnimDrawable is
        // obtained only on this path, which is also the only path that can lead to a reload button
        // and so to showLoadingView restarting the animation.
        if (null == mProjectEntity) {
            mLoadingImage.setImageResource(R.drawable.loading);
            mAnimDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
            mAnimDrawable.start();
            try {
                requestDetail();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Project restored from state: render it directly with no request.
            mContentView.setVisibility(View.VISIBLE);
            hideLoadingView();
            setImagePager();
            setProjectView();
        }

        return rootView;
    }

    private void requestDetail() throws JSONException {
        Log.d(TAG, "requestDetail : request = " + mCardDetailRequest);
        // Posts the card id as JSON to the treatment card URL; the two listeners below receive the
        // parsed reply or the transport error.
        mJsonRequest = new WMHJsonRequest(UrlUtils.getTreatmentCardUrl(), mCardDetailRequest.toJsonObj(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {
                        hideLoadingView();
                        Log.d(TAG, "requestDetail : onResponse : json=" + json);
                        TreatmentCardResponse response = WMHJsonParser.formJson(json, TreatmentCardResponse.class);
                        // Response codes are compared as strings. "200" is success; "202" is a
                        // login status error that shows a message and logs out through the
                        // activity; any other code only shows the reload button. Example: a reply
                        // with code "500" leaves mProjectEntity null and logs the code.
                        if ("200".equals(response.getCode())) {
                            mProjectEntity = response.getData();
                            setImagePager();
                            setProjectView();
                        } else if ("202".equals(response.getCode())) {
                            showReloadView();
                            ((CustomerCardDetailsActivity) getActivity()).showMsg(R.string.login_status_error);
                            ((CustomerCardDetailsActivity) getActivity()).loginOut(1001);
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
        // The locally stored UUID is sent as a header on every attempt, including retries.
        mJsonRequest.addHeader(WMHttpHeader.KEY_UUID,
                PrefManager.getInstance(getActivity().getApplicationContext()).getLocalUUID());
        // Queued on the loader singleton obtained with the application context.
        WMHNetworkLoader.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mJsonRequest);
    }

    private void setProjectView() {
        // Called after a 200 reply or on restore. It needs mProjectEntity to be non-null and each
        // price accessor to return a non-null number, because floatValue is called on each.
        mContentView.setVisibility(View.VISIBLE);
        hideLoadingView();
        mDetailLayout.setVisibility(View.VISIBLE);
        mCardInfoNameText.setText(WmhTextUtils.getSpanText(
                String.format(getString(R.string.card_info_name), mProjectEntity.getProjectName()), mColorSpan));
        mCardInfoPriceText.setText(WmhTextUtils.getSpanText(String.format(getString(R.string.card_info_price),
                WmhTextUtils.getPriceString(mProjectEntity.getProjectPrice().floatValue())), mColorSpan));
        mCardInfoTimesText.setText(WmhTextUtils.getSpanText(
                String.format(getString(R.string.card_info_times), mProjectEntity.getAdviceTimes()), mColorSpan));
        mCardInfoSinglePriceText.setText(WmhTextUtils.getSpanText(String.format(
                getString(R.string.card_info_single_price),
                WmhTextUtils.getPriceString(mProjectEntity.getDanciPrice().floatValue())), mColorSpan));
        mCardInfoExperiencePriceText.setText(WmhTextUtils.getSpanText(String.format(
                getString(R.string.card_info_experience_price),
                WmhTextUtils.getPriceString(Float.valueOf(mProjectEntity.getDanciTiyanPrice().floatValue()))),
                mColorSpan));
        // The intro block keeps its state from the layout unless the intro text is non-empty.
        if (!TextUtils.isEmpty(mProjectEntity.getProjectIntro())) {
            mIntroView.setVisibility(View.VISIBLE);
            mCardInfoIntroText.setText(WmhTextUtils.getSpanText(
                    String.format(getString(R.string.card_info_intro), mProjectEntity.getProjectIntro()), mColorSpan));
        }
    }

    private void hideLoadingView() {
        // INVISIBLE keeps the image's space in the layout. The animation is stopped only when it
        // was started in onCreateView, because mAnimDrawable stays null on the restore path.
        mLoadingImage.setVisibility(View.INVISIBLE);
        if (null != mAnimDrawable) {
            mAnimDrawable.stop();
        }
    }

    private void showReloadView() {
        if (null != mLoadingImage) {
            mLoadingImage.setVisibility(View.GONE);
        }

        // ViewStub.inflate may be called only once, because the stub replaces itself. Later
        // failures therefore reuse the button found on the first inflate.
        if (null == mReloadView) {
            View reloadView = mReloadViewStub.inflate();
            mReloadView = (Button) reloadView.findViewById(R.id.reload_btn);
        }
        // After inflation the stub applies visibility changes to the inflated view, so this shows
        // the reload layout again.
        mReloadViewStub.setVisibility(View.VISIBLE);
        // A click reaches this fragment's onClick, which retries the request for R.id.reload_btn.
        mReloadView.setOnClickListener(this);
    }

    private void setImagePager() {
        // With no URLs the image area is removed from the layout entirely.
        if (mProjectEntity.getImageUrls().isEmpty()) {
            mImageLayout.setVisibility(View.GONE);
        } else {
            mImageLayout.setVisibility(View.VISIBLE);
            // mImageUrls is filled only while it is empty, so repeated calls never add the URLs
            // twice. The pager of each new view gets its adapter.
            if (mImageUrls.isEmpty()) {
                mImageUrls.addAll(mProjectEntity.getImageUrls());
            }
            // A new adapter is attached on each call because the pager belongs to the current
            // view, which is rebuilt on recreation. It is created with the child fragment manager
            // of this fragment.
            mImageAdapter = new ImageFragmentPagerAdapter(getChildFragmentManager(), mImageUrls);
            mAdvPager.setAdapter(mImageAdapter);
            // The indicator is tied to the pager only after the adapter is set.
            mPageIndicator.setViewPager(mAdvPager);
            mPageIndicator.setSnap(true);
        }
    }

    private void showLoadingView() {
        // Hides the reload button before the retry starts; the button is null if no failure has
        // happened yet.
        if (null != mReloadView) {
            mReloadView.setVisibility(View.GONE);
        }
        mAnimDrawable.start();
        mLoadingImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps Volley from delivering the reply to the listeners after the fragment is
        // destroyed; the reference is dropped either way.
        if (null != mJsonRequest && !mJsonRequest.isCanceled()) {
            mJsonRequest.cancel();
        }
        mJsonRequest = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload_btn:
                showLoadingView();
                try {
                    requestDetail();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.customer_card_info_intro_layout:
            case R.id.expand_collapse:

                // The intro layout's tag holds the state as a string. "false" means collapsed, so
                // the click expands the text to unlimited lines; any other tag collapses it back
                // to two lines. Clicks on both the layout and the expand button lead here.
                if (mIntroView.getTag().equals("false")) {
                    mIntroView.setTag("true");
                    mCardInfoIntroText.setMaxLines(Integer.MAX_VALUE);
                    mExpandBtn.setImageResource(R.drawable.ic_expand_small_holo_light);
                } else {
                    mIntroView.setTag("false");
                    mCardInfoIntroText.setMaxLines(2);
                    mExpandBtn.setImageResource(R.drawable.ic_collapse_small_holo_light);
                }
            // The expand case falls through to here, where nothing is done.
            default:
                ;
        }
    }

}
