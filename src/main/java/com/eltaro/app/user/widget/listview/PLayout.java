/*
 * Runs a small state machine over three children: a header and a footer inflated from the same
 * layout, and the content child from the layout file. dispatchTouchEvent turns vertical drags into
 * the pullDownY and pullUpY offsets, changes state when an offset crosses the header or footer
 * height, and starts a refresh or load on release; onLayout stacks header, content and footer
 * shifted by those offsets. hide animates the offsets to the rest position of the current state,
 * and refreshFinish moves to DONE, with the done runnable returning to INIT a second later.
 */
package com.eltaro.app.user.widget.listview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltaro.app.user.R;

/**
 * Pull to refresh and pull to load more around one {@link Pullable} child (a {@link PListView}).
 * Pulling the child down past the header's height and letting go calls
 * {@link OnRefreshListener#onRefresh}; pulling it up past the footer's height calls
 * {@link OnRefreshListener#onLoadMore}. The caller ends either with {@link #refreshFinish(int)}.
 */
public class PLayout extends FrameLayout {

	/**
	 * Any other result value is shown as a failure.
	 */
	public static final int SUCCEED = 0;

	/**
	 * INIT is idle, the RELEASE_TO states are armed by a pull past the threshold, REFRESHING and
	 * LOADING wait for refreshFinish, and DONE shows the result until done runs.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	private int state = INIT;
	private OnRefreshListener listener;
	private View headView, loadmoreView;
	private TextView headText, loadmoreText;
	private View headProgress, loadmoreProgress;
	/** Shown height of the header (>= 0) and of the footer (<= 0). */
	private float pullDownY, pullUpY;
	private float lastY;
	/**
	 * Set when a finger joins or leaves, so the next move only resets lastY instead of jumping by
	 * the gap between fingers.
	 */
	private boolean skipMove;
	private ValueAnimator back;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Runs one second after refreshFinish; if a pull or autoRefresh has moved the state away from
	 * DONE by then, it leaves everything alone.
	 */
	private final Runnable done = new Runnable() {
		@Override
		public void run() {
			if (state == DONE) {
				changeState(INIT);
				hide();
			}
		}
	};

	public PLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The same layout is inflated twice; content() skips these two views, so the child from
		// the layout file is treated as the content.
		headView = inflater.inflate(R.layout.widget_refresh_state, this, false);
		loadmoreView = inflater.inflate(R.layout.widget_refresh_state, this, false);
		addView(headView);
		addView(loadmoreView);
		headText = (TextView) headView.findViewById(R.id.state_tv);
		headProgress = headView.findViewById(R.id.refreshing_icon);
		loadmoreText = (TextView) loadmoreView.findViewById(R.id.state_tv);
		loadmoreProgress = loadmoreView.findViewById(R.id.refreshing_icon);
		changeState(INIT);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Ends a refresh or a load: shows the result (SUCCEED or not) for a moment, then hides the
	 * header or footer. Does nothing when neither is running.
	 */
	public void refreshFinish(int result) {
		if (state != REFRESHING && state != LOADING) {
			return;
		}
		// Read before changeState(DONE) overwrites the state, to know which side's text to change.
		boolean refreshing = state == REFRESHING;
		changeState(DONE);
		if (refreshing) {
			headText.setText(result == SUCCEED ? "刷新成功" : "刷新失败");
		} else {
			loadmoreText.setText(result == SUCCEED ? "加载成功" : "加载失败");
		}
		// Drops a pending done from an earlier finish, which could otherwise close this result
		// early when a new refresh was finished within the same second.
		handler.removeCallbacks(done);
		handler.postDelayed(done, 1000);
	}

	/**
	 * Shows the header as refreshing and calls onRefresh, as a pull would.
	 */
	public void autoRefresh() {
		if (state == REFRESHING || state == LOADING) {
			return;
		}
		changeState(REFRESHING);
		// Opens the header to exactly its own height and closes any footer, the same position a
		// released pull would rest at after hide.
		pullUpY = 0;
		pullDownY = refreshDist();
		requestLayout();
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	/**
	 * Sees every touch before the children and always returns true, so the rest of the gesture
	 * keeps arriving here even if no child takes it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			skipMove = false;
			if (back != null) {
				back.cancel();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			skipMove = true;
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			// Half the finger movement is applied, so the header follows at half speed: a 100 px
			// drag opens it 50 px.
			float dy = skipMove ? 0 : (y - lastY) / 2;
			lastY = y;
			skipMove = false;
			Pullable pullable = pullable();
			boolean pulling = false;
			// A pull down continues while the header is open, or starts on a downward move when no
			// footer is showing, no load is running and the content can pull down; pulling up
			// mirrors this. The header branch is checked first and clamps at zero, so only one
			// side is open at a time.
			if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && state != LOADING && pullable != null
					&& pullable.canPullDown())) {
				pullDownY = Math.max(0, pullDownY + dy);
				pulling = true;
			} else if (pullUpY < 0 || (dy < 0 && state != REFRESHING && pullable != null
					&& pullable.canPullUp())) {
				pullUpY = Math.min(0, pullUpY + dy);
				pulling = true;
			}
			if (pulling) {
				// During REFRESHING or LOADING a pull moves the views but keeps the state; in
				// DONE, a pull that stays below both thresholds keeps the result text.
				if (state == INIT || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD || state == DONE) {
					// With a 120 px header, pullDownY reaching 120 arms the refresh, and dragging
					// back to 119 returns to INIT.
					if (pullDownY >= refreshDist()) {
						changeState(RELEASE_TO_REFRESH);
					} else if (-pullUpY >= loadDist()) {
						changeState(RELEASE_TO_LOAD);
					} else if (state != DONE) {
						changeState(INIT);
					}
				}
				requestLayout();
				if (pullDownY != 0 || pullUpY != 0) {
					// While pulled, the child neither scrolls nor takes a click.
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only an armed state starts work on release; every release then animates to the rest
			// position for the new state.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (listener != null) {
					listener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (listener != null) {
					listener.onLoadMore(this);
				}
			}
			hide();
			break;
		}
		// The event, cancelled if the content was pulled, still reaches the children.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		// At most one of the two offsets is nonzero from a drag, so their sum shifts all three
		// views: pullDownY 60 puts the header's bottom and the content's top at 60.
		int offset = (int) (pullDownY + pullUpY);
		headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
		int contentBottom = offset;
		View content = content();
		if (content != null) {
			contentBottom = offset + content.getMeasuredHeight();
			content.layout(0, offset, width, contentBottom);
		}
		// The footer sits directly below the content, so a negative offset lifts it into view from
		// the bottom.
		loadmoreView.layout(0, contentBottom, width, contentBottom + loadmoreView.getMeasuredHeight());
	}

	/**
	 * Moves the header and footer to where the state wants them: open while refreshing or
	 * loading or showing a result, closed otherwise.
	 */
	private void hide() {
		// In DONE an open side keeps at most its full height so the result text stays visible: a
		// header pulled to 150 with height 120 settles at 120, one pulled to 60 stays at 60.
		float toDown = 0, toUp = 0;
		if (state == REFRESHING) {
			toDown = refreshDist();
		} else if (state == LOADING) {
			toUp = -loadDist();
		} else if (state == DONE) {
			toDown = Math.min(pullDownY, refreshDist());
			toUp = Math.max(pullUpY, -loadDist());
		}
		if (back != null) {
			back.cancel();
		}
		// Start and end are fixed for this run, so each frame interpolates linearly: from 60 to 0,
		// halfway gives 30.
		final float fromDown = pullDownY, fromUp = pullUpY;
		final float endDown = toDown, endUp = toUp;
		back = ValueAnimator.ofFloat(0f, 1f);
		back.setDuration(200);
		back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				pullDownY = fromDown + (endDown - fromDown) * f;
				pullUpY = fromUp + (endUp - fromUp) * f;
				requestLayout();
			}
		});
		back.start();
	}

	private void changeState(int to) {
		state = to;
		headProgress.setVisibility(to == REFRESHING ? View.VISIBLE : View.GONE);
		loadmoreProgress.setVisibility(to == LOADING ? View.VISIBLE : View.GONE);
		// INIT resets both texts, replacing any result text; the other states change only the text
		// of their own side, and DONE changes none.
		switch (to) {
		case INIT:
			headText.setText("下拉刷新");
			loadmoreText.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			headText.setText("释放立即刷新");
			break;
		case REFRESHING:
			headText.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			loadmoreText.setText("释放立即加载");
			break;
		case LOADING:
			loadmoreText.setText("正在加载...");
			break;
		}
	}

	private float refreshDist() {
		return measuredHeight(headView);
	}

	private float loadDist() {
		return measuredHeight(loadmoreView);
	}

	/**
	 * Before the first layout pass the views report height 0, so they are measured unconstrained
	 * here; a threshold of 0 would arm a release on the smallest pull.
	 */
	private static int measuredHeight(View view) {
		if (view.getMeasuredHeight() == 0) {
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(unspecified, unspecified);
		}
		return view.getMeasuredHeight();
	}

	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headView && child != loadmoreView) {
				return child;
			}
		}
		return null;
	}

	private Pullable pullable() {
		View content = content();
		// Only Pullable content can start a pull; with any other content, neither side opens from
		// a new drag.
		return content instanceof Pullable ? (Pullable) content : null;
	}

	public interface OnRefreshListener {
		void onRefresh(PLayout pullToRefreshLayout);

		void onLoadMore(PLayout pullToRefreshLayout);
	}
}
