/*
 * Lets the user repeat an earlier order. The order passed in the Intent is shown with its service
 * items, totals and address. Two request chains then fetch, one day at a time for 16 days from
 * today, the staff member's working hours and the product schedule's hours. When both chains have
 * finished, the handler fills the day wheel and the hour wheel. Picking another day refilters the
 * hours and marks with (约满) each product hour that is absent from the staff hours. Confirming
 * sends a new order for the chosen day and hour and, on status 1, opens SurePayActivity with the
 * returned order.
 */
package com.eltaro.app.user.activity.fragment;

import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.diy.dto.Time;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.eltaro.app.user.widget.listview.MyListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.eltaro.app.user.widget.wheel.OnWheelChangedListener;
import com.eltaro.app.user.widget.wheel.WheelView;
import com.eltaro.app.user.widget.wheel.AbstractWheelTextAdapter;

import msg.protobuf.data.Data;
import msg.protobuf.data.Data.orders_info;
import msg.protobuf.data.Op.cs_action_get;
import msg.protobuf.data.Op.cs_product;
import msg.protobuf.data.Op.cs_prorders;
import msg.protobuf.data.Op.sc_areadlytime;
import msg.protobuf.data.Op.sc_code;
import msg.protobuf.data.Op.sc_order_info;
import msg.protobuf.data.Op.sc_setime;
import msg.protobuf.data.Op.sc_srpb_info;

public class AgainOrderActivity extends BasicActivity implements View.OnClickListener, OnWheelChangedListener {

	/**
	 * Order being repeated, read from the "order" extra in onCreate. Its staff id, service items
	 * and address feed both schedule requests and the new order.
	 */
	private sc_order_info order;
	private TextView tvTitle;
	private MyListView lv;
	private TextView tvProject;
	private ImageView iv;
	private TextView tvContent;
	private TextView tvAddress;
	private WheelView wheelDay;
	private WheelView wheelHour;
	private Button btnSrue;
	private TextView tvHour;
	/**
	 * Staff working hours for all 16 days, one Time per hour, told apart only by day of month.
	 * Within 16 consecutive days no day of month repeats, since every month has at least 28 days.
	 */
	private List<Time> hours = new ArrayList<Time>();
	/**
	 * The entries of hours whose day matches the selected day. Its size is shown as the day's
	 * available hours.
	 */
	private List<Time> hour = new ArrayList<Time>();
	/**
	 * One entry per requested day from the staff chain, in date order. It backs the day wheel, and
	 * its size ends that chain at 16.
	 */
	private List<Time> time = new ArrayList<Time>();
	/**
	 * Product schedule hours for all 16 days, tagged by day of month the same way as hours.
	 */
	private List<Time> fullHours = new ArrayList<Time>();
	/**
	 * The selected day's entries of fullHours, backing the hour wheel. The entries are the same
	 * objects as in fullHours, so a (约满) suffix added here stays on them.
	 */
	private List<Time> fullHour = new ArrayList<Time>();
	/**
	 * Day entries of the product chain; only its size is read, to end that chain at 16.
	 */
	private List<Time> fullTime = new ArrayList<Time>();
	// How many of the two 16-day chains have had their last reply.
	private int chainsDone;
	
	DialogLoading loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_again_order);
		// setupView reads this order at once, so the starting Intent must carry it.
		order=(sc_order_info) getIntent().getSerializableExtra("order");
		setupView();
	}

	private void setupView() {
		loading=new DialogLoading(context);
		tvTitle=(TextView) findViewById(R.id.top_view_text);
		tvTitle.setText("再来一单");
		lv=(MyListView) findViewById(R.id.lv_shopping);
		tvProject=(TextView) findViewById(R.id.tv_xiangmu);
		iv=(ImageView) findViewById(R.id.iv_pictrue);
		tvContent=(TextView) findViewById(R.id.tv_server);
		tvAddress=(TextView) findViewById(R.id.tv_address_c);
		wheelDay=(WheelView) findViewById(R.id.timebucket1);
		wheelHour=(WheelView) findViewById(R.id.timebucket2);
		btnSrue=(Button) findViewById(R.id.btn_ok);
		tvHour=(TextView) findViewById(R.id.tv_content);
		btnSrue.setOnClickListener(this);
		// Only the day wheel gets the listener. onChanged ignores any other wheel, and the hour
		// wheel is read only when confirming.
		wheelDay.addChangingListener(this);
		
		iv.setOnClickListener(this);
		lv.setAdapter(new AgainOrderAdapter());
		
		//计算服务内容
		int sum=0;
		int time=0;
		// Totals over every service item: price times count, and count times pricingbase minutes.
		// Because sum is an int, each += truncates: items at 99.5 × 2 and 50 × 1 give 199, then
		// 249. Durations of 2 × 60 and 1 × 30 give 150 minutes.
		for (int i = 0; i < order.getSrPdList().size(); i++) {
			float price=order.getSrPdList().get(i).getSrInfo().getPrice();
			sum+=price*order.getSrPdList().get(i).getNum();
			int pricingbase=order.getSrPdList().get(i).getSrInfo().getPricingbase();
			time+=order.getSrPdList().get(i).getNum()*pricingbase;
		}
		tvContent.setText("已选"+order.getSrPdList().size()+"项服务"+"，总时长"+time+"分钟总计"+sum+"元");
		tvAddress.setText(order.getOdif().getAddress());
		
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR); 
		// Calendar months are zero-based, hence the +1; both chains start at today and run
		// forward.
		int month = c.get(Calendar.MONTH) + 1; 
		int day = c.get(Calendar.DAY_OF_MONTH);
		// getTime is called first, so HttpUtil.initData runs before either chain sends its first
		// request.
		getTime(day,month,year);
		getAppiontment(day,month,year);
		
	}
	
	/**
	 * One step of the staff-hours chain: requests the hours for the given day and, on reply, calls
	 * itself with the next day until 16 days are in time. Each step shows the loading dialog.
	 */
	private void getTime(final int day,final int month,final int year){
		cs_action_get.Builder op=cs_action_get.newBuilder();
		op.setId(order.getStif().getId());
		Date date = null;
		 try {
			 SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			 // Midnight of the given day in the device's time zone, sent as Unix seconds.
			 date=formatter.parse(year+"/"+month+"/"+day+" 00:00:00");
			 long unixTimestamp = date.getTime() /1000;  
			 op.setWorktime(unixTimestamp);
		 } catch (ParseException e) {
		 e.printStackTrace();
		 }
		 // The next day is midnight plus 24 hours, formatted and split back into year, month and
		 // day. This carries over month and year ends, so day 31 of month 12 becomes day 1 of
		 // month 1 of the next year.
		 long stamp=date.getTime()+(1000 * 60 * 60 * 24);
		 Date da=new Date(stamp);
	     SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
	     String s=sdf.format(da.getTime());
	     int y=Integer.parseInt(s.substring(0, s.indexOf("年")));
	     int m=Integer.parseInt(s.substring(s.indexOf("年") + 1, s.indexOf("月")));
	     int d=Integer.parseInt(s.substring(s.indexOf("月") + 1, s.indexOf("日")));
		
		// The day entry is added before the request, so time's size counts days requested,
		// including the one in flight.
		Time ts=new Time();
		ts.setDay(day);
		ts.setStr(month+"月"+day+"日");
		ts.setYear(year);
		time.add(ts);
		HttpUtil.initData(Preference.instance(context).getString("TOKEN"), Preference.instance(context).getString("UID"));
		byte[] result=op.build().toByteArray();
		loading.show();
		HttpUtil.request(ContantsUtil.SERVANT, "post",
				ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETSERVANTWORKTIME, result),
				new HttpUtil.CallBack() {
					@Override
					public void callback(ProBuf proBuf) {
						if(proBuf.getObj() instanceof sc_areadlytime){
							sc_areadlytime sc=(sc_areadlytime) proBuf.getObj();
							List<sc_setime> ti=sc.getMlistList();
							for (int i = 0; i < ti.size(); i++) {
								// Each span adds one entry per whole hour from xstart up to but
								// not including xend, so a span from 9 to 12 gives 9, 10 and 11.
								for(int j=ti.get(i).getXstart();j<ti.get(i).getXend();j++){
									Time t=new Time();
									t.setDay(day);
									t.setHour(j);
									t.setStr(j+": 00");
									hours.add(t);
								}
							}
							// The activity has only one loading dialog. Whichever chain finishes
							// dismisses it, and the last one builds the wheels.
							if(time.size()>15){
								loading.dismiss();
								if (++chainsDone == 2) {
									handler.sendEmptyMessage(1);
								}
								return;
							}
							// Requests the next day, so the chain runs strictly one request at a
							// time.
							getTime(d,m,y);
							return;
						}
						// Any other reply type goes to err, which stops this chain without
						// incrementing chainsDone. chainsDone then cannot reach 2, and message 1
						// is not sent.
						err(proBuf);
					}

					@Override
					public void err(ProBuf proBuf) {
						loading.dismiss();
						Toast.makeText(context, "获取技师工作时间失败", 0).show();
					}
				});
	}
	
	/**
	 * Runs the same 16-day chain against the product schedule, filling fullTime and fullHours.
	 * Message 1, which builds the wheels, is posted by whichever chain finishes last. The day wheel
	 * itself is built from time, which the other chain fills.
	 */
	private void getAppiontment(final int day,final int month,final int year) {
		// Same steps as getTime, but sent to PDT with USEGETWK, without calling initData, and with
		// errors shown through ToastTool.
		loading.show();
		cs_action_get.Builder op=cs_action_get.newBuilder();
		op.setId(order.getStif().getId());
		Date date = null;
		 try {
			 SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			 date=formatter.parse(year+"/"+month+"/"+day+" 00:00:00");
			 long unixTimestamp = date.getTime() /1000;  
			 op.setWorktime(unixTimestamp);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long stamp=date.getTime()+(1000 * 60 * 60 * 24);
		Date da=new Date(stamp);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		String s=sdf.format(da.getTime());
		int y=Integer.parseInt(s.substring(0, s.indexOf("年")));
		int m=Integer.parseInt(s.substring(s.indexOf("年") + 1, s.indexOf("月")));
		int d=Integer.parseInt(s.substring(s.indexOf("月") + 1, s.indexOf("日")));
		Time ts=new Time();
		ts.setDay(day);
		ts.setStr(month+"月"+day+"日");
		ts.setYear(year);
		fullTime.add(ts);
		byte[] result=op.build().toByteArray();
		HttpUtil.request(ContantsUtil.PDT, "post",
				ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.USEGETWK, result),
				new HttpUtil.CallBack() {
					@Override
					public void callback(ProBuf proBuf) {
						if(proBuf.getObj() instanceof sc_areadlytime){
							sc_areadlytime sc=(sc_areadlytime) proBuf.getObj();
							List<sc_setime> ti=sc.getMlistList();
							for (int i = 0; i < ti.size(); i++) {
								for(int j=ti.get(i).getXstart();j<ti.get(i).getXend();j++){
									Time t=new Time();
									t.setDay(day);
									t.setHour(j);
									t.setStr(j+": 00");

									fullHours.add(t);
								}
							}
							if(fullTime.size()>15){
								loading.dismiss();
								if (++chainsDone == 2) {
									handler.sendEmptyMessage(1);
								}
								return;
							}
							getAppiontment(d,m,y);
							return;
						}
						err(proBuf);
					}

					@Override
					public void err(ProBuf proBuf) {
						loading.dismiss();
						ToastTool.showToast(proBuf.status, context);
					}
				});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The picture toggles the project label and the service list together.
		case R.id.iv_pictrue:
			if (tvProject.getVisibility()==View.VISIBLE) {
				tvProject.setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
			}else {
				tvProject.setVisibility(View.VISIBLE);
				lv.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_ok:
			// The text is built as year + "/" + "M月d日" + hour, for example year/3月5日14. The hour
			// is taken from fullHour at the hour wheel's index; an hour marked (约满) is not ordered.
			if (hour.size()>0 && fullHour.size()>0 && !fullHour.get(wheelHour.getCurrentItem()).getStr().contains("约满")) {
				// Day text comes from time at the day wheel's index and the hour number from
				// fullHour; these are the same lists the two wheels show.
				String date=time.get(wheelDay.getCurrentItem()).getYear()+"/"+time.get(wheelDay.getCurrentItem()).getStr()+fullHour.get(wheelHour.getCurrentItem()).getHour();
				loading.show();
				overBooking(date);
			}else {
				showTip("请选择时间！");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 下单
	 * @param date
	 */
	private void overBooking(String date) {
		cs_prorders.Builder op=cs_prorders.newBuilder();
		orders_info.Builder da=orders_info.newBuilder();
		da.setFid(Preference.instance(context).getString("UID"));
		da.setOtype(1);
		da.setSubmitdate(DateUtil.getTimeStampNow());
		// For text such as year/3月5日14, the part before 日 with 月 replaced by / becomes year/3/5
		// for the order date, and the digits after 日 give start hour 14.
		long time2=DateUtil.getTime(date.substring(0, date.indexOf("日")).replace("月", "/"));
		da.setOrderdate(time2);
		da.setShours(Integer.parseInt(date.substring(date.indexOf("日") + 1)));
		// Duration is fixed at 1 and both coordinates at 0. Name, phone and gender come from saved
		// preferences, and the staff id from the earlier order.
		da.setDuration(1);
		da.setLon(0D);
		da.setLot(0D);
		String address=tvAddress.getText().toString();
		da.setAddress(address);
		da.setName(Preference.instance(context).getString("USERNAME"));
		da.setPhone(Preference.instance(context).getString("MOBILE")+"");
		da.setGender(Preference.instance(context).getInt("GENDER"));
		da.setRid(order.getStif().getId());
		op.setOrder(da);
		// Each service item is sent again with the same id and count; the id is narrowed from long
		// to int.
		for (int i = 0; i < order.getSrPdList().size(); i++) {
			cs_product.Builder pr=cs_product.newBuilder();
			long id=order.getSrPdList().get(i).getSrInfo().getId();
			pr.setId((int) id);
			pr.setNum(order.getSrPdList().get(i).getNum());
			op.addPrdids(pr);
		}
		byte[] result=op.build().toByteArray();
		HttpUtil.request(ContantsUtil.ORDER, "post",
				ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.NEWSUBMITORDER, result),
				new HttpUtil.CallBack() {
					public void err(ProBuf proBuf) {
						loading.dismiss();
						ToastTool.showToast(proBuf.status, context);
					};
					@Override
					public void callback(ProBuf probuf) {
						loading.dismiss();
						// The status comes from the reply's return code and is passed to err,
						// which dismisses the dialog and shows the status toast. Only status 1
						// goes on to payment.
						if(probuf.getObj() instanceof sc_code){
							sc_code acode=(sc_code) probuf.getObj();
							probuf.status=acode.getReturncode().getReturncode();
							err(probuf);
							Data.orders_info order = acode.getOinfo();
							if (probuf.status == 1) {
								orderSuccess(order);
							} 
						}
					}
				});
	}
	
	private void orderSuccess(Data.orders_info order) {
		// Hands the new order to SurePayActivity and finishes this screen, so going back does not
		// return here.
		Intent it=new Intent(this,SurePayActivity.class);
		Bundle bundle=new Bundle();
		bundle.putSerializable("order", order);
		it.putExtras(bundle);
		startActivity(it);
		finish();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Same filtering and marking as message 1 in the handler, but for the day at the day
		// wheel's current index.
		if (wheel == wheelDay) {
			int s=0;
			boolean flag=true;
			hour.clear();
			for (int i = 0; i < hours.size(); i++) {
				if (time.get(wheelDay.getCurrentItem()).getDay() == hours.get(i).getDay()) {
					hour.add(hours.get(i));
				}
			}
			fullHour.clear();
			for (int i = 0; i < fullHours.size(); i++) {
				if (time.get(wheelDay.getCurrentItem()).getDay() == fullHours.get(i).getDay()) {
					fullHour.add(fullHours.get(i));
				}
			}
			// With no staff hours that day, every product hour gets (约满). Otherwise a product hour
			// gets it when the scan of hour reaches the last entry without a match. Example: hour
			// 9, 10, 11 and fullHour 8 to 12 mark 8 and 12, and s becomes 1, so the wheel opens on
			// 9.
			for (int i = 0; i < fullHour.size(); i++) {
				if (hour.size()==0) {
					if(fullHour.get(i).getStr().contains("约满")){
					
					}else{
						fullHour.get(i).setStr(fullHour.get(i).getStr()+"(约满)");
					}
				}
				for (int j = 0; j <hour.size(); j++) {
					if (hour.get(j).getHour() == fullHour.get(i).getHour()) {
						// s keeps only the first matched index, and stays 0 when nothing matches.
						if (flag) {
							s=i;
							flag=false;
						}
						// The contains check keeps the suffix from being added twice, because the
						// shared Time objects keep their text between selections.
						if(fullHour.get(i).getStr().contains("约满")){
								
						}else{
							fullHour.get(i).setStr(fullHour.get(i).getStr()+"");
						}
						break;
					}else {
						if (hour.size()==j+1) {
							if(fullHour.get(i).getStr().contains("约满")){
								
							}else{
								fullHour.get(i).setStr(fullHour.get(i).getStr()+"(约满)");
							}
						}
					}
				}
			}
			// The count is of staff hours for the day, not of unmarked product hours.
			tvHour.setText("根据您选择的服务时间，当天可服务时长"+hour.size()+"小时");
			if (context != null) {
				// A new adapter is set after each refill; the adapter holds a reference to
				// fullHour itself.
				wheelHour.setViewAdapter(new WheelDayAdapter(context, fullHour));
				wheelHour.setCurrentItem(s);
			}
		}
	}

	/**
	 * Wheel adapter used for both wheels, showing each Time's str. It stores the given list
	 * reference, not a copy.
	 */
	private class WheelDayAdapter extends AbstractWheelTextAdapter {

		private List<Time> list;

		protected WheelDayAdapter(Context context, List<Time> data) {
			super(context);
			list = data;
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index).getStr();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties the staff-hour and day lists when the screen is destroyed.
		hour.clear();
		hours.clear();
		time.clear();
	}
	/**
	 * One row per service item of the order, read by position from order; getItem and getItemId
	 * carry no data.
	 */
	private class AgainOrderAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return order.getSrPdList().size();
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
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.new_shop_unfold_item, null);
				holder = new ViewHolder();
				holder.tvContent=(TextView) convertView.findViewById(R.id.tv_content);
				holder.tvTime=(TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			sc_srpb_info list=order.getSrPd(position);
			holder.tvContent.setText(list.getSrInfo().getName());
			// The price is cast to int for display, so 99.5 at 60 minutes with count 2 shows as
			// ￥99/60分钟 X 2.
			holder.tvTime.setText("￥"+(int)list.getSrInfo().getPrice()+"/"+list.getSrInfo().getPricingbase()+"分钟 X "+list.getNum());
			return convertView;
		}
		
		private class ViewHolder{
			private TextView tvContent;
			private TextView tvTime;
		}
		
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can update the
	 * views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 arrives once both chains have finished. The day wheel gets time, and
				// the hours for its first entry, today, are filtered and marked as in onChanged.
				wheelDay.setViewAdapter(new WheelDayAdapter(context,time));
				int s=0;
				boolean flag=true;
				hour.clear();
				fullHour.clear();
				for (int i = 0; i < hours.size(); i++) {
 					if (time.get(0).getDay()==hours.get(i).getDay()) {
						hour.add(hours.get(i));
					}
				}
				
				for (int i = 0; i < fullHours.size(); i++) {
					if (time.get(0).getDay()==fullHours.get(i).getDay()) {
						fullHour.add(fullHours.get(i));
					}
				}
				for (int i = 0; i < fullHour.size(); i++) {
					if (hour.size()==0) {
						if(fullHour.get(i).getStr().contains("约满")){
						
						}else{
							fullHour.get(i).setStr(fullHour.get(i).getStr()+"(约满)");
						}
					}
					for (int j = 0; j <hour.size(); j++) {
						if (hour.get(j).getHour() == fullHour.get(i).getHour()) {
							if (flag) {
								s=i;
								flag=false;
							}
							if(fullHour.get(i).getStr().contains("约满")){
								
							}else{
								fullHour.get(i).setStr(fullHour.get(i).getStr()+"");
							}
							break;
						}else {
							if (hour.size()==j+1) {
								if(fullHour.get(i).getStr().contains("约满")){
									
								}else{
									fullHour.get(i).setStr(fullHour.get(i).getStr()+"(约满)");
								}
							}
						}
					}
				}
				
				
				tvHour.setText("根据您选择的服务时间，当天可服务时长"+hour.size()+"小时");
				if (context != null) {
					wheelHour.setViewAdapter(new WheelDayAdapter(context, fullHour));
					wheelHour.setCurrentItem(s);
				}
				break;

			default:
				break;
			}
		}
	};
	
}
