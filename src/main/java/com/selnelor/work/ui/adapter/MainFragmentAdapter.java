/*
 * Supplies the four pages of the main screen's view pager. When the FragmentManager already holds
 * fragments, such as after state is restored, its first four fragments are reused in page order.
 * Otherwise new home, order list, customer and mine fragments are created. getItem only hands back
 * these stored instances, and getCount is fixed to match them.
 */
package com.selnelor.work.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selnelor.work.ui.fragment.CustomerFragment;
import com.selnelor.work.ui.fragment.MainMineFragment;
import com.selnelor.work.ui.fragment.MainPageFragment;
import com.selnelor.work.ui.fragment.OrderListFragment;
import com.selnelor.work.ui.fragment.WmhPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentAdapter extends FragmentPagerAdapter {
    
    private ArrayList<WmhPagerFragment> mFragments = new ArrayList<WmhPagerFragment>();

    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
        List<Fragment> fragments = fm.getFragments();
        
        // Reuse needs at least four fragments in the manager, with the first four being the pages
        // in order and all WmhPagerFragment instances. Otherwise get or the cast throws.
        if (null != fragments && !fragments.isEmpty()) {
            mFragments.add((WmhPagerFragment) fragments.get(0));
            mFragments.add((WmhPagerFragment) fragments.get(1));
            mFragments.add((WmhPagerFragment) fragments.get(2));
            mFragments.add((WmhPagerFragment) fragments.get(3));
        } else {
            mFragments.add(new MainPageFragment());
            mFragments.add(new OrderListFragment());
            mFragments.add(new CustomerFragment());
            mFragments.add(new MainMineFragment());
        }
        
    }
    
    @Override
    public WmhPagerFragment getItem(int position) {
        // An out-of-range position has its IndexOutOfBoundsException printed and then replaced by
        // an IllegalStateException that names the position.
        try {
            return mFragments.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        
        throw new IllegalStateException("No fragment at position " + position);
    }

    @Override
    public int getCount() {
        // Hard-coded to the four fragments that the constructor always adds to mFragments.
        return 4;
    }

}
