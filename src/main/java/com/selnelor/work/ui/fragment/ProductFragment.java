/*
 * Shows a swipe-refresh list of products fetched in pages of 10 from the product list URL, and
 * opens a detail screen when a row is tapped. onStart schedules the first fetch when the list is
 * empty, swipe gestures arrive in onRefresh, and the reload button goes through reload. Each of
 * these paths ends in startRequestProductList, which fills the shared RequestListBase and hands it
 * to requestProductList. The Volley callbacks update mProducts (the same list the adapter reads),
 * advance mStratIndex and choose the list, no-data or reload view. isLoading lets only one request
 * run at a time and is cleared by both callbacks and by onStop.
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
import com.selnelor.work.ui.MainActivity;
import com.selnelor.work.ui.ProductDetailsActivity;
import com.selnelor.work.ui.adapter.ProductListAdapter;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeRefreshLoadLayout.OnRefreshListener {

    private ListView mProductListView;
    private View mReloadView;
    private View mNoDataView;
    /**
     * Stubs are inflated lazily by showReloadView and showNoDataView. The inflated views are kept
     * in mReloadView and mNoDataView and dropped in onDestroyView.
     */
    private ViewStub mReloadViewStub;
    private ViewStub mNoDataViewStub;
    private Handler mHandler;
    private Runnable mReloadRunnable;
    private Runnable mStartRunnable;

    private SwipeRefreshLoadLayout mSwipeRefreshLayout;

    private ProductListAdapter mProductAdapter;

    /**
     * True from the moment a request is built until its response or error arrives, or until
     * onStop. While it is true, startRequestProductList ignores new calls, so a pull during a
     * fetch does not queue a second request.
     */
    private boolean isLoading = false;

    /**
     * This same instance is handed to the adapter, so changes made here followed by
     * notifyDataSetChanged are what the ListView shows. Replacing the instance after onCreate
     * would leave the adapter on the old list.
     */
    private ArrayList<ProductEntity> mProducts;
    private WMHJsonRequest mProductListJsonRequest;

    private RequestListBase mProductListRequest;
    /**
     * Start row of the next load-more, which is the number of rows fetched since the last refresh.
     * It is not saved with the list, so after a restore it starts again at 0.
     */
    private int mStratIndex = 0;

    /**
     * Set for load-more requests so that hideView shows the end-of-loading message once. Any
     * refresh clears it.
     */
    private boolean isBottom = false;

    /**
     * The log tag is the fully qualified class name.
     */
    public static String tag() {
        return ProductFragment.class.getName();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the list is saved, as a parcelable list under "products"; the paging offset is not
        // kept.
        outState.putParcelableArrayList("products", mProducts);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The inflated views belong to the destroyed hierarchy, so they are forgotten. If needed
        // they are inflated again from the new view's stubs, because a ViewStub can be inflated
        // only once.
        mReloadView = null;
        mNoDataView = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored list is not empty, so onStart skips the automatic first fetch.
        if (savedInstanceState != null) {
            mProducts = savedInstanceState.getParcelableArrayList("products");
        }

        if (mProducts == null) {
            mProducts = new ArrayList<ProductEntity>();
        }
        mProductAdapter = new ProductListAdapter(getActivity(), mProducts);

        // The handler is bound to the main looper, so the posted runnables run on the UI thread
        // where they touch views. onStop removes both runnables before they can fire.
        mHandler = new Handler(getActivity().getMainLooper());
        // Reload path: reload() has already shown the spinner, so this only sends the refresh
        // request.
        mReloadRunnable = new Runnable() {

            @Override
            public void run() {
                startRequestProductList(null, true);
            }
        };
        // First-load path: shows the spinner, then requests the first page.
        mStartRunnable = new Runnable() {

            @Override
            public void run() {
                showLoadingView();
                startRequestProductList(null, true);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_product now holds the tab pager of ProductListActivity, so the list is laid out
        // as the store product list.
        View root = inflater.inflate(R.layout.fragment_store_product, container, false);
        mReloadViewStub = (ViewStub) root.findViewById(R.id.product_store_reload_btn);
        mNoDataViewStub = (ViewStub) root.findViewById(R.id.product_store_nodate_text);
        mSwipeRefreshLayout = (SwipeRefreshLoadLayout) root.findViewById(R.id.product_store_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.logo);
        mSwipeRefreshLayout.setCloseRefreshLoad(true);
        mProductListView = (ListView) root.findViewById(R.id.product_store_listview);
        mProductListView.setOnItemClickListener(this);
        mProductListView.setAdapter(mProductAdapter);

        // One RequestListBase is reused for every fetch. startRequestProductList overwrites id,
        // fetch and start before each send.
        mProductListRequest = new RequestListBase();
        mProductListRequest.setVersionCode(DeviceUtils.getVersionCode(getActivity().getApplicationContext()));
        mProductListRequest.setFetch(10);
        mProductListRequest.setStart(mStratIndex);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches only when nothing is shown yet, after a 200 ms delay. onStop removes the
        // runnable if the fragment stops first.
        if (mProducts.size() == 0) {
            mHandler.postDelayed(mStartRunnable, 200);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // reload_btn is the button inside the reload stub, which showReloadView wires to this
            // listener.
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
        // Pending runnables and the in-flight request are cancelled. Volley does not call the
        // listeners of a cancelled request, so isLoading is cleared here; otherwise no later fetch
        // could start.
        mHandler.removeCallbacks(mReloadRunnable);
        mHandler.removeCallbacks(mStartRunnable);
        if (mProductListJsonRequest != null && !mProductListJsonRequest.isCanceled()) {
            mProductListJsonRequest.cancel();
            mProductListJsonRequest = null;
        }

        isLoading = false;
    }

    /**
     * Builds the page request. A null or empty id with isRefresh asks for 10 rows from row 0;
     * without isRefresh it asks for 10 rows from mStratIndex; a non-empty id asks for a single row
     * from 0. A JSONException raised while building the body is logged.
     */
    private synchronized void startRequestProductList(String id, boolean isRefresh) {
         if (isLoading) {
             return;
         }
         isLoading = true;
         // Marks a load-more, so that hideView reports the end message after it succeeds.
         isBottom = !isRefresh;
         if (TextUtils.isEmpty(id)) {
             mProductListRequest.setId(null);
             if (isRefresh) {
                 mProductListRequest.setFetch(10);
                 mProductListRequest.setStart(0);
             } else {
                 mProductListRequest.setFetch(10);
                 mProductListRequest.setStart(mStratIndex);
             }
         } else {
             mProductListRequest.setId(id);
             mProductListRequest.setFetch(1);
             mProductListRequest.setStart(0);
         }
         try {
             requestProductList(mProductListRequest, isRefresh);
         } catch (JSONException e) {
             e.printStackTrace();
             MyLog.i(tag(), "startRequestProductList: json error! e=" + e + ", json=" + mProductListRequest);
         }
     }

     /**
      * Posts the request's JSON body to the product list URL with the local UUID header. Both
      * callbacks stop the spinner, free isLoading, and then update the list and the empty-state
      * views.
      */
     private void requestProductList(final RequestListBase request, final boolean isRefresh) throws JSONException {
         Log.d(tag(), "=========requestProductList===========request=" + request);
         mProductListJsonRequest = new WMHJsonRequest(UrlUtils.getProductListUrl(),
                 request.toJsonObj(), new Response.Listener<JSONObject>() {

             @Override
             public void onResponse(JSONObject json) {
                 // The spinner is stopped and isLoading freed before the body is examined, so a
                 // parse of any outcome leaves the fragment ready for the next pull.
                 resetView();
                 isLoading = false;
                 Log.d(tag(), "requestProduct : onResponse, json=" + json);
                 ProductListResponse response = (ProductListResponse) WMHJsonParser
                         .formJson(json, ProductListResponse.class);
                 // Only code "200" updates the list. Code "202" shows the login error and calls
                 // loginOut(1001) on the host, so the host must be a MainActivity for the casts to
                 // succeed. Any other code keeps the current rows and shows the reload view only
                 // when there are none.
                 if ("200".equals(response.getCode())) {
                     if (response.getData() != null && response.getData().size() > 0) {
                         // Example: a load-more with mStratIndex 10 that returns 10 rows gives 20.
                         // A refresh adds first but is then overwritten with the returned size,
                         // for example 10. A refresh that returns no rows changes neither the list
                         // nor the offset.
                         mStratIndex += response.getData().size();
                         synchronized (mProducts) {
                             if (TextUtils.isEmpty(request.getId())) {
                                 if (isRefresh) {
                                     mStratIndex = response.getData().size();
                                     mProducts.clear();
                                     mProducts.addAll(response.getData());
                                 } else {
                                     mProducts.addAll(response.getData());
                                 }
                             } else {
                                 // With an id, the first returned row is put at the head of the
                                 // list; any existing copy of it is not removed.
                                 mProducts.add(0, response.getData().get(0));
                             }
                         }
                         mProductAdapter.notifyDataSetChanged();
                     }

                     // The empty check runs even when no rows came back, so an empty first page
                     // shows the no-data view.
                     if (mProducts.isEmpty()) {
                         showNoDataView();
                     } else {
                         hideView();
                     }
                 } else if ("202".equals(response.getCode())) {
                     ((MainActivity) getActivity()).showMsg(R.string.login_status_error);
                     ((MainActivity) getActivity()).loginOut(1001);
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
             public void onErrorResponse(VolleyError e) {
                 resetView();
                 isLoading = false;
                 // On a request error the existing rows stay visible. The reload button appears
                 // only when the list is empty, and the error message is shown in either case.
                 if (mProducts.isEmpty()) {
                     showReloadView();
                 }
                 MyLog.d(tag(), "requestProductSubmit : onErrorResponse, e=" + e);
                 ((MainActivity) getActivity()).showMsg(R.string.msg_product_error);
             }
         });
         // The locally stored UUID is sent as a header on every list request.
         mProductListJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getActivity().getApplicationContext()).getLocalUUID());
         WMHNetworkLoader.getInstance(getActivity().getApplicationContext())
                         .addToRequestQueue(mProductListJsonRequest);
     }

     private void resetView() {
         mSwipeRefreshLayout.setRefreshing(false);
     }

     /**
      * Shows the spinner at once and sends the refresh 1 s later through mReloadRunnable, which
      * onStop can still cancel.
      */
     private void reload() {
         showLoadingView();
         mHandler.postDelayed(mReloadRunnable, 1000);
     }

     /**
      * Called after a "200" response that leaves rows in the list. It hides both empty-state views
      * and sets the swipe direction from the offset.
      */
     private void hideView() {
         if (mReloadView != null) {
             mReloadView.setVisibility(View.GONE);
         }
         if (mNoDataView != null) {
             mNoDataView.setVisibility(View.GONE);
         }
         // BOTH lets a non-TOP gesture reach onRefresh as a load-more. Example: a first page of 10
         // rows gives mStratIndex 10 and enables it; a first page of 7 gives 7 and leaves only the
         // pull-down refresh.
         if (mStratIndex >= 10) {
             mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
         } else {
             mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
         }
         mSwipeRefreshLayout.setCloseRefreshLoad(false);
         // The message is shown after any successful load-more, even one that returned no rows.
         if (isBottom) {
             isBottom = false;
             ((MainActivity) getActivity()).showMsg(R.string.list_loading_end);
         }
     }

     private void showReloadView() {
         // The stub is inflated on first use only, and the button is reused until onDestroyView
         // clears it.
         if(mReloadView == null){
             mReloadView = (Button) mReloadViewStub.inflate().findViewById(R.id.reload_btn);
         }
         mSwipeRefreshLayout.setCloseRefreshLoad(true);
         mReloadViewStub.setVisibility(View.VISIBLE);
         // As the ListView's empty view, the button is shown only while the adapter has no rows.
         mProductListView.setEmptyView(mReloadView);
         mReloadView.setOnClickListener(this);
     }

     private void showNoDataView() {
         // Hides a reload button left over from an earlier failure before the no-data view takes
         // its place.
         if (mReloadView != null) {
             mReloadView.setVisibility(View.GONE);
         }
         if (mNoDataView == null) {
             mNoDataView = mNoDataViewStub.inflate();
         }
         mSwipeRefreshLayout.setCloseRefreshLoad(true);
         mNoDataView.setVisibility(View.VISIBLE);
         mProductListView.setEmptyView(mNoDataView);
     }

     /**
      * Shows the spinner without sending anything; the callers follow it with a request.
      */
     private void showLoadingView() {
         if (mReloadView != null) {
             mReloadView.setVisibility(View.GONE);
         }
         mSwipeRefreshLayout.setRefreshing(true);
     }

     @Override
     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         // Opens ProductDetailsActivity with the tapped ProductEntity under "product_data" and
         // request code 104. The transition override comes right after the start so that it
         // applies to this launch.
         ProductEntity entity = (ProductEntity) mProductAdapter.getItem(position);
         Intent intent = new Intent();
         intent.setClass(getActivity(), ProductDetailsActivity.class);
         intent.putExtra("product_data", entity);
         startActivityForResult(intent, 104);
         getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
     }

     @Override
     public void onRefresh(SwipyRefreshLayoutDirection direction) {
         // A pull-down refreshes from row 0; any other direction loads the next page from
         // mStratIndex.
         if (direction == SwipyRefreshLayoutDirection.TOP) {
             startRequestProductList(null, true);
         } else {
             startRequestProductList(null, false);
         }
     }
}
