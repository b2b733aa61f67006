/*
 * Lists the signed-in user's past orders in a pull-to-refresh list, with buttons to view an order
 * or order it again. onCreateView builds the adapter and refresh listener, then either loads
 * orders or shows a sign-in prompt depending on whether a UID is stored; onResume repeats that
 * check whenever the fragment resumes. loadData posts the UID to the server and, on a reply,
 * replaces list and re-attaches the adapter. showEmptyView switches one overlay between hidden,
 * network-error, empty and loading states, and its reload button either reloads or opens sign-in
 * depending on its label.
 */
package com.eltaro.app.user.activity.fm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltaro.app.user.HistoryDetalilsActivity;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.fragment.AgainOrderActivity;
import com.eltaro.app.user.activity.msg.dto.MsgOrderInfoDto;
import com.eltaro.app.user.activity.user.SigninActivity;
import com.eltaro.app.user.basic.BaseFragment;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Op;

/**
 * 历史订单
 */
public class HistoryOrder extends BaseFragment implements View.OnClickListener {
	/**
	 * Rows shown by the adapter; cleared and refilled on each successful reply, and cleared in
	 * onResume when no UID is stored.
	 */
	public List<Op.sc_order_info> list = new ArrayList<Op.sc_order_info>();
	/**
	 * Never changed in this class, so it stays 1 and each reply replaces the list rather than
	 * appending to it.
	 */
	private Integer page = 1;
	private PullToRefreshListView pl;

	HistoryOrderAdapter adapter;
	MsgOrderInfoDto info;
	Button btn_reload;
	private int sctype = 0;
	/**
	 * The root view kept from onCreateView; showEmptyView searches it, so onCreateView must have
	 * run before any overlay change.
	 */
	View view1;

	/**
	 * Message 1 ends the refresh animation; only the pull-up handler posts it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pl.onRefreshComplete();
				break;
			}
		}

	};;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private long alreadyMessage;
	private int state;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_history_order_page,
				container, false);
		view1 = view;
		pl = (PullToRefreshListView) view.findViewById(R.id.content_view);
		pl.setMode(PullToRefreshBase.Mode.BOTH);
		btn_reload = (Button) view.findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(this);
		// initData creates the adapter here, and onResume relies on it for notifyDataSetChanged.
		// With a UID stored, the load runs below and again in onResume.
		initIndex();
		initData();
		if (!CheckUtil
				.isNull(Preference.instance(context).getString("UID"))) {
			loadData();
		} else {
			showEmptyView(view, 2, null);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!CheckUtil
				.isNull(Preference.instance(context).getString("UID"))) {
			loadData();
		} else {
			// Without a UID, any previously loaded orders are cleared and the adapter notified, so
			// none stay visible behind the sign-in prompt.
			list.clear();
			adapter.notifyDataSetChanged();
			showEmptyView(view1, 2, null);

		}
	}

	private void initData() {

		adapter = new HistoryOrderAdapter();
		pl.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up has no next page to load; it only ends the footer animation.
				handler.sendEmptyMessage(1);
			}
		});
	}

	private void initIndex() {
	}

	public static HistoryOrder getInstance() {
		HistoryOrder fragment = new HistoryOrder();
		return fragment;
	}

	private void loadData() {
		// Before sending, an empty list shows the loading overlay, while a non-empty list keeps
		// the old rows visible and hides the overlay.
		if (list.size() <= 0) {
			showEmptyView(null, 3, null);
		} else {
			showEmptyView(null, 0, null);
		}

		Op.cs_getorders.Builder od = Op.cs_getorders.newBuilder();
		od.setUid(Preference.instance(context).getString("UID"));
		// sctype and page are sent as fixed values, so the request always asks for page "1"
		// whatever the fields hold.
		od.setSctype(0);
		od.setPage(1 + "");

		byte[] result = od.build().toByteArray();
		// The body is the GETOLDORDERS request code joined to the serialized cs_getorders message.
		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil
				.byteMerger(ContantsUtil.Request_Code.GETOLDORDERS, result), new HttpUtil.CallBack() {

			@Override
			public void callback(ProBuf probuf) {

				if (probuf.getObj() instanceof Op.sc_orders) {
					// With page fixed at 1 this always clears, so a repeated load replaces rows
					// instead of duplicating them.
					if (page < 2) {
						list.clear();
					}
					Op.sc_orders orders = (Op.sc_orders) probuf
							.getObj();
					List<Op.sc_order_info> tempData = orders.getListsList();
					list.addAll(tempData);
					// Attaching the adapter again on each reply makes the list redraw with the new
					// rows.
					pl.setAdapter(adapter);
					int length = tempData.size();
					int page = ContantsUtil.page;
					pl.onRefreshComplete();
					// If the server returns no orders, type 2 shows the empty state with a reload
					// or sign-in button depending on the UID.
					if (list.size() <= 0) {
						showEmptyView(null, 2, null);
					} else {
						showEmptyView(null, 0, null);
					}

				} else {
					// Any reply that is not sc_orders takes the failure path.
					err(probuf);
				}
			}

			@Override
			public void err(ProBuf proBuf) {
				// On failure the existing rows stay; the empty state appears only if nothing was
				// loaded before.
				pl.onRefreshComplete();
				if (list.size() <= 0) {
					showEmptyView(null, 2, null);
				} else {
					showEmptyView(null, 0, null);
				}
			}

		});

	}

	private class HistoryOrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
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
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.new_activity_item_history, null);
				holder = new ViewHolder();
				holder.btnDetails = (Button) convertView
						.findViewById(R.id.btn_details);
				holder.btnAgain = (Button) convertView
						.findViewById(R.id.btn_eval);
				holder.ivHead = (CircleImageView) convertView
						.findViewById(R.id.iv_logo);
				holder.tvHour = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tvPrice = (TextView) convertView
						.findViewById(R.id.tv_money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Final so that both click listeners below capture this row's order.
			final Op.sc_order_info sc = list.get(position);
			holder.tvName.setText(sc.getStif().getName());
			String avtarStr = sc.getStif().getAvatar();
			if (!CheckUtil.isNull(avtarStr)) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(avtarStr, holder.ivHead);
			} else {
				// Without an avatar URL, gender 1 gets the male placeholder and any other value
				// gets the default one.
				if (sc.getStif().getGender() == 1) {
					holder.ivHead.setImageResource(R.drawable.avg_male);
				} else {
					holder.ivHead.setImageResource(R.drawable.avg);
				}
			}

			holder.tvTime.setText(DateUtil.getTimes(sc.getOdif()
					.getOrderdate()));
			// Shows start hour and duration as a range; for example, shours 9 and duration 11 give
			// "9:00-11:00".
			holder.tvHour.setText(sc.getOdif().getShours() + ":00"
					+ "-" + sc.getOdif().getDuration() + ":00");

			// The cast drops the fraction, so a total of 128.9 shows as "总价：￥128元".
			holder.tvPrice.setText("总价：￥"
					+ (int) sc.getOdif().getTotalprice() + "元");

			// Both buttons pass the same order object under the key "order"; only the target
			// activity differs.
			holder.btnAgain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							AgainOrderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", sc);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			holder.btnDetails.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							HistoryDetalilsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", sc);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			/**
			 * 头像
			 */
			private CircleImageView ivHead;

			/**
			 * 昵称
			 */
			private TextView tvName;

			/**
			 * 时间
			 */
			private TextView tvTime;

			/**
			 * 时间
			 */
			private TextView tvHour;

			/**
			 * 金额
			 */
			private TextView tvPrice;

			/**
			 * 详细
			 */
			private Button btnDetails;

			/**
			 * 再来一单
			 */
			private Button btnAgain;

		}

	}

	@Override
	public void onClick(View v) {
		// The label "请先登录" is set by showEmptyView type 2 when no UID is stored; the UID is
		// checked again so that a user who has since signed in gets a reload instead.
		if (btn_reload.getText().toString().equals("请先登录")
				&& CheckUtil.isNull(Preference.instance(getActivity()).getString(
						"UID"))) {
			Intent intent = new Intent(getActivity(), SigninActivity.class);
			startActivity(intent);
		} else {
			loadData();
		}
	}

	/**
	 * Finds the overlay inside view1, so it acts on the fragment's own layout whatever view is
	 * passed. Type 0 hides it, 1 shows a network error, 2 shows the empty state with a login or
	 * reload button, and 3 shows the loading spinner; other values change nothing.
	 */
	public void showEmptyView(View view, int emptytype, String tips) {
		// Returns before touching any view when context is null.
		if (context == null) {
			return;
		}
		View emptyview = view1.findViewById(R.id.empty_view1);
		if (emptyview != null) {
			RelativeLayout loading_error = (RelativeLayout) emptyview
					.findViewById(R.id.loading_error);
			RelativeLayout loading = (RelativeLayout) emptyview
					.findViewById(R.id.loading);
			if (emptytype == 0) {
				emptyview.setVisibility(View.GONE);
			} else if (emptytype == 1) {
				emptyview.setVisibility(View.VISIBLE);
				loading_error.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				ImageView loading_first_error = (ImageView) emptyview
						.findViewById(R.id.loading_first_error);
				TextView tv_content = (TextView) emptyview
						.findViewById(R.id.tv_content);
				Button button = (Button) emptyview
						.findViewById(R.id.btn_reload);
				loading_first_error.setImageResource(R.drawable.loading_first_error);
				tv_content.setText("请检查网络连接");

			} else if (emptytype == 2) {
				emptyview.setVisibility(View.VISIBLE);
				loading_error.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				TextView tv_content = (TextView) emptyview
						.findViewById(R.id.tv_content);
				Button btn_reload = (Button) emptyview
						.findViewById(R.id.btn_reload);
				ImageView loading_first_error = (ImageView) emptyview
						.findViewById(R.id.loading_first_error);
				loading_first_error.setImageResource(R.drawable.ivnull);
				tv_content.setText("空空如也");
				// The button text tracks whether a UID is stored and decides what onClick does.
				if (CheckUtil.isNull(Preference.instance(context).getString(
						"UID"))) {
					btn_reload.setText("请先登录");
				} else {
					btn_reload.setText("重新加载");
				}
			} else if (emptytype == 3) { // 正在加载中...

				emptyview.setVisibility(View.VISIBLE);
				loading_error.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				TextView tv_loading_content = (TextView) emptyview
						.findViewById(R.id.tv_loading_content);
				tv_loading_content.setText("正在努力加载中...");
			}
		}
	}
}
