/*
 * Supplies one SchedualPagerFragment per employee schedule entity to a ViewPager, in list order.
 * As a FragmentStatePagerAdapter it calls getItem for a fresh fragment whenever a page is needed
 * and may drop off-screen fragments, keeping only their saved state.
 */
package com.selnelor.work.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnelor.work.entity.schedual.EmployeeSchedualEntity;
import com.selnelor.work.ui.fragment.SchedualPagerFragment;

import java.util.ArrayList;

/**
 * 排班界面的Pager的Adapter
 */
public class SchedualFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<EmployeeSchedualEntity> mScheduals;

	public SchedualFragmentPagerAdapter(FragmentManager fm, ArrayList<EmployeeSchedualEntity> entities) {
		super(fm);
		mScheduals = entities;
	}

	@Override
	public int getCount() {
		return mScheduals.size();
	}

	@Override
	public Fragment getItem(int position) {
		return SchedualPagerFragment.getInstance(mScheduals.get(position));
	}

}
