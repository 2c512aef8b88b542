package com.selnelor.work.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnelor.work.ui.fragment.ImagePagerFragment;

import java.util.ArrayList;

/**
 * One ImagePagerFragment per URL. The list is kept by reference, so URLs added to it show up
 * after notifyDataSetChanged.
 */
public class ImageFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> mImageUrls;

    public ImageFragmentPagerAdapter(FragmentManager fm, ArrayList<String> imageUrls) {
        super(fm);
        mImageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return mImageUrls.size();
    }

    @Override
    public Fragment getItem(int position) {
        return ImagePagerFragment.getInstance(mImageUrls, position);
    }
}
