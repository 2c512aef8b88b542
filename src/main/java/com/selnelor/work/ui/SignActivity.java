/*
 * Shows a screen with a back-arrow toolbar and a ViewPager filled by SignFragmentAdapter, with a
 * PagerSlidingTabStrip bound to the pager as its tab bar. Its public loginOut and showMsg helpers
 * open LoginActivity with a given state and show toasts.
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
import com.selnelor.work.ui.adapter.SignFragmentAdapter;
import com.selnelor.work.ui.view.PagerSlidingTabStrip;

public class SignActivity extends AppCompatActivity {
    private static final String TAG = SignActivity.class.getSimpleName();
    /**
     * Fixed tab positions: 0 and 1, with a count of 2.
     */
    public static final int TAB_INDEX_BILL = 0;
    public static final int TAB_INDEX_NURSE = 1;
    public static final int TAB_COUNT = 2;

    private Toolbar mToolbar;
    private SignFragmentAdapter mSignAdapter;
    private ViewPager mSignPager;
    private PagerSlidingTabStrip mTabStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        mToolbar = (Toolbar) findViewById(R.id.sign_toolbar);
        mToolbar.setTitle(R.string.sign_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Built with the support fragment manager and this activity as context, then set on the
        // pager before the tab strip is bound.
        mSignAdapter = new SignFragmentAdapter(getSupportFragmentManager(), this);

        mTabStrip = (PagerSlidingTabStrip)findViewById(R.id.sign_tab);
        mSignPager = (ViewPager)findViewById(R.id.sign_view_pager);
        mSignPager.setAdapter(mSignAdapter);

        mTabStrip.setTextColorResource(R.color.logo);
        mTabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.tab_text_size));
        // Called after the pager has its adapter and after the text style is set, so the strip
        // builds its tabs from the adapter's pages.
        mTabStrip.setViewPager(mSignPager);

    }
    /**
     * Passes the caller's state to LoginActivity; unlike SettingActivity.loginOut, this does not
     * finish the current activity or clear stored login data.
     */
    public void loginOut(int state) {
        Intent intent = new Intent();
        intent.setClass(SignActivity.this, LoginActivity.class);
        intent.putExtra("login_state", state);
        startActivity(intent);
    }

    public void showMsg(int resId) {
        showMsg(getString(resId));
    }

    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back on ACTION_DOWN so goBack's exit animation plays instead of the default
        // one.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
