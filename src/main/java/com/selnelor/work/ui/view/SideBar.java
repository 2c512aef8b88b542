/*
 * Draws a vertical strip of section labels taken from a ListView adapter that implements
 * SectionIndexer, and turns touches on the strip into list jumps. setListView stores the list and
 * reads the section array from the list's current adapter, so the adapter must be set on the list
 * first. onDraw and dispatchTouchEvent share that array: onDraw splits the height between the top
 * and bottom padding into equal slots, and dispatchTouchEvent maps a touch y to a slot through
 * getSectionByPoint. Each time the touch enters a new slot, the view scrolls the list, notifies
 * the listener and shows the label in the optional popup TextView; lifting or cancelling the touch
 * hides the popup.
 */
package com.selnelor.work.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selnelor.eeapp.R;

/**
 * 此类用于实现好友等List列表的快速索引字母滑动控件
 * 
 *
 */
public class SideBar extends View {

	private final String TAG = SideBar.class.getSimpleName();
	/** 字母表 */
	public String[] mSections = null;
	/** 选中字母的位置 */
	private int choose = -1;
	private TextView mTextDialog;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	/** 文字绘制 */
	private Paint paint = new Paint();

	/** 字母表的顶部padding */
	private int mPaddingTop = -1;
	/** 字母表的底部padding */
	private int mPaddingBottom = -1;
	/** 适配器必须实现SectionIndexer */
	private SectionIndexer mIndexer = null;
	/** 与适配器配合使用的ListView */
	private ListView mListView = null;
	/** 缩放密度 */
	private float mScaledDensity;

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only this constructor reads the density and paddings; the other two constructors
		// delegate here, so every instance has them set.
		mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		mPaddingTop = context.getResources().getDimensionPixelSize(R.dimen.padding_top);
		mPaddingBottom = context.getResources().getDimensionPixelSize(R.dimen.padding_bottom);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideBar(Context context) {
		this(context, null);

	}

	/**
	 * 设置适配器
	 * 
	 * @param adapter
	 */
	public void setAdapter(Adapter adapter) {
		// An adapter that isn't a SectionIndexer leaves the previous indexer and sections in
		// place; if none was ever set, nothing is drawn and touches are ignored.
		if (adapter instanceof SectionIndexer) {
			mIndexer = (SectionIndexer) adapter;
			mSections = (String[]) mIndexer.getSections();
		}
	}

	/**
	 * 设置字母表要匹配的ListView
	 * 
	 * @param listview
	 */
	public void setListView(ListView listview) {
		mListView = listview;
		setAdapter(mListView.getAdapter());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int height = getHeight();
		final int width = getWidth();
		if (mSections != null) {
			// 获取每个字母的高度
			int singleHeight = (height - mPaddingBottom - mPaddingTop) / mSections.length;
			// 开始绘制字母
			for (int i = 0; i < mSections.length; i++) {

				// paint.reset() at the end of each pass clears these settings, so they are set
				// again for every letter; the text size is 12 scaled pixels.
				paint.setColor(Color.WHITE);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setAntiAlias(true);
				paint.setTextSize(12 * mScaledDensity);

				// 求X坐标
				float xPos = width / 2 - paint.measureText(mSections[i]) / 2;
				// Example: height 540, paddings 10 and 10, and 26 sections give slots of 520/26 =
				// 20. Letter i then gets baseline 10 + 20*i + 20, the bottom of its slot, because
				// drawText places the baseline at y.
				float yPos = mPaddingTop + singleHeight * i + singleHeight;
				canvas.drawText(mSections[i], xPos, yPos, paint);
				paint.reset();// 重置画笔
			}
		}

	}

	private int getSectionByPoint(float y) {
		if (mSections == null || mSections.length == 0) {
			return 0;// 直接返回
		}
		if (y < mPaddingTop) {
			return 0;
		} else if (y > getHeight() - mPaddingBottom) {
			return mSections.length - 1;
		}
		// With the numbers above, y = 75 gives (75-10)/20 = 3. Pixels left over from the integer
		// slot height can give an index equal to the length, and the bounds check in
		// dispatchTouchEvent drops that index.
		return (int) (y - mPaddingTop) / ((this.getHeight() - mPaddingBottom - mPaddingTop) / mSections.length);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标
		// Saved before the switch so that a move within the same slot neither scrolls the list nor
		// notifies the listener again.
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// 根据y坐标计算所在字母的位置
		final int sectionIndex = getSectionByPoint(y);

		switch (action) {
		// Resetting choose lets the next touch on the same letter fire again.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;// 当前触摸为-1
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			// 点击位置发生变化时，才切换选中字母
			if (mSections != null && mIndexer != null && oldChoose != sectionIndex && sectionIndex >= 0
					&& sectionIndex < mSections.length) {
				// A position of -1 skips the scroll, but the listener and the popup still receive
				// the letter.
				int position = mIndexer.getPositionForSection(sectionIndex);
				if (position != -1) {
					mListView.setSelection(position);
				}
				if (listener != null) {
					listener.onTouchingLetterChanged(mSections[sectionIndex]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(mSections[sectionIndex]);
					mTextDialog.setVisibility(View.VISIBLE);
				}

				choose = sectionIndex;
				invalidate();
			}
			break;
		}
		// Returning true for every event keeps this view receiving the moves and the final up of
		// the gesture.
		return true;
	}

	/**
	 * 向外公开的方法
	 * 
	 * @param onTouchingLetterChangedListener
	 */
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * 接口
	 * 
	 * 
	 */
	public interface OnTouchingLetterChangedListener {
		/**
		 * 字母变动
		 *
		 * @param s
		 */
		public void onTouchingLetterChanged(String s);
	}

}
