/*
 * Shows a pager of advertisement images, one ImageView per AdvEntity, each filled through the
 * shared WMHImageLoader with a default image while loading and a fallback image on failure. The
 * ImageViews are created up front and kept in mViews at the same index as their ad, so
 * instantiateItem hands back the same view for a position each time and destroyItem only detaches
 * it from the container.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.AdvEntity;
import com.selnelor.work.network.WMHImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdvPagerAdapter extends PagerAdapter {
    private final String TAG = AdvPagerAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<AdvEntity> mAdvs;
    /**
     * Index-aligned with mAdvs: view i shows ad i.
     */
    private List<ImageView> mViews;

    public AdvPagerAdapter(Context context, ArrayList<AdvEntity> advs) {
        this.mContext = context;
        this.mAdvs = advs;
        this.mViews = new ArrayList<ImageView>();
        addViews(mAdvs.size());
    }
    
    /**
     * Appends size new ImageViews; a zero or negative size adds none.
     */
    private void addViews(int size) {
        for( int i = 0; i < size; i++ ) {
            ImageView imgView = new ImageView(mContext);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            mViews.add(imgView);
        }
    }

    @Override
    public int getCount() {
        return mAdvs == null ? 0 : mAdvs.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Grows mViews before the pager re-queries; e.g. 3 views and 5 ads adds 2. If the ad list
        // shrinks, the difference is negative, nothing is removed, and the surplus views stay
        // unused because getCount follows mAdvs.
        addViews(mAdvs.size() - mViews.size());
        super.notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the view itself as the page key, so identity comparison
        // suffices.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = mViews.get(position);
        // The position is stored on the view so the click handler can find its ad.
        view.setTag(position);
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(view, R.drawable.main_page_adv_default, R.drawable.main_page_adv_fail);
        WMHImageLoader.getInstance(mContext).getImageLoader().get(mAdvs.get(position).getImageUrl(), listener);
        // Tapping an ad issues the image request again for that ad into the same view.
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ImageLoader.ImageListener imageListener = ImageLoader.getImageListener((ImageView)v, R.drawable.main_page_adv_default, R.drawable.main_page_adv_fail);
                WMHImageLoader.getInstance(mContext).getImageLoader().get(mAdvs.get((Integer) v.getTag()).getImageUrl(), imageListener);
            }
        });
        container.addView(view);

        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in mViews for the next instantiateItem at this
        // position.
        container.removeView((View) object);
    }
}
