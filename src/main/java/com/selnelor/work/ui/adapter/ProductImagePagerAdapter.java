/*
 * Shows product images in a ViewPager, one page per URL. The constructor creates one ImageView per
 * URL up front. instantiateItem attaches the view for a position, stores the position as its tag
 * and starts a load through the shared Volley loader. destroyItem only detaches the view, so the
 * same ImageView serves that page each time it is instantiated again.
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

public class ProductImagePagerAdapter extends PagerAdapter {

	private final String TAG = ProductImagePagerAdapter.class.getSimpleName();
	private Context mContext;
	private List<ImageView> mViews;
	private ArrayList<String> mUrls;

	public ProductImagePagerAdapter(Context context, ArrayList<String> urls) {
		mContext = context;
		mUrls = urls;
		mViews = new ArrayList<ImageView>();
		initViews();
	}

	private void initViews() {
		// The URL list must not be null here. Its size fixes the page count, since the views are
		// created only once.
		for (int i = 0; i < mUrls.size(); i++) {
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			mViews.add(iv);
		}
	}

	@Override
	public int getCount() {
		return null == mViews ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so an identity check is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = mViews.get(position);
		// The click handler reads this tag to find which URL to load again.
		iv.setTag(position);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, R.drawable.main_page_adv_default,
				R.drawable.main_page_adv_fail);
		// Shows the default drawable while loading and the fail drawable on error.
		WMHImageLoader.getInstance(mContext).getImageLoader().get(UrlUtils.getImageUrl(mUrls.get(position)), listener);
		// Tapping the image reloads it
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageLoader.ImageListener listener = ImageLoader.getImageListener((ImageView) v,
						R.drawable.main_page_adv_default, R.drawable.main_page_adv_fail);
				WMHImageLoader.getInstance(mContext).getImageLoader()
						.get(UrlUtils.getImageUrl(mUrls.get((Integer) v.getTag())), listener);
			}
		});
		container.addView(iv);
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
