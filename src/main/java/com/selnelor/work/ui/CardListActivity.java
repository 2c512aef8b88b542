/*
 * Two-tab screen of cards, with store at index 0 and headquarter at index 1. The tabs sit in a
 * ViewPager driven by CardFragmentAdapter and are labelled by a PagerSlidingTabStrip. The tab
 * fragments are handed in through the public setters; when a page is selected, that tab's fragment
 * gets onShow, or nothing happens if it has not been set yet. The toolbar button and the back key
 * both leave through goBack with a slide-out animation, and public helpers show toasts, change the
 * title or open LoginActivity.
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
import com.selnelor.work.ui.adapter.CardFragmentAdapter;
import com.selnelor.work.ui.fragment.CardFragment;
import com.selnelor.work.ui.fragment.CardHeadquarterFragment;
import com.selnelor.work.ui.fragment.CardStoreFragment;
import com.selnelor.work.ui.view.PagerSlidingTabStrip;

public class CardListActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * Returns CardFragment's class name, not this activity's.
     */
    public static String tag(){
        return CardFragment.class.getName();
    }

    private Toolbar mToolbar;

    public static final int TAB_COUNT = 2;
    public static final int TAB_INDEX_STORE = 0;
    public static final int TAB_INDEX_HEADQUARTER = 1;

    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mCardPager;
    private CardFragmentAdapter mCardAdapter;

    private CardStoreFragment mCardStoreFragment;
    private CardHeadquarterFragment mCardHeadquarterFragment;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds nothing beyond the default state saving.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_card);
        mToolbar = (Toolbar) findViewById(R.id.card_toolbar);
        mToolbar.setTitle(R.string.card_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The adapter receives this activity together with the support fragment manager.
        mCardAdapter = new CardFragmentAdapter(getSupportFragmentManager(), this);

        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.card_tab);
        mCardPager = (ViewPager) findViewById(R.id.card_view_pager);
        mCardPager.setAdapter(mCardAdapter);

        mTabStrip.setTextColorResource(R.color.logo);
        mTabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.tab_text_size));
        // Called after the pager has its adapter, since the strip builds its tabs from the pager.
        mTabStrip.setViewPager(mCardPager);
        // Added in addition to the strip's own handling, so that tab changes reach onPageSelected.
        mCardPager.addOnPageChangeListener(this);

        // Toolbar 回退功能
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
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stored here so that onPageSelected can call onShow when the headquarter tab is chosen.
     */
    public void setCardHeadquarterFragment(CardHeadquarterFragment fragment) {
        mCardHeadquarterFragment = fragment;
    }

    public void setCardStoreFragment(CardStoreFragment cardStoreFragment) {
        mCardStoreFragment = cardStoreFragment;
    }

    public void showMsg(int msgId) {
        showMsg(getString(msgId));
    }

    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void loginOut(int status){
        Intent data = new Intent();
        data.setClass(CardListActivity.this, LoginActivity.class);
        data.putExtra("login_state", status);
        CardListActivity.this.startActivity(data);
    }

    /**
     * Lets other code replace the toolbar title with a string resource.
     */
    public void setToolbar(int resId) {
        mToolbar.setTitle(resId);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than TAB_INDEX_STORE is treated as the headquarter tab; with
        // TAB_COUNT at 2, that means index 1.
        if (position == TAB_INDEX_STORE) {
            if (mCardStoreFragment != null) {
                mCardStoreFragment.onShow();
            }
        } else {
            if (mCardHeadquarterFragment != null) {
                mCardHeadquarterFragment.onShow();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
