/*
 * Draws one light dot per adapter page in a centered row, plus a dark dot for the current page. As
 * the pager's page-change listener it tracks position and offset, so the dark dot slides while
 * dragging or, with snap on, stays on the selected page; every callback is passed on to an
 * optional outer listener. setViewPager must run before setCurrentItem, and the pager must already
 * have an adapter.
 */
package com.selnelor.work.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点指示器: 每页一个圆点, 当前页实心. 页数在测量和绘制时从适配器读取.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager mViewPager;
	private PagerAdapter mAdapter;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * mCurrentPage plus mPageOffset follow the drag; mSnapPage is the last selected page and is
	 * drawn when mSnap is true.
	 */
	private int mCurrentPage;
	private int mSnapPage;
	private float mPageOffset;
	private int mScrollState;
	private boolean mSnap;
	/**
	 * The dot radius is 3 dp in pixels, and dot centers are three radii apart.
	 */
	private final float mRadius;
	private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Width depends on the page count, so an adapter change triggers a new layout, not only a
	 * redraw.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 3 * getResources().getDisplayMetrics().density;
		mPagePaint.setColor(0xFFE0E0E0);
		mFillPaint.setColor(0xFF757575);
	}

	/** true: 实心圆点直接跳到选中页, 不跟随滑动 */
	public void setSnap(boolean snap) {
		mSnap = snap;
		invalidate();
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Unhooks from the old pager and adapter first, so they stop calling this view once it
		// follows another pager.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mViewPager = view;
		mAdapter = view.getAdapter();
		mAdapter.registerDataSetObserver(mObserver);
		view.addOnPageChangeListener(this);
		mCurrentPage = mSnapPage = view.getCurrentItem();
		mPageOffset = 0;
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = mSnapPage = item;
		mPageOffset = 0;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the leftmost visible page and positionOffset runs from 0 to 1; for example,
		// 1 and 0.5 put the dark dot halfway between dots 1 and 2.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mSnapPage = position;
		// While a scroll settles, onPageScrolled keeps moving mCurrentPage, so it is set directly
		// only when the pager is idle.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPageOffset = 0;
		}
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At density 2 the radius is 6 px, so 5 pages ask for a width of 90 and a height of 13
		// before padding; resolveSize then fits these to the parent's spec.
		setMeasuredDimension(
				resolveSize((int) (getCount() * 3 * mRadius) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((int) (2 * mRadius) + 1 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float gap = 3 * mRadius;
		// Centers the row in the content box: a width of 100, no padding, 5 dots and a gap of 18
		// give a span of 72, so the first center is at 14.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * gap) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * gap, cy, mRadius, mPagePaint);
		}
		float page = mSnap ? mSnapPage : mCurrentPage + mPageOffset;
		// Drawn after the light dots so it covers one of them; Math.min keeps it from passing the
		// last dot.
		canvas.drawCircle(left + Math.min(page, count - 1) * gap, cy, mRadius, mFillPaint);
	}
}
