/*
 * Extends GridView to paint light-gray cell borders beneath its children and to give every
 * attached child the same cell size. The column count used for the lines comes from the first
 * attribute of the pager_grid styleable and defaults to 3. dispatchDraw derives the row count from
 * getCount().
 */
package com.selnelor.work.ui.view.gridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.selnelor.eeapp.R;

/**
 * <br/>
 * 类描述: 项目中所用到的表格 集成系统{@link GridView}, 重写了控件的绘制过程.<br/>
 */
public class MyGridView extends GridView {
	/** 列数 */
	private int mNumColumns = 3;

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pager_grid);
			mNumColumns = a.getInteger(0, 3);
			a.recycle();
		}
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pager_grid);
			mNumColumns = a.getInteger(0, 3);
			a.recycle();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int count = getCount();
		// 控制 当itemCount = 0的时候，不绘制表格横线
		if (count != 0) {
			// Skipping an empty adapter also avoids dividing the height by zero rows.
			Paint p = new Paint();
			p.setColor(Color.LTGRAY);
			int columus = mNumColumns;
			// Rows round up: 7 items in 3 columns give 2 + 1 = 3 rows, so each row takes a third
			// of the measured height.
			int rows = count / columus + (count % columus > 0 ? 1 : 0);
			int w = getMeasuredWidth() / columus;
			int h = getMeasuredHeight() / rows;
			for (int i = 1; i < rows; i++) {
				canvas.drawLine(0, h * i, getMeasuredWidth(), h * i, p);
			}
			for (int i = 1; i < columus; i++) {
				canvas.drawLine(w * i, 0, w * i, getMeasuredHeight(), p);
			}
			// The loops draw only the interior lines; this call adds the bottom border one pixel
			// above the edge so that it stays inside the canvas.
			canvas.drawLine(0, getMeasuredHeight() - 1, w * columus, getMeasuredHeight() - 1, p);

			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				// getChildAt returns null past the children currently attached, hence the check.
				if (child != null)
					child.setLayoutParams(new AbsListView.LayoutParams(w, h));
			}
		}
		// Called after the lines so the children draw over them.
		super.dispatchDraw(canvas);
	}

}
