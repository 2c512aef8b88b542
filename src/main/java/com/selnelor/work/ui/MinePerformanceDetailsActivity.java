/*
 * Shows a list of performance detail rows inside a swipe-refresh layout. The rows are loaded once
 * in onCreate from MinePerformanceDetailsTest.getMinePerformance() and bound through
 * MinePerformanceDetailsAdapter. The activity registers itself as the refresh listener, receiving
 * a SwipyRefreshLayoutDirection for each pull.
 */
package com.selnelor.work.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.mine.MinePerformanceDetailsEntity;
import com.selnelor.work.test.MinePerformanceDetailsTest;
import com.selnelor.work.ui.adapter.MinePerformanceDetailsAdapter;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.Tools;

import java.util.List;

public class MinePerformanceDetailsActivity extends ActionBarActivity implements SwipeRefreshLoadLayout.OnRefreshListener {
	private Toolbar mToolbar = null;
	private SwipeRefreshLoadLayout mSwipeRefreshLayout;
	
	private Handler mHandler;
    private AnimationDrawable mAnimDrawable;
    private ImageView mLoadingImage;
    private ViewStub mReloadViewStub;
    private ViewStub mNoDataViewStub;
    private View mReloadView;
    private View mNoDataView;
	
	private boolean isLoading = false;
	private int mStratIndex = 0;
	private List<MinePerformanceDetailsEntity> mPerformanceDatas = null;
	private MinePerformanceDetailsAdapter mPerformanceAdapter = null;
	private ListView mPerformanceListview = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_performance_details);
		// The handler is bound to the main looper, so anything posted to it runs on the UI thread.
		mHandler = new Handler(getMainLooper());
		mLoadingImage = (ImageView)findViewById(R.id.mine_performance_details_loading_image);
		// Both ViewStubs are only looked up here and are not inflated in onCreate.
		mReloadViewStub = (ViewStub)findViewById(R.id.mine_performance_details_reload_btn);
		mNoDataViewStub = (ViewStub) findViewById(R.id.mine_performance_details_nodate_text);
		mToolbar = (Toolbar) findViewById(R.id.mine_performance_details_toolbar);
		mToolbar.setTitle(R.string.mine_performance_details_title);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		mSwipeRefreshLayout = (SwipeRefreshLoadLayout)findViewById(R.id.mine_performance_details_swipe_refresh_layout);
		// A swipe in either direction calls onRefresh with the direction of the pull.
		mSwipeRefreshLayout.setOnRefreshListener(MinePerformanceDetailsActivity.this);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.logo);
		
		// The adapter receives this same list object, so the rows shown are those present when
		// onCreate runs.
		mPerformanceDatas = MinePerformanceDetailsTest.getMinePerformance();
		mPerformanceAdapter = new MinePerformanceDetailsAdapter(MinePerformanceDetailsActivity.this, mPerformanceDatas);
		mPerformanceListview = (ListView) findViewById(R.id.mine_performance_details_listview);
		
		mPerformanceListview.setAdapter(mPerformanceAdapter);
		
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		// The back arrow closes this screen and returns to the month grid that opened it.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		Tools.setSatusBarColor(MinePerformanceDetailsActivity.this, mToolbar);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
	}

}
