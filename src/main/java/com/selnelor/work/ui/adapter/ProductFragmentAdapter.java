/*
 * Supplies a two-page ViewPager: the store products page at position 0 and the headquarters page
 * at position 1, each with a tab title read from string resources.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selnelor.eeapp.R;
import com.selnelor.work.ui.fragment.ProductHeadquarterFragment;
import com.selnelor.work.ui.fragment.ProductStoreFragment;

public class ProductFragmentAdapter extends FragmentPagerAdapter {

	private Context mContext;

	public ProductFragmentAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Builds a new fragment on each call; FragmentPagerAdapter asks only when its manager
		// holds none for that position. Positions other than 0 and 1 throw, which matches getCount
		// of 2.
		switch (position) {
		case 0:
			fragment = new ProductStoreFragment();
			break;
		case 1:
			fragment = new ProductHeadquarterFragment();
			break;
		default:
			throw new IllegalStateException("No fragment at position " + position);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String res = null;
		switch (position) {
		case 0:
			res = mContext.getResources().getString(R.string.product_store);
			break;
		case 1:
			res = mContext.getResources().getString(R.string.product_headquarter);
			break;
		default:
			// A position outside the two pages gets a fixed placeholder title instead of an
			// exception.
			res = "unknow";
			break;
		}
		return res;
	}

}
