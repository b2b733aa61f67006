/*
 * Runs the first-start tour: three inflated layouts are shown as pages of a ViewPager through an
 * inline PagerAdapter, and a RadioGroup of three dots follows the current page. Swiping fires
 * onPageSelected, which checks the dot at the same index, so the dots and pages arrays must keep
 * the same length and order. Only the third page has a start button. Tapping it records FIRST_IN
 * in Preference, opens MainActivity and finishes this screen.
 */
package com.eltaro.app.user;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.widget.anotation.ViewInject;

/**
 * First run: pages through welcome1..welcome3; the last page's button sets FIRST_IN and opens
 * MainActivity.
 */
public class WelcomeActivity extends BasicActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	@ViewInject(id = R.id.welcome_viewpager)
	protected ViewPager viewPager;
	@ViewInject(id = R.id.radio_group)
	protected RadioGroup radioGroup;

	/**
	 * Dot ids indexed like pages, so page 2 checks R.id.wel3.
	 */
	private final int[] dots = { R.id.wel1, R.id.wel2, R.id.wel3 };
	private final View[] pages = new View[3];

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_welcome);
		pages[0] = View.inflate(this, R.layout.welcome1, null);
		pages[1] = View.inflate(this, R.layout.welcome2, null);
		pages[2] = View.inflate(this, R.layout.welcome3, null);
		// Only the last page gets the listener, so the tour can be left only from page three.
		pages[2].findViewById(R.id.start).setOnClickListener(this);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the view itself, because instantiateItem returns the same
				// view it adds.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same prebuilt view is reused each time; destroyItem removes it from the
				// container first, so it can be added again when the user swipes back.
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.addOnPageChangeListener(this);
		// onPageSelected fires only on a page change, so the first dot is checked here by hand.
		radioGroup.check(dots[0]);
	}

	@Override
	public void onPageSelected(int position) {
		radioGroup.check(dots[position]);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		Preference.instance(context).putBoolean("FIRST_IN", true);
		startActivity(null, MainActivity.class);
		finish();
	}
}
