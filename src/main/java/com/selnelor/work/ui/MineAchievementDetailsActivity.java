/*
 * Shows one month's achievement details in a two-tab ViewPager with a sliding tab strip. Month,
 * year and an AchievementEntity are read once from the launching intent. Public accessors
 * (getAchievement, getDate, getMonth) and setters for the two fragment types expose this state to
 * code holding a reference to the activity. Page-change callbacks are registered but do nothing.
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
import com.selnelor.work.entity.achievement.AchievementEntity;
import com.selnelor.work.ui.adapter.AchievementFragmentAdapter;
import com.selnelor.work.ui.fragment.AchievementBillFragment;
import com.selnelor.work.ui.fragment.AchievementNurseFragment;
import com.selnelor.work.ui.view.PagerSlidingTabStrip;

public class MineAchievementDetailsActivity extends AppCompatActivity implements
		ViewPager.OnPageChangeListener{
	
	/**
	 * Tab layout constants: two pages, nurse records at index 0 and bill records at index 1.
	 */
	public static final int TAB_COUNT = 2;
	public static final int TAB_INDEX_NURSE = 0;
	public static final int TAB_INDEX_BILL = 1;
	private AchievementFragmentAdapter mAchievementAdapter;
    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mAchievementPager;
    private AchievementNurseFragment mAchievementNurseFragment;
    private AchievementBillFragment mAchievementBillFragment;
    private Toolbar mToolbar;
    private int month;
    private int year;
    private String date;
    private AchievementEntity mAchievement;
	
	public static String tag(){
		return MineAchievementDetailsActivity.class.getSimpleName();
	}
	
	/**
	 * Only the default state is saved. On recreation the intent extras are read again from
	 * getIntent, which still returns the launching intent.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_performance_details);
        if(getIntent()!=null){
        	// A missing extra leaves -1 in month or year. The toolbar title is formatted with
        	// whatever month holds.
        	month = getIntent().getIntExtra("month", -1);
        	year = getIntent().getIntExtra("year", -1);
        	mAchievement = getIntent().getParcelableExtra("data");
        }
        mToolbar = (Toolbar)findViewById(R.id.mine_performance_month_details_toolbar);
        mToolbar.setTitle(getString(R.string.performance_detail_title, month));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mAchievementAdapter = new AchievementFragmentAdapter(
        		getSupportFragmentManager(), this);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.mine_performance_month_details_tab);
        mAchievementPager = (ViewPager) findViewById(R.id.mine_performance_month_details_view_pager);
        mAchievementPager.setAdapter(mAchievementAdapter);
        mTabStrip.setTextColorResource(R.color.logo);
        mTabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.tab_text_size));
        mTabStrip.setViewPager(mAchievementPager);
        mAchievementPager.addOnPageChangeListener(this);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
        	@Override
        	public void onClick(View v) {
        		goBack();
        	}
        });
        // Called here so the date field is filled before any caller needs it. The return value is
        // ignored.
        getDate();
    }
	
	private void goBack(){
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = true;
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
    		goBack();
    	} else{
    		result = super.onKeyDown(keyCode, event);
    	}
    	return result;
    }
	
	public AchievementEntity getAchievement(){
		return mAchievement;
	}

	@Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
    
    public void setAchievementNurseFragment(AchievementNurseFragment mAchievementNurseFragment){
		this.mAchievementNurseFragment = mAchievementNurseFragment;
	}
	
	public void setAchievementBillFragment(AchievementBillFragment mAchievementBillFragment){
		this.mAchievementBillFragment = mAchievementBillFragment;
	}
	
	/**
	 * Builds "year-MM" and zero-pads a one-digit month. For example, year 2015 with month 3 gives
	 * "2015-03", and month 11 gives "2015-11". Padding depends only on the digit count, so a value
	 * such as -1 is used unpadded.
	 */
	public String getDate(){
		String temp = "";
		if(1==String.valueOf(month).length()){
			temp = "0"+String.valueOf(month);
		}else{
			temp = String.valueOf(month);
		}
		date = String.valueOf(year)+"-"+temp;
		return date;
	}
	
	/**
	 * Returns the month without padding, for example "3" rather than "03".
	 */
	public String getMonth(){
		return String.valueOf(month);
	}
    
    public void showMsg(int resId){
    	showMsg(getString(resId));
    }
    
    public void showMsg(String msg){
    	Toast.makeText(MineAchievementDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Unlike the summary screen, this starts the login screen with the caller's state and leaves
     * this activity open.
     */
    public void loginOut(int state){
    	Intent data = new Intent();
		data.setClass(MineAchievementDetailsActivity.this, LoginActivity.class);
		data.putExtra("login_state", state);
		startActivity(data);
    }
    
    /**
     * Takes a string resource id, not literal text.
     */
    public void setToolbar(int title){
    	mToolbar.setTitle(title);
    }
}
