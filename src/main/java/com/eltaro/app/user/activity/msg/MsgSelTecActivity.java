/*
 * Lists the stored notifications of one order and lets the user pick an entry, which opens
 * PayActivity with that order. The order arrives as a Parcelable MsgOrderInfoDto under "ORDER".
 * onCreate must assign info before initActivity, because the adapter constructor reads info's
 * order id to query ScNotifymsgDB. getorder refreshes that same shared info from the server, so
 * later picks parcel the newest data. again and skip each broadcast code 90018 on "MAIN" with an
 * editor class name and then clear the activity list.
 */
package com.eltaro.app.user.activity.msg;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.diy.DiyActivity;
import com.eltaro.app.user.activity.msg.dto.MsgOrderInfoDto;
import com.eltaro.app.user.activity.msg.dto.ScNotifymsg;
import com.eltaro.app.user.activity.msg.dto.ScNotifymsgDB;
import com.eltaro.app.user.activity.pay.PayActivity;
import com.eltaro.app.user.activity.quick.QuickEditActivity;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.BroadcastUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.DialogLoading;

import java.util.List;

import msg.protobuf.data.Op;

public class MsgSelTecActivity extends BasicActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.top_view_text)
	protected TextView top_view_text;

	public LayoutInflater inflater = null;
	@ViewInject(id = R.id.lv_contain)
	protected ListView listview;
	@ViewInject(id = R.id.rl_tools)
	protected RelativeLayout rl_tools;

	@ViewInject(id = R.id.et_content)
	protected EditText et_content;
	@ViewInject(id = R.id.btn_saying)
	protected Button btn_saying;
	@ViewInject(id = R.id.btn_send)
	protected Button btn_send;
	@ViewInject(id = R.id.ll_anniu2)
	protected LinearLayout ll_anniu2;
	@ViewInject(id = R.id.ll_anniu)
	protected LinearLayout ll_anniu;

	private DialogLoading loading;

	MsgOrderInfoDto info;
	ChatAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgseltec);
		addActivityToList(this);
		// When the extra is absent or of another type, neither loading nor the adapter is created
		// and the layout stays unfilled.
		Parcelable obj = getIntent().getParcelableExtra("ORDER");
		if (obj != null && obj instanceof MsgOrderInfoDto) {
			// loading is created only on this path; getorder depends on it.
			loading = new DialogLoading(context);
			info = (MsgOrderInfoDto) obj;
			initActivity();
		}
	}

	public void expand(View view) {

	}

	public void initActivity() {
		top_view_text.setText("选择技师");
		inflater = LayoutInflater.from(this);
		adapter = new ChatAdapter();
		listview.setAdapter(adapter);
		// Moves the list to its last row once the rows have been loaded.
		listview.setSelection(adapter.list.size() - 1);
	}

	public void getorder(long orderid) {
		// The request is a get_action carrying the order id. Its bytes are prefixed with the
		// GETORDER request code by byteMerger and posted to ContantsUtil.ORDER.
		Op.get_action.Builder op = Op.get_action.newBuilder();
		op.setId(orderid);
		byte[] result = op.build().toByteArray();
		loading.show("获取订单信息");
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(
				ContantsUtil.Request_Code.GETORDER, result),
				new HttpUtil.CallBack() {
					@Override
					public void callback(ProBuf probuf) {
						loading.dismiss();
						// Only an sc_orderinfo payload counts as success; any other payload goes
						// to err, which dismisses the dialog again and toasts the status.
						if (probuf.getObj() instanceof Op.sc_orderinfo) {
							Op.sc_orderinfo tempData = (Op.sc_orderinfo) probuf.getObj();
							// This updates the shared info in place rather than replacing it, so
							// every row's select button sends the refreshed order.
							info.setscOrderinfo(tempData);
						} else {
							err(probuf);
						}
					}
					
					@Override
					public void err(ProBuf proBuf) {
						loading.dismiss();
						ToastTool.showToast(proBuf.status, context);
					}
				});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Differs from skip only in the class name put under "OBJECT".
	 */
	public void again(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("OBJECT", QuickEditActivity.class.getCanonicalName());
		BroadcastUtil.senMainBroadcast(context, "MAIN",
				90018, bundle);
		clearActivityList();
	}

	public void skip(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("OBJECT", DiyActivity.class.getCanonicalName());
		BroadcastUtil.senMainBroadcast(context, "MAIN",
				90018, bundle);
		clearActivityList();
	}
	

	
	/**
	 * Caches the child views of one row_order_select row so that recycled rows skip findViewById.
	 */
	class OrderSelectHolder {
		ImageView iv_userhead;
		TextView tv_content;
		TextView timestamp;
		Button btn_select;
	}

	class ChatAdapter extends BaseAdapter {
		/**
		 * Loaded once in the constructor and never reloaded here.
		 */
		List<ScNotifymsg> list;
		final int VIEW_TYPE_COUNT = 1;
		final int VIEW_TYPE_0 = 0;

		public ChatAdapter() {
			// Rows are filtered by the dto's order id together with the string "0" passed as the
			// third argument.
			list = new ScNotifymsgDB().queryByOrderId(context, info.getOrderId(), String.valueOf(0));
		}

		/**
		 * Redraws the current list contents and scrolls to its last row.
		 */
		public void appendItem(String body) {
			notifyDataSetChanged();
			listview.setSelection(list.size() - 1);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);

			OrderSelectHolder ordmHolder = null;

			// A row is inflated only when no recycled view is offered, and its holder is stored as
			// the tag so the else branch can fetch it back.
			if (convertView == null) {
				switch (type) {
				case VIEW_TYPE_0: // order
					ordmHolder = new OrderSelectHolder();
					convertView = inflater.inflate(R.layout.row_order_select, null);
					ordmHolder.iv_userhead = (ImageView) convertView
							.findViewById(R.id.iv_userhead);
					ordmHolder.tv_content = (TextView) convertView
							.findViewById(R.id.tv_content);
					ordmHolder.btn_select = (Button) convertView
							.findViewById(R.id.btn_select);
					ordmHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
					convertView.setTag(ordmHolder);
					break;


				}
			} else {
				switch (type) {
				case VIEW_TYPE_0: // order
					ordmHolder = (OrderSelectHolder) convertView.getTag();
					break;

				}
			}

			switch (type) {
			case VIEW_TYPE_0:// order
				initOrderSelectHolderOrder(ordmHolder, position, convertView, parent);
				break;
			}
			return convertView;
		}

		public void initOrderSelectHolderOrder(OrderSelectHolder holder,
				int position, View convertView, ViewGroup parent) {
			ScNotifymsg nf = (ScNotifymsg) getItem(position);
			// A new listener is set on every bind, and it parcels the activity-wide info rather
			// than anything taken from this row, so every row opens PayActivity with the same
			// order.
			holder.btn_select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bu = new Bundle();
					bu.putParcelable("ORDER", info);
					startActivity(bu, PayActivity.class);
				}
			});
			holder.tv_content.setText(nf.getMsgcontext());
			// Timestamps are seconds; multiplying by 1000L gives milliseconds in long arithmetic,
			// so a value like 1500000000 cannot overflow int.
			holder.timestamp.setText(DateUtil.parseToString(nf.getTimesstamp()*1000L, "yyyy-MM-dd HH:mm:ss"));
		}
	}
}
