package com.eltaro.app.user.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list of {@link SlideView} rows: a touch that starts on a row is passed to that row, so a
 * sideways swipe opens or closes its delete holder.
 */
public class DListView extends ListView {

	private SlideView focused;

	public DListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			focused = null;
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			if (position != INVALID_POSITION) {
				Object row = getChildAt(position - getFirstVisiblePosition());
				if (row instanceof SlideView) {
					focused = (SlideView) row;
				}
			}
		}
		if (focused != null && focused.onRequireTouchEvent(event)) {
			// The row took a sideways swipe: the list neither scrolls nor clicks for it.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
