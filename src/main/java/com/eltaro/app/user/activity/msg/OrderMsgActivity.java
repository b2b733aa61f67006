/*
 * Shows the grouped order notifications from ScNotifymsgDB.queryGroup as swipeable SlideView rows.
 * A tap routes by message type and order operation type to OrderActivity or MsgActivity, marking
 * or deleting records on the way. Swiping a row exposes a delete area whose click removes records
 * by id or by order id. The adapter reloads from the database in onResume, after deletions, and
 * when a "MAIN" broadcast carries CODE 80002; the receiver lives from onCreate to onDestroy.
 * mLastSlideViewWithStatusOn remembers the row last reported with status 2, so that sliding
 * another row or tapping the list closes it first.
 */
package com.eltaro.app.user.activity.msg;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.msg.dto.BSlide;
import com.eltaro.app.user.activity.msg.dto.MsgOrderInfoDto;
import com.eltaro.app.user.activity.msg.dto.ScNotifymsg;
import com.eltaro.app.user.activity.msg.dto.ScNotifymsgDB;
import com.eltaro.app.user.activity.order.OrderActivity;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.listview.DListView;
import com.eltaro.app.user.widget.listview.SlideView;

import java.util.List;

/**
 * 订单提醒页面
 * 
 */
public class OrderMsgActivity extends BasicActivity implements
		AdapterView.OnItemClickListener, SlideView.OnSlideListener, View.OnClickListener {

	private final String TAG = OrderMsgActivity.class.getName();
	@ViewInject(id = R.id.top_view_text)
	private TextView top_view_text;
	@ViewInject(id = R.id.list)
	private DListView listView;
	@ViewInject(id = R.id.tv_empty)
	private TextView tv_empty;
	BroadcastReceiver msgBroadcastReceiver;

	TechnicianAdapter adapter;
	private SlideView mLastSlideViewWithStatusOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordermsg);
		initActivity();
		registerMainUpdate();
	}

	/**
	 * 初始化订单提醒页面
	 */
	public void initActivity() {
		top_view_text.setText("订单消息");
		adapter = new TechnicianAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(tv_empty);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
			// While the remembered row reports isShrink(), a tap only shrinks it and opens
			// nothing.
			if (mLastSlideViewWithStatusOn != null
					&& mLastSlideViewWithStatusOn.isShrink()) {
				mLastSlideViewWithStatusOn.shrink();
			} else {
				ScNotifymsg nf = (ScNotifymsg) parent.getAdapter().getItem(
						position);
				Bundle bu = new Bundle();
				// The target screen gets only the order id, wrapped in a MsgOrderInfoDto under
				// "MSG".
				MsgOrderInfoDto of = new MsgOrderInfoDto();
				of.setOrderId(nf.getOrderid());
				bu.putParcelable("MSG", of);
				// Type 0 first sets the record's state to 1 and then branches on orderoptype: 2
				// opens OrderActivity and deletes the record, 7 and 9 open OrderActivity, 6 opens
				// MsgActivity, and other values open nothing. Types 1 and 101 open MsgActivity
				// without touching state, type 2 only sets state 1, and other types do nothing.
				switch (nf.getMsgtype()) {
				case 0:
					new ScNotifymsgDB().updateStateById(context, nf.getId(), 1);
					switch (nf.getOrderoptype()) {
					case 2:
					{
						startActivity(bu, OrderActivity.class);
						new ScNotifymsgDB().deleteById(context, nf.getId());
						// Reloading right after the delete removes the opened notification from
						// the list.
						adapter.updateView();
					}
						break;
					case 7:
					case 9:
						startActivity(bu, OrderActivity.class);
						break;
					case 6:
						startActivity(bu, MsgActivity.class);
						break;
					}
					break;
				case 1: {
					startActivity(bu, MsgActivity.class);
				}
					break;
				case 2:
					new ScNotifymsgDB().updateStateById(context, nf.getId(), 1);
					break;
				case 101:
					startActivity(bu, MsgActivity.class);
					break;

				}
			}
		
	}

	@Override
	public void onSlide(View view, int status) {
		// Opening a different row closes the previously opened one. Only status 2 records the new
		// row, and other statuses leave the field unchanged.
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;

		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.holder) {
			Object obj = v.getTag();
			// The tag is the position written during the last bind; delItem checks its range.
			if (obj != null && obj instanceof Integer) {
				adapter.delItem((Integer) obj);

			}
		}
	}

	public void registerMainUpdate() {
		IntentFilter filter = new IntentFilter("MAIN");
		msgBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int code = intent.getExtras().getInt("CODE");
				// Only code 80002 reloads the list; every other code on "MAIN" is ignored.
				switch (code) {
				case 80002:
					adapter.updateView();
					break;
				}
			}
		};
		registerReceiver(msgBroadcastReceiver, filter);

	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Reloading on each resume picks up changes made on other screens, on top of the load
		// already done in the adapter constructor.
		adapter.updateView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgBroadcastReceiver);
	}

	class TechnicianAdapter extends BaseAdapter {
		/**
		 * updateView swaps in a new list as a whole instead of changing this one.
		 */
		public List<ScNotifymsg> list; // 数据列表.
		Context context;
		ContentResolver resolver;
		final int VIEW_TYPE_COUNT = 1;
		final int VIEW_TYPE_1 = 0;

		public TechnicianAdapter(Context context) {
			this.context = context;
			this.resolver = context.getContentResolver();
			// Loading in the constructor ensures getCount has a list before the first layout pass.
			updateView();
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

		public void updateView() {
			List<ScNotifymsg> list2 = new ScNotifymsgDB().queryGroup(context);
			list = list2;
			notifyDataSetChanged();
		}
		
		public void delItem(int position){
			// An out-of-range position is ignored and causes no reload.
			if(position>-1&&position<list.size()){
				ScNotifymsg nf = (ScNotifymsg) getItem(position);
				// Types 0 and 2 delete the single record, types 1 and 101 delete every record of
				// that order, and other types delete nothing but still reload.
				switch (nf.getMsgtype()) {
				case 0:
					new ScNotifymsgDB().deleteById(context, nf.getId());
					break;
				case 1:
					new ScNotifymsgDB().deleteByOrderId(context, nf.getOrderid());
					break;
				case 2:
					new ScNotifymsgDB().deleteById(context, nf.getId());
					break;
				case 101:
					new ScNotifymsgDB().deleteByOrderId(context, nf.getOrderid());
					break;
				}
				updateView();
			}
		}

		@Override
		public View getView(int position, View oldView, ViewGroup parent) {
			int type = getItemViewType(position);
			ViewHolder viewHolder = null;
			// The cast holds because getView only ever returns SlideView instances.
			SlideView slideView = (SlideView) oldView;
			if (slideView == null) {
				switch (type) {
				case VIEW_TYPE_1:
					View itemView = LayoutInflater.from(context).inflate(
							R.layout.item_activity_ordermsg, null);
					// The inflated row becomes the content of a new SlideView, so the holder's
					// views, including the delete area, are found through the SlideView.
					slideView = new SlideView(context);
					slideView.setContentView(itemView);
					viewHolder = new ViewHolder();
					viewHolder.tv_time = (TextView) slideView
							.findViewById(R.id.tv_time);
					viewHolder.tv_content = (TextView) slideView
							.findViewById(R.id.tv_content);
					viewHolder.deleteHolder = (ViewGroup) slideView
							.findViewById(R.id.holder);
					slideView.setOnSlideListener(OrderMsgActivity.this);
					slideView.setTag(viewHolder);
					break;
				}

			} else {
				switch (type) {
				case VIEW_TYPE_1:
					viewHolder = (ViewHolder) slideView.getTag();
					break;
				}

			}
			ScNotifymsg map = (ScNotifymsg) getItem(position);
			System.out.println("MSG:"+map.getMsgtype()+"<=>"+map.getOrderoptype()+"<==>"+map.getTimesstamp());
			switch (type) {
			case VIEW_TYPE_1:
				String content = "";
				int color = 0;
				// Gray (173,173,173) marks read or unknown entries, black marks plain states and
				// blue (0,122,255) marks entries that need attention. For type 0, orderoptype 2,
				// 6, 7 and 9 are blue, 1, 3, 4, 5 and 8 are black, and 0 and unknown values are
				// gray, with the text taken from getOrdermsgStateStr. Types 1 and 101 are blue
				// with a fixed text naming the order id, and type 2 and unknown types are gray
				// with the stored text.
				switch (map.getMsgtype()) {
				case 0:
				{
					switch (map.getOrderoptype()) {
					case 0:
						color = Color.rgb(173, 173, 173);
						break;
					case 1:
						color = Color.rgb(0, 0, 0);
						break;
					case 2:
						color = Color.rgb(0, 122, 255);
						break;
					case 3:
						color = Color.rgb(0, 0, 0);
						break;
					case 4:
						color = Color.rgb(0, 0, 0);
						break;
					case 5:
						color = Color.rgb(0, 0, 0);
						break;
					case 6:
						color = Color.rgb(0, 122, 255);
						break;
					case 7:
						color = Color.rgb(0, 122, 255);
						break;
					case 8:
						color = Color.rgb(0, 0, 0);
						break;
					case 9:
						color = Color.rgb(0, 122, 255);
						break;
					default:
						color = Color.rgb(173, 173, 173);
						break;
					}
					content = ContantsUtil.OrderType.getOrdermsgStateStr(map);
				}
					break;
				case 1:// 消息
					color = Color.rgb(0, 122, 255);
					content = "你订单("+map.getOrderid()+"),有最新消息";
					break;
				case 2:
					color = Color.rgb(173, 173, 173);
					content = map.getMsgcontext();
					break;
				case 101:
					color = Color.rgb(0, 122, 255);
					content = "你订单("+map.getOrderid()+"),有最新消息";
					break;
				default:
					color = Color.rgb(173, 173, 173);
					content = map.getMsgcontext();
					break;
				}
				viewHolder.tv_time.setText("" + DateUtil.parseToString(map.getTimesstamp()*1000L, "yyyy-MM-dd HH:mm:ss"));
				viewHolder.tv_content.setText(content);
				viewHolder.tv_content.setTextColor(color);
				// The item keeps its current SlideView, and shrinking it makes a recycled row
				// start closed.
				map.slideView = slideView;
				map.slideView.shrink();

				// The delete area carries this row's position so onClick can pass it to delItem.
				viewHolder.deleteHolder.setTag(Integer.valueOf(position));
				viewHolder.deleteHolder.setOnClickListener(OrderMsgActivity.this);
				break;

			}

			return slideView;

		}

		/**
		 * Stored as the SlideView's tag and fetched back when a row is recycled.
		 */
		class ViewHolder extends BSlide {
			TextView tv_time;
			TextView tv_content;
			ViewGroup deleteHolder;
		}
	}
}
