/*
 * Shows one member card's details inside CardDetailsActivity. If no card data is held yet, it
 * shows an animated loading image and posts a JSON request keyed by the activity's card id. A
 * "200" reply stores the returned entity and fills an image pager and a set of discount and intro
 * text views. The entity and the image URL list are saved in the instance state, so a recreated
 * fragment that restored an entity renders straight away without a request. A failed request or
 * any other code shows a reload button whose click restarts the animation and sends the request
 * again. The intro text toggles between two lines and full length, and any pending request is
 * cancelled in onDestroy.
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
import com.selnelor.work.entity.card.MemberCardEntity;
import com.selnelor.work.entity.card.MemberCardResponse;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.CardDetailsActivity;
import com.selnelor.work.ui.adapter.ImageFragmentPagerAdapter;
import com.selnelor.work.ui.view.CirclePageIndicator;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CardMemberFragment extends Fragment implements View.OnClickListener {
    private final String TAG = CardMemberFragment.class.getSimpleName();

    /**
     * Built once in onCreate and reused by every reload, so each retry sends the same project id.
     */
    private CardDetailRequest mCardDetailRequest;

    /**
     * Assigned only when the loading path runs in onCreateView; it stays null when the view is
     * built from a restored entity, which is why hideLoadingView checks it.
     */
    private AnimationDrawable mAnimDrawable;

    private ViewPager mAdvPager;
    private CirclePageIndicator mPageIndicator;

    private ImageFragmentPagerAdapter mImageAdapter;
    /**
     * Kept so onDestroy can cancel it; each requestDetail call replaces it, so only the most
     * recent request is cancelled.
     */
    private WMHJsonRequest mJsonRequest;

    private ViewStub mReloadViewStub;
    private ImageView mLoadingImage;
    private Button mReloadView;
    private View mContentView;
    private View mImageLayout;
    private View mDetailLayout;
    private TextView mCardInfoNameText;
    private TextView mCardInfoPriceText;
    private TextView mCardProjectDiscountText;
    private TextView mCardClassicProjectDiscountText;
    private TextView mCardProductDiscountText;
    private TextView mCardInfoIntroText;
    private TextView mCardGiftPrice;
    private View mIntroView;
    private ImageButton mExpandBtn;

    private ForegroundColorSpan mColorSpan;
    /**
     * Never null after onCreate; it is copied from the entity only while empty, so a list restored
     * from the bundle is kept as is.
     */
    private ArrayList<String> mImageUrls;
    private MemberCardEntity mMemberCardEntity;

    public CardMemberFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the card data and image URLs written in onSaveInstanceState; without them a
        // recreated fragment would have to request again.
        if (savedInstanceState != null) {
            mImageUrls = savedInstanceState.getStringArrayList("image_urls");
            mMemberCardEntity = savedInstanceState.getParcelable("member_card_data");
        }
        // Guarantees a non-null list so that setImagePager can call isEmpty and addAll on it.
        if (mImageUrls == null) {
            mImageUrls = new ArrayList<>();
        }

        mCardDetailRequest = new CardDetailRequest();
        // Requires the host to be a CardDetailsActivity whose card entity is already available;
        // its id becomes the request's project id.
        mCardDetailRequest.setProjectId(((CardDetailsActivity) getActivity()).getCardEntity().getId());
        int color = getActivity().getResources().getColor(R.color.title_divider);
        mColorSpan = new ForegroundColorSpan(color);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("member_card_data", mMemberCardEntity);
        outState.putStringArrayList("image_urls", mImageUrls);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_member, container, false);
        mReloadViewStub = (ViewStub) rootView.findViewById(R.id.card_detail_reload_btn);
        mLoadingImage = (ImageView) rootView.findViewById(R.id.card_detail_loading_image);
        mContentView = rootView.findViewById(R.id.card_content_layout);
        mImageLayout = rootView.findViewById(R.id.card_adv_layout);
        mDetailLayout = rootView.findViewById(R.id.card_detail_info_layout);
        mAdvPager = (ViewPager) rootView.findViewById(R.id.card_image_pager);
        mPageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.card_image_indicator);

        mCardInfoNameText = (TextView) rootView.findViewById(R.id.card_info_name_text);
        mCardInfoPriceText = (TextView) rootView.findViewById(R.id.card_info_price_text);
        mCardProjectDiscountText = (TextView) rootView.findViewById(R.id.card_info_project_discount_text);
        mCardClassicProjectDiscountText = (TextView) rootView.findViewById(R.id.card_info_classic_project_discount_text);
        mCardProductDiscountText = (TextView) rootView.findViewById(R.id.card_info_product_discount_text);
        mCardGiftPrice = (TextView) rootView.findViewById(R.id.card_info_gift_price_text);
        mCardInfoIntroText = (TextView) rootView.findViewById(R.id.card_info_intro_text);
        mIntroView = rootView.findViewById(R.id.card_info_intro_layout);
        mIntroView.setOnClickListener(this);
        mExpandBtn = (ImageButton) rootView.findViewById(R.id.expand_collapse);
        mExpandBtn.setOnClickListener(this);

        // With no entity yet the fragment loads from the network; otherwise it renders the held
        // entity directly. This also covers a view rebuilt while the fragment instance survives.
        if (mMemberCardEntity == null) {
            mLoadingImage.setImageResource(R.drawable.loading);
            // The cast requires the loading drawable resource to be an animation drawable.
            mAnimDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
            mAnimDrawable.start();

            try {
                // A JSONException here can only come from building the request body, and it is
                // just printed.
                requestDetail();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            hideLoadingView();
            setImagePager();
            setProjectView();
        }

        return rootView;
    }

    private void requestDetail() throws JSONException {
        Log.d(TAG, "requestDetail : request = " + mCardDetailRequest);
        // Volley delivers both listeners on the main thread, so they may update views directly.
        mJsonRequest = new WMHJsonRequest(UrlUtils.getMemberCardUrl(), mCardDetailRequest.toJsonObj(), new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject arg0) {
                // The loading image is hidden before the code is checked, so it stops for every
                // outcome.
                hideLoadingView();
                Log.d(TAG, "requestDetail : onResponse : json=" + arg0);
                MemberCardResponse memberCardResponse = (MemberCardResponse) WMHJsonParser.formJson(arg0, MemberCardResponse.class);
                String code = memberCardResponse.getCode();
                // The status code is compared as a string: "200" means success, "202" means the
                // login has expired, and anything else gets the generic reload path.
                if ("200".equals(code)) {
                    mMemberCardEntity = memberCardResponse.getData();
                    setImagePager();
                    setProjectView();
                } else if ("202".equals(code)) {
                    // Login status expired: ask the user to sign in again
                    showReloadView();
                    ((CardDetailsActivity) getActivity()).showMsg(R.string.login_status_error);
                    ((CardDetailsActivity) getActivity()).loginOut(1001);
                } else {
                    // This covers any code other than "200" or "202". The user can retry through
                    // the reload button, and only the code is logged.
                    showReloadView();
                    MyLog.d(TAG, "requestDetail : onResponse : " + memberCardResponse.getCode());
                }
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError arg0) {
                hideLoadingView();
                showReloadView();
                MyLog.d(TAG, "requestDetail : onErrorResponse : " + arg0);
            }
        });
        // The locally stored UUID is attached as a header before the request is queued on the
        // shared loader.
        mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getActivity().getApplicationContext()).getLocalUUID());
        WMHNetworkLoader.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mJsonRequest);
    }

    /**
     * INVISIBLE keeps the image's layout space, unlike the GONE used in showReloadView.
     */
    private void hideLoadingView() {
        mLoadingImage.setVisibility(View.INVISIBLE);
        if (mAnimDrawable != null) {
            mAnimDrawable.stop();
        }
    }

    /**
     * Requires a non-null entity. For example, a restored list of 3 URLs is kept rather than
     * appended to, and a new adapter is built over it.
     */
    private void setImagePager() {
        if (mMemberCardEntity.getImageUrls().isEmpty()) {
            mImageLayout.setVisibility(View.GONE);
        } else {
            mImageLayout.setVisibility(View.VISIBLE);
            if (mImageUrls.isEmpty()) {
                mImageUrls.addAll(mMemberCardEntity.getImageUrls());
            }
            // The child fragment manager nests the page fragments under this fragment. A fresh
            // adapter is created on every call.
            mImageAdapter = new ImageFragmentPagerAdapter(getChildFragmentManager(), mImageUrls);
            mAdvPager.setAdapter(mImageAdapter);
            mPageIndicator.setViewPager(mAdvPager);
            mPageIndicator.setSnap(true);
        }
    }

    /**
     * The stub is inflated only on the first call, and the button is cached in mReloadView. Later
     * calls just show the layout again and re-attach the listener.
     */
    private void showReloadView() {
        if (mLoadingImage != null)
            mLoadingImage.setVisibility(View.GONE);

        if (mReloadView == null) {
            View view = mReloadViewStub.inflate();
            mReloadView = (Button) view.findViewById(R.id.reload_btn);
        }

        // After inflation, ViewStub.setVisibility applies to the inflated layout rather than to
        // the stub.
        mReloadViewStub.setVisibility(View.VISIBLE);
        mReloadView.setOnClickListener(this);
    }

    /**
     * Requires a non-null entity. It is called both after a "200" reply and when rendering a
     * restored entity.
     */
    private void setProjectView() {
        mContentView.setVisibility(View.VISIBLE);
        hideLoadingView();
        mDetailLayout.setVisibility(View.VISIBLE);
        mCardInfoNameText.setText(WmhTextUtils.getSpanText(String.format(getString(R.string.card_info_name), mMemberCardEntity.getProjectName()), mColorSpan));
        mCardInfoPriceText.setText(WmhTextUtils.getSpanText(String.format(getString(R.string.card_info_price), WmhTextUtils.getPriceString(mMemberCardEntity.getProjectPrice())), mColorSpan));
        // The switch has only the default branch, so every discount type is shown with the project
        // discount text.
        switch (mMemberCardEntity.getDiscountType()) {
            case 0:
            default:
                mCardProjectDiscountText.setText(WmhTextUtils.getSpanText(String.format(getString(R.string.card_project_discount), mMemberCardEntity.getProjectDiscount()), mColorSpan));
                break;
        }

        mCardClassicProjectDiscountText.setText(WmhTextUtils.getSpanText(String.format(getString(R.string.card_classic_project_discount), mMemberCardEntity.getClassicProjectDiscount()), mColorSpan));
        mCardProductDiscountText.setText(WmhTextUtils.getSpanText(String.format(getString(R.string.card_product_project_discount), mMemberCardEntity.getProductDiscount()), mColorSpan));

        // The intro layout is made visible only for a non-empty intro; otherwise it keeps whatever
        // visibility the layout gives it.
        if (!TextUtils.isEmpty(mMemberCardEntity.getProjectIntro())) {
            mIntroView.setVisibility(View.VISIBLE);
            mCardInfoIntroText.setText(WmhTextUtils.getSpanText(String.format(getString(R.string.card_info_intro), mMemberCardEntity.getProjectIntro()), mColorSpan));
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the reload button, the intro layout and the expand button; the last
        // two share the toggle.
        switch (v.getId()) {
            case R.id.reload_btn:
                showLoadingView();
                try {
                    requestDetail();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.card_info_intro_layout:
            case R.id.expand_collapse:
                // Toggle between the full and the two-line intro text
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

            default:
                break;
        }
    }

    /**
     * This is the reverse of showReloadView: it hides the button, then restarts the animation and
     * shows the loading image.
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
        // Cancelling stops Volley from delivering the response, so the listeners do not touch
        // views or getActivity() after the fragment is destroyed.
        if (mJsonRequest != null && !mJsonRequest.isCanceled()) {
            mJsonRequest.cancel();
        }
        mJsonRequest = null;
    }
}
