package com.eltaro.app.user.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager, with the listener type for taps on its pages.
 */
public class AutoScrollViewPager extends ViewPager {

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnPageClickListener {
		void onPageClick(AutoScrollViewPager pager, int position);
	}
}
