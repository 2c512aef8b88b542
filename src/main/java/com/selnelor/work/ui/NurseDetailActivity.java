/*
 * Shows one nurse record as a list: a header row for the record, followed by one row per nurse
 * project. The record arrives as the "nurse_data" parcelable extra, and the same key is used to
 * save and restore it across recreation. Without a record the screen closes with an error toast.
 */
package com.selnelor.work.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.nurse.NurseProjectRecordEntity;
import com.selnelor.work.entity.nurse.NurseRecordEntity;
import com.selnelor.work.ui.adapter.NurseDetailListAdapter;

import java.util.ArrayList;

public class NurseDetailActivity extends AppCompatActivity {

	private final String TAG = NurseDetailActivity.class.getSimpleName();
	private Toolbar mToolbar;
	private ListView mListView;
	private NurseDetailListAdapter mAdapter;
	private ArrayList<NurseDetailListAdapter.Row> mDetailItems;
	private NurseRecordEntity mNurseRecordEntity;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key as the intent extra, so onCreate can read either source the
		// same way.
		outState.putParcelable("nurse_data", mNurseRecordEntity);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nurse_details);
		if(getIntent()!=null){
			mNurseRecordEntity = getIntent().getParcelableExtra("nurse_data");
		}
		// Saved state is checked after the intent and overrides it when present.
		if(savedInstanceState!=null){
			mNurseRecordEntity = savedInstanceState.getParcelable("nurse_data");
		}
		if(mDetailItems==null){
			mDetailItems = new ArrayList<NurseDetailListAdapter.Row>();
		}
		if(mNurseRecordEntity==null){
			// Views are not set up on this path, so it must not fall through to code that uses
			// mToolbar or mAdapter.
			finish();
			showMsg(R.string.data_error);
		}else{
			mToolbar = (Toolbar)findViewById(R.id.nurse_detail_toolbar);
			mToolbar.setTitle(R.string.nurse_detail_title);
			setSupportActionBar(mToolbar);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			mListView = (ListView)findViewById(R.id.nurse_detail_listview);
			mAdapter = new NurseDetailListAdapter(this, mDetailItems);
			mListView.setAdapter(mAdapter);
			mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
			initItems();
		}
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
	
	private void showMsg(int resId){
    	showMsg(getString(resId));
    }
    
    private void showMsg(String msg){
    	Toast.makeText(NurseDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
    }
	
	/**
	 * Exactly one header row always comes first. A null or empty project list yields only that
	 * header. With two projects the list holds three rows.
	 */
	private void initItems(){
		NurseDetailListAdapter.HeaderItem headerItem = new NurseDetailListAdapter.HeaderItem(mNurseRecordEntity);
		mDetailItems.add(headerItem);
		if(mNurseRecordEntity!=null&&mNurseRecordEntity.getNurseProjects()!=null
				&&!mNurseRecordEntity.getNurseProjects().isEmpty()){
			for(NurseProjectRecordEntity projectEntity:mNurseRecordEntity.getNurseProjects()){
				NurseDetailListAdapter.NurseProjectItem nurseProjectItem = new NurseDetailListAdapter.NurseProjectItem(projectEntity);
				mDetailItems.add(nurseProjectItem);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
}
