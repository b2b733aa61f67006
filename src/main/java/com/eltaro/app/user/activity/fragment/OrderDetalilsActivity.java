/*
 * Shows one order on two pages, a state page and a list page, kept in step with a RadioGroup of
 * two buttons. onCreate takes the order from the Intent or fetches it. Either way, setupView
 * builds the pages only once the order field is set, because page passes that field to each
 * fragment as its "order" argument. The cancel link in the top bar starts CancelOrderActivity with
 * request 200 and does nothing until the order is loaded.
 */
package com.eltaro.app.user.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.adapter.MainPageAdapter;
import com.eltaro.app.user.activity.fm.OrderListFragment;
import com.eltaro.app.user.activity.fm.OrderStatusFragment;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Op;

/**
 * 订单详情: the order's state log and its details on two pages. YourOrder passes the order under
 * "order"; the chat screen passes only "orderid", and the order is then fetched with 41780.
 * 取消订单 opens CancelOrderActivity, whose result 300 closes this screen too.
 */
public class OrderDetalilsActivity extends BasicActivity implements View.OnClickListener {

	@ViewInject(id = R.id.top_view_text)
	private TextView tvTitle;
	@ViewInject(id = R.id.top_view_next)
	private TextView tvCancel;
	@ViewInject(id = R.id.rg_viewpage)
	private RadioGroup rg_viewpage;
	@ViewInject(id = R.id.viewpager)
	private ViewPager viewpager;

	/**
	 * Null until the Intent supplies it or loadOrder succeeds; setupView and the cancel link both
	 * depend on it.
	 */
	private Op.sc_order_info order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detalils);
		tvTitle.setText("订单详情");
		tvCancel.setOnClickListener(this);
		order = (Op.sc_order_info) getIntent().getSerializableExtra("order");
		if (order != null) {
			setupView();
		} else {
			// With no "orderid" extra, the id defaults to 0 and that id is requested.
			loadOrder(getIntent().getLongExtra("orderid", 0));
		}
	}

	private void loadOrder(long orderid) {
		// The get_action message carries only the order id.
		Op.get_action.Builder op = Op.get_action.newBuilder();
		op.setId(orderid);
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETORDER, op.build().toByteArray()),
				new HttpUtil.CallBack() {
					@Override
					public void callback(ProBuf proBuf) {
						if (proBuf.getObj() instanceof Op.sc_orderinfo) {
							// sc_orderinfo has no service list, so the details page shows none.
							Op.sc_orderinfo info = (Op.sc_orderinfo) proBuf.getObj();
							// Builds an sc_order_info from the reply, so both pages get the same
							// type as when the order is passed in. It uses the order info and the
							// servant info, and copies name and gender from the order info.
							order = Op.sc_order_info.newBuilder().setOdif(info.getOinfo())
									.setStif(info.getSvinfo().getSrinfo()).setName(info.getOinfo().getName())
									.setGender(info.getOinfo().getGender()).build();
							setupView();
						} else {
							err(proBuf);
						}
					}

					@Override
					public void err(ProBuf proBuf) {
						// On failure no pages are set up, so the pager stays empty and only the
						// status toast shows.
						ToastTool.showToast(proBuf.status, context);
					}
				});
	}

	private void setupView() {
		List<Fragment> data = new ArrayList<Fragment>();
		data.add(page(new OrderStatusFragment()));
		data.add(page(new OrderListFragment()));
		// Page 0 is the state fragment and page 1 the list fragment, in the order they were added.
		viewpager.setAdapter(new MainPageAdapter(getSupportFragmentManager(), data));
		rg_viewpage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rb_history_order maps to page 1; any other checked button maps to page 0.
				viewpager.setCurrentItem(checkedId == R.id.rb_history_order ? 1 : 0);
			}
		});
		// The two listeners call each other. Selecting the page already shown fires no new
		// onPageSelected, and checking the button already checked fires no change, so the pair
		// does not loop.
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				rg_viewpage.check(position == 1 ? R.id.rb_history_order : R.id.rb_your_order);
			}
		});
	}

	private Fragment page(Fragment fragment) {
		Bundle bundle = new Bundle();
		// Both fragments get the same order object under "order".
		bundle.putSerializable("order", order);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onClick(View v) {
		// Ignored while the order is still loading.
		if (v.getId() == R.id.top_view_next && order != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("order", order);
			startForResult(bundle, 200, CancelOrderActivity.class);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 300 for request 200 closes this screen; any other result leaves it open.
		if (requestCode == 200 && resultCode == 300) {
			finish();
		}
	}
}
