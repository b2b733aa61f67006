/*
 * Shows a paged, pull-to-refresh list of orders fetched from the server with order type sctype,
 * giving each row a message button with an unread badge and a refund button whose state depends on
 * the service start time. onRefresh resets page to 1 and calls loadData; onLoadMore calls loadData
 * at the current page. loadData, guarded by isLoading, posts a protobuf cs_getorders request; on
 * success it clears the list for the first page, appends the results, advances page and redraws.
 * The order list is created by the adapter constructor and shared by fragment and adapter.
 * showEmptyView switches an overlay between hidden, network-error, empty and loading states.
 */
package com.eltaro.app.user.activity.order;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.chargeback.ChargebackActivity;
import com.eltaro.app.user.activity.msg.MsgActivity;
import com.eltaro.app.user.activity.msg.dto.MsgOrderInfoDto;
import com.eltaro.app.user.activity.msg.dto.ScNotifymsgDB;
import com.eltaro.app.user.basic.BaseFragment;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.OrderUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.listview.PLayout;
import com.eltaro.app.user.widget.listview.PListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import msg.protobuf.data.Op;

public class ConfirmFragment extends BaseFragment implements View.OnClickListener, PLayout.OnRefreshListener {
	public static ConfirmFragment getInstance() {
		ConfirmFragment fg = new ConfirmFragment();
		return fg;
	}

	@ViewInject(id = R.id.content_view)
	private PListView listView;
	@ViewInject(id = R.id.refresh_view)
	private PLayout ptrl;
	TechnicianAdapter adapter;
	/**
	 * True from the start of a request until its callback or err runs; it blocks overlapping
	 * requests, and onRefresh also returns early while it is set.
	 */
	private boolean isLoading = false;
	/**
	 * One-based number of the next page to request, advanced only after a successful response.
	 */
	private Integer page = 1;
	/**
	 * Created by the adapter constructor in onCreate, so loadData and pageChange must not run
	 * before onCreate.
	 */
	public List<Op.sc_order_info> list;
	private int sctype = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creating the adapter here also creates list, before any view or request code touches it.
		adapter = new TechnicianAdapter(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_confirm_fragment, container, false);
		// initActivity reads listView and ptrl, which carry @ViewInject, so it runs after
		// fieldView has been given the inflated view.
		fieldView(view);
		initActivity();
		return view;
	}

	public void initActivity() {
		listView.setAdapter(adapter);
		ptrl.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reload:
			// The overlay's reload button lands here; onRefresh does not read its argument, so
			// null is accepted.
			onRefresh(null);
			break;
		}
	}

	private void loadData() {
		if (isLoading) {
			return;
		} else {
			isLoading = true;
		}
		// The loading overlay covers the screen only when no rows exist yet; otherwise the rows
		// stay visible during the request.
		if (list.size() <= 0) {
			showEmptyView(3, null, this);
		} else {
			showEmptyView(0, null, this);
		}
		Op.cs_getorders.Builder od = Op.cs_getorders.newBuilder();
		od.setUid(Preference.instance(context).getString("UID"));
		od.setSctype(sctype);
		// Worked example: page 3 sends start 20 and count 29.
		od.setStart((page - 1) * 10);
		od.setCount(page * 10 - 1);

		// 调用后台接口
		byte[] result = od.build().toByteArray();

		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETORDERS, result), new HttpUtil.CallBack() {
			@Override
			public void callback(ProBuf probuf) {
				// Both callbacks end the pull gesture first, success with 0 and err with 1, before
				// touching the list.
				ptrl.refreshFinish(0);

				// A response of any other type leaves list and page unchanged; isLoading is still
				// reset below.
				if (probuf.getObj() instanceof Op.sc_orders) {
					// 成功后处理界面回显数据
					if (page < 2) {
						list.clear();
					}
					Op.sc_orders orders = (Op.sc_orders) probuf.getObj();
					List<Op.sc_order_info> tempData = orders.getListsList();
					list.addAll(tempData);
					int count = tempData.size();
					page++;
					adapter.notifyDataSetChanged();
					// Type 2 marks a successful but empty result, unlike type 1 for a failed
					// request.
					if (list.size() <= 0) {
						showEmptyView(2, null, ConfirmFragment.this);
					} else {
						showEmptyView(0, null, ConfirmFragment.this);
					}

				}
				isLoading = false;
			}

			@Override
			public void err(ProBuf proBuf) {
				ptrl.refreshFinish(1);

				// A failure shows the error overlay only when nothing is listed; existing rows
				// stay on screen.
				if (list.size() <= 0) {
					showEmptyView(1, null, ConfirmFragment.this);
				} else {
					showEmptyView(0, null, ConfirmFragment.this);
				}
				isLoading = false;
			}
		});
	}

	/**
	 * Does nothing until onCreateView has bound ptrl. An empty list is refreshed directly;
	 * otherwise the work goes through ptrl.autoRefresh.
	 */
	public void pageChange() {
		if (ptrl != null) {
			if (list.size() <= 0) {
				onRefresh(null);
			} else {
				ptrl.autoRefresh();
			}
		}
	}

	@Override
	public void onRefresh(PLayout pullToRefreshLayout) {
		if (isLoading) {
			return;
		}
		// Resetting page before loadData makes the response clear the old rows.
		page = 1;
		loadData();
	}

	@Override
	public void onLoadMore(PLayout pullToRefreshLayout) {
		// Leaves page as advanced by the last success, so the next page is requested.
		loadData();
	}

	@Override
	public void showEmptyView(int emptytype, String tips, View.OnClickListener listener) {

		if (context != null) {
			View emptyview = context.findViewById(R.id.empty_view2);
			if (emptyview != null) {
				RelativeLayout loading_error = (RelativeLayout) emptyview.findViewById(R.id.loading_error);
				RelativeLayout loading = (RelativeLayout) emptyview.findViewById(R.id.loading);
				if (emptytype == 0) {
					// 展示已经加载数据，关闭页面提示

					emptyview.setVisibility(View.GONE);
				} else if (emptytype == 1) {
					// 网络问题展示
					emptyview.setVisibility(View.VISIBLE);
					loading_error.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);

					ImageView loading_first_error = (ImageView) emptyview.findViewById(R.id.loading_first_error);
					TextView tv_content = (TextView) emptyview.findViewById(R.id.tv_content);
					Button btn_reload = (Button) emptyview.findViewById(R.id.btn_reload);

					loading_first_error.setImageResource(R.drawable.loading_first_error);
					tv_content.setText("请检查网络连接");
					btn_reload.setOnClickListener(listener);
				} else if (emptytype == 2) {
					//  数据加载为空的时候展示
					emptyview.setVisibility(View.VISIBLE);
					loading_error.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					TextView tv_content = (TextView) emptyview.findViewById(R.id.tv_content);
					Button btn_reload = (Button) emptyview.findViewById(R.id.btn_reload);
					ImageView loading_first_error = (ImageView) emptyview.findViewById(R.id.loading_first_error);
					loading_first_error.setImageResource(R.drawable.loading_first_empty);
					tv_content.setText("空空如也");
					btn_reload.setOnClickListener(listener);
				} else if (emptytype == 3) {
					// 正在加载消息展示
					emptyview.setVisibility(View.VISIBLE);
					loading_error.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
					TextView tv_loading_content = (TextView) emptyview.findViewById(R.id.tv_loading_content);
					tv_loading_content.setText("正在努力加载中...");
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onCreateView also calls initActivity, so on resume the adapter and refresh listener are
		// set again on the same views.
		initActivity();
	}

	class TechnicianAdapter extends BaseAdapter {
		Context context;
		ContentResolver resolver;
		final int VIEW_TYPE_COUNT = 1;
		final int VIEW_TYPE_1 = 0;

		public TechnicianAdapter(Context context) {
			super();
			this.context = context;
			this.resolver = context.getContentResolver();
			// Assigns the fragment's list field, so the adapter and loadData share one list
			// object.
			list = new ArrayList<Op.sc_order_info>();
		}

		@Override
		public int getItemViewType(int position) {
			return VIEW_TYPE_1;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DiyUnConfirmViewHolder diyUnConfirmViewHolder = null;
			int type = getItemViewType(position);

			if (convertView == null) {
				{
					if (type == VIEW_TYPE_1) {
						convertView = LayoutInflater.from(context).inflate(R.layout.item_order_diy_confirm, null);
						diyUnConfirmViewHolder = new DiyUnConfirmViewHolder();
						diyUnConfirmViewHolder.tv_orderid = (TextView) convertView.findViewById(R.id.tv_orderid);
						diyUnConfirmViewHolder.iv_logo = (CircleImageView) convertView.findViewById(R.id.iv_logo);
						diyUnConfirmViewHolder.ratingBar1 = (RatingBar) convertView.findViewById(R.id.ratingBar1);
						diyUnConfirmViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
						diyUnConfirmViewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
						diyUnConfirmViewHolder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
						diyUnConfirmViewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
						diyUnConfirmViewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
						diyUnConfirmViewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
						diyUnConfirmViewHolder.tv_addprice = (TextView) convertView.findViewById(R.id.tv_addprice);
						diyUnConfirmViewHolder.feedback = (Button) convertView.findViewById(R.id.feedback);
						//申请退款
						diyUnConfirmViewHolder.feedback2 = (Button) convertView.findViewById(R.id.feedback2);
						diyUnConfirmViewHolder.tv_right_message_count = (TextView) convertView.findViewById(R.id.tv_right_message_count);
						convertView.setTag(diyUnConfirmViewHolder);
					}
				}
			} else {
				switch (type) {
				case VIEW_TYPE_1:
					diyUnConfirmViewHolder = (DiyUnConfirmViewHolder) convertView.getTag();
					break;
				}
			}

			switch (type) {
			case VIEW_TYPE_1:
				initView(diyUnConfirmViewHolder, position, convertView, parent);
				break;
			}
			return convertView;
		}

		public void initView(DiyUnConfirmViewHolder holder, int position, View convertView, ViewGroup parent) {
			sqlMessage = new ScNotifymsgDB();
			final Op.sc_order_info info = (Op.sc_order_info) getItem(position);
			holder.tv_orderid.setText("订单号:" + info.getOdif().getId());
			// Average score per rating, with zero ratings giving 0 instead of a division by zero.
			holder.ratingBar1.setRating(info.getStif().getCmvol() == 0 ? 0 : info.getStif().getScore() / info.getStif().getCmvol());
			holder.tv_name.setText(info.getStif().getName());
			// Order dates arrive in seconds; 1000l keeps the product in long arithmetic.
			holder.tv_date.setText(DateUtil.parseToString(info.getOdif().getOrderdate() * 1000l, "yyyy-MM-dd"));
			holder.tv_week.setText(DateUtil.getWeeksNameTotal(info.getOdif().getOrderdate() * 1000l));
			holder.tv_money.setText("单价:" + OrderUtil.getPriceStr(info.getOdif().getTotalprice(), "￥0.00"));
			holder.tv_addprice.setText("小费" + OrderUtil.getPriceStr(info.getOdif().getAddprice(), "￥0.00"));
			holder.tv_state.setText(ContantsUtil.OrderType.getOrderStateStr(info.getOdif().getState()));
			// Opens the message screen with the order, its order info and its servant info under
			// "MSG", then passes that order id to updateStateByOrderId on sqlMessage.
			holder.feedback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bu = new Bundle();
					MsgOrderInfoDto of = new MsgOrderInfoDto();
					of.setOrderId(info.getOdif().getId());
					of.setOrdersInfo(info.getOdif());
					of.setServantInfo(info.getStif());
					bu.putParcelable("MSG", of);
					startActivity(bu, MsgActivity.class);

					alreadyMessage = info.getOdif().getId();
					sqlMessage.updateStateByOrderId(context, alreadyMessage);
				}
			});

			// 查询是否有消息了...
			int messageCount = sqlMessage.queryCountByOrderId(context, info.getOdif().getId());
			// 1 to 10 shows the number and above 10 shows "10+". A count of 0 hides the badge.
			if (messageCount > 0 && messageCount <= 10) {
				holder.tv_right_message_count.setText(messageCount + "");
				// The badge is made visible again here because a recycled row may have hidden it.
				convertView.findViewById(R.id.tv_right_message_count).setVisibility(View.VISIBLE);
			} else if (messageCount > 10) {
				holder.tv_right_message_count.setText("10+");
				convertView.findViewById(R.id.tv_right_message_count).setVisibility(View.VISIBLE);
			} else {
				holder.tv_right_message_count.setVisibility(View.GONE);
			}

			// 显示服务端图
			String avatarStr = info.getStif().getAvatar();
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Without an avatar URL, gender 1 gets the male drawable and every other value gets
			// the default one.
			if (!CheckUtil.isNull(avatarStr)) {
				imageLoader.displayImage(avatarStr, holder.iv_logo);
			} else {
				if (info.getStif().getGender() == 1) {
					holder.iv_logo.setImageResource(R.drawable.avg_male);
				} else {
					holder.iv_logo.setImageResource(R.drawable.avg);
				}
			}

			// Rebuilds the service start as the order day at shours o'clock, minutes and seconds
			// zero. For example, shours 14 gives 14:00:00 on that day, in the device time zone.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(info.getOdif().getOrderdate() * 1000l);
			c.set(Calendar.HOUR_OF_DAY, info.getOdif().getShours());
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);

			// The first matching branch decides. Each branch sets background, text, listener and
			// clickability, so a recycled row keeps nothing from the row it showed before.
			if (DateUtil.isTimeoutHalfhour(c.getTimeInMillis())) {
				holder.feedback2.setBackgroundResource(R.drawable.btn_white);
				holder.feedback2.setText("退单");
				holder.feedback2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bu = new Bundle();
						// Both refund branches open ChargebackActivity with the order id under
						// "ORDER".
						bu.putLong("ORDER", info.getOdif().getId());
						startActivity(bu, ChargebackActivity.class);
					}
				});
				holder.feedback2.setClickable(true);
			} else if (DateUtil.isTimeoutIn24hour(c.getTimeInMillis())) {
				// A transparent background, no listener and no click make this branch a plain
				// label.
				holder.feedback2.setBackgroundColor(Color.argb(0, 0, 0, 0));
				holder.feedback2.setText("24小时内不可以退单");
				holder.feedback2.setOnClickListener(null);
				holder.feedback2.setClickable(false);
			} else {
				holder.feedback2.setBackgroundResource(R.drawable.btn_white);
				holder.feedback2.setText("申请退款");
				holder.feedback2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bu = new Bundle();
						bu.putLong("ORDER", info.getOdif().getId());
						startActivity(bu, ChargebackActivity.class);
					}
				});
				holder.feedback2.setClickable(true);
			}
		}

		class DiyUnConfirmViewHolder {
			CircleImageView iv_logo;
			TextView tv_orderid;
			RatingBar ratingBar1;
			TextView tv_name;
			TextView tv_date;
			TextView tv_week;
			TextView tv_money;
			TextView tv_addprice;
			TextView tv_state;
			Button feedback;
			TextView tv_right_message_count;
			Button feedback2;
		}
	}

	/**
	 * Reassigned with a new instance on every row bind; the message-button listeners read this
	 * field when clicked, so they use the latest instance.
	 */
	ScNotifymsgDB sqlMessage;
	/**
	 * Id of the last order whose message screen was opened from a row.
	 */
	private long alreadyMessage;
}
