/*
 * Supplies the two pages of a ViewPager, with position 0 an AchievementNurseFragment and position
 * 1 an AchievementBillFragment, each titled from a string resource in the same order.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selnelor.eeapp.R;
import com.selnelor.work.ui.fragment.AchievementBillFragment;
import com.selnelor.work.ui.fragment.AchievementNurseFragment;

public class AchievementFragmentAdapter extends FragmentPagerAdapter {
    private Context mContext;

    public AchievementFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.mContext = context;
    }

    /**
     * FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so a
     * new instance per call is expected; any position past the two pages throws.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment pageFragment = null;
        switch (position) {
        case 0:
            pageFragment = new AchievementNurseFragment();
            break;
        case 1:
            pageFragment = new AchievementBillFragment();
            break;
        default:
            throw new IllegalStateException("No fragment at position " + position);
        }
        return pageFragment;
    }


    @Override
    public int getCount() {
        // Must match the positions handled in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String result = "unknow";
        // Any position other than 0 or 1 keeps the literal fallback title.
        switch (position) {
        case 0:
            result = mContext.getResources().getString(R.string.performance_details_nurse);
            break;
        case 1:
            result = mContext.getResources().getString(R.string.performance_details_bill);
        }
        return result;
    }
}
