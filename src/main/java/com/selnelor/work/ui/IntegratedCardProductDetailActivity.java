/*
 * Shows one product's detail. The product comes in as the Parcelable "product", its id is posted
 * to the product-detail endpoint, and the reply supplies image URLs for a swipeable header pager
 * and title/value rows for the list below it. The fetched detail is saved with instance state, so
 * a recreated screen redraws from it through resetView without a new request. A loading animation
 * runs while a request is pending, and a lazily inflated reload button replaces it on failure. A
 * "202" code sends the user to login with state 1001.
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
import com.selnelor.work.entity.product.ProductDetailEntity;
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

public class IntegratedCardProductDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private final static String TAG = IntegratedCardProductDetailActivity.class.getSimpleName();
    /**
     * Must come from the launch intent or saved state; onCreate reads its id without a null check.
     */
    private ProductEntity mProduct;
    /**
     * Null until a "200" reply; its presence decides whether onCreate fetches or just redraws.
     */
    private ProductDetailEntity mProductDetail;
    private WMHJsonRequest mJsonRequest;
    private ProductDetailRequest mDetailRequest;
    private View mReloadView;
    private ViewStub mReloadViewStub;
    /**
     * The list that mListAdapter is built on, refilled in place by resetView.
     */
    private ArrayList<DetailDataEntity> mDetailDatas;
    private TitleValueListAdapter mListAdapter;
    private Toolbar mToolbar;
    private ListView mListView;
    private ImageView mLoadingImage;
    private AnimationDrawable mAnimDrawable;
    /**
     * Header holding the image pager and its indicator; it is removed from the list when the
     * product has no images.
     */
    private View mImagePagerView;
    private ImageFragmentPagerAdapter mImageAdapter;
    private CirclePageIndicator mPageIndicator;
    private ViewPager mImagePager;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("product", mProduct);
        // Saving the fetched detail lets a recreated screen skip the network call.
        outState.putParcelable("detail_data", mProductDetail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integrated_card_product);
        if (getIntent() != null) {
            mProduct = getIntent().getParcelableExtra("product");
        }
        if (savedInstanceState != null) {
            // A restored instance takes the saved product even when the intent also carried one.
            mProduct = savedInstanceState.getParcelable("product");
            mProductDetail = savedInstanceState.getParcelable("detail_data");
        }
        if (mDetailDatas == null) {
            mDetailDatas = new ArrayList<DetailDataEntity>();
        }
        mDetailRequest = new ProductDetailRequest(getApplicationContext());
        // The product id is the only field set on the request.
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


        // Inflated without a parent because addHeaderView attaches it to the list.
        mImagePagerView = LayoutInflater.from(this).inflate(R.layout.image_pager_layout, null);
        mListAdapter = new TitleValueListAdapter(this, mDetailDatas);
        mListView = (ListView) findViewById(R.id.product_detail_listview);
        if (mImagePagerView != null) {
            // The header is added before setAdapter, which list views on older platform versions
            // require.
            mListView.addHeaderView(mImagePagerView);
        }
        mListView.setAdapter(mListAdapter);

        // A fresh start fetches the detail; a restored detail is drawn directly with no loading
        // view.
        if (mProductDetail == null) {
            showLoadingView();
            try {
                requestDetail();
            } catch (JSONException e) {
                // If the body cannot be built, the exception is only printed and no request is
                // queued.
                e.printStackTrace();
            }
        } else {
            resetView();
        }
    }
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Flow of the reply: a "200" code stores and draws the detail, "202" shows reload and opens
     * login, any other code toasts the server message and shows reload, an unparseable reply
     * toasts a format error, and a network error shows reload.
     */
    private void requestDetail() throws JSONException {
        mJsonRequest = new WMHJsonRequest(UrlUtils.getProductDetailUrl(),
                mDetailRequest.toJsonObj(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                Log.d(TAG, "requestDetail : onResponse : obj=" + obj);
                hideLoadingView();
                ProductDetailResponse data = WMHJsonParser.formJson(obj, ProductDetailResponse.class);
                // A null result means the reply could not be parsed; the early return skips the
                // code checks.
                if (data == null) {
                    showReloadView();
                    showMsg(R.string.data_format_error);
                    return;
                }
                if ("200".equals(data.getCode()))  {
                    // Kept in the field so onSaveInstanceState can store it with the screen state.
                    mProductDetail = data.getData();
                    resetView();

                } else if("202".equals(data.getCode())) {
                    // session no longer valid, send the user back to login
                    showReloadView();
                    // 1001 reaches LoginActivity as "login_state"; this screen is not finished and
                    // stays beneath it.
                    loginOut(1001);
                } else {
                    showMsg(data.getMsg());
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
        mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getApplicationContext())
                .getLocalUUID());
        WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mJsonRequest);
    }

    /**
     * Requires mProductDetail to be set. A null or empty image list hides the pager header and
     * removes it from the list; otherwise a new pager adapter over the URLs is built on each call.
     * The rows are then replaced in place and the adapter is notified.
     */
    private void resetView() {
        if (mProductDetail.getImageUrls() == null || mProductDetail.getImageUrls().isEmpty()) {
            mImagePagerView.setVisibility(View.GONE);
            mListView.removeHeaderView(mImagePagerView);
        } else {
            mImagePager = ((ViewPager)mImagePagerView.findViewById(R.id.image_pager));
            mPageIndicator = ((CirclePageIndicator) mImagePagerView
                    .findViewById(R.id.image_indicator));
            // The pager pages are fragments managed by this activity's support fragment manager.
            mImageAdapter = new ImageFragmentPagerAdapter(getSupportFragmentManager(),
                    mProductDetail.getImageUrls());
            mImagePager.setAdapter(mImageAdapter);
            mPageIndicator.setViewPager(mImagePager);
            mPageIndicator.setSnap(true);
        }
        // Clearing first means a redraw replaces the rows instead of appending a second copy.
        mDetailDatas.clear();
        mDetailDatas.addAll(mProductDetail.getDetail());
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * The null check covers a call made before showLoadingView has created the drawable.
     */
    private void hideLoadingView() {
        mLoadingImage.setVisibility(View.INVISIBLE);
        if (mAnimDrawable != null) {
            mAnimDrawable.stop();
        }
    }

    /**
     * The stub is inflated once and the button cached. The button is also set as the list's empty
     * view, so the list shows it while the adapter has no rows.
     */
    private void showReloadView() {
        if (mLoadingImage != null) {
            mLoadingImage.setVisibility(View.GONE);
        }
        if (mReloadView == null) {
            mReloadView = ((Button) mReloadViewStub.inflate()
                    .findViewById(R.id.reload_btn));
        }
        mReloadViewStub.setVisibility(View.VISIBLE);
        mListView.setEmptyView(mReloadView);
        mReloadView.setOnClickListener(this);
    }

    /**
     * Loads the animation drawable on first use, so onCreate does not need to set it, and hides
     * the reload button while a request runs.
     */
    private void showLoadingView() {
        if (mReloadView != null) {
            mReloadView.setVisibility(View.GONE);
        }
        if (mAnimDrawable == null) {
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

    /**
     * Opens LoginActivity with the given state in "login_state"; the current activity is not
     * finished.
     */
    private void loginOut(int state) {
        Intent data = new Intent();
        data.setClass(this, LoginActivity.class);
        data.putExtra("login_state", state);
        startActivity(data);
    }

    @Override
    public void onClick(View view) {
        // Only the reload button is handled: it restarts the loading animation and resends the
        // same request body.
        switch (view.getId()) {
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
