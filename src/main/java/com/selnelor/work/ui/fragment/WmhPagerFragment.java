/*
 * Abstract fragment base whose subclasses must implement the no-argument onPageSelected callback.
 */
package com.selnelor.work.ui.fragment;

import android.support.v4.app.Fragment;

public abstract class WmhPagerFragment extends Fragment {
	
	public abstract void onPageSelected();

}
