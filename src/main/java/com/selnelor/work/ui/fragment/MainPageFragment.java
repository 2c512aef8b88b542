/*
 * Shows the home tab of the main pager: six tappable entries, each opening its own activity with a
 * slide-in from the right over a fade-out. Clicks go through onClick to one launcher per entry;
 * onPageSelected only writes a log line and reloads nothing.
 */
package com.selnelor.work.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selnelor.eeapp.R;
import com.selnelor.work.ui.CardListActivity;
import com.selnelor.work.ui.MineAchievementActivity;
import com.selnelor.work.ui.NurseListActivity;
import com.selnelor.work.ui.ProductListActivity;
import com.selnelor.work.ui.SignActivity;
import com.selnelor.work.ui.WorkReportListActivity;

public class MainPageFragment extends WmhPagerFragment implements View.OnClickListener {

	private final String TAG = MainPageFragment.class.getSimpleName();

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container attaches the view itself, so the third argument is false.
		View root = inflater.inflate(R.layout.page_fragment, container, false);

		root.findViewById(R.id.main_page_card_text).setOnClickListener(this);
		root.findViewById(R.id.main_page_product_text).setOnClickListener(this);
		root.findViewById(R.id.main_page_performance_text)
				.setOnClickListener(this);
		root.findViewById(R.id.main_page_report_text).setOnClickListener(this);
		root.findViewById(R.id.main_page_sign_layout).setOnClickListener(this);
		root.findViewById(R.id.main_page_nurse_text).setOnClickListener(this);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Each listed view id maps to exactly one launcher; any other id does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_page_card_text:
			startCardAct();
			break;
		case R.id.main_page_product_text:
			startProductAct();
			break;
		case R.id.main_page_performance_text:
			startPerformanceAct();
			break;
		case R.id.main_page_report_text:
			startReportAct();
			break;
		case R.id.main_page_sign_layout:
			startSignAct();
			break;
		case R.id.main_page_nurse_text:
			startNurseAct();
			break;
		default:
			break;
		}
	}

	/**
	 * Each launcher builds an explicit intent and calls overridePendingTransition right after
	 * startActivity so the animation applies to that transition; getActivity() must be non-null.
	 */
	private void startCardAct() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), CardListActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.fade_out);
	}

	private void startProductAct() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ProductListActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.fade_out);
	}

	/**
	 * Opens MineAchievementActivity, the same screen as the performance entry on the mine tab.
	 */
	private void startPerformanceAct() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MineAchievementActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.fade_out);
	}

	private void startReportAct() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), WorkReportListActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.fade_out);
	}

	private void startSignAct() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SignActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.fade_out);
	}

	private void startNurseAct() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), NurseListActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.fade_out);
	}

	/**
	 * Resolves the string resource and shows it as a short toast.
	 */
	private void showMsg(int resId) {
		showMsg(getString(resId));
	}

	private void showMsg(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Called when the pager selects this tab; it only logs, with no data refresh.
	 */
	@Override
	public void onPageSelected() {
		Log.d(TAG, "==========onPageSelected=========");
	}
}
