/*
 * Shows stored system messages from MsgDao in a swipe-to-delete list, reloading them when the view
 * is created, after each delete and when a "MAIN" broadcast carries one of two codes. The
 * adapter's updateView replaces the fragment's shared list with a fresh query, notifies the list
 * and toggles the empty view. getView picks a row layout by msgtype and gives each row's delete
 * holder its position as a tag, which onClick uses to find the message to delete. onSlide
 * remembers the last fully opened row so that opening another collapses it. The adapter's
 * constructor creates the list, so it must run before onClick or getView read it.
 */
package com.eltaro.app.user.activity.fm;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.msg.dao.MsgDao;
import com.eltaro.app.user.activity.msg.dto.ChatMsg;
import com.eltaro.app.user.basic.BaseFragment;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.OrderUtil;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.listview.DListView;
import com.eltaro.app.user.widget.listview.SlideView;

import java.util.ArrayList;
import java.util.List;

public class MsgSystemFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,SlideView.OnSlideListener {
	View view;
	@ViewInject(id = R.id.listview)
	private DListView listview;
	TechnicianAdapter adapter;
	/**
	 * Owned by the fragment but created and replaced by the adapter; positions stored in row tags
	 * index into this list as of the last bind.
	 */
	List<ChatMsg> list ;
	BroadcastReceiver msgBroadcastReceiver;
	/**
	 * getView uses index 1 for order states 4 and 6, index 0 for the listed order states and for
	 * every system notice, and index 2 for any other order state.
	 */
	String[] colors={"#FF2D55","#12B6F5","#9CA0A2"};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.new_fragment_msgsystem, null);
		fieldView(view);
		adapter = new TechnicianAdapter(context);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// Loads the rows before the receiver is registered, so the first paint does not wait for a
		// broadcast.
		adapter.updateView();
		registerMainUpdate();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Only delete holders are wired to this listener, so the tag is the row position set in
		// getView.
		if (v.getId() == R.id.holder) {
			Object obj = v.getTag();
			if (obj != null) {
				int position = (Integer) obj;
				ChatMsg mc = list.get(position);
				// After the delete, updateView queries again, so the row disappears and the
				// positions are rebuilt.
				new MsgDao().delSysMsgs(context,mc.mid);
				adapter.updateView();
			}
		}
	}


	class TechnicianAdapter extends BaseAdapter {
		Context context;
		final int VIEW_TYPE_COUNT = 1;
		final int VIEW_TYPE_1 = 0;
		final int VIEW_TYPE_2 = 1;
		ContentResolver resolver;

		public TechnicianAdapter(Context context) {
			this.context = context;
			resolver = context.getContentResolver();
			// Starts the shared list empty, so getCount returns 0 until the first updateView.
			list = new ArrayList<ChatMsg>();
		}

		@Override
		public int getItemViewType(int position) {
			// msgtype 0 maps to type 0 (order row); msgtype 2 and any other value map to type 1
			// (system notice).
			ChatMsg cm = (ChatMsg) getItem(position);

			int type = 1;
			if (cm.msgtype == 0) {
				type = 0;
			} else if (cm.msgtype == 2) {
				type = 1;
			}
			return type;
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
			// Replaces the list rather than filling it, so references to the old list see no
			// change. The notify goes through the fragment's adapter field, which is this instance
			// once onCreateView has assigned it.
			list = new MsgDao().querySysMsgs(context);
			adapter.notifyDataSetChanged();
            // An empty result passes INVISIBLE to showEmptyView2 and a non-empty one passes
            // VISIBLE.
            if(list.size()<=0){
				showEmptyView2(view, View.INVISIBLE,null);
            }else{
				showEmptyView2(view, View.VISIBLE,null);
            }

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			SlideView slideView = (SlideView) convertView;
			int type = getItemViewType(position);
			// A new SlideView wrapping the same item layout is built only when there is no
			// recycled view; otherwise the holder comes from the tag.
			if (slideView == null) {
				if (type == VIEW_TYPE_1) {
					View itemView = LayoutInflater.from(context).inflate(R.layout.new_item_msgsystem, null);
					slideView = new SlideView(context);
					slideView.setContentView(itemView);
					viewHolder = new ViewHolder();
					viewHolder.deleteHolder = (ViewGroup) slideView.findViewById(R.id.holder);
					viewHolder.tv_project_name = (TextView) slideView.findViewById(R.id.tv_project_name);
					viewHolder.tv_project_content = (TextView) slideView.findViewById(R.id.tv_project_content);
					viewHolder.tv_time = (TextView) slideView.findViewById(R.id.tv_time);
					viewHolder.ll_tips = (LinearLayout) slideView.findViewById(R.id.ll_tips);


					slideView.setOnSlideListener(MsgSystemFragment.this);
					slideView.setTag(viewHolder);
				} else if (type == VIEW_TYPE_2) {
					View itemView = LayoutInflater.from(context).inflate(R.layout.new_item_msgsystem, null);
					slideView = new SlideView(context);
					slideView.setContentView(itemView);
					viewHolder = new ViewHolder();
					viewHolder.deleteHolder = (ViewGroup) slideView.findViewById(R.id.holder);
					viewHolder.tv_project_name = (TextView) slideView.findViewById(R.id.tv_project_name);
					viewHolder.tv_project_content = (TextView) slideView.findViewById(R.id.tv_project_content);
					viewHolder.tv_time = (TextView) slideView.findViewById(R.id.tv_time);
					viewHolder.ll_tips = (LinearLayout) slideView.findViewById(R.id.ll_tips);
					slideView.setOnSlideListener(MsgSystemFragment.this);
					slideView.setTag(viewHolder);
				}
			} else {
				if (type == VIEW_TYPE_1) {
					viewHolder = (ViewHolder) slideView.getTag();
				} else if (type == VIEW_TYPE_2) {
					viewHolder = (ViewHolder) slideView.getTag();
				}
			}
			if (type == VIEW_TYPE_1) {
				ChatMsg mchat = (ChatMsg) getItem(position);
				// Links the message to its row and collapses the row, so a recycled view does not
				// show the delete area left open for another row.
				mchat.slideView = slideView;
				mchat.slideView.shrink();

				viewHolder.deleteHolder.setTag(position);
				viewHolder.deleteHolder.setOnClickListener(MsgSystemFragment.this);
				// ordertime is in seconds and is multiplied by 1000 for DateUtil; startHour 9 and
				// endHour 11 give "9:00-11:00" after the date.
				String order="你"+ DateUtil.parseToString(mchat.ordertime*1000l ,"yyyy-MM-dd")+" "+mchat.startHour+":00-"+mchat.endHour+":00的订单";
				viewHolder.tv_project_name.setText(order+"");
				viewHolder.tv_project_content.setText(OrderUtil.getOrderstateStr(mchat.orderoptype)+"");
				viewHolder.tv_time.setText(DateUtil.getGreetingTime(mchat.messageTime));
				int state = mchat.orderoptype;
                if(state==4){
                	viewHolder.ll_tips.setBackgroundColor(Color.parseColor(colors[1]));
				}else if(state==6){
                    viewHolder.ll_tips.setBackgroundColor(Color.parseColor(colors[1]));
				}else if(state==7||state==10||state==21||state==23||state==31||state==32){
                    viewHolder.ll_tips.setBackgroundColor(Color.parseColor(colors[0]));
				}else{
					viewHolder.ll_tips.setBackgroundColor(Color.parseColor(colors[2]));
				}
			} else if (type == VIEW_TYPE_2) {
				ChatMsg mchat = (ChatMsg) getItem(position);
				mchat.slideView = slideView;
				mchat.slideView.shrink();
				viewHolder.deleteHolder.setTag(position);
				viewHolder.deleteHolder.setOnClickListener(MsgSystemFragment.this);

				viewHolder.tv_project_name.setText("系统通知");
				// String concatenation turns a null msgContent into the text "null" rather than
				// failing.
				viewHolder.tv_project_content.setText(mchat.msgContent+"");
				viewHolder.tv_time.setText(DateUtil.getGreetingTime(mchat.messageTime));
				viewHolder.ll_tips.setBackgroundColor(Color.parseColor(colors[0]));
			}
			return slideView;
		}

		class ViewHolder {
			ViewGroup deleteHolder;
			TextView tv_project_name;
			TextView tv_project_content;
			TextView tv_time;
			LinearLayout ll_tips;
		}
	}


	/**
	 * The row most recently reported fully open, collapsed when a different row slides.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	@Override
	public void onSlide(View view, int status) {
		// Any slide event from another row collapses the remembered one, even before the new row
		// is fully open.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2: slide view fully opened
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long id) {
	}


	public void registerMainUpdate() {
		IntentFilter filter = new IntentFilter("MAIN");
		// Drops any earlier receiver first, so only one is registered at a time.
		if (msgBroadcastReceiver != null) {
			getContext().unregisterReceiver(msgBroadcastReceiver);
		}
		msgBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				// Both handled codes reload from MsgDao, and any other code is ignored.
				int code = bundle.getInt("CODE");
				switch (code) {
					case 22017:
						adapter.updateView();
						break;
					case 22019:
						adapter.updateView();
						break;
				}
			}
		};
		// Registered on each onCreateView, replacing any earlier receiver, and the last one is
		// released in onDestroy, so the calls must stay paired.
		getContext().registerReceiver(msgBroadcastReceiver, filter);
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		getContext().unregisterReceiver(msgBroadcastReceiver);
	}


}
