package com.eltaro.app.user.widget.listview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.eltaro.app.user.R;

/**
 * A list row whose content slides left to show a delete holder (R.id.holder) at its right. The
 * row is moved by the touches a {@link DListView} passes to {@link #onRequireTouchEvent}.
 */
public class SlideView extends LinearLayout {

	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	private FrameLayout viewContent;
	private View holder;
	private ValueAnimator animator;
	private OnSlideListener onSlideListener;
	private int touchSlop;
	private float downX, downY, lastX;
	private boolean sliding;

	public SlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.widget_slide_view, this, true);
		viewContent = (FrameLayout) findViewById(R.id.view_content);
		holder = findViewById(R.id.holder);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContentView(View view) {
		viewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	/**
	 * Slides the row back over its delete holder.
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * True while the delete holder is (partly) shown, so a shrink would move the row.
	 */
	public boolean isShrink() {
		return getScrollX() != 0;
	}

	/**
	 * Takes a touch of the row. Returns true while the touch is a sideways swipe of this row.
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (animator != null) {
				animator.cancel();
			}
			downX = lastX = x;
			downY = y;
			sliding = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!sliding && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
				sliding = true;
				if (onSlideListener != null) {
					onSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
				}
			}
			if (sliding) {
				int scrollX = (int) (getScrollX() + lastX - x);
				scrollTo(Math.max(0, Math.min(holder.getWidth(), scrollX)), 0);
			}
			lastX = x;
			return sliding;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!sliding) {
				return false;
			}
			sliding = false;
			boolean open = getScrollX() > holder.getWidth() / 2;
			smoothScrollTo(open ? holder.getWidth() : 0);
			if (onSlideListener != null) {
				onSlideListener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
			}
			return true;
		}
		return false;
	}

	private void smoothScrollTo(int destX) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofInt(getScrollX(), destX);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		animator.start();
	}

	public interface OnSlideListener {
		/**
		 * @param status SLIDE_STATUS_START_SCROLL when a swipe starts, then SLIDE_STATUS_ON or
		 *            SLIDE_STATUS_OFF when it ends open or closed.
		 */
		void onSlide(View view, int status);
	}
}
