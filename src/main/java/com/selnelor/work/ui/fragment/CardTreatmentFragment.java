/*
 * Shows a card's project details: the fragment fetches them from the server as JSON and displays
 * them as an image pager above a title/value list. onCreate takes the card from the hosting
 * activity or from saved state. onCreateView either starts the request or, if the details were
 * already loaded, rebuilds the view from them. requestDetail runs asynchronously through Volley,
 * and its listeners switch between the loading animation, the reload button and the filled list.
 * onDestroy cancels any request still pending.
 */
package com.selnelor.work.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.card.CardDetailRequest;
import com.selnelor.work.entity.card.CardEntity;
import com.selnelor.work.entity.card.DetailDataEntity;
import com.selnelor.work.entity.card.ProjectDetailEntity;
import com.selnelor.work.entity.card.ProjectDetailRequest;
import com.selnelor.work.entity.card.ProjectDetailResponse;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.CardDetailsActivity;
import com.selnelor.work.ui.CardListActivity;
import com.selnelor.work.ui.adapter.ImageFragmentPagerAdapter;
import com.selnelor.work.ui.adapter.TitleValueListAdapter;
import com.selnelor.work.ui.view.CirclePageIndicator;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CardTreatmentFragment extends Fragment implements View.OnClickListener{
	private static final String TAG = CardTreatmentFragment.class.getSimpleName();
	private View mReloadView;
	private ViewStub mReloadViewStub;
	private AnimationDrawable mAnimDrawable;
	private ImageView mLoadingImage;
	private ViewPager mImagePager;
	private ArrayList<String> mImageUrls;
	private ImageFragmentPagerAdapter mImageAdapter;
	private CirclePageIndicator mPageIndicator;
	private View mImageLayout;
	/**
	 * Backing list handed to mListAdapter; it is refilled in place and followed by
	 * notifyDataSetChanged, so the adapter keeps seeing the same list.
	 */
	private ArrayList<DetailDataEntity> mDetailDatas;
	private TitleValueListAdapter mListAdapter;
	/**
	 * Stays null until a response with code "200" arrives; onCreateView checks it to choose
	 * between fetching and rebuilding from data already held.
	 */
	private ProjectDetailEntity mDetailEntity;
	private ProjectDetailRequest mDetailRequest;
	private CardEntity mCardEntity;
	private WMHJsonRequest mJsonRequest;
	private ListView mListView;
	private View mImagePagerView;
	private CardDetailRequest mCardDetailRequest;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null){
			mImageUrls = savedInstanceState.getStringArrayList("image_urls");
			mCardEntity = savedInstanceState.getParcelable("card_data");
		}
		// The entity supplied by the hosting activity takes precedence over the one restored from
		// the bundle.
		if(((CardDetailsActivity)getActivity()).getCardEntity() != null){
			mCardEntity = ((CardDetailsActivity)getActivity()).getCardEntity();
		}
		Log.d(TAG, "=================mCardEntity============"+mCardEntity);
		// Ensures an empty list when nothing was restored, so mImageUrls is non-null after
		// onCreate.
		if (mImageUrls == null){
			mImageUrls = new ArrayList<String>();
		}
		mCardDetailRequest = new CardDetailRequest();
		mCardDetailRequest.setProjectId(mCardEntity.getId());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putParcelable("card_data", mCardEntity);
		outState.putStringArrayList("image_urls", mImageUrls);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_card_treatment, container, false);
		mDetailDatas = new ArrayList<DetailDataEntity>();
		mDetailRequest = new ProjectDetailRequest();
		mDetailRequest.setProjectId(mCardEntity.getId());
		mReloadViewStub = (ViewStub) root.findViewById(R.id.card_detail_reload_btn);
		mReloadView = null;
		mLoadingImage = (ImageView) root.findViewById(R.id.card_detail_loading_image);
		mImageLayout = root.findViewById(R.id.card_image_layout);
		mPageIndicator = (CirclePageIndicator) root.findViewById(R.id.card_image_indicator);
		mListAdapter = new TitleValueListAdapter(getActivity(), mDetailDatas);
		mListView = (ListView)root.findViewById(R.id.project_detail_listview);
		mListView.setAdapter(mListAdapter);
		// When the view is recreated while this fragment instance still holds loaded details, they
		// are shown again without a new request.
		if (mDetailEntity == null) {
			mLoadingImage.setImageResource(R.drawable.loading);
			// The loading drawable is an animation list, so it can be started and stopped by
			// showLoadingView and hideLoadingView.
			mAnimDrawable = (AnimationDrawable)mLoadingImage.getDrawable();
			showLoadingView();
			try {
				requestDetail();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			setImagePager();
		}
		return root;
	}
	
	private void setImagePager(){
		// With no image URLs no pager is built, and the list is shown without a header.
		if (!mDetailEntity.getImageUrls().isEmpty()) {
			mImagePagerView = LayoutInflater.from(getActivity()).inflate(R.layout.image_pager_layout, null);
			mImagePager = (ViewPager)mImagePagerView.findViewById(R.id.image_pager);
			mPageIndicator = (CirclePageIndicator)mImagePagerView.findViewById(R.id.image_indicator);
			// The image pages are managed by this fragment's child manager, not the activity's
			// fragment manager.
			mImageAdapter = new ImageFragmentPagerAdapter(getChildFragmentManager(), mDetailEntity.getImageUrls());
			mImagePager.setAdapter(mImageAdapter);
			mPageIndicator.setViewPager(mImagePager);
			mPageIndicator.setSnap(true);
			if (mDetailEntity == null) {
				mImagePagerView.setVisibility(View.GONE);
			} 
		}
		if (mImagePagerView != null) {
			// The pager is attached as a list header so it scrolls together with the detail rows.
			mListView.addHeaderView(mImagePagerView);
		}
		// Replaces the rows rather than appending, so repeated calls do not duplicate entries.
		mDetailDatas.clear();
		mDetailDatas.addAll(mDetailEntity.getDetail());
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Like setImagePager, this rebuilds the pager and refills the rows from mDetailEntity. It does
	 * not add the new pager to the list as a header, and it calls getImageUrls, so mDetailEntity
	 * must be set first.
	 */
	private void resetView() {
		if (mImagePagerView != null) {
			mImagePagerView.setVisibility(View.VISIBLE);
		} 
		if (mDetailEntity.getImageUrls() != null) {
			if (!mDetailEntity.getImageUrls().isEmpty()) {
				mImagePagerView = LayoutInflater.from(getActivity()).inflate(R.layout.image_pager_layout, null);
				mImagePager = (ViewPager)mImagePagerView.findViewById(R.id.image_pager);
				mPageIndicator = (CirclePageIndicator)mImagePagerView.findViewById(R.id.image_indicator);
				mImageAdapter = new ImageFragmentPagerAdapter(getChildFragmentManager(), mDetailEntity.getImageUrls());
				mImagePager.setAdapter(mImageAdapter);
				mPageIndicator.setViewPager(mImagePager);
				mPageIndicator.setSnap(true);
				if (mDetailEntity == null) {
					mImagePagerView.setVisibility(View.GONE);
				} 
			}
		} 
		mDetailDatas.clear();
		mDetailDatas.addAll(mDetailEntity.getDetail());
		mListAdapter.notifyDataSetChanged();
	}
	
	private void requestDetail() throws JSONException {
		Log.d(TAG, "requestDetail: request=" + mDetailRequest.toJson());
		// Posts the serialized ProjectDetailRequest to the project detail URL; both listeners run
		// later, so the loading view set up by the caller stays until one fires.
		mJsonRequest = new WMHJsonRequest(UrlUtils.getProjectDetailUrl(),
				mDetailRequest.toJsonObj(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						Log.d(TAG, "requestDetail : onResponse : obj=" + obj);
						hideLoadingView();
						ProjectDetailResponse response = (ProjectDetailResponse) WMHJsonParser
								.formJson(obj, ProjectDetailResponse.class);
						// A null parse result and any code other than "200" both end with the
						// reload button showing, so the user can retry through onClick.
						if (response != null) {
							if ("200".equals(response.getCode())) {
									mDetailEntity = response.getData();
									setImagePager();
							} else if("202".equals(response.getCode())) {
								showReloadView();
								((CardListActivity) getActivity()).loginOut(1001);
							} else {
								((CardListActivity) getActivity()).showMsg(response.getMsg());
								showReloadView();
							}
						} else {
							showReloadView();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingView();
						showReloadView();
						MyLog.d(TAG, "requestDetail : onErrorResponse : "
								+ error);
						error.printStackTrace();
					}
				});
		// Every request carries the locally stored UUID as a header.
		mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager
				.getInstance(getActivity().getApplicationContext())
				.getLocalUUID());
		// The request is queued on the shared network loader and sent asynchronously; it is kept
		// in mJsonRequest so onDestroy can cancel it.
		WMHNetworkLoader.getInstance(getActivity().getApplicationContext())
				.addToRequestQueue(mJsonRequest);
	}
	
	private void hideLoadingView() {
		// INVISIBLE keeps the image's layout space, unlike the GONE used by showReloadView.
		mLoadingImage.setVisibility(View.INVISIBLE);
		if (mAnimDrawable != null) {
			mAnimDrawable.stop();
		}
	}
	
	private void showReloadView() {
		if (mLoadingImage != null) {
			mLoadingImage.setVisibility(View.GONE);
		}
		// A ViewStub can be inflated only once, so the button is looked up on first use and reused
		// afterwards.
		if (mReloadView == null) {
			mReloadView = (Button) mReloadViewStub.inflate()
					.findViewById(R.id.reload_btn);
		}
		// After inflation, setting the stub's visibility applies to the inflated layout, making it
		// visible again on later failures.
		mReloadViewStub.setVisibility(View.VISIBLE);
		mReloadView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retrying reuses the same mDetailRequest, so it asks again for the same project.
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

	private void showLoadingView() {
		// Only the button is hidden here; the inflated layout's own visibility is left unchanged.
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		// mAnimDrawable is assigned in onCreateView before the first request, which is the only
		// way to reach the retry path.
		mAnimDrawable.start();
		mLoadingImage.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops Volley from delivering the response, so the listeners do not touch the
		// views or the activity after destruction.
		if (mJsonRequest != null && !mJsonRequest.isCanceled()) {
			mJsonRequest.cancel();
		}
		mJsonRequest = null;
	}
	
}
