// Stand-in for handmark pull-to-refresh's PullToRefreshBase: a vertical layout around a
// refreshable view. Dragging down while that view is at its start (or up at its end, in Mode.BOTH)
// shows the loading row; letting go far enough starts a refresh and calls the OnRefreshListener2
// (onPullDownToRefresh / onPullUpToRefresh), or an OnRefreshListener's onRefresh for either end,
// on the main thread, until onRefreshComplete().
// Test hook: pullToRefresh(boolean) acts as a finished pull.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Unlike the library, this layout never scrolls itself or a header on a pull: a pull only switches
 * a loading row's label and visibility. Those rows sit inside the list (PullToRefreshListView)
 * rather than beside it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private static final float FRICTION = 2f;

	/**
	 * Only two of the library's modes; PULL_FROM_END, DISABLED and MANUAL_REFRESH_ONLY are absent.
	 */
	public enum Mode {
		PULL_FROM_START, BOTH;

		boolean permitsPullFromEnd() {
			return this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	final LoadingLayout headerLayout;
	final LoadingLayout footerLayout;
	private final T refreshableView;
	private final int touchSlop;
	private final int releaseDistance;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener2;
	private float initialY;
	private int pulled;
	private boolean dragging, fromStart, refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A fixed 60 dp release threshold, where the library uses the measured size of the loading
		// row.
		releaseDistance = Math.round(60 * getResources().getDisplayMetrics().density);
		headerLayout = new LoadingLayout(context, true);
		footerLayout = new LoadingLayout(context, false);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener2 = listener;
	}

	public final void setOnRefreshListener(final OnRefreshListener<T> listener) {
		this.listener2 = new OnRefreshListener2<T>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<T> refreshView) {
				listener.onRefresh(refreshView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<T> refreshView) {
				listener.onRefresh(refreshView);
			}
		};
	}

	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence pullLabel) {
				if (includeStart) headerLayout.setPullLabel(pullLabel);
				if (includeEnd) footerLayout.setPullLabel(pullLabel);
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				if (includeStart) headerLayout.setRefreshingLabel(refreshingLabel);
				if (includeEnd) footerLayout.setRefreshingLabel(refreshingLabel);
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				if (includeStart) headerLayout.setReleaseLabel(releaseLabel);
				if (includeEnd) footerLayout.setReleaseLabel(releaseLabel);
			}
		};
	}

	/**
	 * Resets both rows at once, where the library scrolls back with an animation.
	 */
	public final void onRefreshComplete() {
		refreshing = false;
		dragging = false;
		headerLayout.reset();
		footerLayout.reset();
	}

	/**
	 * Test hook: the same as pulling far enough at the start (true) or the end (false) and letting
	 * go. Ignored while refreshing, or for the end when the mode is not BOTH.
	 */
	public final void pullToRefresh(boolean fromStart) {
		if (refreshing || (!fromStart && !mode.permitsPullFromEnd())) {
			return;
		}
		startRefresh(fromStart);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				startDragIfPulled(event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = y;
			dragging = false;
			return isReadyForPullStart() || (mode.permitsPullFromEnd() && isReadyForPullEnd());
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				startDragIfPulled(y);
			}
			if (dragging) {
				pulled = Math.round(Math.max(0, fromStart ? y - initialY : initialY - y) / FRICTION);
				(fromStart ? headerLayout : footerLayout).pulled(pulled >= releaseDistance);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				if (pulled >= releaseDistance) {
					startRefresh(fromStart);
				} else {
					onRefreshComplete();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				onRefreshComplete();
			}
			return true;
		default:
			return true;
		}
	}

	private void startDragIfPulled(float y) {
		float dy = y - initialY;
		if (dy > touchSlop && isReadyForPullStart()) {
			dragging = true;
			fromStart = true;
		} else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
			dragging = true;
			fromStart = false;
		}
		if (dragging) {
			initialY = y;
			pulled = 0;
		}
	}

	private void startRefresh(boolean fromStart) {
		if (listener2 == null) {
			onRefreshComplete();
			return;
		}
		refreshing = true;
		(fromStart ? headerLayout : footerLayout).refreshing();
		if (fromStart) {
			listener2.onPullDownToRefresh(this);
		} else {
			listener2.onPullUpToRefresh(this);
		}
	}
}
