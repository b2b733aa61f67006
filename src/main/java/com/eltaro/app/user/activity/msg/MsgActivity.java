/*
 * Shows the chat thread for one order, with an order summary card above the messages. onCreate
 * takes a MsgOrderInfoDto from the intent, asks the server for the order through getorder, and
 * fills the card in initOrder, which runs both at startup and again when the reply arrives.
 * ChatAdapter loads the order's stored messages from ScNotifymsgDB. A typed message goes through
 * onClick, appendItem, getView, initMeHolder and sendMsg, and the first bind of the new row
 * triggers the network send. A broadcast with action "MAIN" reloads the list, and the adapter
 * reads the shared fields info, uid, orderHead and gender that the activity sets.
 */
package com.eltaro.app.user.activity.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.chargeback.ChargebackActivity;
import com.eltaro.app.user.activity.msg.dto.MsgOrderInfoDto;
import com.eltaro.app.user.activity.msg.dto.ScNotifymsg;
import com.eltaro.app.user.activity.msg.dto.ScNotifymsgDB;
import com.eltaro.app.user.activity.pay.TopupActivity;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CalendarUtil;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.OrderUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.AlertDialog;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class MsgActivity extends BasicActivity implements View.OnClickListener{
	
	private final String TAG = MsgActivity.class.getName() ;
	
	/**
	 * Intent extra key under which the caller must put the MsgOrderInfoDto for this screen.
	 */
	public final static String MSG = "MSG" ;
	
	/**
	 * Order and servant data for the open conversation, read by nearly every method and by the
	 * adapter; getorder's callback updates it through setscOrderinfo.
	 */
	MsgOrderInfoDto 	info ;
	
	/**
	 * The view fields below are not looked up in onCreate; initActivity and later methods use them
	 * directly, so they must already be set when onCreate starts calling those methods.
	 */
	@ViewInject(id=R.id.btn_saying)
	protected Button btn_saying;
	
	@ViewInject(id=R.id.btn_send)
	protected Button btn_send;
	
	@ViewInject(id=R.id.top_view_text)
	protected TextView top_view_text;
	
	@ViewInject(id=R.id.lv_contain)
	protected ListView listview;
	
	@ViewInject(id=R.id.et_content)
	protected EditText  et_content;
	
	@ViewInject(id=R.id.ll_anniu)
	protected LinearLayout ll_anniu;
	
	@ViewInject(id=R.id.ll_anniu2)
	protected LinearLayout ll_anniu2;
	
	@ViewInject(id=R.id.tv_tips)
	protected TextView tv_tips;

	@ViewInject(id=R.id.rl_tools)
	protected RelativeLayout rl_tools;

	@ViewInject(id=R.id.tv_orderid)
	protected TextView tv_orderid;
	
	/**
	 * Created in initActivity; initOrder, sendMsg and the broadcast receiver all call it, so it
	 * must exist before any of them runs.
	 */
	ChatAdapter		adapter ;
	
	/**
	 * Own user id from Preference, stamped as the sender on every message created in appendItem.
	 */
	private String uid ;
	
	private DialogLoading loading;
	
	/**
	 * Avatar URL of the servant, set by initOrder and read by initOtherHolder for incoming rows;
	 * stays empty when the servant has no avatar.
	 */
	String orderHead = "" ;
	
	/**
	 * Servant gender copied from initOrder; initOtherHolder uses it to choose the default avatar
	 * when orderHead is empty.
	 */
	int gender = 0 ;
	
	/**
	 * Set in initActivity and used by getView to inflate every row layout.
	 */
	public LayoutInflater inflater = null ;
	
	/**
	 * Startup order matters here. info is read from the intent first, then the order request is
	 * started. initActivity creates the adapter, whose constructor already queries messages by
	 * info's order id. initOrder then fills the card from the intent data. The receiver is
	 * registered last, and messages of this order are marked read in the local database.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		// 拿到信息
		Parcelable obj = getIntent().getParcelableExtra(MSG);
		if(null!=obj && obj instanceof MsgOrderInfoDto){
			info = (MsgOrderInfoDto)obj ;
		}
		uid = Preference.instance(context).getString("UID");
		loading = new DialogLoading(context) ;
		// The request is started before the adapter exists; its callback calls initOrder, which in
		// turn calls adapter.updateList.
		getorder(info.getOrderId());
		initActivity() ;
		// First fill of the card from the data passed in the intent; it returns early if servant
		// or order info is still missing and runs again from getorder's callback.
		initOrder() ;
		initSendButton() ;
		// Paired with unregisterReceiver in onDestroy.
		registerMainUpdate() ;
		// 更新为已读
		new ScNotifymsgDB().updateStateByOrderId(context, info.getOrderId());
	}
	
	
	// 第一步 初始化 布局 监听
	public void initActivity(){
		top_view_text.setText("联系Ta");
		// Must be set before the adapter is attached, because getView inflates rows with it.
		inflater = LayoutInflater.from(this);
		// The constructor itself calls updateList, so the list is already loaded here.
		adapter = new ChatAdapter() ;
		listview.setAdapter(adapter);
		// Scrolls to the newest message; with an empty list this passes -1.
		listview.setSelection(adapter.list.size() - 1);
	}
	
	
	// 第二步 设置订单详情
	public void initOrder(){
		// Fills the summary card from info: avatar, order number, rating, name, time span, date,
		// weekday, price, tip and state. It then sets the deal view's visibility and reloads the
		// chat list so rows pick up the new orderHead and gender.
		Data.servant_info serv = info.getServantInfo() ;
		Data.orders_info order = info.getOrdersInfo() ;
		// Either part missing leaves the card untouched; the later call from getorder's callback
		// can still fill it.
		if(null==serv||null==order){
			return ;
		}
		CircleImageView iv_logo= (CircleImageView)findViewById(R.id.iv_logo);	
		String avatar = serv.getAvatar() ;
		if(!CheckUtil.isNull(avatar)){
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(avatar, iv_logo);
			// Kept so incoming message rows show the same avatar as the card.
			orderHead = avatar ;
		}else{
			// Without an avatar URL, gender 1 gets the male default image and any other value the
			// general one.
			if(serv.getGender() == 1){
				iv_logo.setImageResource(R.drawable.avg_male);
			}else{
				iv_logo.setImageResource(R.drawable.avg);
			}
		}
		
		tv_orderid.setText("订单号:"+order.getId());
		
		RatingBar ratingBar1= (RatingBar)findViewById(R.id.ratingBar1);
		// A cmvol of 0 shows zero stars instead of dividing by zero; otherwise the rating is total
		// score over cmvol.
		ratingBar1.setRating(serv.getCmvol() == 0 ? 0 : serv.getScore() / serv.getCmvol());
		
		TextView 	tv_name = (TextView)findViewById(R.id.tv_name);
    	tv_name.setText(serv.getName());	
    	
    	TextView 	tv_time = (TextView)findViewById(R.id.tv_time);
		tv_time.setText(DateUtil.getTimeBucket(order.getShours(), order.getDuration()));
		
		TextView 	tv_date = (TextView)findViewById(R.id.tv_date);
		// Order dates are in seconds and DateUtil takes milliseconds, so 86,400 becomes
		// 86,400,000.
		tv_date.setText(DateUtil.parseToString(order.getOrderdate() * 1000l, "yyyy-MM-dd"));
		
		TextView 	tv_week = (TextView)findViewById(R.id.tv_week);
		tv_week.setText(CalendarUtil.getWeeksNameTotal(order.getOrderdate()));
		
		TextView 	tv_price = (TextView)findViewById(R.id.tv_price);
		tv_price.setText("单价"+OrderUtil.getPriceStr(order.getTotalprice(), "￥0.00"));
		
		TextView 	tv_addprice = (TextView)findViewById(R.id.tv_addprice);
		tv_addprice.setText("小费"+OrderUtil.getPriceStr(order.getAddprice(), "￥0.00"));
		
		TextView 	tv_state = (TextView)findViewById(R.id.tv_state);
		tv_state.setText(ContantsUtil.OrderType.getOrderStateStr(order.getState()));
		
		gender = serv.getGender() ;
		
		// Decides whether the order_view_deal area is shown for this order.
		initOrderDeal(order) ;
		
		// Reload so rows bound before this point are redrawn with the current orderHead and
		// gender.
		adapter.updateList() ;
	}
	
	
	/**
	 * Builds the order's start moment: the calendar day of orderdate with the hour replaced by
	 * shours and minute and second set to 0. For shours 14 that is 14:00:00 on the order day. The
	 * deal view is visible only when DateUtil.isTimeoutHalfhour accepts that time, and hidden
	 * otherwise.
	 */
	public void initOrderDeal(Data.orders_info myorder){
		Calendar cal = Calendar.getInstance();
		// Seconds to milliseconds, as in initOrder.
		cal.setTimeInMillis(myorder.getOrderdate() * 1000l);;
		cal.set(Calendar.HOUR_OF_DAY, myorder.getShours());
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		if(null!=myorder&&DateUtil.isTimeoutHalfhour(cal.getTimeInMillis())  ){
			findViewById(R.id.order_view_deal).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.order_view_deal).setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Hooks a text watcher to the input box and makes this activity the send button's click
	 * handler; only afterTextChanged does any work, setting the send button background.
	 */
	public void initSendButton(){
		TextWatcher tw_TextChanged = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					btn_send.setBackgroundResource(R.drawable.btn_send_select);
				} else {
					btn_send.setBackgroundResource(R.drawable.btn_send_select);
				}
			}
		};
		et_content.addTextChangedListener(tw_TextChanged);
		// onClick receives the tap and checks the view id.
		btn_send.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only btn_send is handled; other ids fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.btn_send:
			String s	= et_content.getText().toString() ;
			if(!TextUtils.isEmpty(s)){
				// The box is cleared before the message is added. appendItem only adds the row in
				// memory, and the send starts when that row is first drawn.
				et_content.setText("");
				adapter.appendItem(s);
			}else{
				// An empty message is not appended and only shows a tip.
				showTip("消息内容不能为空！");
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Asks the server for one order by id and shows a loading dialog until the reply. The body is
	 * the GETORDER request code merged with the serialized get_action carrying the id. A reply
	 * holding sc_orderinfo is stored into info and shown again through initOrder. Any other reply
	 * is passed to err, which dismisses the dialog and toasts its status.
	 */
	public void getorder(long orderid){
		Op.get_action.Builder op = Op.get_action.newBuilder();
		op.setId(orderid);
		byte[] result = op.build().toByteArray();
		loading.show("获取订单信息");
		HttpUtil.request(ContantsUtil.ORDER, "post",ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETORDER, result),new HttpUtil.CallBack() {
			@Override
			public void callback(ProBuf probuf) {
				loading.dismiss();
				if(probuf.getObj() instanceof Op.sc_orderinfo){
					Op.sc_orderinfo tempData = (Op.sc_orderinfo) probuf.getObj() ;
					info.setscOrderinfo(tempData);
					// 初始化当前订单
					initOrder() ;
				}else{
					// Unexpected payloads go through the same path as transport errors, so the
					// dialog is always dismissed.
					err(probuf) ;
				}
			}
			@Override
			public void err(ProBuf proBuf){
				loading.dismiss();
				ToastTool.showToast(proBuf.status,context);
			}
		});
	}
	
	
	// 发送消息
	public void sendMsg(final ScNotifymsg nf){
		// 更新本地
		new ScNotifymsgDB().save(context, nf) ;
		// The message is saved locally first, so it stays in the database even when the send below
		// cannot start.
		Data.orders_info myorder = info.getOrdersInfo();
		Data.servant_info myservant = info.getServantInfo();
		if(null==myorder||null==myservant){
			// Without order or servant data there is no recipient, so the saved row is set to
			// state -1, the list is reloaded from the database and toast code -20001 is shown.
			new ScNotifymsgDB().updateStateById(context, nf.getId(), -1) ;
			adapter.updateList() ;
			ToastTool.showToast(-20001,context);
			return ;
		}
		// The request wraps a single cs_msgtomsg in a cs_msgtolist.
		Op.cs_msgtolist.Builder op = Op.cs_msgtolist.newBuilder();
		Op.cs_msgtomsg.Builder data = Op.cs_msgtomsg.newBuilder();
		// sid is the own UID read again from Preference, and uid is the servant's id, so one
		// message goes from this user to the order's servant.
		data.setSid(Preference.instance(context).getString("UID"));
		data.setUid(myservant.getId());
		data.setOrderid(myorder.getId());
		data.setMsg(nf.getMsgcontext());
		op.addList(data);
		byte[] result = op.build().toByteArray();
		// This HttpUtil.request overload receives nf and the context, not a callback, so any reply
		// handling happens inside HttpUtil with nf, which carries the progress bar and status
		// views set in initMeHolder.
		HttpUtil.request(ContantsUtil.MSG, "msg",ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.CSSENDMSG, result),nf,context) ;
	}
	
	
	/**
	 * Click handler that asks for confirmation before calling the servant; without servant data it
	 * only shows toast code -20001.
	 */
	public void contact(View view){
		final Data.servant_info 	myinfo = info.getServantInfo();
		if(null == myinfo){
			ToastTool.showToast(-20001,context);
			return ;
		}
		final AlertDialog adversion = new AlertDialog(context,"是否拨打当前技师电话?");
		adversion.setSubContent(myinfo.getPhone());
		adversion.setCallBack(new AlertDialog.CallBack() {
			@Override
			public void cancel() {
				adversion.dismiss() ;
			}
			@Override
			public void callBack() {
				  // ACTION_CALL dials straight away, without the dialer screen, and needs the
				  // CALL_PHONE permission.
				  startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + myinfo.getPhone())));  
			}
		});
		adversion.show() ;
	}
	
	
	/**
	 * Click handler that opens ChargebackActivity with the order id under the "ORDER" key, using
	 * BasicActivity's startActivity overload that takes a Bundle and a target class.
	 */
	public void refund(View view){
		Bundle bu = new Bundle() ;
		bu.putLong("ORDER", info.getOrderId());
		startActivity(bu,ChargebackActivity.class);
	}
	

	/**
	 * 注册消息更新广播监听
	 *
	 */
	public void registerMainUpdate(){
		// Listens for broadcasts with action "MAIN"; the extras must carry an int "CODE".
		IntentFilter filter=new IntentFilter("MAIN");  
		msgBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				// getExtras() is read without a null check, so senders are expected to include
				// extras.
				int code = intent.getExtras().getInt("CODE");
				switch(code){
					// Both codes reload the list from the database; 80002 also shows a tip. Other
					// codes are ignored.
					case 80001:
						adapter.updateList() ;
					break ;
					case 80002:
						adapter.updateList() ;
						showTip("收到新消息");
					break ;
				}
			}
		};
		registerReceiver(msgBroadcastReceiver, filter) ;
	}
	
	/**
	 * Kept as a field so onDestroy can unregister the same receiver instance.
	 */
	BroadcastReceiver msgBroadcastReceiver;  
	
	@Override
	protected void onDestroy() {
		// Unregistering stops the receiver from calling the adapter after the activity is gone and
		// releases its hold on this activity.
		unregisterReceiver(msgBroadcastReceiver) ;
		super.onDestroy() ;
	}
	
	

	/**
	 * Supplies the chat rows from list, which normally comes from the database through updateList
	 * and may also hold unsent messages added by appendItem. Each row has a view type from
	 * getItemViewType, and getView inflates or reuses a layout with a holder of that type.
	 */
	class ChatAdapter extends BaseAdapter {

		/**
		 * Replaced by each updateList, so messages added only in memory by appendItem are dropped
		 * unless sendMsg has already saved them.
		 */
		List<ScNotifymsg>		list ;
		
		/**
		 * ListView keeps one recycling pool per type, so every value getItemViewType returns must
		 * stay below this count.
		 */
		final int VIEW_TYPE_COUNT = 11 ;
		final int VIEW_TYPE_0 = 0 ;
		final int VIEW_TYPE_1 = 1 ;
		final int VIEW_TYPE_2 = 2 ;
		final int VIEW_TYPE_3 = 3 ;
		final int VIEW_TYPE_4 = 4 ;
		final int VIEW_TYPE_5 = 5 ;
		final int VIEW_TYPE_6 = 6 ;
		final int VIEW_TYPE_7 = 7 ;
		final int VIEW_TYPE_8 = 8 ;
		final int VIEW_TYPE_9 = 9 ;
		final int VIEW_TYPE_10 = 10 ;
		
		/**
		 * The outer instance's info, uid and listview must already be set, because updateList uses
		 * info's order id and the list view.
		 */
		public ChatAdapter(){
			updateList() ;
		}
	
		/**
		 * Builds an outgoing message in memory and shows it at the bottom of the list. State 3
		 * makes initMeHolder send it the first time the row is bound.
		 */
		public void appendItem(String body){
			ScNotifymsg nf = new ScNotifymsg() ;
			// The current time in milliseconds serves as the local id, so two messages created in
			// the same millisecond would share an id.
			nf.setId(System.currentTimeMillis());
			nf.setSenduid(uid);
			nf.setOrderid(info.getOrderId());
			nf.setMsgtype(101);
			nf.setMsgcontext(body);
			// Stored in seconds: 5,250 ms becomes 5.
			nf.setTimesstamp(System.currentTimeMillis()/1000);
			nf.setState(3);
			list.add(nf) ;
			notifyDataSetChanged();
			listview.setSelection(list.size() - 1);
		}
		
		/**
		 * Reloads this order's messages from ScNotifymsgDB, redraws the list and scrolls to the
		 * last row. The filter string holds the same numbers, 1 and 101, that getItemViewType
		 * switches on.
		 */
		public void updateList(){
			list	=	new ScNotifymsgDB().queryByOrderId(context, info.getOrderId() ,"1,101") ;
			notifyDataSetChanged() ;
			listview.setSelection(list.size() - 1);
		}
		

		@Override
		public int getCount() {
			return list.size() ;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position) ;
		}

		@Override
		public long getItemId(int position) {
			return position ;
		}
		
		//0 我发送的, 1 别人发送的
		@Override
		public int getItemViewType(int position) {
			// Only msgtype 101 maps to type 0, the outgoing-text layout. Type 1 is the starting
			// value, so msgtype 1, msgtype 0 and any other value give the incoming-text layout.
			ScNotifymsg map = (ScNotifymsg) getItem(position);
			final int msgtype = map.getMsgtype();
			final int ordertype = map.getOrderoptype();
			int VIEW_TYPE = VIEW_TYPE_1 ;
			// Prints each row's msgtype and orderoptype to standard output every time a type is
			// asked for.
			System.out.println("MSG:"+map.getMsgtype()+"<=>"+map.getOrderoptype());
			switch(msgtype){
				case 101:
					VIEW_TYPE = VIEW_TYPE_0 ;
				break ;
				case 1 :
					VIEW_TYPE = VIEW_TYPE_1 ;
				break ;
				// The inner switch has only a default branch, so msgtype 0 returns type 1 whatever
				// orderoptype is.
				case 0 :
					switch(ordertype){
						default :
							return VIEW_TYPE ;
					}
			}
			return VIEW_TYPE;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		/**
		 * Standard holder pattern. With no convertView, it inflates the layout for the row type
		 * and stores a holder as the tag. With a recycled view it takes the holder back from the
		 * tag. Then it hands the holder to the bind method for that type.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SendMessageHolder smHolder = null;
			SendPictureHolder spHolder = null;
			ReceivedMessageHolder rmHolder = null;
			ReceivedPictureHolder rpHolder = null;
			SendVoiceHolder svHolder = null;
			ReceiveVoiceHolder rvHolder = null;
			OrderHolder	orderHolder	=	null ;
			OrderFinishHolder	orderfinishHolder	=	null ;
			OrderDiyRefuseHolder	orderdiyRefuseHolder	=	null ;
			OrderSelectHolder	orderSelectHolder	=	null ;
			OrderEvaluateHolder	orderEvaluateHolder	=	null ;
			
			int type = getItemViewType(position);
			// The layouts are inflated with a null parent, so layout parameters from the row root
			// are not applied against the list.
			if (convertView == null) {
				switch (type) {
				case VIEW_TYPE_0:
					smHolder = new SendMessageHolder();
					convertView = inflater.inflate(R.layout.row_sent_message,	null);
					smHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
					smHolder.iv_userhead = (ImageView)convertView.findViewById(R.id.iv_userhead);
					smHolder.tv_chatcontent = (TextView)convertView.findViewById(R.id.tv_chatcontent);
					smHolder.pb_sending = (ProgressBar)convertView.findViewById(R.id.pb_sending);
					smHolder.msg_status = (ImageView)convertView.findViewById(R.id.msg_status);
					smHolder.tv_ack = (TextView)convertView.findViewById(R.id.tv_ack);
					 convertView.setTag(smHolder);
					break;
				case VIEW_TYPE_1:
					rmHolder = new ReceivedMessageHolder();
					convertView = inflater.inflate(R.layout.row_received_message,null);
					rmHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
					rmHolder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
					rmHolder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					rmHolder.tv_userid = (TextView) convertView.findViewById(R.id.tv_userid);
					convertView.setTag(rmHolder);
					break;
				case VIEW_TYPE_2:
					spHolder = new SendPictureHolder();
					convertView = inflater
							.inflate(R.layout.row_sent_picture, null);
					spHolder.timestamp = (TextView) convertView
							.findViewById(R.id.timestamp);
					spHolder.iv_userhead = (ImageView) convertView
							.findViewById(R.id.iv_userhead);
					spHolder.iv_sendPicture = ((ImageView) convertView
							.findViewById(R.id.iv_sendPicture));
					spHolder.progressBar = ((ProgressBar) convertView
							.findViewById(R.id.progressBar));
					spHolder.percentage = (TextView) convertView
							.findViewById(R.id.percentage);
					spHolder.msg_status = (ImageView) convertView
							.findViewById(R.id.msg_status);
					spHolder.tv_ack = (TextView) convertView
							.findViewById(R.id.tv_ack);
					convertView.setTag(spHolder);

					break;
				case VIEW_TYPE_3:
					rpHolder = new ReceivedPictureHolder();
					convertView = inflater.inflate(
							R.layout.row_received_picture, null);
					rpHolder.timestamp = (TextView) convertView
							.findViewById(R.id.timestamp);
					rpHolder.iv_userhead = (ImageView) convertView
							.findViewById(R.id.iv_userhead);
					rpHolder.iv_sendPicture = ((ImageView) convertView
							.findViewById(R.id.iv_sendPicture));
					rpHolder.progressBar = (ProgressBar) convertView
							.findViewById(R.id.progressBar);
					rpHolder.percentage = (TextView) convertView
							.findViewById(R.id.percentage);
					rpHolder.tv_userid = (TextView) convertView
							.findViewById(R.id.tv_userid);
					convertView.setTag(rpHolder);

					break;
				case VIEW_TYPE_4:
					svHolder = new SendVoiceHolder();
					convertView = inflater.inflate(
							R.layout.row_sent_voice, null);
					svHolder.timestamp = (TextView) convertView
							.findViewById(R.id.timestamp);
					svHolder.iv_userhead = (ImageView) convertView
							.findViewById(R.id.iv_userhead);
					svHolder.iv_sendVoice = (ImageView) convertView
							.findViewById(R.id.iv_sendVoice);
					svHolder.progressBar = (ProgressBar) convertView
							.findViewById(R.id.progressBar);
					svHolder.percentage = (TextView) convertView
							.findViewById(R.id.percentage);
					svHolder.msg_status = (ImageView) convertView
							.findViewById(R.id.msg_status);
					svHolder.tv_ack = (TextView) convertView
							.findViewById(R.id.tv_ack);
					convertView.setTag(svHolder);
					
					break;
				case VIEW_TYPE_5:
					rvHolder = new ReceiveVoiceHolder();
					convertView = inflater.inflate(
							R.layout.row_received_voice, null);
					rvHolder.timestamp = (TextView) convertView
							.findViewById(R.id.timestamp);
					rvHolder.iv_userhead = (ImageView) convertView
							.findViewById(R.id.iv_userhead);
					rvHolder.iv_sendVoice = (ImageView) convertView
							.findViewById(R.id.iv_sendVoice);
					rvHolder.progressBar = (ProgressBar) convertView
							.findViewById(R.id.progressBar);
					rvHolder.percentage = (TextView) convertView
							.findViewById(R.id.percentage);
					rvHolder.tv_userid = (TextView) convertView
							.findViewById(R.id.tv_userid);
					convertView.setTag(rvHolder);
					break;
				case VIEW_TYPE_6: 
					orderHolder = new OrderHolder() ;
					convertView = inflater.inflate(R.layout.row_order, null);
					break ;
				case VIEW_TYPE_7: 
					// 订单完成
					orderfinishHolder = new OrderFinishHolder() ;
					convertView = inflater.inflate(R.layout.row_sent_message, null);
					break ;
				case VIEW_TYPE_8: 
					orderdiyRefuseHolder = new OrderDiyRefuseHolder() ;
					convertView = inflater.inflate(R.layout.row_sent_message, null);
					break ;
				case VIEW_TYPE_9: 
					orderSelectHolder = new OrderSelectHolder() ;
					convertView = inflater.inflate(R.layout.row_order_select, null);
					orderSelectHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money) ;
					orderSelectHolder.btn_order_select = (Button) convertView.findViewById(R.id.btn_select) ;
					convertView.setTag(orderSelectHolder);
					break ;
				case VIEW_TYPE_10: 
					orderEvaluateHolder= new OrderEvaluateHolder() ;
					convertView = inflater.inflate(R.layout.row_sent_message, null);
					break ;
				}

			} else {
				// ListView only hands back a recycled view of the same type, so the tag's class
				// matches the type here.
				switch (type) {
				case VIEW_TYPE_0:
					smHolder = (SendMessageHolder) convertView.getTag();
					break;
				case VIEW_TYPE_1:
					rmHolder = (ReceivedMessageHolder) convertView.getTag();
					break;
				case VIEW_TYPE_2:
					spHolder = (SendPictureHolder) convertView.getTag();
					break;
				case VIEW_TYPE_3:
					rpHolder = (ReceivedPictureHolder) convertView.getTag();
					break;
				case VIEW_TYPE_4:
					svHolder = (SendVoiceHolder) convertView.getTag();
					break;
				case VIEW_TYPE_5:
					rvHolder = (ReceiveVoiceHolder) convertView.getTag();
					break;
					
				case VIEW_TYPE_6:
					orderHolder = (OrderHolder) convertView.getTag();
					break;
				case VIEW_TYPE_7:
					orderfinishHolder = (OrderFinishHolder) convertView.getTag();
					break;
				case VIEW_TYPE_8:
					orderdiyRefuseHolder = (OrderDiyRefuseHolder) convertView.getTag();
					break;
				case VIEW_TYPE_9:
					orderSelectHolder = (OrderSelectHolder) convertView.getTag();
					break;
				case VIEW_TYPE_10:
					orderEvaluateHolder = (OrderEvaluateHolder) convertView.getTag();
					break;
				}
			}
			
			// Text rows are bound with the position. The order-related init methods get the type
			// value instead, in their parameter named position.
			switch(type){
				case VIEW_TYPE_0:
					initMeHolder(smHolder, position, convertView, parent) ;
					break ;
				case VIEW_TYPE_1:
					initOtherHolder(rmHolder, position, convertView, parent) ;
				break ;
				case VIEW_TYPE_2:
					initMeHolder(spHolder, position, convertView, parent) ;
				break ;
				
				case VIEW_TYPE_3:
					initOtherHolder(rpHolder, position, convertView, parent) ;
				break ;
				
				case VIEW_TYPE_4:
					initMeHolder(svHolder, position, convertView, parent) ;
				break ;
				
				case VIEW_TYPE_5:
					initOtherHolder(rvHolder, position, convertView, parent) ;
				break ;
				
				case VIEW_TYPE_6:
					initOrder(orderHolder, type, convertView, parent) ;
				break ;
				case VIEW_TYPE_7:
					initFinishOrder(orderfinishHolder, type, convertView, parent) ;
				break ;
				case VIEW_TYPE_8:
					initOrderDiyRefuseOrder(orderdiyRefuseHolder, type, convertView, parent) ;
				break ;
				case VIEW_TYPE_9:
					initOrderSelectHolderOrder(orderSelectHolder, type, convertView, parent) ;
				break ;
				case VIEW_TYPE_10:
					initOrderEvaluateHolderOrder(orderEvaluateHolder, type, convertView, parent) ;
				break ;
			}

			return convertView;
		}
		
		public void initMeHolder(SendVoiceHolder holder, int position, View convertView,ViewGroup parent){
			
		}
		
		private void initOtherHolder(ReceiveVoiceHolder rvHolder, int position,View convertView, ViewGroup parent) {
			
		}
		
		// 我发送的消息
		public void initMeHolder(SendMessageHolder holder, int position, View convertView,ViewGroup parent){
			// Binds an outgoing text row with its time, text and own avatar, then sets the send
			// indicator from the message state. State 3 sends the message. State -1 shows the
			// status icon. State 2 shows the progress bar. Any other state hides both.
			final ScNotifymsg map = (ScNotifymsg) getItem(position);
			holder.timestamp.setText(DateUtil.parseToString(map.getTimesstamp() * 1000l, "yyyy-MM-dd HH:mm"));
			holder.tv_chatcontent.setText(map.getMsgcontext());
			// The own avatar URL comes from the "avtar" preference. When it is empty, no image is
			// set, so a recycled row keeps its earlier picture.
			String avtarStr = Preference.instance(context).getString("avtar");
			if(!CheckUtil.isNull(avtarStr)){
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(avtarStr, holder.iv_userhead);
			}
			if(map.getState() == 3){
				// 发送中状态
				map.setState(2) ;
				holder.pb_sending.setVisibility(View.VISIBLE);
				holder.msg_status.setVisibility(View.GONE);
				// The row's progress bar and status icon go along with the message, so they can be
				// updated once the request finishes; after the row is recycled these views may
				// belong to another message.
				map.setPb_sending(holder.pb_sending) ;
				map.setMsg_status(holder.msg_status) ;
				MsgActivity.this.sendMsg(map) ;
			}else if(map.getState() == -1){
				// 发送失败
				holder.pb_sending.setVisibility(View.GONE);
				holder.msg_status.setVisibility(View.VISIBLE);
			}else if(map.getState() == 2){
				// 发送中状态
				holder.pb_sending.setVisibility(View.VISIBLE);
				holder.msg_status.setVisibility(View.GONE);
			}else{
				holder.pb_sending.setVisibility(View.GONE);
				holder.msg_status.setVisibility(View.GONE);
			}
		}
		
		public void initMeHolder(SendPictureHolder holder, int position, View convertView,ViewGroup parent){
			
		}
		
		/**
		 * Binds an incoming text row: time, text, and the servant's avatar from orderHead, or the
		 * gender-based default image when there is none.
		 */
		public void initOtherHolder(ReceivedMessageHolder holder, int position, View convertView,ViewGroup parent){
			final ScNotifymsg map = (ScNotifymsg) getItem(position);
			holder.timestamp.setText(DateUtil.parseToString(map.getTimesstamp() * 1000l, "yyyy-MM-dd HH:mm"));
			holder.tv_chatcontent.setText(map.getMsgcontext());
			
			String avtarStr = orderHead ;
			if(!CheckUtil.isNull(avtarStr)){
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(avtarStr, holder.iv_userhead);
			}else{
				if(gender == 1){
					holder.iv_userhead.setImageResource(R.drawable.avg_male);
				}else{
					holder.iv_userhead.setImageResource(R.drawable.avg);
				}
			}
		}
		
		public void initOtherHolder(ReceivedPictureHolder holder, int position, View convertView,ViewGroup parent){
			
		}
		
		public void initLogHolder(LogHolder holder, int position, View convertView,ViewGroup parent){
			
		}
		
		public void initOrder(OrderHolder holder, int position, View convertView,ViewGroup parent){
			
		}
		
		public void initFinishOrder(OrderFinishHolder holder, int position, View convertView,ViewGroup parent){
			
		}
		public void initOrderDiyRefuseOrder(OrderDiyRefuseHolder holder, int position, View convertView,ViewGroup parent){
			
		}
		public void initOrderSelectHolderOrder(OrderSelectHolder holder, int position, View convertView,ViewGroup parent){
			// A new listener is set on every bind, replacing the one from the previous use of a
			// recycled row; tapping opens TopupActivity with no extras.
			holder.btn_order_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击以后进入充值页面
					MsgActivity.this.startActivity(null,TopupActivity.class);
					
				}
			});
		}
		public void initOrderEvaluateHolderOrder(OrderEvaluateHolder holder, int position, View convertView,ViewGroup parent){
			
		}
		
	}
	
	/**
	 * Views of an outgoing text row, looked up once in getView and kept as the row's tag.
	 * pb_sending and msg_status are also passed to the message in initMeHolder.
	 */
	class SendMessageHolder {
		TextView		tv_ack ;
		TextView		timestamp;
		TextView		tv_chatcontent ;
		ImageView		iv_userhead ;
		ProgressBar 	pb_sending ;
		ImageView 		msg_status ;
	}

	class SendPictureHolder {
		TextView 		tv_ack ;
		TextView 		timestamp;
		TextView 		percentage;
		ImageView 		iv_userhead;
		ImageView 		iv_sendPicture;
		ProgressBar 	progressBar;
		ImageView 		msg_status;
	}

	class ReceivedMessageHolder {
		TextView timestamp;
		ImageView iv_userhead;
		TextView tv_chatcontent;
		TextView tv_userid;
		
	}

	class ReceivedPictureHolder {
		TextView timestamp;
		ImageView iv_userhead;
		ImageView iv_sendPicture;
		ProgressBar progressBar;
		TextView percentage;
		TextView tv_userid;
	}
	
	class LogHolder{
		TextView times;
		TextView message;
	}
	
	
	class SendVoiceHolder {
		TextView 		tv_ack ;
		TextView 		timestamp;
		TextView 		percentage;
		ImageView 		iv_userhead;
		ImageView 		iv_sendVoice;
		ProgressBar 	progressBar;
		ImageView 		msg_status;
	}
	
	
	class ReceiveVoiceHolder {
		TextView timestamp;
		ImageView iv_userhead;
		ImageView iv_sendVoice;
		ProgressBar progressBar;
		TextView percentage;
		TextView tv_userid;
	}
	
	class OrderHolder{
	}
	
	class OrderFinishHolder{
	}
	class OrderDiyRefuseHolder{
		
	}
	/**
	 * Views of the row_order_select layout; only btn_order_select is used, in
	 * initOrderSelectHolderOrder.
	 */
	class OrderSelectHolder{
		TextView 		tv_money;
		Button btn_order_select;
	}
	
	
	class OrderEvaluateHolder{
	}

}
