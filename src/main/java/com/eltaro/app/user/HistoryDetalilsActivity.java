/*
 * Shows one past order that arrives as the serializable intent extra "order". The screen lists the
 * customer name with a gender suffix, phone, date, hour range, address, price, payment method,
 * trade id and a list of the service items. If the extra is missing, a tip is shown and no views
 * are bound. The btn_ok button opens AgainOrderActivity and passes the same order under the same
 * key. The inner adapter reads the data field that onCreate fills.
 */
package com.eltaro.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaro.app.user.activity.fragment.AgainOrderActivity;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.widget.listview.MyListView;

import java.util.List;

import msg.protobuf.data.Op;

public class HistoryDetalilsActivity extends BasicActivity implements View.OnClickListener{
	private MyListView lv;
	private TextView tvName,tvPhone,tvDate,tvTime,tvAddress,tvMoney,tvPay,tvPayNumber;
	private ImageView ivPay;
	private Button btnAgain;
	private Op.sc_order_info order;
	private List<Op.sc_srpb_info> data;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_detalils);
		// The sender must put an Op.sc_order_info under "order", or the cast fails.
		order = (Op.sc_order_info) this.getIntent().getSerializableExtra("order");
		// setupView runs only when an order is present; otherwise a tip asks the user to refresh
		// the order.
		if (!CheckUtil.isNull(order)) {
			data=order.getSrPdList();
			setupView();
		}else {
			this.showTip("请刷新订单!");
		}
	}
	private void setupView() {
		lv=(MyListView) this.findViewById(R.id.listview);
		lv.setAdapter(new OrderListAdapter());
		tvName=(TextView) this.findViewById(R.id.tv_server_obj);
		tvPhone=(TextView) this.findViewById(R.id.tv_phone_number);
		tvDate=(TextView) this.findViewById(R.id.tv_server_date);
		tvTime=(TextView) this.findViewById(R.id.tv_server_time);
		tvAddress=(TextView) this.findViewById(R.id.tv_server_address);
		tvMoney=(TextView) this.findViewById(R.id.tv_server_price);
		tvPay=(TextView) this.findViewById(R.id.tv_pay_type);
		tvPayNumber=(TextView) this.findViewById(R.id.tv_order_number);
		ivPay=(ImageView) this.findViewById(R.id.iv_paywey);
		btnAgain=(Button) this.findViewById(R.id.btn_ok);
		btnAgain.setOnClickListener(this);
		// A gender of 1 gets the men's suffix, and every other value gets the women's suffix.
		if (order.getGender()==1) {
			tvName.setText(order.getName()+"(男士)");
		}else {
			tvName.setText(order.getName()+"(女士)");
		}
		tvPhone.setText(order.getOdif().getPhone());
		tvDate.setText(DateUtil.getTimes(order.getOdif().getOrderdate()));
		// Builds "start:00-end:00" from two hour fields; for example, 9 and 11 give "9:00-11:00".
		tvTime.setText(order.getOdif().getShours()+":00-"+order.getOdif().getDuration()+":00");
		tvAddress.setText(order.getOdif().getAddress());
		// The total price is shown with a yuan sign in front.
		tvMoney.setText("￥"+order.getOdif().getTotalprice());
		// A payway of 0 means balance, 1 means Alipay and 2 means WeChat; any other value leaves
		// the text and icon as the layout sets them.
		if (order.getOdif().getPayway()==0) {
			tvPay.setText("余额支付");
			ivPay.setImageResource(R.drawable.balance_ico);
		}else if (order.getOdif().getPayway()==1) {
			tvPay.setText("支付宝支付");
			ivPay.setImageResource(R.drawable.alipay_ico);
		}else if (order.getOdif().getPayway()==2) {
			tvPay.setText("微信支付");
			ivPay.setImageResource(R.drawable.wechat_ico);
		}
		tvPayNumber.setText(order.getOdif().getTradeid()+"");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			Intent intent=new Intent(this,AgainOrderActivity.class);
			Bundle bundle=new Bundle();
			// Passes the order on under the same "order" key that this activity reads.
			bundle.putSerializable("order", order);
			intent.putExtras(bundle);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds one row per service item in data, reading the items by position.
	 */
	private class OrderListAdapter extends BaseAdapter{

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
			ViewHolder holder;
			// Inflates a row and caches its views in a ViewHolder only when there is no recycled
			// view; recycled rows reuse the holder from their tag.
			if(convertView == null){
				convertView =LayoutInflater.from(context).inflate(R.layout.new_order_details_item, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvNum= (TextView) convertView.findViewById(R.id.tv_num);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			}else
				holder = (ViewHolder) convertView.getTag();
			holder.tvName.setText(data.get(position).getSrInfo().getName());
			// Shows the quantity with an X in front; a quantity of 2 shows "X2".
			holder.tvNum.setText("X"+data.get(position).getNum());
			// Shows the item's pricing base as a number of minutes; for example, 60 reads as a
			// 60-minute service time.
			holder.tvTime.setText("服务时间:"+data.get(position).getSrInfo().getPricingbase()+"分钟");
			return convertView;
		}
		private class ViewHolder{
			private TextView tvName,tvTime,tvNum;
		}
	}
}
