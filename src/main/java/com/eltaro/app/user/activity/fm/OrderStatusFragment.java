/*
 * Shows the status history of the order passed in the arguments under "order". onCreateView sets
 * up a list that refreshes only from the start. If the order is present, setData posts the order's
 * fid and id, and when the reply is an order log it stores the entries in data and attaches the
 * adapter. The adapter sorts entries into two view types by state code, and the types differ only
 * in their icon. A missing order, an error or a reply of another type shows a tip and leaves the
 * list without an adapter.
 */
package com.eltaro.app.user.activity.fm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BaseFragment;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.OrderUtil;
import com.eltaro.app.user.util.ProtoBufUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Op;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusFragment extends BaseFragment {
	private PullToRefreshListView pl;
	private Op.sc_order_info order;
	private List<Op.cs_sc_order_state_list_info> data;
	private List<OrderStatus> status = new ArrayList<>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_detalis_order_page,
				container, false);
		order = (Op.sc_order_info) getArguments().getSerializable("order");

		setupView(view);
		if (!CheckUtil.isNull(order)) {
			setData();
		} else {
			showTip("请刷新订单!");
		}
		return view;
	}

	private void setupView(View view) {
		pl = (PullToRefreshListView) view.findViewById(R.id.content_view);
		// Only pulling from the start is enabled for this list.
		pl.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

	}

	private void getData() {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(
							"http://store.shop.example/orderstate.json");
					HttpResponse respone = client.execute(post);
					if (respone.getStatusLine().getStatusCode() == 200) {
						String json = EntityUtils.toString(respone.getEntity(),
								"UTF-8");
						JSONObject js = new JSONObject(json);
						// Reads the keys "0" through "30", one OrderStatus each. A missing key
						// throws JSONException, which ends the loop and keeps the entries already
						// added.
						for (int i = 0; i < 31; i++) {
							OrderStatus or = new OrderStatus();
							or.setId(i + "");
							or.setContent(js.getString(i + ""));
							status.add(or);
							handler.sendEmptyMessage(1);
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void setData() {
		Op.cs_orders_log.Builder op = Op.cs_orders_log.newBuilder();
		// The log request sends the order's fid as uid and its id as oid.
		op.setUid(order.getOdif().getFid());
		op.setOid(order.getOdif().getId());
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.ORDER, "post",
				ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETORDERLOG, result),
				new HttpUtil.CallBack() {

					@Override
					public void err(ProBuf proBuf) {
						showTip("获取数据失败！");
					}

					@Override
					public void callback(ProBuf proBuf) {
						if (proBuf.getObj() instanceof Op.sc_order_log) {
							Op.sc_order_log sc = (Op.sc_order_log) proBuf
									.getObj();
							data = sc.getListsList();
							pl.setAdapter(new OrderStatusAdapter());
						} else {
							// A reply of any other type is routed to err, so the user sees the
							// same failure tip as for a transport error.
							err(proBuf);
						}
					}
				});
	}

	/**
	 * Message 1 rebuilds the adapter over data on the handler's thread. getData's worker thread
	 * sends it after adding each status entry.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pl.setAdapter(new OrderStatusAdapter());
				break;

			}
		}
	};

	private class OrderStatusAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public int getItemViewType(int position) {
			int type = 0;
			// For example, state 22 is in the set and gives type 1, while state 21 is not and
			// keeps type 0.
			int tp = data.get(position).getOrderstate().getState();

			if (tp == 20 || tp == 22 || tp == 25 || tp == 26 || tp == 29 || tp==31||tp==32) {
				type = 1;
			}

			return type;
		}

		@Override
		public int getViewTypeCount() {
			// Declaring two types makes ListView keep a separate pool for each, so it reuses a
			// view only for a position of the same type.
			return 2;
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
			int type = getItemViewType(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.new_order_status_item, null);
				// Both cases build the same holder from the same layout, so the type matters only
				// when the icon is chosen below.
				switch (type) {
				case 0:
					holder = new ViewHolder();
					holder.tvPay = (TextView) convertView
							.findViewById(R.id.tv_pay);
					holder.tvMessage = (TextView) convertView
							.findViewById(R.id.tv_message);
					holder.tvTime = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder.ivPictrue = (ImageView) convertView
							.findViewById(R.id.iv_pictrue);
					convertView.setTag(holder);
					break;
				case 1:
					holder = new ViewHolder();
					holder.tvPay = (TextView) convertView
							.findViewById(R.id.tv_pay);
					holder.tvMessage = (TextView) convertView
							.findViewById(R.id.tv_message);
					holder.tvTime = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder.ivPictrue = (ImageView) convertView
							.findViewById(R.id.iv_pictrue);
					convertView.setTag(holder);
					break;
				}

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			switch (type) {
			case 0:
				holder.tvMessage.setText(data.get(position).getDesc());
				holder.tvPay.setText(OrderUtil.getOrderstateStr(data
						.get(position).getOrderstate().getState()));
				// Type 0 rows get this icon. Type 1 rows get the other drawable, with the same
				// text fields.
				holder.ivPictrue.setImageResource(R.drawable.trues);
				holder.tvTime.setText(DateUtil.getTimess(data
						.get(position).getOrderstate().getUptime()));
				break;
			case 1:
				holder.tvMessage.setText(data.get(position).getDesc());
				holder.tvPay.setText(OrderUtil.getOrderstateStr(data
						.get(position).getOrderstate().getState()));
				holder.ivPictrue.setImageResource(R.drawable.eror);
				holder.tvTime.setText(DateUtil.getTimess(data
						.get(position).getOrderstate().getUptime()));
				break;
			}
			return convertView;
		}

		private class ViewHolder {
			private TextView tvMessage, tvPay, tvTime;
			private ImageView ivPictrue;
		}
	}
}
