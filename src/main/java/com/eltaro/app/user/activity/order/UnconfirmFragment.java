/*
 * Shows the current user's orders for Sctype 1 in a pull-to-refresh list, fetched page by page
 * over protobuf requests. Each row lets the user cancel, pay or move on to the DIY screen.
 * onCreate builds the adapter, and the adapter's constructor also creates the shared list field.
 * onCreateView then binds the views and starts the first load through onRefresh. loadData is the
 * only path that fills list: isLoading keeps pulls from sending parallel requests, and page tracks
 * which slice to ask for next. The adapter picks one of four row layouts from each order's state,
 * and its buttons call cancleOrder, toDiy or open PayActivity.
 */
package com.eltaro.app.user.activity.order;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.diy.DiyActivity;
import com.eltaro.app.user.activity.msg.dto.MsgOrderInfoDto;
import com.eltaro.app.user.activity.pay.PayActivity;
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
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.eltaro.app.user.widget.listview.PLayout;
import com.eltaro.app.user.widget.listview.PLayout.OnRefreshListener;
import com.eltaro.app.user.widget.listview.PListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Op.cs_getorders;
import msg.protobuf.data.Op.cs_getorders.Builder;
import msg.protobuf.data.Op.cs_order_op;
import msg.protobuf.data.Op.sc_code;
import msg.protobuf.data.Op.sc_order_info;
import msg.protobuf.data.Op.sc_orders;

public class UnconfirmFragment extends BaseFragment implements OnClickListener,OnRefreshListener{

	private String TAG = UnconfirmFragment.class.getName();
	
	/**
	 * Set when a request goes out and cleared on both the success and error paths. While it is
	 * true, loadData does nothing, so a second pull or load-more during a request is dropped
	 * rather than queued.
	 */
	private boolean isLoading = false;
	/**
	 * One-based number of the next slice to request. onRefresh resets it to 1, and it is
	 * incremented after every successful response, including short ones.
	 */
	private Integer page = 1;
	private int Sctype = 1;// 1 代表 未确认订单

	@ViewInject(id = R.id.content_view)
	private PListView listView;
	@ViewInject(id = R.id.refresh_view)
	private PLayout ptrl;
	/**
	 * Shared with TechnicianAdapter, whose constructor creates it. It is null until onCreate has
	 * built the adapter, so loadData and pageChange must not run before that.
	 */
	public List<sc_order_info> list;


	public static UnconfirmFragment getInstance(){
		UnconfirmFragment newFragment = new UnconfirmFragment();
		return newFragment;
	}

	/**
	 * Built once in onCreate, so a recreated view reattaches the same adapter and the rows already
	 * loaded.
	 */
	TechnicianAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new TechnicianAdapter(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_unconfirm_fragment,container,false);
		// The loading dialog is created here, so cancleOrder can only run after the view has been
		// created.
		loading = new DialogLoading(context);
		fieldView(view);
		initActivity();
		return view;
	}

	/**
	 * The adapter is attached before the first load so that notifyDataSetChanged in the response
	 * reaches this list view. onRefresh(null) then requests page 1.
	 */
	public void initActivity(){
		listView.setAdapter(adapter);
		ptrl.setOnRefreshListener(this);
		onRefresh(null);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The fragment is passed as the click listener to showEmptyView, so a btn_reload click in
		// the empty view restarts loading from page 1.
		case R.id.btn_reload:
			onRefresh(null);
			break;


		}
	}
	
	/**
	 * Requests one slice and merges the reply into list. Before the request, the empty view is set
	 * to mode 3 if nothing is shown yet, otherwise hidden with 0. After the reply, success uses 2
	 * and error uses 1 when the list is still empty, and 0 otherwise.
	 */
	private void loadData(){
		if(!isLoading){
			isLoading = true;
			if(list.size()<=0){
				showEmptyView(3, null, this);
			}else{
				showEmptyView(0, null, this);
			}
			
			Builder od = cs_getorders.newBuilder();
			od.setUid(Preference.instance(context).getString("UID"));
			od.setSctype(Sctype);
			// Both values are derived from page. Page 1 sends start 0 and count 9, page 2 sends
			// start 10 and count 19, and page 3 sends start 20 and count 29.
			od.setStart((page-1)*10);
			od.setCount(page*10-1);
			
			byte[] result = od.build().toByteArray();

			// ProtoBufUtil.byteMerger puts the GETORDERS request code in front of the serialized
			// message. The callback receives the decoded reply through probuf.getObj().
			HttpUtil.request(ContantsUtil.SERVANT,"post" ,ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETORDERS ,result),new HttpUtil.CallBack(){

				@Override
				public void callback(ProBuf probuf) {

					if(probuf.getObj() instanceof sc_orders){
						// Only a page-1 reply replaces the list; later pages append to it, which
						// is how load-more extends the rows.
						if(page<2)
							list.clear();
						sc_orders orders = (sc_orders) probuf.getObj();
						List<sc_order_info> tempData = orders.getListsList();
						list.addAll(tempData);
						// A reply with fewer than 10 rows only shows a tip. page is still
						// incremented, so a later load-more asks for the next slice anyway.
						if(tempData.size()<10){
							showTip("已经全部加载完毕");
						}
						page++;
						if(list.size()<=0){
							showEmptyView(2, null, UnconfirmFragment.this);
						}else{
							showEmptyView(0, null, UnconfirmFragment.this);
						}
						adapter.notifyDataSetChanged();
						// The pull state is ended with code 0 here and with code 1 in err.
						ptrl.refreshFinish(0);
					}
					else if (probuf.getObj() instanceof sc_code) {
						sc_code scode = (sc_code) probuf.getObj();
						probuf.status = scode.getReturncode().getReturncode();
						err(probuf);
					}
					else{
						err(probuf);
					}
					isLoading = false;
				}

				@Override
				public void err(ProBuf probuf) {
					
					// On error the rows already shown stay in place; only an empty list switches
					// to empty-view mode 1.
					if(list.size()<=0){
						showEmptyView(1, null, UnconfirmFragment.this);
					}else{
						showEmptyView(0, null, UnconfirmFragment.this);
					}
					ptrl.refreshFinish(1);
					isLoading = false;
				}
				
			});
		}
		
		
	}

	/**
	 * Adapter over the outer list field. Its constructor replaces list with a new empty ArrayList,
	 * so building another adapter would drop the loaded rows.
	 */
	class TechnicianAdapter extends BaseAdapter{
		final int VIEW_TYPE_COUNT =4;

		final int VIEW_TYPE_2 = 0;//对应状态2
		final int VIEW_TYPE_3 = 1;//对应状态1
		final int VIEW_TYPE_4 = 2;//对应状态12
		final int VIEW_TYPE_5 = 3;//对应状态5
		
		Context context;
		ContentResolver resolver;
		public TechnicianAdapter(Context context) {
			this.context = context;

			resolver = context.getContentResolver();
			list = new ArrayList<sc_order_info>();
		}

		/**
		 * Maps state 2, 1, 12 and 5 to view types 0 to 3. Any other state gets the same type as 5:
		 * for example, state 7 gives VIEW_TYPE_5 and the item_order_diy_unconfirm_wait layout.
		 */
		@Override
		public int getItemViewType(int position) {	
			System.out.println("############" + list.get(position).getOdif().getOtype() + " <==> " + list.get(position).getOdif().getState());
			return list.get(position).getOdif().getState() == 2 ? VIEW_TYPE_2 
					: list.get(position).getOdif().getState() == 1 ? VIEW_TYPE_3 
					: list.get(position).getOdif().getState() == 12 ? VIEW_TYPE_4 
					: list.get(position).getOdif().getState() == 5 ? VIEW_TYPE_5
					: VIEW_TYPE_5;
		}

		/**
		 * Must match the four distinct values getItemViewType returns. ListView only passes back a
		 * convertView of the same type, which is what lets getView cast getTag() to that type's
		 * holder class.
		 */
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

		/**
		 * Every row reports id 0.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Positions outside 0 to size-1 are ignored. Both removeItem overloads notify the list
		 * view after removing.
		 */
		public void removeItem(int position){
			if(position<0 || position>=list.size())
				return ;
			list.remove(position);
			notifyDataSetChanged();
		}
		
		/**
		 * Removes by equals, so only the first matching order goes. An order that is not in the
		 * list leaves it unchanged but still triggers a notify.
		 */
		public void removeItem(sc_order_info order){
			list.remove(order);
			notifyDataSetChanged();
		}
		
		/**
		 * Inflates a layout and builds its holder only when no convertView is given; otherwise the
		 * holder stored as the view's tag is reused. Only the holder for this type is non-null,
		 * and the switch passes it to the matching initView overload.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			DiyUnConfirmViewHolder diyUnConfirmViewHolder = null;
			DiyUnConfirmUnpayViewHolder diyUnConfirmUnpayViewHolder = null;
			DiyUnConfirmAddpriceViewHolder diyUnConfirmAddpriceViewHolder = null;
			DiyUnConfirmWaitViewHolder diyUnConfirmWaitViewHolder = null;

			int type = getItemViewType(position);

			if (convertView == null) {
				
				if(type == VIEW_TYPE_2) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_order_diy_unconfirm, null);
					diyUnConfirmViewHolder = new DiyUnConfirmViewHolder();
					diyUnConfirmViewHolder.iv_logo = (CircleImageView) convertView.findViewById(R.id.iv_logo);
					diyUnConfirmViewHolder.ratingBar1 = (RatingBar) convertView.findViewById(R.id.ratingBar1);
					diyUnConfirmViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					diyUnConfirmViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					diyUnConfirmViewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
					diyUnConfirmViewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
					diyUnConfirmViewHolder.tv_cause = (TextView) convertView.findViewById(R.id.tv_cause);
					diyUnConfirmViewHolder.tv_orderid = (TextView) convertView.findViewById(R.id.tv_orderid);
					diyUnConfirmViewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
					diyUnConfirmViewHolder.cancle = (Button) convertView.findViewById(R.id.cancle);
					diyUnConfirmViewHolder.feedback = (Button) convertView.findViewById(R.id.feedback);
					convertView.setTag(diyUnConfirmViewHolder);
				}
				else if (type == VIEW_TYPE_3) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_order_diy_unconfirm_uppay, null);
					diyUnConfirmUnpayViewHolder = new DiyUnConfirmUnpayViewHolder();
					diyUnConfirmUnpayViewHolder.iv_logo = (CircleImageView) convertView.findViewById(R.id.iv_logo);
					diyUnConfirmUnpayViewHolder.ratingBar1 = (RatingBar) convertView.findViewById(R.id.ratingBar1);
					diyUnConfirmUnpayViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					diyUnConfirmUnpayViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					diyUnConfirmUnpayViewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
					diyUnConfirmUnpayViewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
					diyUnConfirmUnpayViewHolder.tv_orderid = (TextView) convertView.findViewById(R.id.tv_orderid);
					diyUnConfirmUnpayViewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
					diyUnConfirmUnpayViewHolder.cancle = (Button) convertView.findViewById(R.id.cancle);
					diyUnConfirmUnpayViewHolder.pay = (Button) convertView.findViewById(R.id.pay);
					convertView.setTag(diyUnConfirmUnpayViewHolder);
				} 
				else if (type == VIEW_TYPE_4) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_order_diy_unconfirm_addprice, null);
					diyUnConfirmAddpriceViewHolder = new DiyUnConfirmAddpriceViewHolder();
					diyUnConfirmAddpriceViewHolder.iv_logo = (CircleImageView) convertView.findViewById(R.id.iv_logo);
					diyUnConfirmAddpriceViewHolder.ratingBar1 = (RatingBar) convertView.findViewById(R.id.ratingBar1);
					diyUnConfirmAddpriceViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					diyUnConfirmAddpriceViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					diyUnConfirmAddpriceViewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
					diyUnConfirmAddpriceViewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
					diyUnConfirmAddpriceViewHolder.tv_cause = (TextView) convertView.findViewById(R.id.tv_cause);
					diyUnConfirmAddpriceViewHolder.tv_orderid = (TextView) convertView.findViewById(R.id.tv_orderid);
					diyUnConfirmAddpriceViewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
					diyUnConfirmAddpriceViewHolder.tv_addprice = (TextView) convertView.findViewById(R.id.tv_addprice);
					diyUnConfirmAddpriceViewHolder.cancle = (Button) convertView.findViewById(R.id.cancle);
					diyUnConfirmAddpriceViewHolder.pay = (Button) convertView.findViewById(R.id.pay);
					convertView.setTag(diyUnConfirmAddpriceViewHolder);
				} 
				else if (type == VIEW_TYPE_5) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_order_diy_unconfirm_wait, null);
					diyUnConfirmWaitViewHolder = new DiyUnConfirmWaitViewHolder();
					diyUnConfirmWaitViewHolder.iv_logo = (CircleImageView) convertView.findViewById(R.id.iv_logo);
					diyUnConfirmWaitViewHolder.ratingBar1 = (RatingBar) convertView.findViewById(R.id.ratingBar1);
					diyUnConfirmWaitViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					diyUnConfirmWaitViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					diyUnConfirmWaitViewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
					diyUnConfirmWaitViewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
					diyUnConfirmWaitViewHolder.tv_orderid = (TextView) convertView.findViewById(R.id.tv_orderid);
					diyUnConfirmWaitViewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
					diyUnConfirmWaitViewHolder.cancle_wait = (Button) convertView.findViewById(R.id.cancle_wait);
					diyUnConfirmWaitViewHolder.again = (Button) convertView.findViewById(R.id.again);
					convertView.setTag(diyUnConfirmWaitViewHolder);
				}
			} 
			else{
				if(type == VIEW_TYPE_2){
					diyUnConfirmViewHolder = (DiyUnConfirmViewHolder) convertView.getTag();
				}
				else if(type == VIEW_TYPE_3) {
					diyUnConfirmUnpayViewHolder = (DiyUnConfirmUnpayViewHolder) convertView.getTag();
				}
				else if(type == VIEW_TYPE_4) {
					diyUnConfirmAddpriceViewHolder = (DiyUnConfirmAddpriceViewHolder) convertView.getTag();
				}
				else if(type == VIEW_TYPE_5) {
					diyUnConfirmWaitViewHolder = (DiyUnConfirmWaitViewHolder) convertView.getTag();
				}
			}
			
			switch (type) {
				case VIEW_TYPE_2 :
					initView(diyUnConfirmViewHolder,position, convertView, parent);
					break;
				case VIEW_TYPE_3 :
					initView(diyUnConfirmUnpayViewHolder,position, convertView, parent);
					break;
				case VIEW_TYPE_4 :
					initView(diyUnConfirmAddpriceViewHolder,position, convertView, parent);
					break;
				case VIEW_TYPE_5 :
					initView(diyUnConfirmWaitViewHolder,position, convertView, parent);
					break;	
				default:
					break;
			}
			return convertView;
		}

		/**
		 * Fills a state-2 row. cancel calls cancleOrder with flag false, which refreshes on
		 * success, and feedback calls toDiy. Listeners are set again on every bind so that a
		 * reused row acts on its current order.
		 */
		public void initView(DiyUnConfirmViewHolder holder,int position, View convertView, ViewGroup parent) {
			final sc_order_info info = (sc_order_info) getItem(position);	
			holder.tv_orderid.setText("订单号:" + info.getOdif().getId());
			// getOrderdate() is multiplied by 1000L so the product is computed as a long. For
			// 1,500,000,000 the result, 1,500,000,000,000, would overflow an int, whose maximum is
			// 2,147,483,647.
			holder.tv_date.setText(DateUtil.parseToString(info.getOdif().getOrderdate()*1000L, "yyyy-MM-dd"));
			holder.tv_time.setText(DateUtil.getTimeBucket(info.getOdif().getShours(), info.getOdif().getDuration()));
			holder.tv_state.setText(ContantsUtil.OrderType.getOrderStateStr(info.getOdif().getState()));
			holder.tv_cause.setText("原因:" + info.getOdif().getRefused());
			holder.tv_money.setText(OrderUtil.getPriceStr(info.getOdif().getTotalprice(),"￥0.00"));
			// When getCmvol() is 0 the rating is set to 0 instead of dividing by it.
			holder.ratingBar1.setRating(info.getStif().getCmvol() == 0 ? 0 : info.getStif().getScore() / info.getStif().getCmvol());
			holder.tv_name.setText(info.getStif().getName());

			holder.cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancleOrder(info,false);
				}
			});

			holder.feedback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toDiy();
				}
			});
			//显示图片
			String avatarStr=info.getStif().getAvatar();
			ImageLoader imageLoader =ImageLoader.getInstance();
			// When CheckUtil.isNull reports an avatar, it is loaded through ImageLoader. Otherwise
			// a placeholder is picked by gender: 1 gives avg_male and any other value gives avg.
			if(!CheckUtil.isNull(avatarStr)){
				imageLoader.displayImage(avatarStr, holder.iv_logo);
			}else{
				if(info.getStif().getGender()==1){
					holder.iv_logo.setImageResource(R.drawable.avg_male);
				}else{
					holder.iv_logo.setImageResource(R.drawable.avg);
				}

			}
		}

		/**
		 * Fills a state-1 row. cancel refreshes on success. pay puts the order id, the getOdif()
		 * data and the getStif() data into a MsgOrderInfoDto under the key ORDER and starts
		 * PayActivity with it.
		 */
		public void initView(DiyUnConfirmUnpayViewHolder holder,int position, View convertView, ViewGroup parent) {
			final sc_order_info info = (sc_order_info) getItem(position);
			
			holder.tv_orderid.setText("订单号:" + info.getOdif().getId());
			holder.tv_date.setText(DateUtil.parseToString(info.getOdif().getOrderdate()*1000L, "yyyy-MM-dd"));
			holder.tv_time.setText(DateUtil.getTimeBucket(info.getOdif().getShours(), info.getOdif().getDuration()));
			holder.tv_money.setText(OrderUtil.getPriceStr(info.getOdif().getTotalprice(),"￥0.00"));
			holder.ratingBar1.setRating(info.getStif().getCmvol() == 0 ? 0 : info.getStif().getScore() / info.getStif().getCmvol());
			holder.tv_name.setText(info.getStif().getName());
			holder.tv_state.setText(ContantsUtil.OrderType.getOrderStateStr(info.getOdif().getState()));

			holder.cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancleOrder(info,false);
				}
			});
			
			holder.pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	//支付连接
					Bundle b = new Bundle();
					MsgOrderInfoDto of = new MsgOrderInfoDto();
					of.setOrderId(info.getOdif().getId());
					of.setOrdersInfo(info.getOdif());
					of.setServantInfo(info.getStif());
					b.putParcelable("ORDER", of);
					startActivity(b, PayActivity.class);
				}
			});
			//显示图片
			String avatarStr=info.getStif().getAvatar();
			ImageLoader imageLoader =ImageLoader.getInstance();
			if(!CheckUtil.isNull(avatarStr)){
				imageLoader.displayImage(avatarStr, holder.iv_logo);
			}else{
				if(info.getStif().getGender()==1){
					holder.iv_logo.setImageResource(R.drawable.avg_male);
				}else{
					holder.iv_logo.setImageResource(R.drawable.avg);
				}

			}
		}
		/**
		 * Fills a state-12 row, which also shows getAddprice and the refusal text. Unlike the
		 * other layouts, cancel passes flag true, so a successful cancel calls toDiy instead of
		 * refreshing the list.
		 */
		public void initView(DiyUnConfirmAddpriceViewHolder holder,int position, View convertView, ViewGroup parent) {
			final sc_order_info info = (sc_order_info) getItem(position);
			
			holder.tv_orderid.setText("订单号:" + info.getOdif().getId());
			holder.tv_date.setText(DateUtil.parseToString(info.getOdif().getOrderdate()*1000L, "yyyy-MM-dd"));
			holder.tv_time.setText(DateUtil.getTimeBucket(info.getOdif().getShours(), info.getOdif().getDuration()));
			holder.tv_state.setText(ContantsUtil.OrderType.getOrderStateStr(info.getOdif().getState()));
			holder.tv_cause.setText("原因:" + info.getOdif().getRefused());
			holder.tv_money.setText(OrderUtil.getPriceStr(info.getOdif().getTotalprice(),"￥0.00"));
			holder.tv_addprice.setText(OrderUtil.getPriceStr(info.getOdif().getAddprice(),"￥0.00"));
			holder.ratingBar1.setRating(info.getStif().getCmvol() == 0 ? 0 : info.getStif().getScore() / info.getStif().getCmvol());
			holder.tv_name.setText(info.getStif().getName());
			
			holder.pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	//支付连接
					Bundle b = new Bundle();
					MsgOrderInfoDto of = new MsgOrderInfoDto();
					of.setOrderId(info.getOdif().getId());
					of.setOrdersInfo(info.getOdif());
					of.setServantInfo(info.getStif());
					b.putParcelable("ORDER", of);
					startActivity(b, PayActivity.class);
				}
			});
			holder.cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancleOrder(info,true);
				}
			});

			//显示图片
			String avatarStr=info.getStif().getAvatar();
			ImageLoader imageLoader =ImageLoader.getInstance();
			if(!CheckUtil.isNull(avatarStr)){				
				imageLoader.displayImage(avatarStr, holder.iv_logo);
			}else{
				if(info.getStif().getGender()==1){
					holder.iv_logo.setImageResource(R.drawable.avg_male);
				}else{
					holder.iv_logo.setImageResource(R.drawable.avg);
				}

			}
		}
		/**
		 * Used for state 5 and for every unrecognized state. cancle_wait refreshes after a
		 * successful cancel, and again calls toDiy.
		 */
		public void initView(DiyUnConfirmWaitViewHolder holder,int position, View convertView, ViewGroup parent) {
			final sc_order_info info = (sc_order_info) getItem(position);
			holder.tv_orderid.setText("订单号:" + info.getOdif().getId());
			holder.tv_date.setText(DateUtil.parseToString(info.getOdif().getOrderdate()*1000L, "yyyy-MM-dd"));
			holder.tv_time.setText(DateUtil.getTimeBucket(info.getOdif().getShours(), info.getOdif().getDuration()));
			holder.tv_money.setText(OrderUtil.getPriceStr(info.getOdif().getTotalprice(),"￥0.00"));
			holder.ratingBar1.setRating(info.getStif().getCmvol() == 0 ? 0 : info.getStif().getScore() / info.getStif().getCmvol());
			holder.tv_name.setText(info.getStif().getName());
			holder.tv_state.setText(ContantsUtil.OrderType.getOrderStateStr(info.getOdif().getState()));

			holder.cancle_wait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancleOrder(info,false);
				}
			});

			holder.again.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toDiy();
				}
			});
			//显示图片
			String avatarStr=info.getStif().getAvatar();
			ImageLoader imageLoader =ImageLoader.getInstance();
			if(!CheckUtil.isNull(avatarStr)){
				imageLoader.displayImage(avatarStr, holder.iv_logo);
			}else{
				if(info.getStif().getGender()==1){
					holder.iv_logo.setImageResource(R.drawable.avg_male);
				}else{
					holder.iv_logo.setImageResource(R.drawable.avg);
				}

			}
		}
		
		/**
		 * Each holder caches the children of one layout so findViewById runs only at inflation.
		 * The fields differ per layout, and each initView overload uses only the fields its layout
		 * has.
		 */
		class DiyUnConfirmViewHolder {
			CircleImageView iv_logo;
			RatingBar ratingBar1;
			TextView tv_name;
			TextView tv_time;
			TextView tv_date;
			TextView tv_state;
			TextView tv_cause;
			TextView tv_orderid;
			TextView tv_money;
			Button cancle;
			Button feedback;
		}

		class DiyUnConfirmUnpayViewHolder {
			CircleImageView iv_logo;
			RatingBar ratingBar1;
			TextView tv_name;
			TextView tv_time;
			TextView tv_date;
			TextView tv_state;
			TextView tv_orderid;
			TextView tv_money;
			Button cancle;
			Button pay;
		}
		class DiyUnConfirmAddpriceViewHolder {
			CircleImageView iv_logo;
			RatingBar ratingBar1;
			TextView tv_name;
			TextView tv_time;
			TextView tv_date;
			TextView tv_state;
			TextView tv_cause;
			TextView tv_orderid;
			TextView tv_money;
			TextView tv_addprice;
			Button cancle;
			Button pay;
		}
		class DiyUnConfirmWaitViewHolder {
			CircleImageView iv_logo;
			RatingBar ratingBar1;
			TextView tv_name;
			TextView tv_time;
			TextView tv_date;
			TextView tv_state;
			TextView tv_orderid;
			TextView tv_money;
			Button cancle_wait;
			Button again;
		}
	
	}
	
	private DialogLoading loading;
	/**
	 * Sends a cancel request for one order and shows the loading dialog until a reply or error
	 * arrives. Only an sc_code with return code 1 counts as success; then flag chooses between
	 * toDiy (true) and ptrl.autoRefresh (false). Any other code is stored in probuf.status and
	 * passed to err, which dismisses the dialog and shows a toast for that status.
	 */
	public void cancleOrder(final sc_order_info info,final boolean flag){
		cs_order_op.Builder op = cs_order_op.newBuilder();
		op.setUid(Preference.instance(context).getString("UID"));// 用户的id
		op.setId(info.getOdif().getId());// 订单的id,
		op.setOptype(info.getOdif().getOtype());// 订单的类型
		op.setOrderdate(info.getOdif().getOrderdate());// 这个订单的时间戳
		op.setFromuid(info.getOdif().getFid());// 订单服务者的id
		loading.show("取消订单");
		//构造发送数据
		byte[] result = op.build().toByteArray();
		//发送数据到服务端
		HttpUtil.request(ContantsUtil.SERVANT, "post" ,ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.CANCLEORDER, result), new HttpUtil.CallBack() {
			@Override
			public void callback(ProBuf probuf) {
				if(probuf.getObj() instanceof sc_code){
					loading.dismiss();
					sc_code acode = (sc_code) probuf.getObj();
					if(acode.getReturncode().getReturncode()==1){
						showTip("取消成功");
						if(flag) {
							toDiy();  //自由发挥
						}
						else {
							ptrl.autoRefresh();
						}
					}else{
						probuf.status = acode.getReturncode().getReturncode();
						err(probuf);
					}
				}else{
					err(probuf);
				}
			}
	
			@Override
			public void err(ProBuf probuf) {
				loading.dismiss();
				ToastTool.showToast(probuf.status, context);
			}
		});
	}

	/**
	 * Sends a broadcast with action MAIN, code 90018 and the DiyActivity canonical name under
	 * OBJECT, then calls finish(). This runs for every caller, including the cancel path with flag
	 * true.
	 */
	public void toDiy(){
		Bundle bundle = new Bundle();
		bundle.putString("OBJECT", DiyActivity.class.getCanonicalName());
		BroadcastUtil.senMainBroadcast(context, "MAIN", 90018, bundle);
		finish();
	}
	
	
	@Override
	public void onRefresh(PLayout pullToRefreshLayout) {
		// Resetting page to 1 makes the next successful response clear the list before adding
		// rows. If a load is already running, page is left as it is and loadData ignores this call.
		if(!isLoading)
			page = 1;
		loadData();
	}
	
	@Override
	public void onLoadMore(PLayout pullToRefreshLayout) {
		// page is left unchanged, so the reply is appended as the next slice. loadData's isLoading
		// check drops the call while another request is running.
		loadData();
	}
	/**
	 * Returns while ptrl is null, so calls made before the layout is bound do nothing. An empty
	 * list is reloaded from page 1 through onRefresh; otherwise ptrl.autoRefresh() is called on
	 * the rows already shown.
	 */
	public void pageChange(){
		if(ptrl==null)
			return;

		if(list.size()<=0)
			onRefresh(null);
		else
			ptrl.autoRefresh();
	}
}
