// Part of the handmark pull-to-refresh stand-in: the loading row shown at the start (top) or end
// (bottom) while the list is pulled or refreshing, with a label for each state.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Unlike the library's loading layouts, no arrow or image animates: the row only swaps its label,
 * shows a small spinner while refreshing and is GONE when hidden.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {
	private static final int HIDDEN = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private final ProgressBar progress;
	private final TextView label;
	private CharSequence pullLabel, releaseLabel, refreshingLabel;
	private int state = HIDDEN;

	LoadingLayout(Context context, boolean start) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics()));
		setPadding(pad, pad, pad, pad);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(GONE);
		addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		label = new TextView(context);
		label.setPadding(pad, 0, 0, 0);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		pullLabel = start ? "下拉刷新" : "上拉加载更多";
		releaseLabel = start ? "松开刷新" : "松开加载更多";
		refreshingLabel = "正在加载...";
		show(HIDDEN);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
		show(state);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
		show(state);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
		show(state);
	}

	void pulled(boolean farEnoughToRelease) {
		show(farEnoughToRelease ? RELEASE : PULL);
	}

	void refreshing() {
		show(REFRESHING);
	}

	void reset() {
		show(HIDDEN);
	}

	private void show(int state) {
		this.state = state;
		setVisibility(state == HIDDEN ? GONE : VISIBLE);
		progress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
		label.setText(state == RELEASE ? releaseLabel : state == REFRESHING ? refreshingLabel : pullLabel);
	}
}
