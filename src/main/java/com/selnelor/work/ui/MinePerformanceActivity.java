/*
 * Shows a performance summary and a grid of twelve months, flagging each month up to the current
 * one as selected. Every grid tap opens MinePerformanceDetailsActivity. Month items are built from
 * Calendar.MONTH, which counts January as 0.
 */
package com.selnelor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnelor.eeapp.R;
import com.selnelor.work.ui.adapter.MinePerformanceGridAdapter;
import com.selnelor.work.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MinePerformanceActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = MinePerformanceActivity.class.getSimpleName();
	private Toolbar mToolbar = null;
	
	private GridView mMineGridview = null;
	private MinePerformanceGridAdapter mMineAdapter = null;
	private List<MinePerformanceGridAdapter.MonthItem> mMonthItems = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_performance);
		mToolbar = (Toolbar) findViewById(R.id.mine_performance_toolbar);
		mToolbar.setTitle(R.string.mine_performance_title);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		((TextView)findViewById(R.id.mine_performance_money)).setText("300000元");
		mMonthItems = new ArrayList<MinePerformanceGridAdapter.MonthItem>();
		// The calendar is read once, so the selection reflects the month at the moment the screen
		// opens.
		Calendar mCal = Calendar.getInstance();
		Log.d(TAG,"===============month=============="+mCal.get(Calendar.MONTH));
		// Example: in April, Calendar.MONTH is 3, so items 0 to 3 get isSelection true and items 4
		// to 11 get false. monthText holds the 0-based month index.
		for(int i = 0; i < 12; i++) {
			MinePerformanceGridAdapter.MonthItem item = new MinePerformanceGridAdapter.MonthItem();
			item.monthText = i;
			if (mCal.get(Calendar.MONTH) >= i) {
				item.isSelection = true;
			} else {
				item.isSelection = false;
			}
			mMonthItems.add(item);
		}
		// The adapter is given the list built above, which holds exactly twelve items.
		mMineAdapter = new MinePerformanceGridAdapter(MinePerformanceActivity.this, mMonthItems);
		mMineGridview = (GridView)findViewById(R.id.mine_performance_gridview);
		mMineGridview.setOnItemClickListener(this);
		mMineGridview.setAdapter(mMineAdapter);
		((ScrollView)findViewById(R.id.mine_performance_scrollview)).smoothScrollTo(0, 20);
		
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		Tools.setSatusBarColor(MinePerformanceActivity.this, mToolbar);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent();
		intent.setClass(MinePerformanceActivity.this, MinePerformanceDetailsActivity.class);
		startActivity(intent);
	}
}
