/*
 * Shows a list of images as pager pages, one per URL. The constructor creates one ImageView per
 * URL up front. instantiateItem adds the view for a position to the pager and starts loading its
 * image through WMHImageLoader, while destroyItem only removes the view from the container, so the
 * same views are reused when their pages come back. Clicking a page loads its image again.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.selnelor.eeapp.R;
import com.selnelor.work.network.WMHImageLoader;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class CardImagePagerAdapter extends PagerAdapter {
    private final String TAG = CardImagePagerAdapter.class.getSimpleName();
    private Context mContext;
    private List<ImageView> mViews;
    private ArrayList<String> mUrls;

    public CardImagePagerAdapter(Context context, ArrayList<String> urls) {
        mContext = context;
        mUrls = urls;
        mViews = new ArrayList<ImageView>();
        // The page count is fixed by the number of URLs at construction; URLs added to the list
        // later do not add pages.
        initViews();
    }

    private void initViews() {
        for (int i = 0; i < mUrls.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mViews.add(imageView);
        }
    }

    @Override
    public int getCount() {
        return null == mViews ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page's key, so the pager matches a
        // page to its key by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = mViews.get(position);
        // The click listener below reads this stored position to find which URL belongs to the
        // view.
        imageView.setTag(position);

        // The default image shows while the request runs, and the failure image replaces it if the
        // load fails.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.main_page_adv_default,
                R.drawable.main_page_adv_fail);
        WMHImageLoader.getInstance(mContext).getImageLoader().get(UrlUtils.getImageUrl(mUrls.get(position)), listener);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageLoader.ImageListener listener = ImageLoader.getImageListener((ImageView) v, R.drawable.main_page_adv_default,
                        R.drawable.main_page_adv_fail);
                WMHImageLoader.getInstance(mContext).getImageLoader()
                        .get(UrlUtils.getImageUrl(mUrls.get(((Integer) v.getTag()).intValue())), listener);
            }
        });

        container.addView(imageView);
        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
