/*
 * Shows a yearly sales-achievement summary and lets the user load a neighbouring year. onStart
 * posts a delayed start task that shows the refresh spinner and calls startRequestAchievementList.
 * That method picks the target year, builds a Volley JSON request and queues it. On a "200" reply
 * the shared lists are refilled and the adapter, toolbar title and year are updated. On a "202"
 * reply the user is sent to login. Any other failure shows an inflated reload button. The
 * isLoading flag, the handler tasks and the in-flight request are shared between the clicks,
 * lifecycle callbacks and listeners, and onStop clears all three.
 */
package com.selnelor.work.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.achievement.AchievementEntity;
import com.selnelor.work.entity.achievement.AchievementListRequest;
import com.selnelor.work.entity.achievement.AchievementListResponse;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.adapter.MinePerformanceGridAdapter;
import com.selnelor.work.ui.adapter.MinePerformanceListAdapter;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.TimeUtils;
import com.selnelor.work.utils.Tools;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售业绩界面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MineAchievementActivity extends AppCompatActivity 
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private static final String TAG = MineAchievementActivity.class.getSimpleName();
	private SwipeRefreshLoadLayout mSwipeRefreshLayout;
	private View mReloadView;
	private Toolbar mToolbar;

	private ViewStub mReloadViewStub;
	private ListView mListView;
	private MinePerformanceListAdapter mListAdapter;
	/**
	 * Rows handed to the list adapter. After a successful load it holds exactly one
	 * AchievementItem, so isEmpty() is used below to mean that nothing has been shown yet.
	 */
	private ArrayList<MinePerformanceListAdapter.Row> mAchievementItems;
	/**
	 * The same list instance is passed to the adapter in onCreate and later cleared and refilled
	 * in place, so the adapter sees new data without being rebuilt.
	 */
	private ArrayList<AchievementEntity> mAchievements;
	private AchievementListRequest mAchievementListRequest;
	private WMHJsonRequest mAchievementListJsonRequest;
	
	private Handler mHandler;
	
	/**
	 * Each task runs on mHandler after a delay. onStop removes all four, so a task posted just
	 * before the activity stops never fires while it is stopped.
	 */
	private Runnable mStartRunnable,mReloadRunnable,
					 mCurrentYearRunnable,mYesteryearRunnable;
	/**
	 * Guards startRequestAchievementList so that only one request is in flight. It is cleared by
	 * the response and error listeners and by onStop.
	 */
	private boolean isLoading = false;
	/**
	 * Action types for startRequestAchievementList. TOP requests year + 1, BOTTOM requests year -
	 * 1, and DEFAULT requests year itself.
	 */
	private final static int DEFAULT = -1;
	private final static int TOP = 1;
	private final static int BOTTOM = 2;
	/**
	 * Stays DEFAULT only until onCreate sets it from the calendar. After that it always holds the
	 * year last loaded.
	 */
	private int year = DEFAULT;
	/**
	 * Year sent with the pending request. It is copied into year only when the reply code is
	 * "200", so a failed request leaves the shown year unchanged.
	 */
	private int mRequestYear = DEFAULT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_performance);
		if(mAchievementItems==null){
			mAchievementItems = new ArrayList<MinePerformanceListAdapter.Row>();
		}
		if(mAchievements==null){
			mAchievements = new ArrayList<AchievementEntity>();
		}
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Bound to the main looper, so the posted tasks can touch views directly.
		mHandler = new Handler(getMainLooper());
		mReloadViewStub =(ViewStub)findViewById(R.id.mine_performance_reload_btn);
		mToolbar = (Toolbar)findViewById(R.id.mine_performance_toolbar);
		setToolbar(year);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		mSwipeRefreshLayout = (SwipeRefreshLoadLayout)findViewById(R.id.mine_performance_swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.logo);
		mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		mListView = (ListView)findViewById(R.id.mine_performance_listview);
		mListAdapter = new MinePerformanceListAdapter(MineAchievementActivity.this,
				mAchievementItems,mAchievements,year);
		mListAdapter.setOnClickListener(this);
		mListAdapter.setOnItemClickListener(this);
		mListView.setAdapter(mListAdapter);
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		Tools.setSatusBarColor(this, mToolbar);
		mAchievementListRequest = new AchievementListRequest();
		mAchievementListRequest.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));
		// Used by onStart. It shows the spinner itself, because onStart does not.
		mStartRunnable = new Runnable() {			
			@Override
			public void run() {
				showLoadingView();
				startRequestAchievementList(DEFAULT);
			}
		};
		mReloadRunnable = new Runnable() {
			@Override
			public void run() {
				startRequestAchievementList(DEFAULT);
			}
		};
		// Despite the name, BOTTOM makes the request target the year before year.
		mCurrentYearRunnable = new Runnable() {
			@Override
			public void run() {
				startRequestAchievementList(BOTTOM);
			}
		};
		mYesteryearRunnable = new Runnable() {
			@Override
			public void run() {
				startRequestAchievementList(TOP);
			}
		};
	}

	
	private void goBack(){
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
	}
	
	/**
	 * A back press is consumed on ACTION_DOWN and closes the screen with the custom exit
	 * animation. Every other key falls through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = true;
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
    		goBack();
    	} else{
    		result = super.onKeyDown(keyCode, event);
    	}
    	return result;
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.reload_btn:
			reload();
			break;
		case R.id.mine_performance_year_btn:
			showLoadingView();
			// When TimeUtils.isWhichYear(year) returns 0, the earlier year is requested (BOTTOM).
			// Any other result requests the later year (TOP). The spinner is shown right away, and
			// the request starts one second later.
			if(TimeUtils.isWhichYear(year)==0){
				mHandler.postDelayed(mCurrentYearRunnable, 1000);
			}else{
				mHandler.postDelayed(mYesteryearRunnable, 1000);
			}
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loads only while nothing has been loaded, so returning to the screen after a successful
		// load does not refetch.
		if(mAchievements.size()==0){
			mHandler.postDelayed(mStartRunnable, 200);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHandler.removeCallbacks(mStartRunnable);
		mHandler.removeCallbacks(mReloadRunnable);
		mHandler.removeCallbacks(mCurrentYearRunnable);
		mHandler.removeCallbacks(mYesteryearRunnable);
		// Cancelling drops the pending reply, so its listeners will not reset isLoading. That is
		// why the flag is cleared by hand just after.
		if(mAchievementListJsonRequest!=null&&!mAchievementListJsonRequest.isCanceled()){
			mAchievementListJsonRequest.cancel();
			mAchievementListJsonRequest = null;
		}
		isLoading = false;
		resetView();
	}
	
	/**
	 * If a request is already loading, the call is ignored silently. The spinner shown by the
	 * caller is then stopped only when that earlier request finishes.
	 */
	private synchronized void startRequestAchievementList(int actionType){
		if(!isLoading){
			isLoading = true;
			mRequestYear = year;
			// The year only moves when the network is up. Offline, a TOP or BOTTOM call
			// re-requests the current year and lets the request fail through the error listener.
			// Example: year 2015 with TOP online sends "2015"+1 = 2016, and offline sends 2015.
			if(TOP==actionType&&DeviceUtils.isNetworkAvailable(getApplicationContext())){
				mRequestYear++;
			}else if(BOTTOM==actionType&&DeviceUtils.isNetworkAvailable(getApplicationContext())){
				mRequestYear--;
			}
			mAchievementListRequest.setYear(String.valueOf(mRequestYear));
			Log.d(TAG, "===============year=============="+mRequestYear);
			try {
				requestAchievementList(mAchievementListRequest,actionType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void requestAchievementList(AchievementListRequest request,int actionType) throws JSONException{
		Log.d(TAG, "=========requestAchievementList==========="+"request="+request);
		mAchievementListJsonRequest = new WMHJsonRequest(UrlUtils.getAchievementListUrl(),
				request.toJsonObj(), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						
						// Stops the spinner and clears the flag before parsing, so the next
						// request is allowed whatever the reply code turns out to be.
						resetView();
						isLoading = false;
						Log.d(TAG, "requestAchievement : onResponse, json="+json);
						AchievementListResponse response = (AchievementListResponse)WMHJsonParser.formJson(json, AchievementListResponse.class);
						if("200".equals(response.getCode())){
							// Committing the year here keeps the toolbar, the adapter and the
							// month details in step with the data actually shown.
							year = mRequestYear;
							setToolbar(year);
							mAchievementItems.clear();
							mAchievements.clear();
							mAchievements.addAll(response.getData());
							MinePerformanceListAdapter.AchievementItem item = new MinePerformanceListAdapter.AchievementItem(mAchievements);
							mAchievementItems.add(item);
							mListAdapter.totalAchievement(mAchievements);
							mListAdapter.setGridItem(mAchievements);
							mListAdapter.setYear(year);
							mListAdapter.notifyDataSetChanged();
							// Sets the refresh layout's direction to CLOSE once data is shown.
							mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.CLOSE);
							mSwipeRefreshLayout.setCloseRefreshLoad(true);
						}else if("202".equals(response.getCode())){
							loginOut();
							if(mAchievementItems.isEmpty()){
								showReloadView();
							}
						}else{
							// Any other code keeps previously loaded data visible and offers a
							// reload only when nothing is shown.
							if(mAchievementItems.isEmpty()){
								showReloadView();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or parse errors are handled like an unknown reply code: existing
						// data stays, and an empty list gets the reload button.
						resetView();
						if(mAchievementItems.isEmpty()){
							showReloadView();
						}
						isLoading = false;
						MyLog.d(TAG, "requestAchievementSubmit : onErrorResponse, e=" + error);
					}
				});
		// Every request carries the locally stored UUID as a header.
		mAchievementListJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getApplicationContext()).getLocalUUID());
		WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mAchievementListJsonRequest);
	}
	
	private void resetView(){
		mSwipeRefreshLayout.setRefreshing(false);
	} 
	
	private void showLoadingView(){
		if(mReloadView!=null){
			mReloadView.setVisibility(View.GONE);
		}
		mSwipeRefreshLayout.setRefreshing(true);
	}
	
	private void reload(){
		showLoadingView();
		mHandler.postDelayed(mReloadRunnable, 1000);
	} 
	
	private void showReloadView(){
		if(mReloadView==null){
			// The stub can be inflated only once, so the inflated button is kept and reused on
			// later failures.
			mReloadView = (Button)mReloadViewStub.inflate().findViewById(R.id.reload_btn);
		}
		mSwipeRefreshLayout.setCloseRefreshLoad(true);
		mReloadViewStub.setVisibility(View.VISIBLE);
		// As the list's empty view, the button appears only while the adapter has no rows.
		mListView.setEmptyView(mReloadView);
		mReloadView.setOnClickListener(MineAchievementActivity.this);
	} 
	
	private void showMsg(int resId){
    	showMsg(getString(resId));
    }
    
    private void showMsg(String msg){
    	Toast.makeText(MineAchievementActivity.this, msg, Toast.LENGTH_SHORT).show();
    }
    
    private void loginOut(){
    	Intent data = new Intent();
    	data.setClass(MineAchievementActivity.this, LoginActivity.class);
    	// Opens the login screen with state 1001, then finishes this screen.
    	data.putExtra("login_state", 1001);
    	startActivity(data);
    	finish();
    }
    
	private void setToolbar(int year){
		mToolbar.setTitle(getString(R.string.mine_performance_title,year));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, MineAchievementDetailsActivity.class);
		// The grid position is zero-based, so position 0 becomes month 1. The month's total comes
		// from the grid adapter at the same position, and year is the last loaded year.
		intent.putExtra("month", position+1);
		intent.putExtra("year", year);
		intent.putExtra("data", ((MinePerformanceGridAdapter.MonthItem)mListAdapter.getGridAdapter().getItem(position)).totalAchievement);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
	}
	
}
