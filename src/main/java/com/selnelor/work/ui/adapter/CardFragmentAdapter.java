/*
 * Supplies the two pages of a card screen: position 0 is the store page and position 1 the
 * headquarter page, with titles read from string resources. getCount, getItem and getPageTitle
 * must all agree on these same two positions.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selnelor.eeapp.R;
import com.selnelor.work.ui.fragment.CardHeadquarterFragment;
import com.selnelor.work.ui.fragment.CardStoreFragment;

public class CardFragmentAdapter extends FragmentPagerAdapter {
    private Context mContext;

    public CardFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it holds no fragment for that position yet,
        // and each call builds a new instance.
        Fragment f = null;
        switch (position) {
        case 0:
            f = new CardStoreFragment();
            break;

        case 1:
            f = new CardHeadquarterFragment();
            break;

        default:
            throw new IllegalStateException("No fragment at position " + position);
        }

        return f;
    }

    @Override
    public int getCount() {
        // Any position beyond 1 makes getItem throw IllegalStateException, so this count must
        // match the cases above.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "unknow";
        switch (position) {
        case 0:
            title = mContext.getResources().getString(R.string.card_store);
            break;

        case 1:
            title = mContext.getResources().getString(R.string.card_headquarter);
            break;
        }
        return title;
    }
}
