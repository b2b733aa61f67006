/*
 * Lets a user book the services passed in through the "data" intent extra: it shows their total
 * time and price, lets them pick a date and hour on two wheels, and sends protobuf requests over
 * HttpUtil. onCreate builds the views, then fills the wheels and asks for a location fix, which
 * callBack stores once. A guest first gets an SMS code and registers. The order button then runs
 * setData, which finds nearby servants, and overBooking, which submits the order against the first
 * servant. A successful order opens the payment screen. The `time` field and the three wheel lists
 * are shared between setup and the request builders.
 */
package com.eltaro.app.user.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.diy.dto.Time;
import com.eltaro.app.user.activity.user.SigninActivity;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.application.BaiduMapApplication;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.dto.Address;
import com.eltaro.app.user.dto.UserDto;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.DbOpenHelper;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.eltaro.app.user.widget.dialog.DialogTools;
import com.eltaro.app.user.widget.listview.MyListView;

import java.security.SecureRandom;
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
import msg.protobuf.data.Op;

/**
 * The wheel listener registered here is only attached to the date wheel, so onChanged only sees
 * that wheel.
 */
public class SureOrderActivity extends BasicActivity implements View.OnClickListener ,BaiduMapApplication.CallBackBDLocation,OnWheelChangedListener{

	private TextView tvTitle,tvTeaty,tvAcquire,tvAddress,tvContent,tvProject;
	private Button btnOrder;
	private MyListView lv;
	private RelativeLayout rlAddress,ivUnflod;
	private RadioButton rgMan,rgGril,rgSex,rg;
	private DbOpenHelper dbhelper;
	private LinearLayout llResgister;
	private EditText etPhone, etCode;
	private WheelView wheelDay,wheelMonth;
	/**
	 * Selected products from the "data" extra. Read once in onCreate and used by the totals, the
	 * request builders and the list adapter.
	 */
	List<Data.tb_products_info> tbdata;
	/**
	 * Total service length in minutes. setupView adds to it, and setData turns it into the order's
	 * end time.
	 */
	int time = 0;
	/**
	 * Hour labels from the next full hour to 23 for the first date entry. Other dates use
	 * listHour.
	 */
	List<String> listDay = new ArrayList<String>();
	/**
	 * One entry per bookable day: getStr holds the month and day text with the 月 and 日 markers,
	 * and getDay holds that day's year.
	 */
	List<Time> listMonth = new ArrayList<Time>();
	/**
	 * All 24 hour labels, from "0: 00" to "23: 00".
	 */
	List<String> listHour = new ArrayList<String>();
	private AppApplication app;
	private List<Op.sc_setime> data;
	private DialogLoading loading;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0x01:
				Log.d("buzhidao", data.size() + "d");

				break;

			default:
				break;
			}
		}
	};
	/**
	 * Set to false after the first non-null fix, so later fixes do not overwrite la, lo and loc.
	 */
	private boolean isFisrt = true;
	/**
	 * Coordinates of the first fix, put into the submitted order. They stay 0 until a fix arrives.
	 */
	private double la = 0, lo = 0;
	private Address ad;
	private BDLocation loc = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_booking_order);
		// This must be read before setupView, because setupView loops over tbdata to build the
		// totals.
		tbdata = (List<Data.tb_products_info>) getIntent().getSerializableExtra("data");

		setupView();
		setListener();
		setWheel();

		app = (AppApplication) getApplication();
		// Starts the location request. Results come back through callBack.
		app.location(this);
	}

	/**
	 * Loads the signed-in user's contacts and shows an address. The first entry is shown first,
	 * then replaced by each entry flagged isdefault == 1, so the last default wins. An empty list
	 * or an error leaves the field unchanged.
	 */
	private void setAddress() {
		Op.cs_contactman.Builder op = Op.cs_contactman.newBuilder();
		op.setUid(Preference.instance(context).getString("UID"));
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.REG,"post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.CONTACTMAN, result), new HttpUtil.CallBack() {
			@Override
			public void err(ProBuf proBuf) {
			}

			@Override
			public void callback(ProBuf proBuf) {
				Op.sc_contactman sc = (Op.sc_contactman) proBuf.getObj();
				List<Data.tb_contactman_info> list = sc.getListsList();
				if(list.size()>0)
					tvAddress.setText(list.get(0).getAddress());
				for (int i = 0; i < list.size(); i++) {
					if(list.get(i).getIsdefault() == 1)
						tvAddress.setText(list.get(i).getAddress());
				}
			}
		});
	}

	private void setupView() {
		loading = new DialogLoading(context);
		rlAddress = (RelativeLayout) findViewById(R.id.rl_address);
		tvAddress = (TextView) findViewById(R.id.tv_address_c);
		tvTeaty = (TextView) findViewById(R.id.tv_user_teaty);
		tvTitle = (TextView) findViewById(R.id.top_view_text);
		tvTitle.setText("预约下单");
		rgMan = (RadioButton) findViewById(R.id.radiomale);
		rgGril = (RadioButton) findViewById(R.id.radiofemale);
		rgSex = (RadioButton) findViewById(R.id.radio_unlimited);
		btnOrder = (Button) findViewById(R.id.btn_ok);
		tvAcquire = (TextView) findViewById(R.id.tv_aquiure);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCode = (EditText) findViewById(R.id.et_code);
		rg = (RadioButton) findViewById(R.id.radio_male);
		wheelDay = (WheelView) findViewById(R.id.timebucket2);
		wheelMonth = (WheelView) findViewById(R.id.timebucket1);
		ivUnflod = (RelativeLayout) findViewById(R.id.iv_lv);
		tvContent = (TextView) findViewById(R.id.tv_content);
		llResgister = (LinearLayout) findViewById(R.id.ll_register);
		tvProject = (TextView) findViewById(R.id.tv_xiangmu);
		UserDto dto = new UserDto();
		// A stored UID means signed in. The registration block is then hidden, and the gender
		// radio button is preset from the stored GENDER, where 0 checks male and 1 checks female.
		if (!CheckUtil.isNull(Preference.instance(context).getString("UID"))) {
			llResgister.setVisibility(View.GONE);
			setAddress();
			if (Preference.instance(context).getInt("GENDER") == 0) {
				rgMan.setChecked(true);
			} else if (Preference.instance(context).getInt("GENDER") == 1) {
				rgGril.setChecked(true);
			}
		} else {
			llResgister.setVisibility(View.VISIBLE);
		}
		// Because sum is an int, each compound add truncates the float product. For example, min 2
		// at price 49.5 adds 99. time adds min × pricingbase, so min 2 with base 30 adds 60
		// minutes.
		int sum = 0;
		for (int i = 0; i < tbdata.size(); i++) {
			float price = tbdata.get(i).getPrice();
			sum += tbdata.get(i).getMin() * price;
			time += tbdata.get(i).getMin() * tbdata.get(i).getPricingbase();
		}
		tvContent.setText("已选" + tbdata.size() + "项服务，总时长" + time + "分钟总计" + sum + "元");
	}

	private void setListener() {
		lv = (MyListView) findViewById(R.id.myListView1);
		rlAddress.setOnClickListener(this);
		btnOrder.setOnClickListener(this);
		tvAcquire.setOnClickListener(this);
		ivUnflod.setOnClickListener(this);
		wheelMonth.addChangingListener(this);
		tvTeaty.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The phone text is read on every click. Only the order and SMS branches use it.
		String phone = etPhone.getText().toString();
		switch (v.getId()) {
		case R.id.rl_address:
			// Signed-in users go to the address list. Guests go to SureAddressActivity for result
			// 200, and onActivityResult takes the chosen address from a 300 result.
			if(!CheckUtil.isNull(Preference.instance(context).getString("UID"))){
				 startActivity(null, AddressActivity.class);
			}else{
			Intent intent = new Intent(this, SureAddressActivity.class);
			startActivityForResult(intent, 200);
			}
			break;
		case R.id.btn_ok:
			// Guests need both a phone number and an SMS code before ordering. Signed-in users
			// skip straight to setData.
			if (CheckUtil.isNull(phone) && CheckUtil.isNull(Preference.instance(context).getString("UID"))) {
				showTip("您还没注册！");
				return;
			}
			if (CheckUtil.isNull(Preference.instance(context).getString("UID"))) {
				if (CheckUtil.isNull(etCode.getText().toString())) {
					showTip("请输入验证码！");
					return;
				} else if (CheckUtil.isNull(phone)) {
					showTip("请输入电话号码！");
					return;
				}
				loading.show();
				Op.cs_rq_login.Builder op1 = Op.cs_rq_login.newBuilder();
				Data.login_info.Builder da = Data.login_info.newBuilder();
				Data.location_info.Builder lo = Data.location_info.newBuilder();
				// Integer.parseInt expects a digits-only code.
				int code = Integer.parseInt(etCode.getText().toString());
				int sex = 0;
				// The registration gender is 1 when rg is checked and 0 otherwise.
				if (rg.isChecked()) {
					sex = 1;
				}
				// Without a location fix, the registration sends 0 for both coordinates.
				if (loc != null) {
					lo.setEAngle(loc.getLongitude());
					lo.setNAngle(loc.getLatitude());
				} else {
					lo.setNAngle(0);
					lo.setEAngle(0);
				}

				da.setPhone(phone);
				// The account gets a random password written as a hex long. Sign-in here relies on
				// the SMS code.
				da.setPwd(Long.toHexString(new SecureRandom().nextLong()));
				da.setGender(sex);
				da.setLocation(lo);
				op1.setPbdata(da);
				op1.setCity("197");
				op1.setSmscode(code);

				byte[] result1 = op1.build().toByteArray();
				HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.LOGINSMSCODE, result1),new HttpUtil.CallBack() {
					@Override
					public void err(ProBuf proBuf) {
						loading.dismiss();
						showTip("(" + proBuf.status + "," + proBuf.desc + ")");
					}

					@Override
					public void callback(ProBuf probuf) {
						loading.dismiss();
						// An sc_loginrst reply means registration succeeded. The login is saved,
						// HttpUtil is started with the new token and UID, and the booking
						// continues with setData. An sc_code reply shows its return code. Any
						// other reply goes to err.
						if (probuf.getObj() instanceof Op.sc_code) {
							Op.sc_code acode = (Op.sc_code) probuf.getObj();
							ToastTool.showToast(acode.getReturncode().getReturncode(), context);
						} else if (probuf.getObj() instanceof Op.sc_loginrst) {
							Op.sc_loginrst inforst = (Op.sc_loginrst) probuf.getObj();
							Preference.instance(context).putLogin(inforst.getUinfo(), inforst.getToken());
							showTip("注册成功");
							HttpUtil.initData(Preference.instance(context).getString("TOKEN"), Preference.instance(context).getString("UID"));
							setData(loc);
						} else
							err(probuf);
					}
				});
			} else {
				setData(loc);
			}
			break;
			
		case R.id.tv_user_teaty:
			
			String tag="agree_dialog";
			// Reuses a help dialog that is already attached under the same tag before it makes a
			// new one.
			FragmentManager fm=context.getSupportFragmentManager();
			HelpFragment fragment=(HelpFragment) fm.findFragmentByTag(tag);
			if (fragment==null) {
				fragment=HelpFragment.getInstance();
			}
			fragment.show(fm,tag);
		break;
		case R.id.tv_aquiure:
			if (CheckUtil.isNull(phone)) {
				showTip("电话号码不能为空！");
				return;
			} else if (!CheckUtil.checkNumber(phone)) {
				Toast.makeText(context, "输入的手机号码不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			loading.show();
			Op.cs_rq_sms.Builder op = Op.cs_rq_sms.newBuilder();
			Data.sms_code.Builder smsCode = Data.sms_code.newBuilder();
			smsCode.setPhone(phone);
			// Code type 0 is the only type this screen sends.
			op.setCodetype(0);
			op.setCode(smsCode);
			byte[] result = op.build().toByteArray();
			HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SMS_CODE, result),new HttpUtil.CallBack() {
				@Override
				public void callback(ProBuf probuf) {
					loading.dismiss();
					if (probuf.getObj() instanceof Op.sc_code) {
						Op.sc_code acode = (Op.sc_code) probuf.getObj();
						// Return code 1 means the SMS was sent. Any other code is copied into
						// status and sent to err, where status 18 offers the sign-in dialog.
						if (acode.getReturncode().getReturncode() == 1) {
							showTip("验证码发送成功");
						} else {
							probuf.status = acode.getReturncode().getReturncode();
							err(probuf);
						}
					} else {
						err(probuf);
					}
				}

				@Override
				public void err(ProBuf proBuf) {
					loading.dismiss();
					ToastTool.showToast(proBuf.status, context);
					if (proBuf.status == 18) {
						sureLogin();
					}
				}
			});
			break;
		case R.id.iv_lv:
			// A new adapter is set on every tap. The product list and its heading are then shown
			// or hidden together.
			lv.setAdapter(new SureOrderAdapter());
			if (lv.getVisibility() == View.VISIBLE) {
				lv.setVisibility(View.GONE);
				tvProject.setVisibility(View.GONE);
			} else {
				lv.setVisibility(View.VISIBLE);
				tvProject.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	private void setData(BDLocation location) {
		// The gender filter defaults to 2 when no radio button is checked. Male gives 1 and female
		// gives 0.
		int sex = 2;
		if (rgMan.isChecked()) {
			sex = 1;
		} else if (rgGril.isChecked()) {
			sex = 0;
		} else if (rgSex.isChecked()) {
			sex = 2;
		}
		Op.cs_getservar_forpd.Builder op = Op.cs_getservar_forpd.newBuilder();
		// the location may not have arrived yet
		op.setLat(location != null ? location.getLongitude() : 0);
		op.setLon(location != null ? location.getLatitude() : 0);
		op.setCityid(197);
		op.setGenderfor(sex);
		// Both times are Unix seconds from the wheels. The end adds the total minutes, so 90
		// minutes adds 5400.
		op.setOrderstart(getWheelTime());
		op.setOrderend(getWheelTime() + time * 60);
		for (int i = 0; i < tbdata.size(); i++) {
			op.addPdlist(tbdata.get(i).getId());
		}
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.PDT,"post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.PDSNSERVANT, result), new HttpUtil.CallBack() {
			@Override
			public void err(ProBuf proBuf) {
				loading.dismiss();
				ToastTool.showToast(proBuf.status, context);
			}

			@Override
			public void callback(ProBuf proBuf) {
				loading.dismiss();
				if (proBuf.getObj() instanceof Op.sc_servant) {
					Op.sc_servant sc = (Op.sc_servant) proBuf.getObj();
					// Only a reply with at least one servant goes on to the order. An empty list
					// shows a "no nearby technician" tip.
					if (!CheckUtil.isNull(sc) && sc.getListsCount() > 0) {
						overBooking(sc);
					}else{
						showTip("没有附近技师！");
					}
				} else {
					err(proBuf);
				}
			}
		});
	}

	private void overBooking(Op.sc_servant sc) {
		// The hour label comes from listDay for the first date entry and from listHour otherwise,
		// the same rule used by getWheelTime and onChanged.
		String hour;
		if(wheelMonth.getCurrentItem()==0)
			hour = listDay.get(wheelDay.getCurrentItem());
		else
			hour = listHour.get(wheelDay.getCurrentItem());
		Op.cs_prorders.Builder op = Op.cs_prorders.newBuilder();
		Data.orders_info.Builder da = Data.orders_info.newBuilder();
		da.setFid(Preference.instance(context).getString("UID"));
		da.setOtype(1);
		String day = listMonth.get(wheelMonth.getCurrentItem()).getStr();
		Calendar ca = Calendar.getInstance();
		int year = listMonth.get(wheelMonth.getCurrentItem()).getDay();
		// Builds "year/month/day" from the entry's year plus the numbers before 月 and between 月
		// and 日. For example, "5月3日" with year Y gives "Y/5/3".
		String date = year+"/"+day.substring(0, day.indexOf("月")) + "/" + day.substring(day.indexOf("月") + 1, day.indexOf("日"));
		da.setSubmitdate(DateUtil.getTimeStampNow());
		da.setOrderdate(DateUtil.getTime(date));
		// The start hour is the text before the colon, so "14: 00" gives 14.
		da.setShours(Integer.parseInt(hour.substring(0, hour.indexOf(":"))));
		da.setDuration(1);
		da.setLon(la);
		da.setLot(lo);
		String address = tvAddress.getText().toString();

		da.setAddress(address);
		da.setName(Preference.instance(context).getString("USERNAME"));
		da.setPhone(Preference.instance(context).getString("MOBILE") + "");
		da.setGender(Preference.instance(context).getInt("GENDER"));
		// The order always goes to the first servant returned.
		da.setRid(sc.getLists(0).getSrinfo().getId());
		op.setOrder(da);
		for (int i = 0; i < tbdata.size(); i++) {
			Op.cs_product.Builder pr = Op.cs_product.newBuilder();
			int id = 0;
			// Maps each selected product to that servant's service id by matching pdid. The last
			// match wins, and 0 is sent when nothing matches.
			for (int j = 0; j < sc.getLists(0).getNewsrvdsList().size(); j++) {
				if (sc.getLists(0).getNewsrvds(j).getPdid() == tbdata.get(i).getId()) {
					id = (int)sc.getLists(0).getNewsrvds(j).getId();
				}
			}
			pr.setId(id);

			pr.setNum(tbdata.get(i).getMin());
			op.addPrdids(pr);
		}
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.ORDER,"post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.NEWSUBMITORDER, result), new HttpUtil.CallBack() {
			@Override
			public void err(ProBuf proBuf) {
				loading.dismiss();
				ToastTool.showToast(proBuf.status, context);
			}

			@Override
			public void callback(ProBuf probuf) {
				loading.dismiss();
				if (probuf.getObj() instanceof Op.sc_code) {
					Op.sc_code acode = (Op.sc_code) probuf.getObj();
					Data.orders_info order = acode.getOinfo();
					// Only return code 1 opens payment. Other codes end with just the loading
					// dialog dismissed.
					if (acode.getReturncode().getReturncode() == 1) {
						orderSuccess(order);
					}
				}
			}
		});
	}

	private void orderSuccess(Data.orders_info order) {
		Intent it = new Intent(this, SurePayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order);
		it.putExtras(bundle);
		// Request code 200 lets onActivityResult react to the 250 result from the payment screen.
		startActivityForResult(it, 200);
	}

	private void setWheel() {
		for (int i = 0; i < 24; i++) {
			listHour.add(String.valueOf(i) + ": 00");
		}
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR); 
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		Date date = null;
		// Builds 15 days, starting from today at local midnight. At i = 14 the int product is
		// 1,209,600,000 ms, which stays inside int range.
		for (int i = 0; i < 15; i++) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				date = sdf.parse(year + "/" + month + "/" + day + " 00:00:00");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Date dayCha = new Date(date.getTime() + 24 * 60 * 60 * 1000 * i);
			SimpleDateFormat sim2 = new SimpleDateFormat("yyyy年MM月dd日");
			// The date is formatted and then read back as integers, which drops zero padding, so
			// labels read like "5月3日".
			String str_date = sim2.format(dayCha.getTime());
			int y = Integer.parseInt(str_date.substring(0, str_date.indexOf("年")));
			int m = Integer.parseInt(str_date.substring(str_date.indexOf("年") + 1, str_date.indexOf("月")));
			int d = Integer.parseInt(str_date.substring(str_date.indexOf("月") + 1, str_date.indexOf("日")));
			Time ti = new Time();
			ti.setStr(m + "月" + d + "日");
			ti.setDay(y);
			listMonth.add(ti);
		}

		// Lists the hours after the current one, up to 23. At 20:xx this gives "21: 00", "22: 00"
		// and "23: 00".
		for (int i = hour; i < 23; i++) {
			int hours = i + 1;
			listDay.add(String.valueOf(hours) + ": 00");
		}
		// After 23:00 no hour is left today. The first wheel entry then uses every hour, and today
		// is dropped so index 0 becomes tomorrow, which keeps the index-0 rule correct.
		if (listDay.isEmpty()) {
			listDay.addAll(listHour);
			listMonth.remove(0);
		}
		wheelMonth.setVisibleItems(3);
		wheelDay.setVisibleItems(3);
		wheelDay.setViewAdapter(new WheelAdapter(SureOrderActivity.this.context, listDay));
		wheelMonth.setViewAdapter(new WheelDayAdapter(SureOrderActivity.this.context, listMonth));
		wheelDay.setCurrentItem(0);
		wheelMonth.setCurrentItem(0);
	}

	/**
	 * Displays a list of plain strings on a wheel. It keeps a reference to the given list and does
	 * not copy it.
	 */
	private class WheelAdapter extends AbstractWheelTextAdapter {
		private List<String> list;

		protected WheelAdapter(Context context, List<String> data) {
			super(context);
			this.list = data;
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index);
		}

	}

	/**
	 * Displays the date entries on a wheel by their month and day text only. The year stays hidden
	 * in getDay.
	 */
	private class WheelDayAdapter extends AbstractWheelTextAdapter {
		private List<Time> list;

		protected WheelDayAdapter(Context context, List<Time> data) {
			super(context);
			this.list = data;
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

	/**
	 * Shows each selected product in the unfolded list. Only getCount and getView supply data.
	 */
	private class SureOrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tbdata.size();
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
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Data.tb_products_info list = tbdata.get(position);
			holder.tvContent.setText(list.getName());
			// Shows the whole-number price per base minutes and the count. Price 49.5, base 30 and
			// min 2 give "￥49/30分钟 X 2".
			holder.tvTime.setText("￥" + (int) list.getPrice() + "/" + (int) list.getPricingbase() + "分钟" + " X " + list.getMin());
			return convertView;
		}

		private class ViewHolder {
			private TextView tvContent;
			private TextView tvTime;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// From either child screen, result 300 brings a chosen address. Result 250 from payment
		// passes 300 back to the caller and closes this screen.
		if (requestCode == 200) {
			if (resultCode == 300) {
				if (data != null) {
					String address = data.getStringExtra("address");
					tvAddress.setText(address);
				}
			}

			if (resultCode == 250) {
				setResult(300);
				finish();
			}

		}
	}

	@Override
	public void callBack(BDLocation location) {
		// Keeps only the first non-null fix. loc feeds registration and setData, while la and lo
		// feed the order.
		if (location != null) {
			if (isFisrt) {
				la = location.getLatitude();
				lo = location.getLongitude();
				loc = location;
				isFisrt = false;
			}
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == wheelMonth) {
			if(wheelMonth.getCurrentItem() == 0){
				// Today (index 0) offers only the remaining hours. Other days offer all 24. The
				// hour wheel goes back to its first entry so its index stays inside the new list.
				wheelDay.setViewAdapter(new WheelAdapter(SureOrderActivity.this.context, listDay));
			}else{
				wheelDay.setViewAdapter(new WheelAdapter(SureOrderActivity.this.context, listHour));
			}
			wheelDay.setCurrentItem(0);
		}
	}

	private int getWheelTime() {
		String day = listMonth.get(wheelMonth.getCurrentItem()).getStr();
		String hour ;
		if(wheelMonth.getCurrentItem() == 0){
			hour = listDay.get(wheelDay.getCurrentItem());
		}else{
			hour = listHour.get(wheelDay.getCurrentItem());
		}
		// the selected entry carries its own year, which differs from the current one across new year
		int year = listMonth.get(wheelMonth.getCurrentItem()).getDay();
		// The text has the form "Y/M/D/9: 00:00" for hour label "9: 00". The space after the hour
		// matches the space in the pattern below.
		String date = year+"/"+day.substring(0, day.indexOf("月")) + "/" + day.substring(day.indexOf("月") + 1, day.indexOf("日"))+ "/"+hour+":00";
		int unixTimestamp = 0;
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd/HH: mm:ss");
			Date dat = sf.parse(date);
			// Seconds since the epoch, stored as an int. A parse failure leaves 0.
			unixTimestamp = new Long(dat.getTime() / 1000).intValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return unixTimestamp;
	}

	/**
	 * Asks the user to sign in. Confirming opens SigninActivity and closes this screen. The other
	 * button only closes the dialog.
	 */
	public void sureLogin() {
		final Dialog dialog = DialogTools.createDialog(this, R.layout.dialog_style_one1);
		android.view.View.OnClickListener listener1 = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SureOrderActivity.this, SigninActivity.class);
				startActivity(i);
				SureOrderActivity.this.finish();
				dialog.dismiss();

			}
		};
		android.view.View.OnClickListener listener2 = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		DialogTools.DialogStyleOne(this, dialog, "现在去登录", listener1, listener2);
	}
	
}
