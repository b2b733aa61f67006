/*
 * Shows the signed-in user's orders as a paged list, fetched as a protobuf request through
 * HttpUtil. Creation, resume, pull-to-refresh, load-more and the reload button all lead to
 * loadData. loadData reads the shared page counter and, on success, replaces or extends the shared
 * list that the adapter draws from. For each row, the adapter picks button labels from the order
 * state. That label text then chooses both the button's styling and what DetalisListener does on a
 * click, so the strings act as keys. Without a stored UID, no request is sent and the empty view
 * turns the reload button into a login prompt.
 */
package com.eltaro.app.user.activity.fm;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.diy.dto.Status;
import com.eltaro.app.user.activity.diy.dto.StatusDao;
import com.eltaro.app.user.activity.fragment.AddTimeActivity;
import com.eltaro.app.user.activity.fragment.ContactTechnicainActivity;
import com.eltaro.app.user.activity.fragment.EvaluateActivity;
import com.eltaro.app.user.activity.fragment.OrderDetalilsActivity;
import com.eltaro.app.user.activity.fragment.SurePayActivity;
import com.eltaro.app.user.activity.msg.dao.MsgDao;
import com.eltaro.app.user.activity.user.SigninActivity;
import com.eltaro.app.user.basic.BaseFragment;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.BroadcastUtil;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.OrderUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.StreamUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.eltaro.app.user.widget.dialog.DialogTools;
import com.eltaro.app.user.widget.listview.PLayout;
import com.eltaro.app.user.widget.listview.PListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Op;

/**
 * 获取订单信息碎片
 */
public class YourOrder extends BaseFragment implements PLayout.OnRefreshListener,
		View.OnClickListener {
	/**
	 * Button inside the empty view; showEmptyView3 changes its label between a login prompt and a
	 * reload label, and onClick reads that label to decide what to do.
	 */
	Button btn_reload;
	@ViewInject(id = R.id.content_view)
	private PListView listView;
	@ViewInject(id = R.id.refresh_view)
	private PLayout refreshLayout;
	/**
	 * One-based number of the next page to request; refresh and resume reset it to 1, and only a
	 * successful reply advances it.
	 */
	private Integer page = 1;
	/**
	 * Sent as the sctype field of every order request.
	 */
	private int Sctype = 3;
	/**
	 * Orders gathered across all loaded pages; the adapter reads this list directly, so every
	 * change must be followed by notifyDataSetChanged.
	 */
	public List<Op.sc_order_info> list = new ArrayList<Op.sc_order_info>();
	YourOrderAdapter adapter;
	private DialogLoading loading;
	MsgDao msgDao;
	private List<OrderStatus> status = new ArrayList<OrderStatus>();
	Status statusInfo;
	/**
	 * Root view kept so onResume can hand it to showEmptyView3 after onCreateView has returned.
	 */
	View view1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_your_order_page, container,
				false);
		fieldView(view);
		view1 =view;
		loading = new DialogLoading(context);
		listView = (PListView) view.findViewById(R.id.content_view);
		btn_reload = (Button)view.findViewById(R.id.btn_reload);
		msgDao = new MsgDao();
		btn_reload.setOnClickListener(this);
		adapter = new YourOrderAdapter();
		listView.setAdapter(adapter);
		refreshLayout.setOnRefreshListener(this);
		// With no UID nothing is requested, and empty type 2 labels the reload button as a login
		// prompt.
		if (!CheckUtil.isNull(Preference.instance(context).getString("UID"))) {
			loadData();
		}else {
			showEmptyView3(view ,2,null);
		}
		return view;
	}



	/**
	 * Uses the Status cached by StreamUtil if there is one, otherwise fetches it through
	 * StatusDao; both paths then send message 2, so the order list is loaded only after status
	 * entries are available.
	 */
	private void getStatus() {
		statusInfo = StreamUtil.getObject("status", Status.class);
		if (statusInfo != null) {
			status = statusInfo.getStatus();
			handler.sendEmptyMessage(2);
		} else {
			new StatusDao().call(new StatusDao.StatusCallBack() {

				@Override
				public void statusBack(Status statu) {
					statusInfo = statu;
					status = statusInfo.getStatus();
					handler.sendEmptyMessage(2);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the fragment and reloads from the first page. After logout the
		// list is cleared first, so no stale orders stay visible behind the login prompt.
		if (!CheckUtil.isNull(Preference.instance(context).getString("UID"))) {
			page = 1;
			loadData();
		}else {
			list.clear();
			adapter.notifyDataSetChanged();
			showEmptyView3(view1 ,2,null);
		}

	}

	/**
	 * Plain factory; the fragment takes no arguments.
	 */
	public static YourOrder getInstance() {
		YourOrder fragment = new YourOrder();
		return fragment;
	}

	/**
	 * The loading view (type 3) is shown only while the list is empty, so existing rows stay
	 * visible during a refresh or load-more. requested freezes the page sent, so the reply is
	 * handled by that value even if page is reset before it arrives.
	 */
	private void loadData() {
		adapter.notifyDataSetChanged();
		if (list.size() <= 0) {
			showEmptyView(3, null);
		} else {
			showEmptyView(0, null);
		}
		final int requested = page;
		Op.cs_getorders.Builder od = Op.cs_getorders.newBuilder();
		od.setUid(Preference.instance(context).getString("UID"));
		od.setSctype(Sctype);
		// Start and count both derive from page and ContantsUtil.page; if that constant were 10,
		// page 2 would send start 10 and count 19.
		od.setStart((page - 1) * ContantsUtil.page);
		od.setCount(page * ContantsUtil.page - 1);
		byte[] result = od.build().toByteArray();
		// The request body is the GETORDERS request code joined with the serialized cs_getorders
		// bytes by ProtoBufUtil.byteMerger.
		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil
				.byteMerger(ContantsUtil.Request_Code.GETORDERS, result), new HttpUtil.CallBack() {
			@Override
			public void err(ProBuf proBuf) {
				refreshLayout.refreshFinish(1);
				ToastTool.showToast(proBuf.status, context);
				if (list.size() <= 0) {
					showEmptyView(2, null);
				} else {
					showEmptyView(0, null);
				}
			}

			@Override
			public void callback(ProBuf probuf) {
				refreshLayout.refreshFinish(0);
				// A reply is handled one of three ways. An sc_orders object carries data. An
				// sc_code object has its return code copied into status, then goes through err so
				// the toast shows it. Anything else is treated as an error.
				if (probuf.getObj() instanceof Op.sc_orders) {
					Op.sc_orders orders = (Op.sc_orders) probuf.getObj();
					// Advanced from requested, not from page; for example, a reply to page 2 sets
					// page to 3. A failed request leaves page unchanged, so the next load-more
					// asks for the same page again.
					page = requested + 1;
					List<Op.sc_order_info> dd = orders.getListsList();
					// The first page replaces the list; later pages are appended to it.
					if (requested == 1) {
						list.clear();
					}
					list.addAll(dd);
					adapter.notifyDataSetChanged();
					if (list.size() <= 0) {
						showEmptyView(2, null);
					} else {
						showEmptyView(0, null);
					}
				} else if (probuf.getObj() instanceof Op.sc_code) {
					Op.sc_code scode = (Op.sc_code) probuf.getObj();
					probuf.status = scode.getReturncode().getReturncode();
					err(probuf);
				} else {
					err(probuf);
				}
			}
		});
	}

	@Override
	public void onRefresh(final PLayout pullToRefreshLayout) {
		page = 1;
		loadData();
	}

	@Override
	public void onLoadMore(PLayout pullToRefreshLayout) {
		// Requests the next page; the reply is appended.
		loadData();
	}

	/**
	 * Handler built with the no-argument constructor, so it runs on the looper of the thread that
	 * created the fragment. Message 1 redraws only when there are rows; message 2, sent by
	 * getStatus, starts loadData.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (list.size() > 0) {
					adapter.notifyDataSetChanged();
				}
				break;

			case 2:
				loadData();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 适配器
	 */
	private class YourOrderAdapter extends BaseAdapter {

		public YourOrderAdapter() {
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates the row layout only when no recycled view is given and keeps its child
			// views in a ViewHolder stored as the view's tag; recycled views reuse that holder.
			ViewHolder holder = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.new_activity_item_order_detail, null);
				switch (type) {
				case 0:
					holder = new ViewHolder();
					holder.btnServer = (Button) convertView
							.findViewById(R.id.bt_call_server);
					holder.btnDetails = (Button) convertView
							.findViewById(R.id.bt_order_detail);
					holder.btnPay = (Button) convertView
							.findViewById(R.id.bt_pay_money);
					holder.tv_time = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder.tv_date = (TextView) convertView
							.findViewById(R.id.tv_date);
					holder.tv_state = (TextView) convertView
							.findViewById(R.id.tv_state);
					holder.tv_cause = (TextView) convertView
							.findViewById(R.id.tv_cause);
					holder.tv_money = (TextView) convertView
							.findViewById(R.id.tv_money);
					holder.tv_right_message_count = (TextView) convertView
							.findViewById(R.id.tv_right_message_count);
					holder.iv_logo = (CircleImageView) convertView
							.findViewById(R.id.iv_logo);
					holder.tv_name = (TextView) convertView
							.findViewById(R.id.tv_name);
					holder.tv_add_tiem = (TextView) convertView
							.findViewById(R.id.tv_type);
					convertView.setTag(holder);
					break;

				default:
					break;
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Op.sc_order_info order = (Op.sc_order_info) getItem(position);
			switch (type) {
			case 0:
				switch (order.getOdif().getState()) {
					case 1 :
					case 18 :
						holder.btnServer.setText("联系客服");
						holder.btnPay.setText("立即付款");
						break;

					case 4 :
					case 17 :
						holder.btnServer.setText("申请退款");
						holder.btnPay.setText("确认订单");

						break;
					case 6 :
						holder.btnServer.setText("联系技师");
						holder.btnPay.setText("等待服务");
						break;
					case 11 :
						holder.btnServer.setText("联系技师");
						holder.btnPay.setText("我要加钟");
						break;
					case 22 :
					case 25 :
						holder.btnServer.setText("申请退款");
						holder.btnPay.setText("重新预约");
						break;
					default :
						holder.btnServer.setText("联系客服");
						holder.btnPay.setText("重新预约");
				}
				// Each branch sets both background and text colour, because a recycled row
				// otherwise keeps the styling of the order it showed before.
				if (holder.btnPay.getText().toString().equals("等待服务")) {
					holder.btnPay.setBackground(null);
					holder.btnPay.setTextColor(Color.parseColor("#B5B9BA"));
				} else if (holder.btnPay.getText().toString().equals("立即付款")) {
					ColorStateList csl = getActivity().getBaseContext()
							.getResources().getColorStateList(
									R.drawable.btn_go_selector);
					holder.btnPay
							.setBackgroundResource(R.drawable.btn_go_bg_selector1);
					holder.btnPay.setTextColor(csl);
				} else if (holder.btnPay.getText().toString().equals("确认订单")) {
					ColorStateList csl = getActivity().getBaseContext()
							.getResources().getColorStateList(
									R.drawable.btn_go_selector);
					holder.btnPay
							.setBackgroundResource(R.drawable.btn_go_bg_selector2);
					holder.btnPay.setTextColor(csl);
				} else {
					ColorStateList csl = getActivity().getBaseContext()
							.getResources().getColorStateList(
									R.drawable.btn_go_selector);
					holder.btnPay
							.setBackgroundResource(R.drawable.btn_go_bg_selector);
					holder.btnPay.setTextColor(csl);
				}

				// The time slot comes from the start hour and duration. orderdate is in seconds
				// and is multiplied by 1000L to get the milliseconds DateUtil expects; the long
				// literal keeps the product from overflowing int.
				holder.tv_time.setText(DateUtil.getTimeBucket(order.getOdif()
						.getShours(), order.getOdif().getDuration()));
				holder.tv_date.setText(DateUtil.parseToString(order.getOdif()
						.getOrderdate() * 1000L,"yyyy-MM-dd"));
				// 待读聊天记录
				if (msgDao.querychatmsgCount(getActivity(), order.getOdif()
						.getId()) > 0) {
					holder.tv_right_message_count.setVisibility(View.VISIBLE);
					holder.tv_right_message_count.setText(msgDao
							.querychatmsgCount(getActivity(),
									order.getOdif().getId())
							+ "");
				} else {
					holder.tv_right_message_count.setVisibility(View.GONE);
				}
				holder.tv_state.setText(""
						+ OrderUtil.getOrderstateStr(order.getOdif().getState()));
				// Cleared on every bind so a recycled row shows no leftover text.
				holder.tv_cause.setText("");
				holder.tv_money.setText(""
						+ OrderUtil.getPriceStr((float) order.getOdif().getTotalprice(),
								"￥0.00"));
				holder.tv_name.setText("" + order.getStif().getName());
				// Fresh listeners are attached on every bind, each holding the label and order
				// current at this moment, so a recycled row acts on its new order. The details
				// button's label comes from the layout, and only the text "订单详情" reaches the
				// details case.
				holder.btnServer.setOnClickListener(new DetalisListener(
						holder.btnServer.getText().toString(), order));
				holder.btnDetails.setOnClickListener(new DetalisListener(
						holder.btnDetails.getText().toString(), order));
				holder.btnPay.setOnClickListener(new DetalisListener(
						holder.btnPay.getText().toString(), order));
				// Only otype 3 is labelled "加钟"; every other type shows "定制".
				if (order.getOdif().getOtype()==3) {
					holder.tv_add_tiem.setText("加钟");
				} else {
					holder.tv_add_tiem.setText("定制");
				}
				// A non-empty avatar URL is loaded through Universal Image Loader; otherwise a
				// default image is used, the male one for gender 1 and the other for any other
				// value.
				String avatarStr = order.getStif().getAvatar();
				ImageLoader imageLoader = ImageLoader.getInstance();
				if (!CheckUtil.isNull(avatarStr)) { //技师头像
					imageLoader.displayImage(avatarStr, holder.iv_logo);
				}else {
					if (order.getStif().getGender()==1) {
						holder.iv_logo.setImageResource(R.drawable.avg_male);
					}else {
						holder.iv_logo.setImageResource(R.drawable.avg);
					}
				}
				break;
			}

			return convertView;
		}

		/***
		 * 点击事件
		 */
		private class DetalisListener implements View.OnClickListener {
			/**
			 * The label captured at bind time selects the action in onClick.
			 */
			Op.sc_order_info order;
			String text = null;

			public DetalisListener(String text, Op.sc_order_info order) {
				this.text = text;
				this.order = order;
			}

			@Override
			public void onClick(View v) {
				// A switch on a String compares with equals; any label not listed reaches the
				// default case, which shows the label followed by "..." in a toast.
				switch (text) {
				// Both this case and "申请退款" open the same dialog_style_one dialog with a phone
				// number. Confirming starts an ACTION_CALL intent, which dials directly and, on
				// Android, needs the CALL_PHONE permission.
				case "联系客服":
					final Dialog dialog = DialogTools.createDialog(
							getActivity(), R.layout.dialog_style_one);
					View.OnClickListener listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:4000000000"));
							startActivity(intent);
							dialog.dismiss();
						}
					};
					View.OnClickListener listener1 = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					};
					DialogTools.DialogStyleOne(getActivity(), dialog, "4000000000",
							listener, listener1);
					break;
				// Only the order info (getOdif) is passed here, while the details, confirm and
				// add-time cases pass the whole sc_order_info under the same "order" key; each
				// receiving activity must read the type it is sent.
				case "立即付款":
					Intent its = new Intent(getActivity(),
							SurePayActivity.class);
					Bundle bundles = new Bundle();
					bundles.putSerializable("order", order.getOdif());
					its.putExtras(bundles);
					startActivity(its);
					break;
				// No activity is opened here; the action is handed to a broadcast with tag MAIN
				// and code 22024 through BroadcastUtil.
				case "重新预约":
					BroadcastUtil.senMainBroadcast(getActivity(),
							"MAIN", 22024, null);
					break;
				case "订单详情":
					Intent intent1 = new Intent(getActivity(),
							OrderDetalilsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", order);
					intent1.putExtras(bundle);
					startActivity(intent1);
					break;
				case "确认订单":
					Intent it1 = new Intent(getActivity(),
							EvaluateActivity.class);
					Bundle bundle2 = new Bundle();
					bundle2.putSerializable("order", order);
					it1.putExtras(bundle2);
					startActivity(it1);
					break;
				// Only the order id is passed, as a long extra named orderid.
				case "联系技师":
					Intent it = new Intent(getActivity(),
							ContactTechnicainActivity.class);
					long orderid = order.getOdif().getId();
					it.putExtra("orderid", orderid);
					startActivity(it);
					break;
				case "我要加钟":
					Intent t = new Intent(getActivity(), AddTimeActivity.class);
					Bundle bundle3 = new Bundle();
					bundle3.putSerializable("order", order);
					t.putExtras(bundle3);
					startActivity(t);
					break;
				// Deliberately does nothing, matching the greyed-out, background-free style set
				// for this label.
				case "等待服务":
					break;
				case "申请退款":
					final Dialog dialogs = DialogTools.createDialog(
							getActivity(), R.layout.dialog_style_one);
					View.OnClickListener listeners = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:4000000000"));
							startActivity(intent);
							dialogs.dismiss();
						}
					};
					View.OnClickListener listener1s = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogs.dismiss();
						}
					};
					DialogTools.DialogStyleOne(getActivity(), dialogs, "4000000000",
							listeners, listener1s);
					break;
				default:
					Toast.makeText(getActivity(),
							(String) (text + "..."), Toast.LENGTH_SHORT)
							.show();
				}
			}

		}

		/**
		 * tv_add_tiem is bound to R.id.tv_type and shows the "加钟" or "定制" label.
		 */
		private class ViewHolder {
			Button btnServer, btnDetails, btnPay;
			TextView tv_time, tv_date, tv_state, tv_cause, tv_money,
					tv_right_message_count, tv_name, tv_add_tiem;
			CircleImageView iv_logo;
		}
	}

	/**
	 * Opens sign-in only when the button shows the login prompt and there is still no UID. After a
	 * login made elsewhere, the label may still read as the prompt, but since a UID now exists the
	 * tap reloads at the current page instead.
	 */
	@Override
	public void onClick(View v) {
		if (btn_reload.getText().toString().equals("请先登录")&&CheckUtil.isNull(Preference.instance(getActivity()).getString("UID"))) {
			Intent intent = new Intent(getActivity(),SigninActivity.class);
			startActivity(intent);
		}else {
			loadData();
		}
	}
	/**
	 * 显示空页面，错误页面
	 *0 正常,1 网络错误,2空，3加载，4空白页面
	 */
	@SuppressWarnings("unused")
	public void showEmptyView3(View view, int emptytype, String tips) {
		if (context != null) {

			View emptyview = (View)view.findViewById(R.id.empty_view);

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

					loading_first_error
							.setImageResource(R.drawable.loading_first_error);

					tv_content.setText("请检查网络连接");
				} else if (emptytype == 2) {
					Log.e("91muzu", "buhao");
					emptyview.setVisibility(View.VISIBLE);
					loading_error.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);

					TextView tv_content = (TextView) emptyview
							.findViewById(R.id.tv_content);
					Button btn_reload = (Button) emptyview
							.findViewById(R.id.btn_reload);
					ImageView loading_first_error = (ImageView) emptyview
							.findViewById(R.id.loading_first_error);
					loading_first_error
							.setImageResource(R.drawable.ivnull);
					tv_content.setText("空空如也");
					// This label is the text onClick compares against to decide between opening
					// sign-in and reloading.
					if (CheckUtil.isNull(Preference.instance(context).getString("UID"))) {
						btn_reload.setText("请先登录");
					} else {
						btn_reload.setText("重新加载");
					}
				} else if (emptytype == 3) {
					emptyview.setVisibility(View.VISIBLE);
					loading_error.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
					TextView tv = (TextView) emptyview
							.findViewById(R.id.tv_loading_content);
					tv.setText("正在努力加载中...");
				}else if (emptytype == 4) {
					emptyview.setVisibility(View.VISIBLE);
					loading_error.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					
					TextView tv_content = (TextView) emptyview
							.findViewById(R.id.tv_content);
					Button btn_reload = (Button) emptyview
							.findViewById(R.id.btn_reload);
					ImageView loading_first_error = (ImageView) emptyview
							.findViewById(R.id.loading_first_error);
					loading_first_error
							.setImageResource(R.drawable.ivnull);
					tv_content.setText("空空如也");
					// Type 4 hides the reload button, and no other branch in this method makes it
					// visible again.
					btn_reload.setVisibility(View.GONE);

				}
			}
		}
	}

}
