/*
 * Pager adapter over a list of image URLs: the page count is the list size, and each page's
 * fragment is built from the URL at its position.
 */
package com.selnelor.work.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnelor.work.ui.fragment.ImageGalleryFragment;

import java.util.ArrayList;

/**
 * One zoomable ImageGalleryFragment per URL.
 */
public class ImageGalleryAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> mImageUrls;

    public ImageGalleryAdapter(FragmentManager fm, ArrayList<String> imageUrls) {
        super(fm);
        // The list is kept by reference, so a change to it shows up after notifyDataSetChanged.
        mImageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return mImageUrls.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter asks only for the positions it needs and may destroy
        // off-screen fragments after saving their state.
        return ImageGalleryFragment.getInstance(mImageUrls.get(position));
    }
}
