/*
 * Shows two order-list fragment pages in a ViewPager and keeps them in step with a RadioGroup tab
 * bar. A tab tap moves the pager and calls pageChange on that page's fragment. A swipe checks the
 * matching tab, which fires the tab listener and so also calls pageChange. onResume calls
 * pageChange on whichever page is showing.
 */
package com.eltaro.app.user.activity.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.adapter.MainPageAdapter;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BasicActivity implements View.OnClickListener {

	@ViewInject(id = R.id.tab_btn)
	private RadioGroup radioBtn;

	@ViewInject(id = R.id.viewpager)
	protected ViewPager viewpager;

	@ViewInject(id = R.id.top_view_back)
	private Button top_view_back;
	@ViewInject(id = R.id.top_view_text)
	private TextView top_view_text;

	private MainPageAdapter adapter;

	private List<Fragment> data;

	/**
	 * Both fragments are held directly so the tab listener and onResume can call pageChange on
	 * them without looking them up.
	 */
	UnconfirmFragment uf;
	ConfirmFragment cf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		addActivityToList(this);
		// The list order fixes the page indexes: uf is page 0 and cf is page 1, matching both
		// switch statements in initActivity.
		data = new ArrayList<Fragment>();
		uf = UnconfirmFragment.getInstance();
		cf = ConfirmFragment.getInstance();
		data.add(uf);
		data.add(cf);

		adapter = new MainPageAdapter(getSupportFragmentManager(), data);

		// Must come after the adapter is built, because initActivity hands it to the ViewPager.
		initActivity();
	}

	public void initActivity() {
		top_view_text.setText("订单");
		top_view_back.setOnClickListener(this);
		viewpager.setAdapter(adapter);
		radioBtn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids other than the two listed do nothing, so the pager stays where it is.
				switch (checkedId) {
				case R.id.personal:
					viewpager.setCurrentItem(0);
					uf.pageChange();
					break;
				case R.id.evaluate:
					viewpager.setCurrentItem(1);
					cf.pageChange();
					break;
				}

			}
		});
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {// 页面滑动改变事件
				// RadioGroup.check fires the checked-change listener when the checked id changes.
				// So a swipe from page 0 to 1 checks evaluate, which calls setCurrentItem(1) on
				// the page already shown and then cf.pageChange().
				switch (position) {
				case 0:
					radioBtn.check(R.id.personal);
					break;
				case 1:
					radioBtn.check(R.id.evaluate);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			this.finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any index other than 0 is treated as the confirmed page, which is right while the pager
		// has exactly two pages.
		if (viewpager.getCurrentItem() == 0) {
			uf.pageChange();
		} else {
			cf.pageChange();
		}
	}

}
