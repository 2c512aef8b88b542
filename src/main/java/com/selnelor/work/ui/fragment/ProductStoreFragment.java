/*
 * Shows a paged product list in a pull-to-refresh ListView, loading pages of 10 items from the
 * product-list URL through a shared Volley queue. Lifecycle callbacks, the reload button and the
 * swipe layout all start requests through startRequestProductList, which fills the one shared
 * request object and passes it to requestProductList. The response listeners then merge results
 * into mProducts, advance mStratIndex and choose whether the list, the reload button or the
 * no-data view is shown. isLoading lets only one request run at a time; each callback clears it,
 * and onStop clears it too after removing pending runnables and cancelling the in-flight request.
 */
package com.selnelor.work.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.RequestListBase;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.product.ProductEntity;
import com.selnelor.work.entity.product.ProductListResponse;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.IntegratedCardProductDetailActivity;
import com.selnelor.work.ui.ProductListActivity;
import com.selnelor.work.ui.adapter.ProductListAdapter;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductStoreFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		SwipeRefreshLoadLayout.OnRefreshListener {
	private static final String TAG = ProductStoreFragment.class
			.getSimpleName();

	/**
	 * Wraps mProducts itself, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private ProductListAdapter mProductAdapter;

	/**
	 * Guards against overlapping requests; set before a request is sent and cleared in both
	 * listeners and in onStop.
	 */
	private boolean isLoading = false;

	private SwipeRefreshLoadLayout mSwipeRefreshLayout;

	private ListView mProductListView;
	private Button mReloadView;
	private View mNoDataView;

	private ViewStub mReloadViewStub;
	private ViewStub mNoDataViewStub;

	private ArrayList<ProductEntity> mProducts;

	private WMHJsonRequest mProductListJsonRequest;

	private RequestListBase mProductListRequest;

	private Handler mHandler;
	private Runnable mReloadRunnable;
	private Runnable mStartRunnable;

	/**
	 * Number of products loaded so far, used as the start offset for the next page; after two full
	 * pages it is 20.
	 */
	private int mStratIndex = 0;

	/**
	 * True while a bottom (load-more) request is running, so hideView shows the end-of-list
	 * message once when it returns with a non-empty list.
	 */
	private boolean isBottom = false;


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the loaded products so a recreated fragment can show them without fetching again.
		outState.putParcelableArrayList("store_products",
				mProducts);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mProducts = savedInstanceState
					.getParcelableArrayList("store_products");
		}
		if (mProducts == null) {
			mProducts = new ArrayList<ProductEntity>();
		}
		mProductAdapter = new ProductListAdapter(getActivity(), mProducts);
		// Resumes paging after the restored items, so 15 restored products make the next page
		// start at 15.
		mStratIndex = mProducts.size();
		// Runnables posted here run on the main thread, where the views and mProducts are touched.
		mHandler = new Handler(getActivity().getMainLooper());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_store_product, container,
				false);

		// A new layout brings fresh stubs, and a ViewStub can be inflated only once, so the old
		// inflated views are dropped and rebuilt on demand.
		mReloadView = null;
		mNoDataView = null;
		mReloadViewStub = (ViewStub) root
				.findViewById(R.id.product_store_reload_btn);
		mNoDataViewStub = (ViewStub) root
				.findViewById(R.id.product_store_nodate_text);

		mSwipeRefreshLayout = (SwipeRefreshLoadLayout) root
				.findViewById(R.id.product_store_swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.logo);
		mSwipeRefreshLayout.setCloseRefreshLoad(true);

		mProductListView = (ListView) root
				.findViewById(R.id.product_store_listview);
		mProductListView.setOnItemClickListener(this);
		mProductListView.setAdapter(mProductAdapter);
		// Restored data is already there, so skip the empty state and set the swipe direction at
		// once.
		if (!mProducts.isEmpty()) {
			hideView();
		}

		mProductListRequest = new RequestListBase();
		mProductListRequest
				.setVersionCode(DeviceUtils.getVersionCode(getActivity()
						.getApplicationContext()));

		mReloadRunnable = new Runnable() {
			@Override
			public void run() {
				startRequestProductList(null, true);
			}
		};
		// Used for the first automatic load; unlike mReloadRunnable it also shows the spinner,
		// because reload() shows it before posting.
		mStartRunnable = new Runnable() {
			@Override
			public void run() {
				showLoadingView();
				startRequestProductList(null, true);
			}
		};
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fetches only when nothing is loaded, so returning to the fragment keeps the existing
		// list.
		if (mProducts.size() == 0) {
			mHandler.postDelayed(mStartRunnable, 200);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_btn:
			reload();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops delayed loads and the in-flight request so no callback touches this fragment's
		// views after it stops; isLoading is reset so the next onStart can request again.
		mHandler.removeCallbacks(mReloadRunnable);
		mHandler.removeCallbacks(mStartRunnable);
		if (mProductListJsonRequest != null) {
			if (!mProductListJsonRequest.isCanceled()) {
				mProductListJsonRequest.cancel();
				mProductListJsonRequest = null;
			}
		}
		isLoading = false;
		resetView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mReloadView = null;
		mNoDataView = null;
	}

	/**
	 * 刷新产品
	 * 
	 * @param productId
	 */
	private synchronized void startRequestProductList(String productId,
			boolean isRefresh) {
		// Holds the fragment's monitor, and the isLoading check drops any call made while a
		// request is running.
		if (isLoading) {
			return;
		}
		isLoading = true;
		// A refresh resets the offset to 0; a load-more asks for 10 from mStratIndex, e.g. start
		// 20 fetch 10 after two pages. A product id instead asks for that one item, which the
		// response inserts at the top.
		isBottom = !isRefresh;
		if (TextUtils.isEmpty(productId)) {
			mProductListRequest.setId(null);
			if (isRefresh) {
				mProductListRequest.setFetch(10);
				mProductListRequest.setStart(0);
			} else {
				mProductListRequest.setFetch(10);
				mProductListRequest.setStart(mStratIndex);
			}
		} else {
			mProductListRequest.setId(productId);
			mProductListRequest.setFetch(1);
			mProductListRequest.setStart(0);
		}
		try {
			// A JSON build failure is only logged and leaves isLoading true.
			requestProductList(mProductListRequest,isRefresh);
		} catch (JSONException e) {
			e.printStackTrace();
			MyLog.i(TAG, "startRequestProductList: json error! "
					+ "e=" + e + ", json="
					+ mProductListRequest);
		}
	}

	private void requestProductList(final RequestListBase request, final boolean isRefresh)
			throws JSONException {
		Log.d(TAG, "=========requestProductList===========request=" + request);
		mProductListJsonRequest = new WMHJsonRequest(
				UrlUtils.getProductListUrl(), request.toJsonObj(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						resetView();
						isLoading = false;
						Log.d(TAG, "requestProduct : onResponse, " + "json="
								+ json);
						ProductListResponse response = (ProductListResponse) WMHJsonParser
								.formJson(json, ProductListResponse.class);
						// Only "200" merges data; "202" and any other code keep the current items
						// and show the reload view only when the list is empty.
						if ("200".equals(response.getCode())) {
							// A full refresh restarts the offset and clears the list before new
							// data arrives, so an empty refresh shows the no-data view.
							if (isRefresh && TextUtils.isEmpty(request.getId())) {
								mStratIndex = 0;
								synchronized (mProducts) {
									mProducts.clear();
								}
								mProductAdapter.notifyDataSetChanged();
							}
							if (response.getData() != null
									&& response.getData().size() > 0) {
								// Offset grows by what the server returned: a refresh returning 7
								// sets it to 7, which hideView treats as the last page.
								mStratIndex += response.getData().size();
								synchronized (mProducts) {
									if (TextUtils.isEmpty(request.getId())) {
										if (isRefresh) {
											mProducts.clear();
											mProducts.addAll(response
													.getData());
										} else {
											mProducts.addAll(response
													.getData());
										}
									} else {
										// A single-product fetch puts the returned item at the
										// front without replacing the list.
										mProducts.add(0, response.getData()
												.get(0));
									}
								}
								mProductAdapter.notifyDataSetChanged();
							}
							if (mProducts.isEmpty()) {
								showNoDataView();
							} else {
								hideView();
							}
						} else if ("202".equals(response
								.getCode())) {
							((ProductListActivity) getActivity())
									.showMsg(R.string.login_status_error);
							((ProductListActivity) getActivity())
									.loginOut(1001);
							// The host activity must be a ProductListActivity; otherwise these
							// casts throw ClassCastException.
							if (mProducts.isEmpty()) {
								showReloadView();
							}
						} else {
							if (mProducts.isEmpty()) {
								showReloadView();
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						resetView();
						isLoading = false;
						// On a network error items already shown stay visible; the reload button
						// appears only when there is nothing to show.
						if (mProducts.isEmpty()) {
							showReloadView();
						}
						MyLog.d(TAG,
								"requestProductSubmit : onErrorResponse, "
										+ "e=" + error);
						((ProductListActivity) getActivity())
								.showMsg(R.string.msg_product_error);
					}

				});

		// Every list request carries the locally stored UUID as a header.
		mProductListJsonRequest.addHeader(WMHttpHeader.KEY_UUID,
				PrefManager.getInstance(getActivity()
						.getApplicationContext()).getLocalUUID());
		WMHNetworkLoader
				.getInstance(getActivity().getApplicationContext())
				.addToRequestQueue(mProductListJsonRequest);
	}

	private void resetView() {
		mSwipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Spinner shows at once and the refresh runs 1000 ms later through mReloadRunnable.
	 */
	private void reload() {
		showLoadingView();
		mHandler.postDelayed(mReloadRunnable, 1000);
	}

	private void hideView() {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		if (mNoDataView != null) {
			mNoDataView.setVisibility(View.GONE);
		}
		// Fewer than 10 items loaded means there is no further page, so only top pull is allowed;
		// 10 or more enables bottom pull for load-more.
		if (mStratIndex >= 10) {
			mSwipeRefreshLayout
				.setDirection(SwipyRefreshLayoutDirection.BOTH);
		} else {
			mSwipeRefreshLayout
				.setDirection(SwipyRefreshLayoutDirection.TOP);
		}
		mSwipeRefreshLayout.setCloseRefreshLoad(false);
		if(isBottom ){
			isBottom = false;
			((ProductListActivity) getActivity())
					.showMsg(R.string.list_loading_end);
		}
	}

	private void showReloadView() {
		// The stub is inflated on the first call only; later calls reuse the button found inside
		// it.
		if (mReloadView == null) {
			mReloadView = (Button) mReloadViewStub.inflate().findViewById(
					R.id.reload_btn);
		}
		mSwipeRefreshLayout.setCloseRefreshLoad(true);
		mReloadViewStub.setVisibility(View.VISIBLE);
		// ListView shows this view only while the adapter is empty.
		mProductListView.setEmptyView(mReloadView);
		mReloadView.setOnClickListener(this);

	}

	private void showNoDataView() {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		// Hides the reload button first so the two empty-state views never show together.
		if (mNoDataView == null) {
			mNoDataView = mNoDataViewStub.inflate();
		}
		mSwipeRefreshLayout.setCloseRefreshLoad(true);
		mNoDataView.setVisibility(View.VISIBLE);
		mProductListView.setEmptyView(mNoDataView);
	}

	private void showLoadingView() {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		mSwipeRefreshLayout.setRefreshing(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ProductEntity product = (ProductEntity) mProductAdapter
				.getItem(position);
		Intent intent = new Intent();
		intent.setClass(getActivity(),
				IntegratedCardProductDetailActivity.class);
		intent.putExtra("product", product);
		// Passes the clicked product as a Parcelable extra to the detail screen.
		startActivityForResult(intent,
				104);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.fade_out);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Top pull reloads from the first page; any other direction loads the next page.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			startRequestProductList(null, true);
		} else {
			startRequestProductList(null, false);
		}
	}

}
