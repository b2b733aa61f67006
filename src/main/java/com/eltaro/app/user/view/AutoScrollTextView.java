package com.eltaro.app.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The notice line: its text runs from the right edge to the left, over and over, once
 * {@link #init(WindowManager)} has measured it and {@link #startScroll()} is called.
 */
public class AutoScrollTextView extends TextView {

	private static final float STEP = 1.5f;
	private String text = "";
	private float textLength;
	private float viewWidth;
	private float x;
	private boolean isStarting;

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes the current text and the width to run across: the view's own width, or the screen's
	 * before the view is laid out. Call again after each setText.
	 */
	public void init(WindowManager windowManager) {
		text = getText().toString();
		textLength = getPaint().measureText(text);
		viewWidth = getWidth();
		if (viewWidth == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			viewWidth = metrics.widthPixels;
		}
		x = viewWidth;
		invalidate();
	}

	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		Paint.FontMetrics fm = paint.getFontMetrics();
		float baseline = (getHeight() - fm.ascent - fm.descent) / 2;
		canvas.drawText(text, x, baseline, paint);
		if (!isStarting) {
			return;
		}
		x -= STEP;
		if (x < -textLength) {
			x = getWidth() > 0 ? getWidth() : viewWidth;
		}
		postInvalidateOnAnimation();
	}
}
