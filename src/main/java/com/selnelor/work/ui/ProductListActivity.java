/*
 * Hosts a two-tab product list: a ViewPager fed by ProductFragmentAdapter, with a
 * PagerSlidingTabStrip showing the tabs above it. The toolbar's navigation icon and the hardware
 * back key both go through goBack, which finishes with the same fade and slide-out transition.
 * Public helpers can open LoginActivity with a given login_state or show a short toast.
 */
package com.selnelor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.selnelor.eeapp.R;
import com.selnelor.work.ui.adapter.ProductFragmentAdapter;
import com.selnelor.work.ui.fragment.ProductFragment;
import com.selnelor.work.ui.view.PagerSlidingTabStrip;

public class ProductListActivity extends AppCompatActivity {
    /**
     * Tab positions for the two pages; TAB_COUNT below matches their number.
     */
    public static final int TAB_INDEX_STORE = 0;
    public static final int TAB_INDEX_HEADQUARTER = 1;

    /**
     * Returns ProductFragment's fully qualified class name, not this activity's.
     */
    public static String tag() {
        return ProductFragment.class.getName();
    }

    public static final int TAB_COUNT = 2;

    private Toolbar mToolbar;
    private ProductFragmentAdapter mProductAdapter;
    private ViewPager mProductPager;
    private PagerSlidingTabStrip mTabStrip;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_product);

        mToolbar = (Toolbar) findViewById(R.id.product_toolbar);
        mToolbar.setTitle(R.string.product_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The adapter receives both the fragment manager and this activity.
        mProductAdapter = new ProductFragmentAdapter(getSupportFragmentManager(), this);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.product_tab);
        mProductPager = (ViewPager) findViewById(R.id.product_view_pager);
        mProductPager.setAdapter(mProductAdapter);
        // The tab text colour and size are set before the strip is bound to the pager, which
        // already has its adapter.
        mTabStrip.setTextColorResource(R.color.logo);
        mTabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.tab_text_size));
        mTabStrip.setViewPager(mProductPager);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back is consumed on key down, so leaving always uses goBack and its transition.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            flag = true;
        } else
            flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    /**
     * Opens LoginActivity with the caller's state value under the login_state extra; this activity
     * is not finished.
     */
    public void loginOut(int state) {
        Intent data = new Intent();
        data.setClass(this, LoginActivity.class);
        data.putExtra("login_state", state);
        startActivity(data);
    }

    public void showMsg(int resId) {
        showMsg(getString(resId));
    }

    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
