/*
 * Shows one technician's service items with quantity steppers and two wheels for choosing an
 * appointment day and hour, and broadcasts each change of selection as a PROJECT_APPIONTMENT
 * intent. onCreateView reads the arguments. setupView binds the views and registers a receiver for
 * PROJECT_JS that zeroes all quantities. setData matches cached products to the technician's
 * services, then starts two self-repeating request chains, one request per day for sixteen days,
 * which fill hours and fullHours. When the fullHours chain ends, handler message 1 fills the
 * wheels; wheel moves and stepper taps then share the time, fullHour and product lists with the
 * broadcast code.
 */
package com.eltaro.app.user.activity.fm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.diy.dto.TbProduct;
import com.eltaro.app.user.activity.diy.dto.Time;
import com.eltaro.app.user.activity.fragment.ProjectDetalilsActivity;
import com.eltaro.app.user.basic.BaseFragment;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.StreamUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.eltaro.app.user.widget.listview.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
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
 * Acts as its own listener for both wheels and for taps on service rows.
 */
public class HerProjectFragment extends BaseFragment implements
		OnWheelChangedListener, AdapterView.OnItemClickListener{
	private ListView listView;
	/**
	 * Technician service records kept index-aligned with list: entry i of each describes the same
	 * service. getCount reads this list while getView reads list.
	 */
	private List<Data.tb_servant_pd_info> data = new ArrayList<Data.tb_servant_pd_info>();
	private List<Data.tb_servant_pd_info> servantItems = new ArrayList<Data.tb_servant_pd_info>();
	/**
	 * Products shown in the rows, rebuilt by setData from allProducts for each of the technician's
	 * services whose product id matches.
	 */
	List<TbProduct> list = new ArrayList<TbProduct>();
	/**
	 * Every product from the cached index; the size check in setData builds it only once, so later
	 * calls do not duplicate entries.
	 */
	List<TbProduct> allProducts = new ArrayList<TbProduct>();
	/**
	 * Products with a quantity above zero, rebuilt after each stepper tap and sent as the product
	 * extra of each broadcast.
	 */
	List<TbProduct> product = new ArrayList<TbProduct>();

	private WheelView wheelDay;
	private WheelView wheelHour;
	private TextView tvHour;

	/**
	 * Free hours for all sixteen days, one entry per hour, each tagged with its day of month;
	 * filled by the getTime chain.
	 */
	private List<Time> hours = new ArrayList<Time>();
	/**
	 * Entries of hours that belong to the currently chosen day.
	 */
	private List<Time> hour = new ArrayList<Time>();
	/**
	 * One label per day in order from today; it feeds the day wheel, so wheel index i maps to
	 * time.get(i).
	 */
	private List<Time> time = new ArrayList<Time>();

	/**
	 * Hours collected by the getAppiontment chain for all days; setData only sends the requests
	 * again when this is empty.
	 */
	private List<Time> fullHours = new ArrayList<Time>();
	/**
	 * Entries of fullHours for the chosen day; this is what the hour wheel shows, with hours that
	 * have no free match suffixed (约满).
	 */
	private List<Time> fullHour = new ArrayList<Time>();
	/**
	 * Day labels added by the getAppiontment chain; its size serves as that chain's stop counter.
	 */
	private List<Time> fullTime = new ArrayList<Time>();
	int pos = 0;
	/**
	 * Cache key suffix chosen by the caller: near, number or grade.
	 */
	private String sort;
	Op.sc_servant servant = null;
	/**
	 * Index into the servant's lists, used for every technician lookup.
	 */
	private int position;
	/**
	 * Broadcast action that resets all quantities, handled by ProjectReceiver.
	 */
	String acn = "PROJECT_JS";
	ProjectAdapter pAdapter;
	List<Op.sc_newproducts> new_list = new ArrayList<Op.sc_newproducts>();
	BroadcastReceiver receiver;
	IntentFilter filter;
	DialogLoading loading;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.new_fragment_project, null);
		 loading=new DialogLoading(getActivity());
		 // The arguments must carry sort; sc_servant may be absent, in which case setData loads
		 // the technician from the cache.
		 sort = getArguments().getString("sort");
		 position = getArguments().getInt("position");
		 servant = (Op.sc_servant)getArguments().getSerializable("sc_servant");
		 pos = position;
		 pAdapter = new ProjectAdapter();
		 // Views must be bound first because setData sets the adapter on listView.
		 setupView(view);
		 setData();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The technician comes from the arguments or, failing that, from the cache under SNSSERVANT
	 * plus the sort word. Any other sort word leaves servant null, and then nothing is listed and
	 * no times are loaded.
	 */
	private void setData() {
		if (CheckUtil.isNull(servant)) {
			if (sort.equals("near")) {
				servant = StreamUtil.getObject(ContantsUtil.Request_Code.SNSSERVANT + "near",Op.sc_servant.class);
			}else if (sort.equals("number")){
				servant = StreamUtil.getObject(ContantsUtil.Request_Code.SNSSERVANT + "number",Op.sc_servant.class);
			}else if (sort.equals("grade")) {
				servant = StreamUtil.getObject(ContantsUtil.Request_Code.SNSSERVANT + "grade",Op.sc_servant.class);
			}
		}
		// The cached index supplies the product catalogue; without it, or without a technician, no
		// products are built.
		Op.sc_indexs indexs = StreamUtil.getObject(String.valueOf(ContantsUtil.Request_Code.GETINDEX), Op.sc_indexs.class);
		if (indexs != null && servant != null) {
			new_list = indexs.getNewpdlistList();
			// Each built product carries the technician's service list and id, and its quantity
			// starts at zero.
			if (allProducts.size() == 0) {
				for (int i = 0; i < new_list.size(); i++) {
					TbProduct tb = new TbProduct();
					tb.setTbInfo(servant.getLists(position)
							.getNewsrvdsList());
					tb.setId(new_list.get(i).getAct().getId());
					tb.setName(new_list.get(i).getAct().getName());
					tb.setDesctxt(new_list.get(i).getAct().getDesctxt());
					tb.setPrice(new_list.get(i).getAct().getPrice());
					tb.setPricingunit((int)new_list.get(i).getAct().getPricingunit());
					tb.setPricingbase(new_list.get(i).getAct().getPricingbase());
					tb.setIsenale(new_list.get(i).getAct().getIsenale());
					tb.setImgurl(new_list.get(i).getAct().getImgurl());
					tb.setSmpdesc(new_list.get(i).getAct().getSmpdesc());
					tb.setMin(new_list.get(i).getAct().getMin());
					tb.setAvcode(new_list.get(i).getAct().getAvcode());
					tb.setIsnew(new_list.get(i).getAct().getIsnew());
					tb.setHownums(new_list.get(i).getAct().getHownums());
					tb.setOrdprice(new_list.get(i).getAct().getOrdprice());
					tb.setNum(0);
					tb.setInfo(new_list.get(i).getListList());
					tb.setTechnicianId(servant.getListsList().get(position).getSrinfo().getId());
					allProducts.add(tb);
				}
			}
		}
		// Nested match: for each service, every product with the same id is appended to list
		// together with the service to data, so the two grow in step and keep the same length.
		if (servant != null) {
			servantItems = servant.getListsList().get(position).getNewsrvdsList();
			data.clear();
			list.clear();
			for (int i = 0; i < servantItems.size(); i++) {
				for (int j = 0; j < allProducts.size(); j++) {
					if (servantItems.get(i).getPdid() == allProducts.get(j).getId()) {
						data.add(servantItems.get(i));
						list.add(allProducts.get(j));
					}
				}
			}
			listView.setAdapter(pAdapter);
			Calendar c = Calendar.getInstance();
			int day = c.get(Calendar.DAY_OF_MONTH);
			int year = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so one is added to get the month number that the date
			// string passed to getTime and getAppiontment uses.
			int month = c.get(Calendar.MONTH)+1;
			// When fullHours already holds results, the wheels are refilled from memory instead of
			// sending the requests again.
			if (fullHours.size() == 0) {
				getTime(servant, day, month, year);
				getAppiontment(servant, day, month, year);
			}else {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Requests one day's free hours for the technician, then chains itself for the next day. The
	 * request sends the day's midnight as Unix seconds, and the reply's ranges become one Time per
	 * hour in hours. Each call adds one label to time, and another call follows while time holds
	 * at most fifteen labels, so the chain covers sixteen days: today plus fifteen.
	 */
	private void getTime(Op.sc_servant servant,final int day,final int month,final int year){
		Op.cs_action_get.Builder op = Op.cs_action_get.newBuilder();
		op.setId(servant.getListsList().get(position).getSrinfo().getId());
		Date date = null;
		try {
			// Midnight in the device time zone, built from the day, month and year parts; it is
			// divided by 1000 because the request field takes seconds.
			date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(year+"/"+month+"/"+day+" 00:00:00");
			long unixTimestamp = date.getTime() / 1000;
			op.setWorktime(unixTimestamp);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Adding 86,400,000 ms moves to the next day. Formatting that back and splitting out year,
		// month and day rolls month and year ends over, so day 31 of month 12 gives day 1 of month
		// 1 of the next year.
		final long stamp = date.getTime() + 86400000;//得到第二天

		Date da = new Date(stamp);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		String s = sdf.format(da.getTime());
		// Each part is cut between the 年, 月 and 日 markers of the format, and parseInt turns a
		// padded 05 into 5.
		final int y = Integer.parseInt(s.substring(0, s.indexOf("年")));
		final int m = Integer.parseInt(s.substring(s.indexOf("年")+1, s.indexOf("月")));
		final int d = Integer.parseInt(s.substring(s.indexOf("月")+1, s.indexOf("日")));

		// The day label, such as 3月5日, is added before the request goes out, so time.size() counts
		// requests started.
		Time ts = new Time();
		ts.setDay(day);
		ts.setStr(month + "月" + day + "日");
		ts.setYear(year);
		time.add(ts);
		byte[] result = op.build().toByteArray();




		// The request body is the request code followed by the encoded message, posted to
		// ContantsUtil.PDT.
		HttpUtil.request(ContantsUtil.PDT,"post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETSERVANTWORKTIME,result), new HttpUtil.CallBack() {
			@Override
			public void callback(ProBuf proBuf) {
				if (proBuf.getObj() instanceof Op.sc_areadlytime) {
					Op.sc_areadlytime sc = (Op.sc_areadlytime) proBuf.getObj();
					List<Op.sc_setime> ti = sc.getMlistList();
					for (int i = 0; i < ti.size(); i++) {
						// Each range is half-open: xstart 9 and xend 12 give hours 9, 10 and 11,
						// labelled 9: 00, 10: 00 and 11: 00.
						for (int j = ti.get(i).getXstart(); j < ti.get(i)
								.getXend(); j++) {
							Time t = new Time();
							// Entries are tagged by day of month only. Every month has at least 28
							// days, so no day number repeats within sixteen consecutive days, and
							// the tag is enough to find a day's hours.
							t.setDay(day);
							t.setHour(j);
							t.setStr(j
									+ ": 00");
							hours.add(t);
						}
					}
					// The chain stops once time reaches sixteen labels; an error reply also ends
					// it, after the toast.
					if (time.size() <= 15) {
						getTime(servant,d,m,y);
					}
				}else {
					err(proBuf);
				}
			}

			@Override
			public void err(ProBuf proBuf) {
				ToastTool.showToast(proBuf.status,getActivity());
			}
		});
	}
	/**
	 * Runs the same day-by-day chain as getTime, but with the USEGETWK code, collecting into
	 * fullHours and fullTime. It shows the loading dialog for each request. After the sixteenth
	 * day's reply it dismisses the dialog and posts message 1 so the wheels are filled. An error
	 * reply dismisses the dialog and stops the chain.
	 */
	private void getAppiontment(Op.sc_servant servant,final int day,final int month,final int year){
		loading.show();
		Op.cs_action_get.Builder op = Op.cs_action_get.newBuilder();
		op.setId(servant.getListsList().get(position).getSrinfo().getId());
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(year+"/"+month+"/"+day+" 00:00:00");
			long unixTimestamp = date.getTime() / 1000;
			op.setWorktime(unixTimestamp);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		final long stamp = date.getTime() + 86400000;//得到第二天

		Date da = new Date(stamp);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		String s = sdf.format(da.getTime());
		final int y = Integer.parseInt(s.substring(0, s.indexOf("年")));
		final int m = Integer.parseInt(s.substring(s.indexOf("年")+1, s.indexOf("月")));
		final int d = Integer.parseInt(s.substring(s.indexOf("月")+1, s.indexOf("日")));

		Time ts = new Time();
		ts.setDay(day);
		ts.setStr(month + "月" + day + "日");
		ts.setYear(year);
		fullTime.add(ts);
		byte[] result = op.build().toByteArray();


		HttpUtil.request(ContantsUtil.PDT,"post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.USEGETWK,result), new HttpUtil.CallBack() {
			@Override
			public void callback(ProBuf proBuf) {
				if (proBuf.getObj() instanceof Op.sc_areadlytime) {
					Op.sc_areadlytime sc = (Op.sc_areadlytime) proBuf.getObj();
					List<Op.sc_setime> ti = sc.getMlistList();
					for (int i = 0; i < ti.size(); i++) {
						for (int j = ti.get(i).getXstart(); j < ti.get(i)
								.getXend(); j++) {
							Time t = new Time();
							t.setDay(day);
							t.setHour(j);
							t.setStr(j
									+ ": 00");
							fullHours.add(t);
						}
					}
					// fullTime gets its label before the request is sent, so a size of 16 here
					// means the last day has been answered.
					if (fullTime.size() > 15) {
						loading.dismiss();
						handler.sendEmptyMessage(1);
					}else {
						getAppiontment(servant,d,m,y);
					}
				}else {
					err(proBuf);
				}
			}

			@Override
			public void err(ProBuf proBuf) {
				loading.dismiss();
				ToastTool.showToast(proBuf.status,getActivity());
			}
		});
	}
	/**
	 * Message 1 fills the day wheel with all day labels and the hour wheel with today's hours,
	 * marked against the free hours.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				wheelDay.setViewAdapter(new WheelDayAdapter(getActivity(), time));
				int s = 0;
				boolean flag = true;
				hour.clear();
				fullHour.clear();
				for (int i = 0; i < hours.size(); i++) {
					// time.get(0) is today, so only today's entries are picked.
					if (time.get(0).getDay() == hours.get(i).getDay()) {
						hour.add(hours.get(i));
					}
				}
				for (int i = 0; i < fullHours.size(); i++) {
					if (time.get(0).getDay() == fullHours.get(i).getDay()) {
						fullHour.add(fullHours.get(i));
					}
				}
				// hours missing from the free list are marked as fully booked
				for (int i = 0; i < fullHour.size(); i++) {
					// When the day has no free hour, every entry is marked. The contains check
					// keeps a label from gaining the suffix twice, because these Time objects are
					// shared with fullHours and the marking stays on them between refills.
					if (hour.size() == 0) {
						if (!fullHour.get(i).getStr().contains("约满")) {
							fullHour.get(i).setStr(fullHour.get(i).getStr()+"(约满)");
						}
					}
					// An entry that matches a free hour is left as it is, and the index of the
					// first such entry, s, becomes the hour wheel's start. An entry is marked only
					// after the last free hour fails to match. Example: free hours 10 and 11
					// against shown hours 9, 10 and 11 mark 9 and select index 1; with no match at
					// all, s stays 0.
					for (int j = 0; j < hour.size(); j++) {
						if (hour.get(j).getHour() == fullHour.get(i).getHour()) {
							if (flag) {
								s = i;
								flag = false;
							}
							fullHour.get(i).setStr(fullHour.get(i).getStr());
							break;
						}else {
							if (hour.size() == j+1) {
								if (!fullHour.get(i).getStr().contains("约满")) {
									fullHour.get(i).setStr(fullHour.get(i).getStr()+"(约满)");
								}
							}
						}
					}
				}
				// The text reports how many free hours the chosen day has.
				tvHour.setText("根据您选择的服务时间，当天可服务时长"+hour.size()+"小时");
				// The adapter needs a Context, so the hour wheel is only refilled while the
				// fragment is attached.
				if (getActivity() != null) {
					wheelHour.setViewAdapter(new WheelDayAdapter(getActivity(),fullHour));
					wheelHour.setCurrentItem(s);
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Binds the list and both wheels, shows three rows on each wheel, and registers
	 * ProjectReceiver for the PROJECT_JS action.
	 */
	private void setupView(View view){
		listView = (ListView) view.findViewById(R.id.listview);
		wheelDay = (WheelView) view.findViewById(R.id.timebucket1);
		wheelHour = (WheelView) view.findViewById(R.id.timebucket2);
		tvHour = (TextView) view.findViewById(R.id.tv_content);
		wheelHour.setVisibleItems(3);
		wheelDay.setVisibleItems(3);
		wheelDay.addChangingListener(this);
		wheelHour.addChangingListener(this);
		listView.setOnItemClickListener(this);
		// When the view is rebuilt, the receiver from the earlier onCreateView is still
		// registered; unregistering it first keeps a single receiver attached.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		receiver=new ProjectReceiver();
		filter = new IntentFilter();
		filter.addAction(acn);
		getActivity().registerReceiver(receiver,filter);
	}
	/**
	 * Moving the day wheel repeats the handler's filtering and marking for the selected day. If a
	 * product is chosen and the day has hours, it also broadcasts the new date. Moving the hour
	 * wheel only broadcasts, and only when a product is chosen.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == wheelDay) {
			int s = 0;
			boolean flag = true;
			hour.clear();
			for (int i = 0; i < hours.size(); i++) {
				// The day wheel's index selects the label in time, and that label's day of month
				// picks the matching hour entries.
				if (time.get(wheelDay.getCurrentItem()).getDay() == hours.get(i)
						.getDay()) {
					hour.add(hours.get(i));
				}
			}
			fullHour.clear();
			for (int i = 0; i < fullHours.size(); i++) {
				if (time.get(wheelDay.getCurrentItem()).getDay() == fullHours
						.get(i).getDay()) {
					fullHour.add(fullHours.get(i));
				}
			}
			for (int i = 0; i < fullHour.size(); i++) {
				if (hour.size() == 0) {
					if (!fullHour.get(i).getStr().contains("约满")) {
						fullHour.get(i).setStr(fullHour.get(i).getStr()+"(约满)");
					}
				}
				for (int j = 0; j < hour.size(); j++) {
					if (hour.get(j).getHour() == fullHour.get(i).getHour()) {
						if (flag) {
							s = i;
							flag = false;
						}
						fullHour.get(i).setStr(fullHour.get(i).getStr());
						break;
					}else {
						if (hour.size() == j+1) {
							if (!fullHour.get(i).getStr().contains("约满")) {
								fullHour.get(i).setStr(fullHour.get(i).getStr()+"(约满)");
							}
						}
					}
				}
			}
			tvHour.setText("根据您选择的服务时间，当天可服务时长"+hour.size()+"小时");
			if (getActivity() != null) {
				wheelHour.setViewAdapter(new WheelDayAdapter(getActivity(),fullHour));
				wheelHour.setCurrentItem(s);
			}
			if (product.size()>0 && fullHour.size()>0) {
				// The date extra joins the year, a slash, the day label and the hour with no
				// separator; a label of 3月5日 and hour 14 give year/3月5日14.
				String ss = time.get(wheelDay.getCurrentItem()).getYear() + "/" + time.get(wheelDay.getCurrentItem()).getStr()+fullHour.get(wheelHour.getCurrentItem()).getHour();
				Intent intent = new Intent("PROJECT_APPIONTMENT");
					Bundle bundle = new Bundle();
					bundle.putSerializable("product", (Serializable) product);
					intent.putExtras(bundle);
					intent.putExtra("date", ss);
				getActivity().sendBroadcast(intent);
			}
		}else  {
			if (wheel == wheelHour && product.size() > 0) {
				String s = time.get(wheelDay.getCurrentItem()).getYear() + "/" + time.get(wheelDay.getCurrentItem()).getStr()+fullHour.get(wheelHour.getCurrentItem()).getHour();
				Intent intent = new Intent("PROJECT_APPIONTMENT");
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", (Serializable) product);
				intent.putExtras(bundle);
				intent.putExtra("date", s);
				getActivity().sendBroadcast(intent);
			}
		}
	}
	/**
	 * Clears the day and hour lists and unregisters the receiver registered in setupView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		hour.clear();
		hours.clear();
		time.clear();
		getActivity().unregisterReceiver(receiver);
	}
	/**
	 * Opens the detail screen for the tapped row. The parameter position shadows the field and
	 * indexes list. The price is passed as a whole-number string cut by the int cast, together
	 * with the pricing base and the description text.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
							long id) {
		if (!CheckUtil.isNull(list)){
			Intent intent = new Intent(getActivity(),
					ProjectDetalilsActivity.class);
			intent.putExtra("price",
					(int) list.get(position).getPrice() + "");
			intent.putExtra("minute",
					list.get(position).getPricingbase() + "");
			intent.putExtra("text",
					list.get(position).getDesctxt());
			startActivity(intent);
		}
	}
	/**
	 * Fills time with day labels starting from the given date, using the same next-day arithmetic
	 * as getTime but through plain recursion, with no requests. Starting from an empty time, it
	 * stops at sixteen labels.
	 */
	public void getTechinTime(final int day, final int month, final int year){
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(year+"/"+month+"/"+day+" 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final long stamp = date.getTime() + 86400000;//得到第二天
        Date da = new Date(stamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String s = sdf.format(da.getTime());
        final int y = Integer.parseInt(s.substring(0, s.indexOf("年")));
        final int m = Integer.parseInt(s.substring(s.indexOf("年")+1, s.indexOf("月")));
        final int d = Integer.parseInt(s.substring(s.indexOf("月")+1, s.indexOf("日")));

        Time ts = new Time();
        ts.setDay(day);
        ts.setStr(month + "月" + day + "日");
        ts.setYear(year);
        time.add(ts);
        if (time.size() <= 15) {
            getTechinTime(d,m,y);
        }
    }
	/**
	 * Draws one row per service with its price, usage count, activities and a quantity stepper.
	 * Taps change quantities in list, rebuild product and broadcast the selection.
	 */
	private class ProjectAdapter extends BaseAdapter {
		/**
		 * Stepper clicks post their refresh here, so notifyDataSetChanged runs after the click
		 * handler returns.
		 */
		Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case 1:
						notifyDataSetChanged();
						break;
				}
			}
		};
		@Override
		public int getCount() {
			// Counts data while getView reads list; setData keeps the two the same length.
			return data.size();
		}
		private class ViewHolder {
			private CheckBox cb;
			private LinearLayout ll;
			private ImageView ivAdd;
			private ImageView ivReduce;
			private TextView tvNum;
			CircleImageView avtar;
			TextView tv_project_name;
			TextView tv_project_content;
			TextView tv_project_money;
			MyListView mylist;
			TextView tv_millis;
			TextView tv_people;
			TextView tv_cost_price;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.new_fragment_project_item,null);
				holder = new ViewHolder();
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb_choose);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_add);
				holder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_shop_add);
				holder.ivReduce = (ImageView) convertView.findViewById(R.id.iv_shop_subtract);
				holder.tvNum = (TextView) convertView.findViewById(R.id.tv_shop_ifcount);
				holder.avtar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
				holder.tv_project_name = (TextView) convertView.findViewById(R.id.tv_project_name);
				holder.tv_project_content = (TextView) convertView.findViewById(R.id.tv_project_content);
				holder.tv_project_money = (TextView) convertView.findViewById(R.id.tv_project_price);
				holder.mylist = (MyListView) convertView.findViewById(R.id.lv_list);
				holder.tv_people = (TextView)convertView.findViewById(R.id.tv_people);
				holder.tv_cost_price = (TextView)convertView.findViewById(R.id.tv_cost_price);
				holder.tv_millis = (TextView) convertView.findViewById(R.id.tv_project_price1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every row hides the checkbox and shows the stepper.
			holder.cb.setVisibility(View.GONE);
			holder.ll.setVisibility(View.VISIBLE);
			// An isnew of 1 shows a new-item label; any other value shows how many people chose
			// the item.
			if (list.get(position).getIsnew() != 1) {
				holder.tv_people.setText("("+list.get(position).getHownums()+"人选择)");
			}else {
				holder.tv_people.setText("(新增项目)");
			}
			// The original price is shown, struck through, only when it differs from the current
			// price.
			if (list.get(position).getPrice() == list.get(position).getOrdprice()) {
				holder.tv_cost_price.setVisibility(View.GONE);
			}else {
				holder.tv_cost_price.setVisibility(View.VISIBLE);
				holder.tv_cost_price.setText(list.get(position).getOrdprice()+"");
				holder.tv_cost_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			holder.tv_project_name.setText(list.get(position).getName());
			holder.tv_project_content.setText(list.get(position).getSmpdesc()+"");
			// The price and pricing base are cast to int, which drops any fraction; a base of 60
			// shows /60分钟.
			holder.tv_project_money.setText("￥"+(int)list.get(position).getPrice());
			holder.tv_millis.setText("/"+(int)list.get(position).getPricingbase()+"分钟");
			holder.tvNum.setText(list.get(position).getNum() + "");
			// The minus button and the count appear only once the quantity is above zero.
			if (list.get(position).getNum()>0) {
				holder.ivReduce.setVisibility(View.VISIBLE);
				holder.tvNum.setVisibility(View.VISIBLE);
			}else {
				holder.ivReduce.setVisibility(View.INVISIBLE);
				holder.tvNum.setVisibility(View.INVISIBLE);
			}

			String avtarStr = list.get(position).getImgurl();
			if (!CheckUtil.isNull(avtarStr)) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(avtarStr, holder.avtar);
			}else {
				holder.avtar.setImageResource(R.drawable.avg);
			}
			// Activities start collapsed to two rows, or one when there is only one activity.
			if (list.get(position).getInfo().size() > 0) {
				holder.mylist.setVisibility(View.VISIBLE);
				if (list.get(position).getInfo().size() > 1) {
					holder.mylist.setAdapter(new MyListAdapter(holder.mylist,list.get(position).getInfo(),2));
				}else {
					holder.mylist.setAdapter(new MyListAdapter(holder.mylist,list.get(position).getInfo(),1));
				}
			}else {
				holder.mylist.setVisibility(View.GONE);
			}
			// A final copy lets the click listeners reach this row's views.
			final ViewHolder holder1 = holder;
			holder.ivAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adding needs loaded hours for the chosen day. The first tap jumps from zero
					// to the item's minimum and later taps add one, so a minimum of 2 gives 0, 2,
					// 3.
					if (fullHour.size()>0) {
						holder1.ivReduce.setVisibility(View.VISIBLE);
						holder1.tvNum.setVisibility(View.VISIBLE);
						if (list.get(position).getNum() == 0) {
							list.get(position).setNum(list.get(position).getMin());
						}else {
							list.get(position).setNum(list.get(position).getNum()+1);
						}
						handler.sendEmptyMessage(1);
						String s = time.get(wheelDay.getCurrentItem()).getYear() + "/" + time.get(wheelDay.getCurrentItem()).getStr()+fullHour.get(wheelHour.getCurrentItem()).getHour();
						// product is rebuilt from every row with a quantity above zero, so it
						// matches list after the change.
						product.clear();
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getNum() > 0) {
								product.add(list.get(i));
							}
						}
						Intent intent = new Intent("PROJECT_APPIONTMENT");
						Bundle bundle = new Bundle();
						bundle.putSerializable("product", (Serializable) product);
						intent.putExtras(bundle);
						intent.putExtra("date", s);
						getActivity().sendBroadcast(intent);
					}else {
						showTip("选取的时间不能为空！");
					}
				}
			});
			holder.ivReduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// At the minimum the quantity drops straight to zero, otherwise it drops by
					// one; with a minimum of 2, 3 goes to 2 and then to 0.
					if (list.get(position).getNum() >= 1) {
						if (list.get(position).getNum() == list.get(position).getMin()) {
							holder1.ivReduce.setVisibility(View.INVISIBLE);
							holder1.tvNum.setVisibility(View.INVISIBLE);
							list.get(position).setNum(list.get(position).getNum()-list.get(position).getMin());
						}else {
							list.get(position).setNum(list.get(position).getNum()-1);
						}
						handler.sendEmptyMessage(1);
						product.clear();
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getNum() > 0) {
								product.add(list.get(i));
							}
						}
						String s = time.get(wheelDay.getCurrentItem()).getYear() + "/" + time.get(wheelDay.getCurrentItem()).getStr()+fullHour.get(wheelHour.getCurrentItem()).getHour();
						Intent intent = new Intent("PROJECT_APPIONTMENT");
						Bundle bundle = new Bundle();
						bundle.putSerializable("product", (Serializable) product);
						intent.putExtras(bundle);
						intent.putExtra("date", s);
						getActivity().sendBroadcast(intent);
					}else {
						holder1.ivReduce.setVisibility(View.INVISIBLE);
						holder1.tvNum.setVisibility(View.INVISIBLE);
						product.clear();
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getNum() > 0) {
								product.add(list.get(i));
							}
						}
						String s = time.get(wheelDay.getCurrentItem()).getYear() + "/" + time.get(wheelDay.getCurrentItem()).getStr()+fullHour.get(wheelHour.getCurrentItem()).getHour();
						Intent intent = new Intent("PROJECT_APPIONTMENT");
						Bundle bundle = new Bundle();
						bundle.putSerializable("product", (Serializable) product);
						intent.putExtras(bundle);
						intent.putExtra("date", s);
						getActivity().sendBroadcast(intent);
					}

				}
			});
			return convertView;
		}
		/**
		 * Lists a product's activities, showing only the first count entries; a count equal to the
		 * full size means the list is expanded.
		 */
		private class MyListAdapter extends BaseAdapter{
			List<Data.tb_pd_active_info> lista;
			MyListView mylist;
			int count;
			public MyListAdapter(MyListView mylist,List<Data.tb_pd_active_info> items,int count) {
				this.lista = items;
				this.count = count;
				this.mylist = mylist;
			}
			@Override
			public int getCount() {
				return count;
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
				Holder hol;
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.new_shop_item1,null);
					hol  = new Holder();
					hol.iv = (ImageView) convertView.findViewById(R.id.tv);
					hol.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
					hol.cb = (CheckBox) convertView.findViewById(R.id.cb_box);
					convertView.setTag(hol);
				}else {
					hol  = (Holder) convertView.getTag();
				}
				hol.tvContent.setText(lista.get(position).getAcdesc());
				String avtarStr = lista.get(position).getAcicon();
				if (!CheckUtil.isNull(avtarStr)) {
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(avtarStr, hol.iv);
				}
				// Collapsed rows keep one line of text; expanded rows allow up to six lines.
				if (lista.size() != count) {
					hol.tvContent.setSingleLine();
				}else {
					hol.tvContent.setMaxLines(6);
				}
				// Only the last shown row carries the toggle, labelled with the total number of
				// activities and checked when the list is expanded.
				if (position == count-1) {
					hol.cb.setText(lista.size()+"个活动");
					hol.cb.setVisibility(View.VISIBLE);
					if (lista.size() == count) {
						hol.cb.setChecked(true);
					}else {
						hol.cb.setChecked(false);
					}
				}else {
					hol.cb.setVisibility(View.GONE);
				}
				// toggles between the collapsed and the fully expanded list
				hol.cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Both checks read this adapter's count, which the swap leaves unchanged,
						// so each click makes exactly one swap: collapsed to full, or full back to
						// two rows or one. With one or two activities, count already equals the
						// size, so the toggle redraws the same rows.
						if (lista.size() != count) {
							mylist.setAdapter(new MyListAdapter(mylist,lista,lista.size()));
						}
						if (lista.size() == count) {
							if (lista.size() > 1) {
								mylist.setAdapter(new MyListAdapter(mylist,lista,2));
							}else {
								mylist.setAdapter(new MyListAdapter(mylist,lista,1));
							}
						}
					}
				});
				return convertView;
			}
			class Holder{
				ImageView iv;
				TextView tvContent;
				CheckBox cb;
			}
		}
	}
	/**
	 * On PROJECT_JS, sets every row's quantity to zero and redraws the list.
	 */
	private class ProjectReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(acn)) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setNum(0);
				}
				pAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Wheel text adapter used by both wheels: item i shows the label of entry i. It holds the
	 * given list rather than a copy.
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
}
