package com.eltaro.app.user.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eltaro.app.user.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: visibleItems rows of text with the current item in the middle band. Dragging it
 * up or down turns it item by item (around and around when cyclic); each change of the current
 * item is reported to the changing listeners.
 */
public class WheelView extends View {

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int defaultItemHeight;
	/** How far the items are dragged from their rest position, in pixels (down is positive). */
	private float scrollingOffset;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(DimenUtils.sp2px(18));
		linePaint.setColor(0xFFBDBDBD);
		defaultItemHeight = (int) (textPaint.getTextSize() * 2.2f);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		if (currentItem >= itemsCount()) {
			currentItem = Math.max(0, itemsCount() - 1);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		setAdapter(adapter);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item. Out of range it wraps when cyclic and is ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		scrollingOffset = 0;
		changeCurrent(index);
		invalidate();
	}

	private void changeCurrent(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		return getHeight() > 0 ? getHeight() / visibleItems : defaultItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(defaultItemHeight * 3, widthMeasureSpec);
		int height = resolveSize(defaultItemHeight * visibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = itemHeight();
		float center = getHeight() / 2f;
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = center + i * itemHeight + scrollingOffset;
			textPaint.setColor(i == 0 ? 0xFF212121 : 0xFF9E9E9E);
			canvas.drawText(text, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollingOffset += event.getY() - lastY;
			lastY = event.getY();
			turn(false);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			turn(true);
			scrollingOffset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Moves the current item by the whole items dragged over (by the nearest one when settling),
	 * and keeps the rest as offset. A wheel that is not cyclic stops at its ends.
	 */
	private void turn(boolean settle) {
		int count = itemsCount();
		if (count == 0) {
			scrollingOffset = 0;
			return;
		}
		int itemHeight = itemHeight();
		int steps = settle ? Math.round(scrollingOffset / itemHeight) : (int) (scrollingOffset / itemHeight);
		int index = currentItem - steps;
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
			steps = currentItem - index;
		}
		scrollingOffset -= steps * itemHeight;
		if (!cyclic && ((index == 0 && scrollingOffset > 0) || (index == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		changeCurrent(index);
	}
}
