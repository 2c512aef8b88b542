/*
 * Supplies a two-page pager: page 0 is the bill sign list and page 1 the nurse sign list, each
 * titled from string resources read through the stored context.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selnelor.eeapp.R;
import com.selnelor.work.ui.fragment.SignBillListFragment;
import com.selnelor.work.ui.fragment.SignNurseListFragment;

public class SignFragmentAdapter extends FragmentPagerAdapter {
	private Context mContext;

	public SignFragmentAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.mContext = context;
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is created on each call; FragmentPagerAdapter calls getItem only when the
		// fragment manager does not already hold a fragment for that position.
		switch (position) {
		case 0:
			return new SignBillListFragment();
		case 1:
			return new SignNurseListFragment();
		default:
			throw new IllegalStateException("No fragment at position " + position);
		}
	}

	@Override
	public int getCount() {
		// Must match the cases in getItem and getPageTitle, which handle only positions 0 and 1.
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title;
		switch (position) {
		case 0:
			title = mContext.getResources().getString(R.string.sign_bill);
			break;
		case 1:
			title = mContext.getResources().getString(R.string.sign_nurse);
			break;
		default:
			title = "unknow";
			break;
		}
		return title;
	}

}
