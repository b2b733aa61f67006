/*
 * Lets the user tick coupons for an order and returns the ticked list positions to the caller.
 * onCreate reads the order and any previously chosen positions from the intent, and setupView then
 * requests the user's coupons for that order id. On a sc_walletsscard reply the list is filled
 * through SureCouponAdapter. Each checkbox toggles its row position in posCount, the list shared
 * between the adapter and the activity. The confirm button returns posCount under "numcoupon" with
 * result code 300.
 */
package com.eltaro.app.user.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class SureCouponActivity extends BasicActivity implements View.OnClickListener {

	private PullToRefreshListView lv;
	private TextView tvTitle;
	private TextView tvSure;
	private Data.orders_info order;
	List<Data.courtesy_card_info> templist;
	ArrayList<Integer> posCount = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are read before setupView, because getWallets uses order.getId() and the
		// adapter reads posCount. Without a "pos" extra, posCount is null, so rows show unticked
		// and any tap is undone on the next redraw.
		order = (Data.orders_info) getIntent().getSerializableExtra("order");
		posCount = (ArrayList<Integer>) getIntent().getSerializableExtra("pos");
		setContentView(R.layout.sure_coupon_activity);
		setupView();
	}

	private void setupView() {
		tvTitle = (TextView) findViewById(R.id.top_view_text);
		tvTitle.setText("优惠券");
		tvSure = (TextView) findViewById(R.id.top_view_next);
		tvSure.setText("确认");
		tvSure.setTextColor(Color.parseColor("#13B7F6"));
		tvSure.setVisibility(View.VISIBLE);
		lv = (PullToRefreshListView) findViewById(R.id.lv_coupon);
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		tvSure.setOnClickListener(this);
		getWallets();
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_next:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The values are indexes into templist as received, so the caller must map them
			// against the same coupon order.
			bundle.putSerializable("numcoupon", posCount);
			intent.putExtras(bundle);
			setResult(300, intent);
			finish();
			break;
		}
	}

	/**
	 * 获取优惠券
	 */
	public void getWallets() {
		Op.cs_action_qy.Builder op = Op.cs_action_qy.newBuilder();
		// The request carries the stored UID and the order id. byteMerger combines these protobuf
		// bytes with the GETWATSCARD request code before the post to SERVANT.
		op.setId(Preference.instance(context).getString("UID"));
		op.setOrderid(order.getId());
		byte[] result = op.build().toByteArray();

		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETWATSCARD, result),
				new HttpUtil.CallBack() {

					@Override
					public void callback(ProBuf probuf) {
						// Any other reply type goes to err, which does nothing, so the list stays
						// without an adapter.
						if (probuf.getObj() instanceof Op.sc_walletsscard) {
							Op.sc_walletsscard info = (Op.sc_walletsscard) probuf.getObj();
							templist = info.getListList();
							lv.setAdapter(new SureCouponAdapter());
						} else
							err(probuf);

					}

					@Override
					public void err(ProBuf proBuf) {

					}
				});

	}

	private class SureCouponAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// templist is set in the success callback just before this adapter is created, so
			// getCount always sees it assigned.
			return templist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.new_item_coupons, null);
				holder = new ViewHolder();
				holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_tip1 = (TextView) convertView.findViewById(R.id.tv_tip1);
				holder.tv_tip2 = (TextView) convertView.findViewById(R.id.tv_tip2);
				holder.tv_tip3 = (TextView) convertView.findViewById(R.id.tv_tip3);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.cbCopon = (CheckBox) convertView.findViewById(R.id.cb_coupon);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			Data.courtesy_card_info info = templist.get(position);
			// Pattern "0" prints the amount as a whole number using DecimalFormat's default
			// half-even rounding. For example, 12.5 shows as 12 and 13.5 shows as 14.
			DecimalFormat df = new DecimalFormat("0");
			String p = df.format(info.getAmount());
			holder.cbCopon.setVisibility(View.VISIBLE);
			holder.tv_money.setText(p);
			// Both times are multiplied by 1000L, so they are read as seconds and shown as a date
			// range. The long literal keeps the product from overflowing int.
			holder.tv_tip3.setText("  " + DateUtil.parseToString(info.getTakeeffect() * 1000L, "yyyy-MM-dd") + "至"
					+ DateUtil.parseToString(info.getEffecttime() * 1000L, "yyyy-MM-dd"));
			holder.tv_title.setText(info.getCdesc() + "");
			// A new listener is made on each bind to capture this row's position, and the tick is
			// reapplied from posCount. Together these stop a recycled view from carrying another
			// row's position or checked state.
			holder.cbCopon.setOnClickListener(new MyListener(position));
			if (posCount != null && posCount.contains(position)) {
				holder.cbCopon.setChecked(true);
			} else
				holder.cbCopon.setChecked(false);
			return convertView;
		}

		private class ViewHolder {
			TextView tv_money, tv_title, tv_tip1, tv_tip2, tv_tip3;
			private CheckBox cbCopon;

		}

		private class MyListener implements View.OnClickListener {

			int clickPos;

			public MyListener(int inPosition) {
				clickPos = inPosition;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.cb_coupon:
					if (posCount != null)
						if (posCount.contains(clickPos)) {
							// The loop removes, by index, the entry equal to clickPos.
							// notifyDataSetChanged then redraws every row from posCount.
							for (int i = 0; i < posCount.size(); i++) {
								if (posCount.get(i) == clickPos)
									posCount.remove(i);
							}
						} else
							posCount.add(clickPos);

					notifyDataSetChanged();
					break;
				}
			}
		}

	}

}
