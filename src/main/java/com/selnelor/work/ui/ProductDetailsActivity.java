/*
 * Shows one product's details as a list of title/value rows, with an optional swipeable image
 * header above it. onCreate takes the product from the launching intent, or from saved state if
 * there is any, and builds a request for that product's id. If no detail rows were restored, it
 * shows a loading animation and calls requestDetail. The response callback refills the shared
 * mDetailDatas list that the list adapter already holds, then hides the loading view and reveals
 * the header. On any failure the loading image gives way to a lazily inflated reload button, whose
 * click repeats the same request.
 */
package com.selnelor.work.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.card.DetailDataEntity;
import com.selnelor.work.entity.product.ProductDetailRequest;
import com.selnelor.work.entity.product.ProductDetailResponse;
import com.selnelor.work.entity.product.ProductEntity;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.adapter.ImageFragmentPagerAdapter;
import com.selnelor.work.ui.adapter.TitleValueListAdapter;
import com.selnelor.work.ui.view.CirclePageIndicator;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = ProductDetailsActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private View mReloadView;
    /**
     * Holds the most recent detail request; each call to requestDetail replaces it.
     */
    private WMHJsonRequest mJsonRequest;
    /**
     * Inflated only on the first failure, by showReloadView; afterwards mReloadView caches the
     * button it contained.
     */
    private ViewStub mReloadViewStub;

    private ImageView mLoadingImage;
    /**
     * Created once by showLoadingView from the loading drawable and reused for every later start;
     * hideLoadingView stops it only if it exists.
     */
    private AnimationDrawable mAnimDrawable;

    private ListView mListView;
    /**
     * Stays null when the product has no detail image URLs, in which case no header is added and
     * resetView does nothing.
     */
    private View mImagePagerView;
    private ViewPager mImagePager;
    private CirclePageIndicator mPageIndicator;
    private ImageFragmentPagerAdapter mImageAdapter;
    private TitleValueListAdapter mListAdapter;

    private ProductEntity mProduct;
    /**
     * The same list instance is handed to TitleValueListAdapter, so the response callback changes
     * it in place and notifies the adapter; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private ArrayList<DetailDataEntity> mDetailDatas;
    private ProductDetailRequest mDetailRequest;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the fetched rows lets a recreated activity redraw straight from the bundle
        // instead of issuing another request.
        outState.putParcelable("product_data", mProduct);
        outState.putParcelableArrayList("detail_datas", mDetailDatas);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_item_details);

        if (getIntent() != null)
            mProduct = getIntent().getParcelableExtra("product_data");

        // Saved state is read after the intent, so on recreation the bundled product replaces the
        // intent's copy.
        if (savedInstanceState != null) {
            mProduct = savedInstanceState.getParcelable("product_data");
            mDetailDatas = savedInstanceState.getParcelableArrayList("detail_datas");
        }

        // Keeps the list non-null for the adapter and for the isEmpty checks that decide whether
        // to fetch.
        if (mDetailDatas == null)
            mDetailDatas = new ArrayList<>();

        mDetailRequest = new ProductDetailRequest(getApplicationContext());
        // A product must be present by this point; its id is fixed into the request once, so every
        // reload asks for the same product.
        mDetailRequest.setProductId(mProduct.getId());

        mReloadViewStub = (ViewStub) findViewById(R.id.product_reload_btn);

        mLoadingImage = (ImageView) findViewById(R.id.product_loading_image);

        mToolbar = (Toolbar) findViewById(R.id.product_content_toolbar);
        mToolbar.setTitle(R.string.product_detail_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // The image header is built only when the product has at least one detail URL.
        if (mProduct.getDetailUrls() != null && !mProduct.getDetailUrls().isEmpty()) {
            mImagePagerView = LayoutInflater.from(this).inflate(R.layout.image_pager_layout, null);
            mImagePager = (ViewPager) mImagePagerView.findViewById(R.id.image_pager);
            mPageIndicator = (CirclePageIndicator) mImagePagerView.findViewById(R.id.image_indicator);
            mImageAdapter = new ImageFragmentPagerAdapter(getSupportFragmentManager(), mProduct.getDetailUrls());
            mImagePager.setAdapter(mImageAdapter);
            mPageIndicator.setViewPager(mImagePager);
            mPageIndicator.setSnap(true);

            // With no rows yet, the header stays hidden so the loading screen shows no images;
            // resetView makes it visible once rows are present.
            if (mDetailDatas.isEmpty())
                mImagePagerView.setVisibility(View.GONE);
        }

        mListAdapter = new TitleValueListAdapter(this, mDetailDatas);
        mListView = (ListView) findViewById(R.id.product_detail_listview);
        // The header is added before setAdapter, the order older ListView versions require.
        if (mImagePagerView != null)
            mListView.addHeaderView(mImagePagerView);
        mListView.setAdapter(mListAdapter);

        // An empty list means nothing was restored, so the rows are fetched; restored rows are
        // shown directly with the header revealed.
        if (mDetailDatas.isEmpty()) {
            showLoadingView();
            try {
                requestDetail();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            resetView();
    }

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back is handled only on key down; returning true consumes the event so the default back
        // handling does not also finish the activity without the slide-out animation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            flag = true;
        } else
            flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    /**
     * Posts the product id as JSON to the detail URL, and both outcomes are handled asynchronously
     * in the listeners. A JSONException from building the body reaches the caller, which only logs
     * it.
     */
    private void requestDetail() throws JSONException {
        mJsonRequest = new WMHJsonRequest(UrlUtils.getProductDetailUrl(),
                mDetailRequest.toJsonObj(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                Log.d(TAG, "requestDetail : onResponse : obj=" + json);
                // The loading view is hidden before the code is checked, so every response leaves
                // the animation stopped.
                hideLoadingView();
                ProductDetailResponse response = WMHJsonParser.formJson(json, ProductDetailResponse.class);
                // The code is compared as a string. On "200" the rows are cleared before the new
                // ones are added, so a reload returning 3 rows after an earlier 5 leaves exactly
                // 3.
                if ("200".equals(response.getCode())) {
                    mDetailDatas.clear();
                    mDetailDatas.addAll(response.getData().getDetail());
                    mListAdapter.notifyDataSetChanged();

                    resetView();
                } else if ("202".equals(response.getCode())) {
                    // A "202" code shows the reload button and also starts LoginActivity with
                    // login_state 1001; this activity stays open.
                    showReloadView();
                    loginOut(1001);
                } else {
                    // Any other code shows the server's message as a toast, and the user can retry
                    // from the reload button.
                    showMsg(response.getMsg());

                    showReloadView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingView();
                showReloadView();
                MyLog.d(TAG, "requestDetail : onErrorResponse : " + error);
                error.printStackTrace();
            }
        });
        // The locally stored UUID is attached as a header before the request is queued.
        mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getApplicationContext()).getLocalUUID());
        WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mJsonRequest);
    }

    private void resetView() {
        if (mImagePagerView != null)
            mImagePagerView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        // INVISIBLE keeps the image's space in the layout, whereas showReloadView uses GONE.
        mLoadingImage.setVisibility(View.INVISIBLE);
        if (mAnimDrawable != null)
            mAnimDrawable.stop();
    }

    private void showReloadView() {
        if (mLoadingImage != null)
            mLoadingImage.setVisibility(View.GONE);
        // A ViewStub can be inflated only once, so the button is looked up a single time and the
        // cached reference is reused on later failures.
        if (mReloadView == null) {
            mReloadView = (Button) mReloadViewStub.inflate().findViewById(R.id.reload_btn);
        }

        mReloadViewStub.setVisibility(View.VISIBLE);
        // The list shows the reload button whenever it has no items, and the header does not count
        // as an item.
        mListView.setEmptyView(mReloadView);
        mReloadView.setOnClickListener(this);
    }

    private void showLoadingView() {
        // A retry hides the reload button so that only the loading animation is visible while the
        // request runs.
        if (mReloadView != null)
            mReloadView.setVisibility(View.GONE);

        if (mAnimDrawable == null) {
            // The loading resource is expected to be an animation drawable, since it is cast to
            // AnimationDrawable here.
            mLoadingImage.setImageResource(R.drawable.loading);
            mAnimDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
        }
        mAnimDrawable.start();
        mLoadingImage.setVisibility(View.VISIBLE);
    }

    private void showMsg(int resId) {
        showMsg(getString(resId));
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void loginOut(int state) {
        Intent data = new Intent();
        data.setClass(this, LoginActivity.class);
        data.putExtra("login_state", state);
        startActivity(data);
    }

    @Override
    public void onClick(View v) {
        // Only the reload button is handled, and it follows the same loading-then-request path as
        // the first load in onCreate.
        switch (v.getId()) {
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
}
