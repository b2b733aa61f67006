// Stand-in for handmark pull-to-refresh's PullToRefreshListView: a real ListView inside
// PullToRefreshBase. The loading rows are the list's header and footer, so the list's own rows
// start at position 1, as the app's item-click handlers expect.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ListView list = getRefreshableView();
		FrameLayout header = new FrameLayout(context);
		header.addView(headerLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		list.addHeaderView(header, null, false);
		FrameLayout footer = new FrameLayout(context);
		footer.addView(footerLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		list.addFooterView(footer, null, false);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The list takes the tag's list attributes (divider, selector ...) but not its id or visibility.
		ListView list = new ListView(context, attrs);
		list.setId(android.R.id.list);
		list.setVisibility(VISIBLE);
		return list;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return !getRefreshableView().canScrollList(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return !getRefreshableView().canScrollList(1);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
