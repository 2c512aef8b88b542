/*
 * Shows an integrated card's details: a list header with an image pager, name, price, discount and
 * an expandable intro, and below it rows of the card's projects and products. On first display it
 * starts a loading animation and sends a Volley JSON request built from the hosting
 * CardDetailsActivity's card id. A success response fills mCardDetailEntity, then the header and
 * the list rows; failures show a reload button that repeats the request. The fetched entity, image
 * URLs and rows go into the saved instance state, so a recreated fragment redraws at once without
 * a new request. Tapping a project or product row opens the matching detail activity.
 */
package com.selnelor.work.ui.fragment;

import android.content.Intent;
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
import android.widget.AdapterView;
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
import com.selnelor.work.entity.card.CardEntity;
import com.selnelor.work.entity.card.CardProductEntity;
import com.selnelor.work.entity.card.CardProjectEntity;
import com.selnelor.work.entity.card.IntegratedCardEntity;
import com.selnelor.work.entity.card.IntegratedCardResponse;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.CardDetailsActivity;
import com.selnelor.work.ui.IntegratedCardProductDetailActivity;
import com.selnelor.work.ui.IntegratedCardProjectDetailActivity;
import com.selnelor.work.ui.adapter.CardDetailListAdapter;
import com.selnelor.work.ui.adapter.ImageFragmentPagerAdapter;
import com.selnelor.work.ui.view.CirclePageIndicator;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CardIntegratedFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = CardIntegratedFragment.class.getSimpleName();

	private CirclePageIndicator mPageIndicator;
	private TextView mCardBuyTimeText;
	private TextView mCardNameText;
	private TextView mCardPriceText;
	private TextView mCardDiscountText;
	private TextView mCardInfoIntroText;
	private ImageFragmentPagerAdapter mImageAdapter;
	private ListView mListView;
	private ViewPager mImagePager;
	private CardDetailListAdapter mCardDetailListAdapter;
	private WMHJsonRequest mJsonRequest;
	private ViewStub mReloadViewStub;
	private View mReloadView;
	private ImageView mLoadingImage;
	private View mIntroView;
	private ImageButton mExpandBtn;
	private ForegroundColorSpan mColorSpan;

	private View mHeaderView;
	private View mCardImagePagerView;

	private CardDetailRequest mCardDetailRequest;
	private CardEntity mMyCardEntity;
	private ArrayList<String> mImageUrls;
	/**
	 * Row list handed to mCardDetailListAdapter in onCreate; rows are appended here and the
	 * adapter is then notified.
	 */
	private ArrayList<CardDetailListAdapter.Row> mDetailListItems;
	private IntegratedCardEntity mCardDetailEntity;

	private PrefManager mPrefManager;
	private AnimationDrawable mAnimDrawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keys read here must match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			mImageUrls = savedInstanceState.getStringArrayList("image_urls");
			mCardDetailEntity = savedInstanceState.getParcelable("integrated_card_data");
			mDetailListItems = savedInstanceState.getParcelableArrayList("items");
		}

		// Fallbacks for a fresh start, or a saved bundle lacking the lists, so later code can add
		// to them without null checks.
		if (mImageUrls == null) {
			mImageUrls = new ArrayList<String>();
		}
		if (mDetailListItems == null) {
			mDetailListItems = new ArrayList<CardDetailListAdapter.Row>();
		}

		// Requires the host to be a CardDetailsActivity, otherwise the cast throws; the card's id
		// becomes the project id of the detail request.
		mMyCardEntity = ((CardDetailsActivity) getActivity()).getCardEntity();
		mPrefManager = PrefManager.getInstance(getActivity().getApplicationContext());
		mCardDetailRequest = new CardDetailRequest();
		mCardDetailRequest.setProjectId(mMyCardEntity.getId());
		mCardDetailListAdapter = new CardDetailListAdapter(getActivity(), mDetailListItems);
		// One span is shared by every header label that goes through WmhTextUtils.getSpanText.
		int color = getActivity().getResources().getColor(R.color.title_divider);
		mColorSpan = new ForegroundColorSpan(color);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("integrated_card_data", mCardDetailEntity);
		outState.putStringArrayList("image_urls", mImageUrls);
		outState.putParcelableArrayList("items", mDetailListItems);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent because it is attached through addHeaderView rather than added
		// to a container.
		mHeaderView = inflater.inflate(R.layout.card_integrated_header, null);
		mCardImagePagerView = mHeaderView.findViewById(R.id.card_image_layout);
		mImagePager = (ViewPager) mHeaderView.findViewById(R.id.card_image_pager);
		mPageIndicator = (CirclePageIndicator) mHeaderView.findViewById(R.id.card_image_indicator);
		mCardBuyTimeText = (TextView) mHeaderView.findViewById(R.id.card_detail_start_time_text);
		mCardNameText = (TextView) mHeaderView.findViewById(R.id.card_name);
		mCardPriceText = (TextView) mHeaderView.findViewById(R.id.card_price);
		mCardDiscountText = (TextView) mHeaderView.findViewById(R.id.card_discount);
		mCardInfoIntroText = (TextView) mHeaderView.findViewById(R.id.card_info_intro_text);
		mIntroView = mHeaderView.findViewById(R.id.card_info_intro_layout);
		mExpandBtn = (ImageButton) mHeaderView.findViewById(R.id.expand_collapse);

		View v = inflater.inflate(R.layout.fragment_card_integrated, container, false);
		mReloadViewStub = (ViewStub) v.findViewById(R.id.card_detail_reload_btn);
		mLoadingImage = (ImageView) v.findViewById(R.id.card_detail_loading_image);
		mListView = (ListView) v.findViewById(R.id.card_detail_integrated_list);
		mListView.setOnItemClickListener(this);
		// Added before setAdapter, since older ListView versions reject addHeaderView once an
		// adapter is set; the header takes list position 0.
		mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mCardDetailListAdapter);

		mImageAdapter = new ImageFragmentPagerAdapter(getChildFragmentManager(), mImageUrls);
		mImagePager.setAdapter(mImageAdapter);
		mPageIndicator = (CirclePageIndicator) mHeaderView.findViewById(R.id.card_image_indicator);
		mPageIndicator.setViewPager(mImagePager);
		mPageIndicator.setSnap(true);
		// A null entity means nothing was restored, so fetch; otherwise draw straight from the
		// restored data. The cast assumes the loading drawable is an AnimationDrawable.
		if (mCardDetailEntity == null) {
			mLoadingImage.setImageResource(R.drawable.loading);
			mAnimDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
			mAnimDrawable.start();

			try {
				// If the request body cannot be built, the exception is only printed and no
				// request is queued.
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
		return v;
	}

	private void requestDetail() throws JSONException {
		Log.d(TAG, "requestDetail : request = " + mCardDetailRequest);

		// Volley delivers both listeners on the main thread, so they can touch views directly.
		mJsonRequest = new WMHJsonRequest(UrlUtils.getIntegratedCardUrl(), mCardDetailRequest.toJsonObj(),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						hideLoadingView();
						Log.d(TAG, "requestDetail : onResponse : json=" + arg0);
						IntegratedCardResponse response = (IntegratedCardResponse) WMHJsonParser.formJson(arg0,
								IntegratedCardResponse.class);
						// The code is compared as a string: "200" is success, "202" means the
						// login expired and triggers logout with 1001, anything else shows the
						// reload button.
						if ("200".equals(response.getCode())) {
							mCardDetailEntity = response.getData();
							setHeaderView();
							// Rows are appended, not replaced; this only runs after a fetch, which
							// happens when no rows were restored or after a failed load left the
							// list empty.
							resetListItems();
							mCardDetailListAdapter.notifyDataSetChanged();
							resetListView();

						} else if ("202".equals(response.getCode())) {
							// login state is no longer valid
							showReloadView();
							((CardDetailsActivity) getActivity()).showMsg(R.string.login_status_error);
							((CardDetailsActivity) getActivity()).loginOut(1001);
						} else {
							showReloadView();
							MyLog.d(TAG, "requestDetail : onResponse : " + response.getCode());
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						hideLoadingView();
						showReloadView();
						MyLog.d(TAG, "requestDetail : onErrorResponse : " + arg0);
					}
				});
		// Every request carries the locally stored UUID as a header.
		mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, mPrefManager.getLocalUUID());
		// The request is kept in mJsonRequest so onDestroy can cancel it.
		WMHNetworkLoader.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mJsonRequest);

	}

	/**
	 * Swaps the loading image for the reload button and wires the button to onClick.
	 */
	private void showReloadView() {
		if (mLoadingImage != null) {
			mLoadingImage.setVisibility(View.GONE);
		}
		// ViewStub.inflate may run only once, so it is guarded; afterwards mReloadView holds the
		// button inside the inflated layout, not the layout itself.
		if (mReloadView == null) {
			mReloadView = mReloadViewStub.inflate();
			mReloadView = (Button) mReloadView.findViewById(R.id.reload_btn);
		}
		// After inflation ViewStub.setVisibility is passed on to the inflated layout.
		mReloadViewStub.setVisibility(View.VISIBLE);
		mReloadView.setOnClickListener(this);

	}

	private void resetListView() {
		hideLoadingView();
		mListView.setVisibility(View.VISIBLE);
	}

	private void hideLoadingView() {
		// INVISIBLE rather than GONE, so the image keeps its layout space.
		mLoadingImage.setVisibility(View.INVISIBLE);
		if (mAnimDrawable != null) {
			mAnimDrawable.stop();
		}
	}

	/**
	 * Needs mCardDetailEntity to be non-null; fills the header from it, except the name, which
	 * comes from the activity's CardEntity.
	 */
	private void setHeaderView() {
		if (mCardDetailEntity.getImageUrls().isEmpty()) {
			mCardImagePagerView.setVisibility(View.GONE);
		} else {
			mCardImagePagerView.setVisibility(View.VISIBLE);
			// Copies URLs only into an empty list, so restored URLs are not added twice after
			// recreation.
			if (mImageUrls.isEmpty()) {
				mImageUrls.addAll(mCardDetailEntity.getImageUrls());
				mImageAdapter.notifyDataSetChanged();
			}
		}
		mCardNameText.setText(WmhTextUtils.getSpanText(
				String.format(getString(R.string.card_info_name), mMyCardEntity.getCardName()), mColorSpan));
		mCardPriceText.setText(WmhTextUtils.getSpanText(
				String.format(getString(R.string.card_info_price), WmhTextUtils.getPriceString(mCardDetailEntity.getPrice())), mColorSpan));
		mCardDiscountText.setVisibility(View.VISIBLE);
		mCardDiscountText.setText(
				WmhTextUtils.getSpanText(String.format(getString(R.string.card_info_discount), mCardDetailEntity.getDiscount()), mColorSpan));
		if (!TextUtils.isEmpty(mCardDetailEntity.getColligateIntro())) {
			mIntroView.setVisibility(View.VISIBLE);
			mCardInfoIntroText.setText(WmhTextUtils.getSpanText(
					String.format(getString(R.string.card_info_intro), mCardDetailEntity.getColligateIntro()), mColorSpan));
			// Expand/collapse clicks are wired 100 ms after the text is set; until then taps on
			// the intro do nothing.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.d(TAG, "mCardInfoIntroText  " + mCardInfoIntroText.getLineCount());
					mExpandBtn.setOnClickListener(CardIntegratedFragment.this);
					mIntroView.setOnClickListener(CardIntegratedFragment.this);
				}

			}, 100);
		}
	}

	/**
	 * Builds rows in a fixed order: a divider then one row per project, then a divider then one
	 * row per product; a section whose list is empty gets no divider. Example: 2 projects and 1
	 * product give 5 rows at adapter indices 0 to 4.
	 */
	private void resetListItems() {
		if (!mCardDetailEntity.getProjectList().isEmpty()) {
			mDetailListItems.add(new CardDetailListAdapter.DividerItem(getActivity().getString(R.string.card_project_divider)));
			for (CardProjectEntity cardProjectEntity : mCardDetailEntity.getProjectList()) {
				mDetailListItems.add(new CardDetailListAdapter.ProjectItem(cardProjectEntity));
			}
		}
		if (!mCardDetailEntity.getProductList().isEmpty()) {
			mDetailListItems.add(new CardDetailListAdapter.DividerItem(getActivity().getString(R.string.card_product_divider)));
			for (CardProductEntity cardProductEntity : mCardDetailEntity.getProductList()) {
				mDetailListItems.add(new CardDetailListAdapter.ProductItem(cardProductEntity));
			}

		}
	}

	/**
	 * Reverse of showReloadView; mAnimDrawable is set only in onCreateView's fetch branch, which
	 * always precedes the reload button, so it is non-null here.
	 */
	private void showLoadingView() {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		mAnimDrawable.start();
		mLoadingImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_btn:
			// Loading view first, then the same request as on first display.
			showLoadingView();
			try {
				requestDetail();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.expand_collapse:
		case R.id.card_info_intro_layout:
			// The intro view's tag holds the expanded state as the string "true" or "false";
			// getTag() must be non-null before the first tap. Expanded shows every line, collapsed
			// shows two.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the list header takes position 0, so adapter positions are shifted by one; a tap on the
		// header itself opens nothing
		if (position < mListView.getHeaderViewsCount()) {
			return;
		}
		// Adapter index is list position minus one for the single header. Type 1 is a project row
		// and type 2 a product row. Example: position 2 is adapter index 1, the first project
		// after the project divider.
		int type = mCardDetailListAdapter.getItemViewType(position - 1);
		Intent intent = new Intent();
		if (1 == type) {
			intent.putExtra("project", ((CardDetailListAdapter.ProjectItem) mCardDetailListAdapter.getItem(position - 1)).cardProjectEntity
					.getProject());
			intent.setClass(getActivity(), IntegratedCardProjectDetailActivity.class);
		} else if (2 == type) {
			intent.putExtra("product", ((CardDetailListAdapter.ProductItem) mCardDetailListAdapter.getItem(position - 1)).cardProductEntity
					.getProduct());
			intent.setClass(getActivity(), IntegratedCardProductDetailActivity.class);
		}
		startActivity(intent);
		// Runs right after startActivity to replace the default transition with slide-in and
		// fade-out.
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Volley does not deliver responses for a cancelled request, so cancelling here keeps
		// callbacks from reaching this fragment and its activity after destruction.
		if (mJsonRequest != null && !mJsonRequest.isCanceled()) {
			mJsonRequest.cancel();
		}
		mJsonRequest = null;
	}

}
