package com.selnelor.work.ui.view.imagebrowser;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片浏览用的 {@link ViewPager}: 手指下的 {@link TouchImageView} 放大且未拖到边缘时, 水平拖动交给图片.
 */
public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof TouchImageView) {
			return ((TouchImageView) v).canPan(dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
