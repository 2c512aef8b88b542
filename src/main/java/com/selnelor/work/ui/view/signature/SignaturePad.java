package com.selnelor.work.ui.view.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写签名板: 手指书写, 可清除, 可导出白底的签名图片.
 */
public class SignaturePad extends View {

	public interface OnSignedListener {
		void onSigned();

		void onClear();
	}

	private OnSignedListener mListener;
	private final Path mPath = new Path();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mLastX;
	private float mLastY;

	public SignaturePad(Context context) {
		this(context, null);
	}

	public SignaturePad(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void setOnSignedListener(OnSignedListener listener) {
		mListener = listener;
	}

	public void clear() {
		synchronized (mPath) {
			mPath.reset();
		}
		invalidate();
		if (mListener != null) {
			mListener.onClear();
		}
	}

	/** 每次返回一张新的白底图片, 可在工作线程调用 */
	public Bitmap getSignatureBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		synchronized (mPath) {
			canvas.drawPath(mPath, mPaint);
		}
		return bitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		synchronized (mPath) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				mPath.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
				break;
			case MotionEvent.ACTION_UP:
				mPath.lineTo(x, y);
				if (mListener != null) {
					mListener.onSigned();
				}
				break;
			default:
				return false;
			}
		}
		mLastX = x;
		mLastY = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized (mPath) {
			canvas.drawPath(mPath, mPaint);
		}
	}
}
