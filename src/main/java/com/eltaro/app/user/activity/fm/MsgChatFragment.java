package com.eltaro.app.user.activity.fm;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.fragment.ContactTechnicainActivity;
import com.eltaro.app.user.activity.msg.dao.MsgDao;
import com.eltaro.app.user.activity.msg.dto.ChatMsg;
import com.eltaro.app.user.basic.BaseFragment;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists chat conversations from MsgDao. It reloads on resume and whenever a MAIN broadcast carries
 * CODE 22018.
 */
public class MsgChatFragment extends BaseFragment implements  View.OnClickListener, AdapterView.OnItemClickListener{
	TechnicianAdapter adapter;
	@ViewInject(id = R.id.listview)
	private ListView listview;
	
	List<ChatMsg> list;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.new_fragment_msgchat, null);
		
		fieldView(view);
		
		// uid must be read before rows are bound, because getItemViewType and getView compare each
		// sender id against it.
		uid=Preference.instance(context).getString("UID");
		// The adapter's constructor assigns the fragment's list field, not a field of its own. The
		// fragment and adapter share one list.
		adapter = new TechnicianAdapter(context);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		adapter.updateView();
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerMain();
		return view;
	}
	String uid="";
	@Override
	public void onClick(View v) {
		
	}
	BroadcastReceiver msgBroadcastReceiver;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 // The adapter returns ChatMsg items. Only the order id is passed on, as the "orderid"
		 // extra.
		 ChatMsg cm=(ChatMsg) ((Adapter) parent.getAdapter()).getItem(position);
		 Intent intent=new Intent(context,ContactTechnicainActivity.class);
		 intent.putExtra("orderid", cm.orderId);
		 startActivity(intent);
	}
	
	
	
	public void registerMain() {
		IntentFilter filter = new IntentFilter("MAIN");
		msgBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// MAIN broadcasts must carry extras, or getExtras() returns null here.
				int code = intent.getExtras().getInt("CODE");
				switch (code) {
					// Only this code triggers a reload; other codes are ignored.
					case 22018:
						adapter.updateView();
					break;

				}
			}
		};
		getContext().registerReceiver(msgBroadcastReceiver, filter);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		adapter.updateView();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getContext().unregisterReceiver(msgBroadcastReceiver);
	}

	
	
	
	class TechnicianAdapter extends BaseAdapter {

		Context context;
		ContentResolver resolver;
		public TechnicianAdapter(Context context) {
			this.context = context;
			resolver = context.getContentResolver();
			list = new ArrayList<ChatMsg>();
		}

	@Override
	public int getItemViewType(int position) {
		// Rows whose sender id equals uid, ignoring case, are type 0 and the rest type 1. sid must
		// be non-null.
		return list.get(position).sid.equalsIgnoreCase(uid)?VIEW_TYPE_1:VIEW_TYPE_2;
	}

		final int VIEW_TYPE_COUNT = 2;
		final int VIEW_TYPE_1 = 0;
		final int VIEW_TYPE_2 = 1;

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
			// Replaces the list with a fresh query each time before notifying the ListView.
			list = new MsgDao().queryChatMsgs(context, 0,true);
			this.notifyDataSetChanged();
			if (list.size()<=0) {
				showEmptyView(View.INVISIBLE, null);
			}else {
				showEmptyView(View.VISIBLE, null);
			}
			
	}	

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			int type = getItemViewType(position);
			ViewHolder viewHolder=null;
			
			// Both types inflate the same layout and holder, so a recycled view of either type
			// always has a ViewHolder tag.
			if (convertView == null) {
				if (type == VIEW_TYPE_1) {
					convertView = LayoutInflater.from(context).inflate(R.layout.new_item_msgchat, null); 
					viewHolder=new ViewHolder();
					viewHolder.tv_project_name=(TextView) convertView.findViewById(R.id.tv_project_name);//昵称
					viewHolder.tv_project_content=(TextView) convertView.findViewById(R.id.tv_project_content);//内容
					viewHolder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);//时间
					viewHolder.iv_avatar=(CircleImageView) convertView.findViewById(R.id.iv_avatar);
					viewHolder.count=(TextView) convertView.findViewById(R.id.count);//角标
					convertView.setTag(viewHolder);
				}else if (type == VIEW_TYPE_2) {
					convertView = LayoutInflater.from(context).inflate(R.layout.new_item_msgchat, null);
					viewHolder=new ViewHolder();
					viewHolder.tv_project_name=(TextView) convertView.findViewById(R.id.tv_project_name);
					viewHolder.tv_project_content=(TextView) convertView.findViewById(R.id.tv_project_content);
					viewHolder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
					viewHolder.iv_avatar=(CircleImageView) convertView.findViewById(R.id.iv_avatar);
					viewHolder.count=(TextView) convertView.findViewById(R.id.count);
					convertView.setTag(viewHolder);
				}
			}else {
				if (type == VIEW_TYPE_1) {
					viewHolder = (ViewHolder) convertView.getTag();
				} else if (type == VIEW_TYPE_2) {
					viewHolder = (ViewHolder) convertView.getTag();
				}
			}
			
			ChatMsg cm=(ChatMsg) getItem(position);
				if(cm.sid.equalsIgnoreCase(uid)) {
				viewHolder.tv_project_name.setText(cm.customerName+"");
				// ordertime is in seconds and 1000L widens it to long milliseconds. Hours are not
				// zero-padded: start 9 and end 11 give "9:00-11:00".
				viewHolder.tv_project_content.setText("服务时间："+DateUtil.parseToString(cm.ordertime*1000L, "yyyy-MM-dd")+" "+cm.startHour+":00-"+cm.endHour+":00");
				if(!CheckUtil.isNull(cm.avatar)){	
					  ImageLoader imageLoader = ImageLoader.getInstance();	
					  imageLoader.displayImage(cm.avatar,viewHolder.iv_avatar);	
						}else{
							viewHolder.iv_avatar.setImageResource(R.drawable.avg);
						}
			}else {
				viewHolder.tv_project_name.setText(cm.customerName+"");
				viewHolder.tv_project_content.setText("服务时间："+DateUtil.parseToString(cm.ordertime*1000L, "yyyy-MM-dd")+" "+cm.startHour+":00-"+cm.endHour+":00");
				if(!CheckUtil.isNull(cm.avatar)){	
					  ImageLoader imageLoader = ImageLoader.getInstance();	
					  imageLoader.displayImage(cm.avatar,viewHolder.iv_avatar);	
						}else{
							viewHolder.iv_avatar.setImageResource(R.drawable.avg);
						}
			}
			
			// Runs one unread-count query per row bind. A count of 0 or less hides the badge,
			// though its text is still set.
			int count=new MsgDao().querychatmsgCount(context,cm.orderId);
			String Count="";
			if(count>0){
				Count=count+"";
				viewHolder.count.setText(Count);
				viewHolder.count.setVisibility(View.VISIBLE);
				}else{
					Count=count+"";
					viewHolder.count.setText(Count);
					viewHolder.count.setVisibility(View.GONE);
					}
			viewHolder.tv_time.setText(DateUtil.getGreetingTime(cm.messageTime));
			return convertView;
			
			
		}
		
		
		
		class ViewHolder {
			TextView tv_project_name;
			TextView tv_project_content;
			TextView tv_time;
			CircleImageView iv_avatar;
			TextView count;
		}
		
		
	}
}
