/*
 * Lets the user add whole hours to an existing order. onCreate reads the order details from the
 * intent extras, then asks the server for the technician's work-time slots on the order date. The
 * reply reaches the main thread through the handler. There the number of hours from endtime to the
 * end of the slot containing it fills a wheel of "n 小时" choices. Turning the wheel recomputes the
 * end hour and price, and confirming submits an order built from those values. A failed request,
 * or no slot containing endtime, switches the screen to the "加钟失败" state.
 */
package com.eltaro.app.user.activity.diy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.order.OrderActivity;
import com.eltaro.app.user.activity.user.SigninActivity;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.BroadcastUtil;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.eltaro.app.user.widget.wheel.ArrayWheelAdapter;
import com.eltaro.app.user.widget.wheel.OnWheelChangedListener;
import com.eltaro.app.user.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class AddTimeScheduleActivity extends BasicActivity implements
		 View.OnClickListener, OnWheelChangedListener {
	private DialogLoading loading;
	/**
	 * Last slot list received; set by initTimeShow.
	 */
	List<Op.sc_setime> awa2listtime;
	/**
	 * One "start-end" string per slot, rebuilt on each call to haoMuchTimeBucket.
	 */
	List<String> list_haoMuchTimeBucket = new ArrayList<String>();
	private String technicianId;
	/**
	 * Order date from the extras; sent as worktime in the slot request and as orderdate on submit.
	 */
	private Long data;
	private Long orderId;
	/**
	 * Hour at which the added time starts; also sent as shours.
	 */
	private int endtime;
	private float everyPrice;
	private int gender;
	/**
	 * End hour for the current wheel selection, set by showTimeToHour and sent as duration.
	 */
	private int nowEndTime;
	private float totalprice;
	private String address;
	private String name;
	private String phone;
	@ViewInject(id = R.id.title_name)
	protected TextView title_name;
	@ViewInject(id = R.id.ll_message_empty)
	protected LinearLayout ll_message_empty;
	@ViewInject(id = R.id.ll_time)
	protected LinearLayout ll_time;
	@ViewInject(id = R.id.bt_cancel)
	protected TextView bt_cancel;
	@ViewInject(id = R.id.bt_make_sure)
	protected TextView bt_make_sure;
	@ViewInject(id = R.id.tv_begin_time)
	protected TextView tv_begin_time;
    @ViewInject(id = R.id.tv_empty)
	protected TextView tv_empty;
	@ViewInject(id = R.id.timebucket2)
	protected WheelView timebucket2;
	@ViewInject(id = R.id.ll_space)
	protected LinearLayout ll_space;
	

	/**
	 * Null until a slot with free hours arrives, so showTimeToHour must not run before
	 * awa2timebucket2 fills it.
	 */
	private ArrayWheelAdapter awa2;
	/**
	 * what 0 carries the slot list; 1 and 2 carry text shown as a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<Op.sc_setime> listTime = (List<Op.sc_setime>) msg.obj;
				processData(listTime);
				break;
			case 1:
				showMsg((String) msg.obj);
				break;
			case 2:
				showMsg((String) msg.obj);
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.add_time_dialog);
		addActivityToList(AddTimeScheduleActivity.this);
		loading=new DialogLoading(context);
		// Must run before the request, because it sets technicianId and data.
		initmesage();
		requestServantWorktime(technicianId,data);
	}


	public void initmesage() {
		 // Missing numeric keys read as 0 and missing strings as null.
		 Bundle bundle=getIntent().getExtras();
		 orderId=bundle.getLong("orderId");
		 technicianId=bundle.getString("technicianId");
		 name=bundle.getString("name");
		 gender=bundle.getInt("gender");
		 phone=bundle.getString("phone");
		 data=bundle.getLong("data");
		 endtime=bundle.getInt("endtime");
		 address=bundle.getString("address");
		 everyPrice=bundle.getFloat("everyPrice");
		 bt_cancel.setOnClickListener(this);
		 bt_make_sure.setOnClickListener(this);
	}
	
	/**
	 * Encodes the technician id and date, prefixes the GETSERVANTWORKTIME request code, and posts
	 * the bytes to the SERVANT endpoint.
	 */
	public void requestServantWorktime(String id,long worktime){
		System.out.println("requestServantWorktime"+id+","+worktime);
		Op.cs_action_get.Builder action = Op.cs_action_get.newBuilder();
		action.setId(id);
		action.setWorktime(worktime);
		byte[] result = action.build().toByteArray();
		HttpUtil.request(ContantsUtil.SERVANT,"post",ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETSERVANTWORKTIME,result),new HttpUtil.CallBack() {
			
			@Override
			public void err(ProBuf proBuf) {
				loading.dismiss();
				title_name.setText("加钟失败");
				ll_message_empty.setVisibility(View.VISIBLE);
				ll_time.setVisibility(View.GONE);
				bt_make_sure.setVisibility(View.GONE);
				ll_space.setVisibility(View.GONE);
			}
			
			@Override
			public void callback(ProBuf probuf) {
				// Only an sc_areadlytime reply is used; any other reply falls to err and shows the
				// failure state.
				if(probuf.getObj() instanceof Op.sc_areadlytime){
					loading.dismiss();
					Op.sc_areadlytime acode=(Op.sc_areadlytime) probuf.getObj();
					List<Op.sc_setime> tempData=acode.getMlistList();
					// A null list sends nothing, so the screen stays as it was.
					if(tempData!=null){
						sendData(0, tempData, handler);
					}		
				}else{
				err(probuf);
				}
			}
		});
	}
	
	public void processData(List<Op.sc_setime> listTime) {
		initTimeShow(listTime);
	}

	
	/*** 
	 * 显示数据 
	 */
	public void initTimeShow(List<Op.sc_setime> listTime) {
		awa2listtime = listTime;
		awa2timebucket2(listTime);
		
	}

	/*** 
	 * 填充时间桶2  
	 */
	public void awa2timebucket2(List<Op.sc_setime> listTime) {
		int amount = haoMuchTimeBucket(listTime);
		Log.i("amount-->", amount + "");
		// Zero means endtime lies inside no slot, so no hours can be offered.
		if(amount >= 1){
		String[] variableArray = new String[amount];
		for (int i = 0; i < amount; i++) {
			// Labels run "1  小时" up to amount; showTimeToHour parses the number before the first
			// space, so the number must stay first.
			variableArray[i] = (i + 1) + "  小时";
		}
		awa2 = new ArrayWheelAdapter<String>(variableArray, amount);
		timebucket2.setCyclic(false);
		timebucket2.setVisibleItems(3);
		timebucket2.setAdapter(awa2);
		timebucket2.addChangingListener(this);
		// Shows the time range for the initial selection without waiting for a wheel change.
		showTimeToHour();	
		}else {
			title_name.setText("加钟失败");
			ll_message_empty.setVisibility(View.VISIBLE);
			ll_time.setVisibility(View.GONE);
			bt_make_sure.setVisibility(View.GONE);
			ll_space.setVisibility(View.GONE);
		}	
	}
	/*** 
	 * 时间桶下的时间  
	 */
		public int haoMuchTimeBucket(List<Op.sc_setime> listTime) {
			// Returns the hours from endtime to the end of the slot containing hour endtime, or
			// 0 if no slot contains it; the last matching slot wins. Example: endtime 14 and slot
			// "12-18": 14 lies in 12..17, so the result is 18 - 14 = 4. With endtime 18 the same
			// slot gives 0, because 18 is not below 18.
			int tb2value = 0;
			list_haoMuchTimeBucket = timeBuchek(listTime);
			for (int i = 0; i < list_haoMuchTimeBucket.size(); i++) {	
				String tb2 =list_haoMuchTimeBucket.get(i);
				// Splitting at the first "-" relies on the "start-end" format built by timeBuchek.
				int tb2start = Integer.parseInt(tb2.substring(0,tb2.indexOf("-")));
				int tb2end = Integer.parseInt(tb2.substring(tb2.indexOf("-") + 1,tb2.length()));
				for(int sy=tb2start;sy<tb2end;sy++){
					if(endtime==sy){
						tb2value = tb2end - endtime;	
					}
				}
			}
			return tb2value;
		}
		
	/***
	 * 显示时间桶  数组
	 */
	public List<String> timeBuchek(List<Op.sc_setime> listTime) {
		// Keeps the server's slot order; an empty input gives an empty list, and haoMuchTimeBucket
		// then returns 0.
		List<String> timeBuchek = new ArrayList<String>();
		for (Op.sc_setime st : listTime) {
			int xstart = st.getXstart();
			int xend = st.getXend();
			timeBuchek.add(xstart + "-" + xend);
		}
		return timeBuchek;
	}


	public void sendData(int num, Object data, Handler callback) {
		// Takes a pooled Message bound to the given handler; sendToTarget queues it on that
		// handler's thread.
		Message msg = callback.obtainMessage();
		msg.what = num;
		msg.obj = data;
		msg.sendToTarget();
	}

	/*** 
	 * 固定提示信息
	 * 
	 * @param msg
	 */
	public void showMsg(String msg) {
		// A failing toast is only logged, so it cannot crash the screen.
		try {
			Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Recomputes the range and price whenever the selection moves.
		showTimeToHour();
	}

	/***
	 * 服务时间
	 */
	public void showTimeToHour() {
		// Example: endtime 14 and item "3  小时" give serviceEndHour 17, totaltime 3 and the text
		// "14:00 - 17:00". With everyPrice 50, totalprice is 150.
		int startHour = endtime;
		String endHour = awa2.getItem(timebucket2.getCurrentItem());
		int serviceEndHour =  startHour+Integer.parseInt(endHour.substring(0, endHour.indexOf(" ")));	
		// Stores the absolute end hour (17 in the example); submitOrder sends this value as
		// duration.
		nowEndTime=serviceEndHour;
		int totaltime=serviceEndHour-startHour;
		totalprice=totaltime*everyPrice;
		tv_begin_time.setText(+startHour+":00" + " - "
				+serviceEndHour+":00");
		
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_cancel) {
			 finish();
		}else if (v.getId() == R.id.bt_make_sure) {
			 submitOrder();
		}
	}
	
	public void submitOrder() {
		// No stored UID opens the sign-in screen, and no order is sent.
		if(CheckUtil.isNull(Preference.instance(context).getString("UID"))){
			startActivity(null, SigninActivity.class);
		}else {
			Data.orders_info.Builder order = Data.orders_info.newBuilder();
			order.setFid(Preference.instance(context).getString("UID"));
			// Reuses the existing order id with otype 3 rather than creating a fresh id.
			order.setId(orderId);
			order.setOtype(3);		
			Calendar date=Calendar.getInstance();
			// Submit time is sent in whole seconds since the epoch.
			order.setSubmitdate(date.getTimeInMillis()/1000);
			order.setOrderdate(data);
	        order.setShours(endtime);
	        order.setDuration(nowEndTime);
			AppApplication app = (AppApplication) getApplication();
			BDLocation location = app.location(null);
			// Without a known location, longitude and latitude are sent as 0.
			if (location == null) {
				order.setLon(0f);
				order.setLot(0f);
			} else {
				order.setLon(location.getLongitude());
				order.setLot(location.getLatitude());
			}
			order.setAddress(address);
			order.setName(name);
			order.setPhone(phone);
			order.setGender(gender);
			order.setTotalprice(totalprice);
			order.setRid(technicianId);
			order.setPrice(everyPrice);
			// Every callback path below dismisses this dialog.
			loading.show("提交订单中");
			byte[] result = order.build().toByteArray();
			HttpUtil.request(ContantsUtil.SERVANT,"post",ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SUBMITORDERS,result),new HttpUtil.CallBack() {
				
				@Override
				public void err(ProBuf proBuf) {
					loading.dismiss();
					ToastTool.showToast(proBuf.status, context);
				}
				
				@Override
				public void callback(ProBuf probuf) {
					loading.dismiss();
					if(probuf.getObj() instanceof Op.sc_code){
						Op.sc_code acode=(Op.sc_code) probuf.getObj();
						// Return code 1 is success; any other code is copied into status so that
						// err's toast reports it.
						if(acode.getReturncode().getReturncode()==1){
							showTip("提交订单成功");
							Bundle bundle = new Bundle();
							bundle.putString("OBJECT", OrderActivity.class.getCanonicalName());
							// Sends a MAIN broadcast carrying OrderActivity's class name, then
							// clears the activity list this screen joined in onCreate.
							BroadcastUtil.senMainBroadcast(context,"MAIN",90018, bundle);
							clearActivityList();
						}else{
							probuf.status=acode.getReturncode().getReturncode();
							err(probuf);
						}
					}else{
						err(probuf);
					}

				}
			});
		}
	}



}
