/*
 * Shows the details of one customer's member card inside CustomerCardDetailsActivity. The purchase
 * summary comes straight from the activity's card entity, while the card's images, project,
 * discounts and intro come from a member-card request keyed by that card's id. onCreateView either
 * reuses a MemberCardEntity restored from saved state or starts a loading animation and calls
 * requestDetail, whose Volley callbacks then fill the image pager and project fields or show a
 * reload button. Pressing that button restarts the animation and repeats the request, and taps on
 * the intro switch it between two lines and full length. The fetched entity and image URL list are
 * saved across recreation, so a restored fragment skips the request.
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
import com.selnelor.work.entity.card.MyCardEntity;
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

public class CustomerCardMemberFragment extends Fragment implements View.OnClickListener{
	private final String TAG = CustomerCardMemberFragment.class.getSimpleName();
	private ViewStub mReloadViewStub;
	private View mReloadView;
	private View mContentView;
	private View mIntroView;
	private View mImageLayout;
	private View mDetailLayout;
	private ViewPager mAdvPager;
	private CirclePageIndicator mPageIndicator;
	private ImageFragmentPagerAdapter mImageAdapter;
	/**
	 * Image URLs backing the pager adapter; kept across recreation and filled from the entity only
	 * while empty.
	 */
	private ArrayList<String> mImageUrls;
	/**
	 * Card detail from the server; null means not yet loaded, and onCreateView uses that to decide
	 * whether to send the request.
	 */
	private MemberCardEntity mMemberCardEntity;
	/**
	 * Taken from mLoadingImage only on the request path of onCreateView, which is why
	 * hideLoadingView checks it for null.
	 */
	private AnimationDrawable mAnimDrawable;
	private ImageView mLoadingImage;
	private TextView mCardInfoNameText;
	private TextView mCardInfoPriceText;
	private TextView mCardProjectDiscountText;
	private TextView mCardClassicProjectDiscountText;
	private TextView mCardProductDiscountText;
	private TextView mCardInfoIntroText;
	private ImageButton mExpandBtn;
    /**
     * Request body holding the card id, built once in onCreate and sent again unchanged on every
     * reload.
     */
    private CardDetailRequest mCardDetailRequest;
    private ForegroundColorSpan mColorSpan;
    /**
     * The latest request queued, kept so onDestroy can cancel it.
     */
    private WMHJsonRequest mJsonRequest;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the values onSaveInstanceState stored under the same keys.
		if(savedInstanceState != null){
			mImageUrls = savedInstanceState.getStringArrayList("image_urls");
			mMemberCardEntity = savedInstanceState.getParcelable("member_card_data");
		}
		if(mImageUrls == null)
			mImageUrls = new ArrayList<String>();
		    // These four lines sit outside the if and run on every onCreate; the cast requires the
		    // host activity to be CustomerCardDetailsActivity.
		    mCardDetailRequest = new CardDetailRequest();
		    mCardDetailRequest.setCardId(((CustomerCardDetailsActivity)getActivity()).getCardEntity().getId());
			int titleColor = getActivity().getResources().getColor(R.color.divider);
			// One span, built from the divider color, shared by every label this fragment formats.
			mColorSpan = new ForegroundColorSpan(titleColor);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("member_card_data", mMemberCardEntity);
		outState.putStringArrayList("image_urls", mImageUrls);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.customer_card_member, container, false);
	    MyCardEntity myCardEntity = ((CustomerCardDetailsActivity)getActivity()).getCardEntity();
	    // Start time, bought amount and remaining amount come from the activity's card entity, so
	    // they show even before or without the request.
	    String startTime = String.format(getString(R.string.card_detail_start_time), myCardEntity.getCreateTime());
	    TextView startTimeText = (TextView) view.findViewById(R.id.customer_card_detail_start_time_text);
	    startTimeText.setText(WmhTextUtils.getSpanText(startTime, mColorSpan));
	    TextView buyScoreText = (TextView) view.findViewById(R.id.customer_card_detail_buy_score_text);
	    String buyMoney = String.format(getString(R.string.card_detail_buy_score), WmhTextUtils.getPriceString(myCardEntity.getBuyMoney()));
	    buyScoreText.setText(WmhTextUtils.getSpanText(buyMoney, mColorSpan));
	    TextView leftScoreText = (TextView) view.findViewById(R.id.customer_card_detail_left_score_text);
        String leftScore = String.format(getString(R.string.card_detail_left_score), WmhTextUtils.getPriceString(myCardEntity.getRemainScore()));
        leftScoreText.setText(WmhTextUtils.getSpanText(leftScore, mColorSpan)); 				
	    // The stub stays uninflated until a request ends in failure.
	    mReloadViewStub = (ViewStub) view.findViewById(R.id.customer_card_detail_reload_btn);
	    mLoadingImage = (ImageView) view.findViewById(R.id.customer_card_detail_loading_image);
	    mContentView = view.findViewById(R.id.customer_card_content_layout);
		mImageLayout = view.findViewById(R.id.customer_card_adv_layout);
		mDetailLayout = view.findViewById(R.id.customer_card_detail_info_layout);
	    mAdvPager = (ViewPager) view.findViewById(R.id.customer_card_image_pager);
	    mPageIndicator = (CirclePageIndicator) view.findViewById(R.id.customer_card_image_indicator);
	    mCardInfoNameText = (TextView) view.findViewById(R.id.customer_card_info_name_text);
	    mCardInfoPriceText = (TextView) view.findViewById(R.id.customer_card_info_price_text);
	    mCardProjectDiscountText = (TextView) view.findViewById(R.id.customer_card_info_project_discount_text);
	    mCardClassicProjectDiscountText = (TextView) view.findViewById(R.id.customer_card_info_classic_project_discount_text); 
	    mCardProductDiscountText = (TextView) view.findViewById(R.id.customer_card_info_product_discount_text); 
	    mCardInfoIntroText = (TextView) view.findViewById(R.id.customer_card_info_intro_text);
	    mIntroView = view.findViewById(R.id.customer_card_info_intro_layout);
		mIntroView.setOnClickListener(this);
		mExpandBtn = (ImageButton) view.findViewById(R.id.expand_collapse);
		mExpandBtn.setOnClickListener(this);
	    // With no saved entity the animated loading image runs while the detail is fetched;
	    // otherwise the restored data is drawn at once.
	    if(mMemberCardEntity == null){
	    	 mLoadingImage.setImageResource(R.drawable.loading);
	         mAnimDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
	         mAnimDrawable.start();
	    	try {
				requestDetail();
			} catch (JSONException e) {
				// A failure while building the JSON body sends nothing and leaves the loading
				// animation running.
				e.printStackTrace();
			} 
	    }else{
	    	hideLoadingView();
	    	setImagePager();
	    	setProjectView();
	    }
		return view;
	}

	/**
	 * Runs before a retry: hides the reload button and restarts the animation, which exists
	 * because the reload button only appears after requestDetail, and onCreateView sends that only
	 * after creating the animation.
	 */
	private void showLoadingView() {
 		if(mReloadView != null)
 			mReloadView.setVisibility(View.GONE);
 		mAnimDrawable.start();
	    mLoadingImage.setVisibility(View.VISIBLE);
	}
    

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling keeps Volley from delivering a callback that would touch the views of a
		// destroyed fragment.
		if(mJsonRequest != null && !mJsonRequest.isCanceled()){
			mJsonRequest.cancel();
		}
		mJsonRequest = null;
	}

	private void setImagePager(){
		// With no URLs the whole image area is hidden and the pager gets no adapter.
		if(mMemberCardEntity.getImageUrls().isEmpty())
			mImageLayout.setVisibility(View.GONE);
		else{
			mImageLayout.setVisibility(View.VISIBLE);
			// mImageUrls is filled only while it is empty, so a second call never adds the URLs
			// twice. The pager of each new view gets its adapter.
			if(mImageUrls.isEmpty()){
				mImageUrls.addAll(mMemberCardEntity.getImageUrls());
			}
			mImageAdapter = new ImageFragmentPagerAdapter(getChildFragmentManager(), mImageUrls);
			mAdvPager.setAdapter(mImageAdapter);
			mPageIndicator.setViewPager(mAdvPager);
			mPageIndicator.setSnap(true);
		}
	}

	/**
	 * Requires a non-null mMemberCardEntity; each label is a localized format string with one
	 * value inserted, then passed through getSpanText with the shared span.
	 */
	private void setProjectView(){
		mContentView.setVisibility(View.VISIBLE);
		hideLoadingView();
		mDetailLayout.setVisibility(View.VISIBLE);
		String projectName = String.format(getString(R.string.card_info_name), mMemberCardEntity.getProjectName());
		mCardInfoNameText.setText(WmhTextUtils.getSpanText(projectName, mColorSpan));
		String price = String.format(getString(R.string.card_info_price), WmhTextUtils.getPriceString(mMemberCardEntity.getProjectPrice()));
        mCardInfoPriceText.setText(WmhTextUtils.getSpanText(price, mColorSpan));
		String projectDiscountText = String.format(getString(R.string.card_project_discount),mMemberCardEntity.getProjectDiscount());
		mCardProjectDiscountText.setText(WmhTextUtils.getSpanText(projectDiscountText, mColorSpan));
		String classicProjectDiscount = String.format(getString(R.string.card_classic_project_discount),mMemberCardEntity.getClassicProjectDiscount());
		mCardClassicProjectDiscountText.setText(WmhTextUtils.getSpanText(classicProjectDiscount, mColorSpan));
		String productDiscount = String.format(getString(R.string.card_product_project_discount), mMemberCardEntity.getProductDiscount());
		mCardProductDiscountText.setText(WmhTextUtils.getSpanText(productDiscount, mColorSpan));
		// The intro row is only made visible when there is text; this method never hides it.
		if (!TextUtils.isEmpty(mMemberCardEntity.getProjectIntro())) {			
			mIntroView.setVisibility(View.VISIBLE);
			String intro = String.format(getString(R.string.card_info_intro), mMemberCardEntity.getProjectIntro());
			mCardInfoIntroText.setText(WmhTextUtils.getSpanText(intro, mColorSpan));
		}

	}

	private void hideLoadingView() {
		// INVISIBLE keeps the image's space in the layout, unlike the GONE used in showReloadView.
		mLoadingImage.setVisibility(View.INVISIBLE);
		if(mAnimDrawable != null)
			mAnimDrawable.stop();
	}

	/**
	 * Queues the member-card request with the card id as body and the locally stored UUID as a
	 * header on the shared loader; the outcome arrives through the two listeners below.
	 */
	private void requestDetail() throws JSONException{
        Log.d(TAG, "requestDetail : request = "+ mCardDetailRequest);
        mJsonRequest = new WMHJsonRequest(UrlUtils.getMemberCardUrl(), mCardDetailRequest.toJsonObj(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
            	hideLoadingView();
				Log.d(TAG, "requestDetail : onResponse : json=" + json);
				
				// The reply is parsed into MemberCardResponse before its code is read.
				MemberCardResponse reponse = (MemberCardResponse) WMHJsonParser.formJson(json, MemberCardResponse.class);
				// Codes are compared as strings: 200 stores and renders the entity, 202 shows the
				// reload view and has the activity report the login error and log out, and any
				// other code only shows the reload view.
				if ("200".equals(reponse.getCode())) {
                    mMemberCardEntity = reponse.getData();
                    setImagePager();
                    setProjectView();
				}else if ("202".equals(reponse.getCode())) {
                    showReloadView();
                    ((CustomerCardDetailsActivity)getActivity()).showMsg(R.string.login_status_error);
                    ((CustomerCardDetailsActivity)getActivity()).loginOut(1001);
                }else {
                    showReloadView();
                    MyLog.d(TAG, "requestDetail : onResponse : "+reponse.getCode());
				}
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	// Network or server errors end the same way as an unknown code: loading stops and
            	// the reload button appears.
            	hideLoadingView();
            	showReloadView();
            	MyLog.d(TAG, "requestDetail : onErrorResponse : " + error);
            }
        });
    	mJsonRequest.addHeader(WMHttpHeader.KEY_UUID,PrefManager.getInstance(getActivity().getApplicationContext()).getLocalUUID());
        WMHNetworkLoader.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mJsonRequest);
	}
    private void showReloadView(){
    	if(mLoadingImage != null)
    		mLoadingImage.setVisibility(View.GONE);
    	// A ViewStub can be inflated only once, so the button found in it is cached and later
    	// calls reuse it.
    	if(mReloadView == null)
    		mReloadView = ((Button)mReloadViewStub.inflate().findViewById(R.id.reload_btn));
		mReloadViewStub.setVisibility(View.VISIBLE);
		// Routes the retry tap to onClick.
		mReloadView.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// One listener serves the reload button, the expand button and the whole intro row.
		switch (v.getId()) {
		case R.id.reload_btn:
			showLoadingView();
			try {
				requestDetail();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
        case R.id.expand_collapse:
        case R.id.customer_card_info_intro_layout:
    		// The intro row's tag holds the state as the string "false" or "true": "false" expands
    		// to unlimited lines, and any other value collapses back to two lines.
    		if (mIntroView.getTag().equals("false")) {
    			mIntroView.setTag("true");
    			mCardInfoIntroText.setMaxLines(Integer.MAX_VALUE);
    			mExpandBtn.setImageResource(R.drawable.ic_expand_small_holo_light);
    		}
    		else {
    			mIntroView.setTag("false");
    			mCardInfoIntroText.setMaxLines(2);
    			mExpandBtn.setImageResource(R.drawable.ic_collapse_small_holo_light);
    		}
        	break;
		default:
			break;
		}
	}

}
