/*
 * Shows the user's recharge records in a pull-to-refresh list, fetched page by page from the order
 * service. initActivity wires up the adapter and the refresh listener, then autoRefresh triggers
 * onRefresh, which resets page to 1 and calls getRecharege. onLoadMore calls getRecharege again
 * with the current page. Each protobuf reply goes to the inner adapter, which replaces or extends
 * the list field it shares with the activity, and the empty-state view is toggled from that list's
 * size.
 */
package com.eltaro.app.user.activity.pay;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.listview.PLayout;
import com.eltaro.app.user.widget.listview.PListView;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class BalExplainActivity extends BasicActivity implements PLayout.OnRefreshListener {
	private final String TAG = BalExplainActivity.class.getName();
	@ViewInject(id = R.id.top_view_text)
	private TextView top_view_text;
	@ViewInject(id = R.id.refresh_view)
	private PLayout ptrl;
	@ViewInject(id = R.id.content_view)
	private PListView listView;
	@ViewInject(id =R.id.et_comtent)
	private TextView et_comtent;
	TechnicianAdapter adapter;
	@ViewInject(id = R.id.tv_empty)
	private TextView tv_empty;
	/**
	 * Shared between the activity and TechnicianAdapter. It is created in the adapter's
	 * constructor, so the adapter must exist before any request callback reads it.
	 */
	List<Data.recharge_info> list;
	/**
	 * Next page to request. onRefresh resets it to 1 and each successful reply increments it, so
	 * the first load-more after a refresh asks for page 2.
	 */
	int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_balance_explain);
		initActivity();
	}

	public void initActivity() {
		top_view_text.setText("余额说明");
		// Creating the adapter also initialises list, which has to happen before autoRefresh fires
		// the first request.
		adapter = new TechnicianAdapter(context);
		listView.setAdapter(adapter);
		ptrl.setOnRefreshListener(this);
		ptrl.autoRefresh();
	}
	private void getRecharege() {
		Op.cs_sc_recharege.Builder op = Op.cs_sc_recharege.newBuilder();
		op.setUid(Preference.instance(context).getString("UID"));
		Log.e(TAG,"page"+page);
		// The page number is sent as a decimal string, so page 3 is sent as "3".
		op.setPage(Integer.toString(page));
		byte[] result = op.build().toByteArray();
		// The body is the GETRECHARGE request code merged in front of the serialized message
		// bytes.
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETRECHARGE, result), new HttpUtil.CallBack() {
			@Override
			public void callback(ProBuf probuf) {
				// A first-page reply empties the list and redraws before anything else, so old
				// rows are gone even when the reply turns out to be an error.
				if (page ==1) {
					list.clear();
					adapter.notifyDataSetChanged();
				}
				if (probuf.getObj() instanceof Op.cs_sc_recharege) {
					// page is raised before updateHistoryOrderView sees it. After a refresh the
					// adapter therefore receives 2 and appends to the just-cleared list instead of
					// replacing it.
					page++;
					// The success path passes 0 to refreshFinish and the error path passes 1.
					ptrl.refreshFinish(0);
					Op.cs_sc_recharege tempdata = (Op.cs_sc_recharege) probuf.getObj();
					adapter.updateHistoryOrderView(tempdata, page);
					if (list.size() <= 0) {
						tv_empty.setVisibility(View.VISIBLE);
					} else {
						tv_empty.setVisibility(View.GONE);
					}
				} else {
					// A reply whose object is not a cs_sc_recharege goes through the same handling
					// as a transport error.
					err(probuf);
				}
			}

			@Override
			public void err(ProBuf proBuf) {
				ptrl.refreshFinish(1);
				ToastTool.showToast(proBuf.status, context);
				if (list.size() <= 0) {
					tv_empty.setVisibility(View.VISIBLE);
				} else {
					tv_empty.setVisibility(View.GONE);
				}

			}
		});
	}
	/**
	 * Adapter with a single row type that renders each recharge_info from the activity's list
	 * field. It keeps no rows of its own.
	 */
	class TechnicianAdapter extends BaseAdapter {
		Context context;
		final int VIEW_TYPE_COUNT = 1;
		final int VIEW_TYPE_1 = 0;
		ContentResolver resolver;

		public TechnicianAdapter(Context context) {
			this.context = context;
			this.resolver = context.getContentResolver();
			// This assigns the outer activity's list, not a field of the adapter.
			list = new ArrayList<>();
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
			// Every row reports id 0.
			return 0;
		}

		public void updateView(Op.cs_sc_recharege tempdata, boolean isFirstPage) {
			if (isFirstPage) {
				list = tempdata.getListList();
			} else {
				list.addAll(tempdata.getListList());
			}
			notifyDataSetChanged();
		}
		/**
		 * Page 1 replaces the list with the reply's list, and any other page appends to the
		 * current list. In both cases the view is notified afterwards.
		 */
		public void updateHistoryOrderView(Op.cs_sc_recharege tempdata, int page) {
			if (1==page) {
				list = tempdata.getListList();
			} else {
				list.addAll(tempdata.getListList());
			}
			notifyDataSetChanged();
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			int type = getItemViewType(position);

			// A new row inflates item_balexplain and caches its four TextViews in a ViewHolder
			// stored as the view's tag. A recycled row reuses that tag, so findViewById runs once
			// per row view.
			if (convertView == null) {
				switch (type) {
				case VIEW_TYPE_1:
					convertView = LayoutInflater.from(context).inflate(R.layout.item_balexplain, null);
					viewHolder = new ViewHolder();
					viewHolder.tv_consume_type = (TextView) convertView.findViewById(R.id.tv_consume_type);
					viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
					viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
					viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
					convertView.setTag(viewHolder);
					break;
				}
			} else {
				switch (type) {
				case VIEW_TYPE_1:
					viewHolder = (ViewHolder) convertView.getTag();
					break;
				}
			}
			initView(viewHolder, position, convertView, parent);
			return convertView;
		}

		public void initView(ViewHolder holder, int position, View convertView, final ViewGroup parent) {
			int type = getItemViewType(position);
			Data.recharge_info info = (Data.recharge_info) getItem(position);
			switch (type) {
			case VIEW_TYPE_1:
				// When CheckUtil.isNull reports the bank value as null, the row shows "钱包" in its
				// place.
				holder.tv_consume_type.setText(CheckUtil.isNull(info.getBank()) ? "钱包" : info.getBank()+"");
				// rechgedate is multiplied by 1000L in long arithmetic before being formatted as
				// yyyy-MM-dd, so large values do not overflow int.
				holder.tv_date.setText(DateUtil.parseToString(info.getRechgedate() * 1000L, "yyyy-MM-dd"));
				// Both the price label and the state label start with the text getConsumeType
				// returns for the row's toway.
				holder.tv_price.setText(ContantsUtil.Payway.getConsumeType(info.getToway())+"金额:"+info.getRmb()+"元");
				holder.tv_state.setText(ContantsUtil.Payway.getConsumeType(info.getToway())+ContantsUtil.Payway.getRechargeState(info.getState()));
				break;
			}
		}
		class ViewHolder {
			TextView tv_consume_type;
			TextView tv_date;
			TextView tv_price;
			TextView tv_state;
		}
	}
	@Override
	public void onRefresh(PLayout pullToRefreshLayout) {
		// Resetting page makes the request fetch the first page and takes the clear-on-page-1
		// branch in the callback.
		page=1;
		getRecharege();
	}
	@Override
	public void onLoadMore(PLayout pullToRefreshLayout) {
		 // Uses whatever page the last successful reply left behind. Failures leave page
		 // unchanged, so a retry asks for the same page.
		 getRecharege();
	}
	
}
