/*
 * Shows the details of one order passed in the fragment arguments under "order". The header shows
 * the customer's name with a suffix chosen from gender, then phone, date, hour range, address,
 * total price, payment method with its icon, and trade id, above a list of the order's items.
 * onCreateView reads the argument first, and only when it is present does setupView bind the
 * header and attach the inner adapter. That adapter reads the data list taken from the same order.
 * When the argument is missing, a tip is shown and the inflated layout is returned unbound.
 */
package com.eltaro.app.user.activity.fm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BaseFragment;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.widget.listview.MyListView;

import java.util.List;

import msg.protobuf.data.Op;

public class OrderListFragment extends BaseFragment {

	private Op.sc_order_info order;
	private List<Op.sc_srpb_info> data;
	private MyListView lv;
	private TextView tvName, tvDate, tvTime, tvAddress, tvMoney, tvPhone, tvPay,
			tvPayNumber;
	private ImageView ivPay;
	private Bundle bundle;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_order_details, container,
				false);
		order = (Op.sc_order_info) getArguments().getSerializable("order");

		if (!CheckUtil.isNull(order)) {
			// data must be set before setupView attaches the adapter, because the adapter's
			// getCount reads data.size().
			data = order.getSrPdList();
			setupView(view);
		} else {
			showTip("请刷新订单!");
		}
		return view;
	}

	private void setupView(View view) {
		lv = (MyListView) view.findViewById(R.id.listview);
		lv.setAdapter(new OrderListAdapter());
		tvName = (TextView) view.findViewById(R.id.tv_server_obj);
		tvPhone = (TextView) view.findViewById(R.id.tv_phone_number);
		tvDate = (TextView) view.findViewById(R.id.tv_server_date);
		tvTime = (TextView) view.findViewById(R.id.tv_server_time);
		tvAddress = (TextView) view.findViewById(R.id.tv_server_address);
		tvMoney = (TextView) view.findViewById(R.id.tv_server_price);
		tvPay = (TextView) view.findViewById(R.id.tv_pay_type);
		tvPayNumber = (TextView) view.findViewById(R.id.tv_order_number);
		ivPay = (ImageView) view.findViewById(R.id.iv_paywey);

		// Every gender value other than 1, including 0 or an unset field, gets the second suffix.
		if (order.getGender() == 1) {
			tvName.setText(order.getName() + "(男士)");

		} else {
			tvName.setText(order.getName() + "(女士)");

		}

		tvPhone.setText(order.getOdif().getPhone());
		tvDate.setText(DateUtil.getTimes(order.getOdif().getOrderdate()));
		tvTime.setText(order.getOdif().getShours() + ":00-"
				+ order.getOdif().getDuration() + ":00");
		tvAddress.setText(order.getOdif().getAddress());
		tvMoney.setText("￥" + order.getOdif().getTotalprice());
		// Pay ways other than 0, 1 or 2 leave the pay label and icon as the layout defines them.
		if (order.getOdif().getPayway() == 0) {
			tvPay.setText("余额支付");
			ivPay.setImageResource(R.drawable.balance_ico);
		} else if (order.getOdif().getPayway() == 1) {
			tvPay.setText("支付宝支付");
			ivPay.setImageResource(R.drawable.alipay_ico);
		} else if (order.getOdif().getPayway() == 2) {
			tvPay.setText("微信支付");
			ivPay.setImageResource(R.drawable.wechat_ico);
		}

		// Appending an empty string turns the trade id into a String, so the CharSequence form of
		// setText is used whatever the id's type.
		tvPayNumber.setText(order.getOdif().getTradeid() + "");

	}

	private class OrderListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated and its views are looked up once, and the
			// holder kept as the tag is reused when the list hands the row back.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.new_order_details_item, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvNum = (TextView) convertView
						.findViewById(R.id.tv_num);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvName.setText(data.get(position).getSrInfo().getName());
			// An item with num 3 shows "X3", and one whose pricing base is 60 shows 60 between the
			// time prefix and the minutes suffix.
			holder.tvNum.setText("X"+data.get(position).getNum());
			holder.tvTime.setText("服务时间:"+data.get(position).getSrInfo().getPricingbase()+"分钟");


			return convertView;
		}

		private class ViewHolder {
			private TextView tvName, tvNum, tvTime;
		}
	}
}
