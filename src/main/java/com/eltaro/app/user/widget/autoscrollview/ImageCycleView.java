/*
 * Builds a ViewPager over a row of dots, one page and one dot per ADInfo, with the listener
 * filling each page and receiving its taps. After pushImageCycle a main-looper handler runs turn
 * every CYCLE_DELAY milliseconds, moving to the next page and wrapping to the first, and the
 * pager's page listener then moves the dot highlight. Detaching from the window cancels the timer,
 * and reattaching restarts it only if cycling was started.
 */
package com.eltaro.app.user.widget.autoscrollview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltaro.app.user.R;
import com.eltaro.app.user.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of pictures with page dots that turns to the next picture every few seconds once
 * {@link #pushImageCycle()} is called. The caller loads each picture in
 * {@link ImageCycleViewListener#displayImage}.
 */
public class ImageCycleView extends FrameLayout {

	/**
	 * Milliseconds between page turns, and before the first one.
	 */
	private static final long CYCLE_DELAY = 3000;
	private final ViewPager pager;
	private final LinearLayout dots;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private List<ImageView> images = new ArrayList<ImageView>();
	/**
	 * Remembers that pushImageCycle was called, so onAttachedToWindow can restart the turns that
	 * onDetachedFromWindow stopped.
	 */
	private boolean cycling;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			if (images.size() > 1) {
				// Wraps from the last page to the first: with 3 pages, item 2 goes to (2 + 1) % 3
				// = 0. With zero or one page nothing moves, but the runnable still reschedules
				// itself.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size());
			}
			handler.postDelayed(this, CYCLE_DELAY);
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		dots.setGravity(Gravity.CENTER);
		int pad = DimenUtils.dp2px(6);
		dots.setPadding(pad, pad, pad, pad);
		addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Marks only the dot at the shown position as selected; dots and pages share
				// indexes because both are made in the same loop.
				for (int i = 0; i < dots.getChildCount(); i++) {
					dots.getChildAt(i).setSelected(i == position);
				}
			}
		});
	}

	/**
	 * Makes one page and one dot per info. Each page is handed to the listener to be filled, and
	 * a tap on it is reported with its info and position.
	 */
	public void setImageResources(final ArrayList<ADInfo> infos, final ImageCycleViewListener listener) {
		// A new list replaces the old pages; the adapter built below reads this field on each
		// call, so it always sees the latest list.
		images = new ArrayList<ImageView>();
		dots.removeAllViews();
		for (int i = 0; i < infos.size(); i++) {
			// Copied per page so each click reports its own info and index, not the loop's final
			// value.
			final int position = i;
			final ImageView imageView = new ImageView(getContext());
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onImageClick(infos.get(position), position, v);
				}
			});
			// The listener fills the view right away, before the pager has placed it anywhere.
			listener.displayImage(infos.get(i), imageView);
			images.add(imageView);
			View dot = new View(getContext());
			dot.setBackgroundResource(R.drawable.widget_cycle_dot);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DimenUtils.dp2px(8), DimenUtils.dp2px(8));
			lp.setMargins(DimenUtils.dp2px(3), 0, DimenUtils.dp2px(3), 0);
			dots.addView(dot, lp);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each position has one prebuilt ImageView, added to the container when the pager
				// asks for it and returned as the page key so isViewFromObject can match it by
				// identity.
				container.addView(images.get(position));
				return images.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// With no infos there are no dots and nothing to mark.
		if (dots.getChildCount() > 0) {
			dots.getChildAt(0).setSelected(true);
		}
	}

	/**
	 * Starts turning the pages.
	 */
	public void pushImageCycle() {
		// Removing first keeps repeated calls from stacking several timers; the first turn comes
		// CYCLE_DELAY after this call.
		handler.removeCallbacks(turn);
		cycling = true;
		handler.postDelayed(turn, CYCLE_DELAY);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (cycling) {
			handler.removeCallbacks(turn);
			handler.postDelayed(turn, CYCLE_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer while the view is off screen; cycling stays set for a later reattach.
		handler.removeCallbacks(turn);
		super.onDetachedFromWindow();
	}

	public interface ImageCycleViewListener {
		void displayImage(ADInfo info, ImageView imageView);

		void onImageClick(ADInfo info, int position, View imageView);
	}
}
