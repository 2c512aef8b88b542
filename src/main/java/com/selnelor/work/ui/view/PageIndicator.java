package com.selnelor.work.ui.view;

import android.support.v4.view.ViewPager;

/**
 * 用于{@link ViewPager}的指示器,{@link ViewPager.OnPageChangeListener}
 * 
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * 关联到 viewpager
	 * 
	 * @param view
	 */
	public void setViewPager(ViewPager view);

	/**
	 * 关联到 viewpager ,并指定起始位置
	 * 
	 * @param view
	 * @param initialPosition
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	/**
	 * 手动切换到指定position
	 * 
	 * @param item
	 */
	public void setCurrentItem(int item);

	/**
	 * 监听 viewpager 页面切换
	 * 
	 * @param listener
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Implementations are expected to rebuild their items after the pager's adapter contents
	 * change.
	 */
	public void notifyDataSetChanged();

}
