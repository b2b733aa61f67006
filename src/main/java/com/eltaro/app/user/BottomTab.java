/*
 * Builds a bottom bar of equal-width tabs from a TabAdapter and tracks which tab is selected.
 * setAdapter stores the adapter and calls notifyDataSetChanged, which rebuilds one TabView per
 * position and then reapplies the selection in a posted Runnable. Tapping a tab goes through the
 * shared mClickListener, which selects the tab through setCurrentItem and calls the
 * OnTabClickListener only when the selection changed. mSelectedTabIndex is shared by click
 * handling, rebuilding and setCurrentItem. Tabs exist only after setAdapter, so showUnReadIcon
 * must come after it.
 */
package com.eltaro.app.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaro.app.user.util.DimenUtils;

public class BottomTab extends RelativeLayout {
	/**
	 * Starts at 0 and is clamped to the last tab on each rebuild.
	 */
	private int mSelectedTabIndex;
	private final LinearLayout mTabLinearLayout;
	private TabAdapter mAdapter;
	/**
	 * Used in place of a null title from the adapter.
	 */
	private static final CharSequence EMPTY_TITLE = "";
	private OnTabClickListener mListener;

	public interface OnTabClickListener{
		void onTabClick(int position);
	}
	
	public BottomTab(Context context) {
		this(context, null);
	}
	
	public BottomTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The bar's height: 50dp converted to pixels.
		int top = DimenUtils.dp2px(50);

		mTabLinearLayout = new LinearLayout(context);
		mTabLinearLayout.setId(R.id.tab_layout_id);
		mTabLinearLayout.setBackgroundResource(R.color.bg_bottom_bar);

		LayoutParams tabParams = new LayoutParams(LayoutParams.MATCH_PARENT, top);
		addView(mTabLinearLayout, tabParams);
	}

	private final View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only TabViews get this listener (see addTab), so the cast holds.
			final BottomTab.TabView tabView = (TabView) view;
			final int oldSelected = mSelectedTabIndex;
			final int newSelected = tabView.getIndex();
			// Tapping the tab that is already selected reselects it without notifying; for
			// example, tapping tab 2 while 2 is selected calls no listener.
			setCurrentItem(newSelected);
			if(oldSelected != newSelected){
				mListener.onTabClick(newSelected);
			}
		}
	};

	/**
	 * One tab: a label at the bottom centre with an optional icon above it, and a small dot pinned
	 * to the label's top-right corner.
	 */
	private class TabView extends RelativeLayout {
		private int mIndex;
		private TextView mTextView;
		private ImageView mImageView;

		public TabView(Context context) {
			super(context);
			mTextView = new TextView(getContext());
			mTextView.setId(R.id.tab_layout_text_id);
			LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			textParams.setMargins(0, 0, 0, DimenUtils.dp2px(3));
			// Lets the label take on the selected state that setCurrentItem sets on this TabView,
			// so state-based styling follows the selection.
			mTextView.setDuplicateParentStateEnabled(true);
			mTextView.setTextAppearance(getContext(), R.style.BottomTabTextStyle);
			mTextView.setCompoundDrawablePadding(DimenUtils.dp2px(1));
			mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(mTextView, textParams);
			
			mImageView = new ImageView(getContext());
			LayoutParams imageParams = new LayoutParams(DimenUtils.dp2px(8), DimenUtils.dp2px(8));
			// The dot's position comes from the label's id, so the label must have its id before
			// these rules apply.
			imageParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tab_layout_text_id);
			imageParams.addRule(RelativeLayout.ALIGN_TOP, R.id.tab_layout_text_id);
			mImageView.setBackgroundResource(R.drawable.icon_notification_point);
			// Stays hidden until showUnReadIcon(true).
			mImageView.setVisibility(View.INVISIBLE);
			addView(mImageView, imageParams);
		}

		public void setText(CharSequence text) {
			mTextView.setText(text);
		}
		
		public void setCompoundDrawablesWithIntrinsicBounds (int left, int top, int right, int bottom){
			mTextView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		}

		public int getIndex() {
			return mIndex;
		}
		
		public void showUnReadIcon(boolean isShow){
			if (isShow) {
				mImageView.setVisibility(View.VISIBLE);
			}else {
				mImageView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void addTab(int index, CharSequence text, int iconResId){
		final BottomTab.TabView tabView = new TabView(getContext());
		// The click listener reads this index back to learn which tab was tapped.
		tabView.mIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(mClickListener);

		tabView.setText(text);
		// An icon id of 0 leaves the label with no top icon.
		if (iconResId != 0) {
			tabView.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
		}
		
		// Zero width with weight 1 gives every tab an equal share; with four tabs, each gets a
		// quarter of the bar.
		LinearLayout.LayoutParams tavViewParams =new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1.0f);
		mTabLinearLayout.addView(tabView, tavViewParams);
	}
	
	public void notifyDataSetChanged() {
		// Clears the old tabs so that repeated calls do not add duplicates.
		mTabLinearLayout.removeAllViews();
		TabAdapter adapter = mAdapter;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getTitle(i);
			if (title == null) {
				title = EMPTY_TITLE;
			}
			int iconResId =adapter.getIconResId(i);
			addTab(i, title, iconResId);
		}
		// Keeps the selection in range: if tab 4 was selected and the count drops to 3, tab 2 is
		// selected; with no tabs it becomes -1 and no tab is selected.
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = count - 1;
		}
		requestLayout();
		// Applies the selection after this call returns, using whatever mSelectedTabIndex holds at
		// that time.
		post(new Runnable() {
			public void run() {
				setCurrentItem(mSelectedTabIndex);
			}
		});
	}

	/**
	 * Does not check the range: an out-of-range item leaves every tab unselected. It never calls
	 * the click listener.
	 */
	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		final int tabCount = mTabLinearLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = mTabLinearLayout.getChildAt(i);
			final boolean isSelected = i == item;
			child.setSelected(isSelected);
		}
	}

	public void setAdapter(TabAdapter adapter) {
		mAdapter = adapter;
		notifyDataSetChanged();
	}

	public interface TabAdapter {
		CharSequence getTitle(int position);
		int getIconResId(int index);
		int getCount();
	}
	
	public void setOnTabClickListener(OnTabClickListener listener){
		mListener=listener;
	}
	
	/**
	 * The child position equals the tab position, because addTab adds the tabs in adapter order.
	 */
	public void showUnReadIcon(boolean isShow,int index){
		TabView v=(TabView) mTabLinearLayout.getChildAt(index);
		v.showUnReadIcon(isShow);
	}
}
