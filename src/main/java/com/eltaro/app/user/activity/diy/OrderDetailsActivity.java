/*
 * Shows a DIY order handed in as a DIYOrderDto under the "DIY" intent extra: the servant's avatar,
 * rating, stats and price, the chosen date and time, and a service address. The address comes from
 * the stored address list, or from AddrSelActivity (request code 33) when that list is empty or
 * the user taps the location row. The confirm button builds an orders_info protobuf from the
 * order, address, location and user id and posts it. On success it broadcasts to the main screen
 * and clears the activity list; otherwise it shows a toast for the status.
 */
package com.eltaro.app.user.activity.diy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.address.AddrSelActivity;
import com.eltaro.app.user.activity.address.dto.AddrDto;
import com.eltaro.app.user.activity.address.dto.AddrListDto;
import com.eltaro.app.user.activity.diy.dto.DIYOrderDto;
import com.eltaro.app.user.activity.order.OrderActivity;
import com.eltaro.app.user.activity.user.SigninActivity;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.BroadcastUtil;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.OrderUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class OrderDetailsActivity extends BasicActivity implements View.OnClickListener {

	@ViewInject(id = R.id.top_view_text)
	protected TextView top_view_text;
	@ViewInject(id = R.id.prevMonth)
	protected ImageView prevMonth;
	@ViewInject(id = R.id.avtar)
	protected CircleImageView avtar;
	@ViewInject(id = R.id.ratingBar1)
	protected RatingBar ratingBar1;
	@ViewInject(id = R.id.tv_pdegree)
	protected TextView tv_pdegree;
	@ViewInject(id = R.id.tv_times)
	protected TextView tv_times;
	@ViewInject(id = R.id.tv_years)
	protected TextView tv_years;
	@ViewInject(id = R.id.tv_price)
	protected TextView tv_price;
	@ViewInject(id = R.id.tv_name)
	protected TextView tv_name;
	@ViewInject(id = R.id.btn_ok)
	protected Button btn_ok;
	@ViewInject(id = R.id.btn_cancle)
	protected Button btn_cancle;
	
	@ViewInject(id = R.id.tv_addr)
	protected TextView tv_addr;
	@ViewInject(id = R.id.tv_username)
	protected TextView tv_username;
	@ViewInject(id = R.id.tv_mibile)
	protected TextView tv_mibile;
	@ViewInject(id = R.id.ll_mylocation)
	protected LinearLayout ll_mylocation;
	
	@ViewInject(id = R.id.tv_time)
	protected TextView tv_time;
	@ViewInject(id = R.id.tv_date)
	protected TextView tv_date;
	@ViewInject(id = R.id.tv_week)
	protected TextView tv_week;
	
	
	/**
	 * Order being shown; set only when the extra is a DIYOrderDto, and given its address in
	 * initAddr.
	 */
	DIYOrderDto od;
	/**
	 * Shown while the order is posted and dismissed in both the success and the error path.
	 */
	private DialogLoading loading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_order_details);
		addActivityToList(this);
		loading=new DialogLoading(context);
		
		// Without a valid extra, initActivity is skipped, so the views stay as laid out and no
		// click listeners are set.
		Parcelable obj=getIntent().getParcelableExtra("DIY");
		if (obj!=null&&(obj instanceof DIYOrderDto)) {
			od=(DIYOrderDto) obj;
			initActivity();
		}
	}

	public void initActivity() {
		top_view_text.setText("订单详情");
		btn_ok.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		ll_mylocation.setOnClickListener(this);
		String avatarStr = od.getServantInfo().getSrinfo().getAvatar();
		// Without an avatar URL, gender 1 gets the male placeholder and any other value the
		// default one.
		if (!CheckUtil.isNull(avatarStr)){
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(avatarStr, avtar);
		}else{
			if (od.getServantInfo().getSrinfo().getGender()==1) {
				avtar.setImageResource(R.drawable.avg_male);
			}else {
				avtar.setImageResource(R.drawable.avg);
			}
		}
		// Average score per comment, e.g. a total of 40 over 10 comments shows 4; no comments show
		// 0.
		ratingBar1.setRating(od.getServantInfo().getSrinfo().getCmvol() == 0 ? 0 : od.getServantInfo().getSrinfo().getScore() / od.getServantInfo().getSrinfo().getCmvol());
		tv_pdegree.setText("守时度:" + od.getServantInfo().getSrinfo().getFlag());
		tv_times.setText("工龄:" + od.getServantInfo().getSrinfo().getWorkage() + "年");
		tv_years.setText("成交量:" + od.getServantInfo().getSrinfo().getVolume()+"单");
		tv_name.setText(od.getServantInfo().getSrinfo().getName());
		tv_price.setText("费用: " + OrderUtil.getPriceStr(od.getServantInfo().getSrinfo().getPrice(),"￥0"));
		
		tv_date.setText(od.getStartTimeDateStr());
		tv_time.setText(od.getWhenStr());
		tv_week.setText(od.getWeekStr());
		initAddr();
	}
	
	public void initAddr() {
		// Takes the first entry of the stored list; when the list is empty the selector opens and
		// the address views stay unfilled until it returns.
		if(AddrListDto.isNull()){
			startForResult(null, 33, AddrSelActivity.class);
		}else {
			od.setAddr((AddrDto)new AddrListDto().getList().get(0));
			tv_addr.setText("地址: " + 
					od.getAddr().getMain()+od.getAddr().getDeatils());
			tv_username.setText("联系人: " + od.getAddr().getName());
			tv_mibile.setText("联系电话: " + od.getAddr().getPhone());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			submitOrder();
		}else if (v.getId()==R.id.btn_cancle) {
			finish();
		}else if (v.getId()==R.id.ll_mylocation) {
			startForResult(null, 33, AddrSelActivity.class);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the selector re-reads the stored list; a cancelled
		// selection leaves the order's address as it was, possibly null.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 33:
					initAddr();
					break;
			}
		}
	}
	
	public void submitOrder(){
		// No stored UID means not signed in: the sign-in screen opens and nothing is posted.
		if (CheckUtil.isNull(Preference.instance(context).getString("UID"))) {
			startActivity(null, SigninActivity.class);
		}else{
			// The address is the only field checked before posting.
			if (od.getAddr()==null) {
				showTip("请选择服务地址");
				return;
			}
			
			Data.orders_info.Builder order=Data.orders_info.newBuilder();
			order.setFid(Preference.instance(context).getString("UID"));
			order.setOtype(1);
			Calendar date=Calendar.getInstance();
			// Times go to the server in whole seconds, e.g. 90,500 ms becomes 90.
			order.setSubmitdate(date.getTimeInMillis()/1000);
			order.setOrderdate(od.getOrderdate()/1000);
			order.setShours(od.getStartTime());
			order.setDuration(od.getEndTime());
			
			AppApplication app=(AppApplication) this.getApplication();
			BDLocation loc;
			// Without a location fix, 0 is sent for both longitude and latitude.
			if ((loc=app.location(null))==null) {
				order.setLon(0);
				order.setLot(0);
			}else {
				order.setLon(loc.getLongitude());
				order.setLot(loc.getLatitude());
			}
			order.setAddress(od.getAddr().getMain()+od.getAddr().getDeatils());
			order.setName(od.getAddr().getName());
			order.setPhone(od.getAddr().getPhone());
			order.setGender(od.getAddr().getGender());
			// Total and unit price are both set to the servant's price.
			order.setTotalprice(od.getServantInfo().getSrinfo().getPrice());
			order.setRid(od.getServantInfo().getSrinfo().getId());
			order.setPrice(od.getServantInfo().getSrinfo().getPrice());
			loading.show("提交订单中");
			
			byte[] result=order.build().toByteArray();
			HttpUtil.request(ContantsUtil.SERVANT, "post",
					ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SUBMITORDERS, result), new HttpUtil.CallBack() {
						@Override
						public void callback(ProBuf probuf) {
							loading.dismiss();
							// Only an sc_code with return code 1 counts as success; another code
							// is copied into probuf.status so err shows the toast for it, and any
							// other reply type reaches err with its own status.
							if (probuf.getObj() instanceof Op.sc_code) {
								Op.sc_code acode=(Op.sc_code) probuf.getObj();
								if (acode.getReturncode().getReturncode()==1) {
									showTip("提交订单成功");
									Bundle bundle=new Bundle();
									bundle.putString("OBJECT", OrderActivity.class.getCanonicalName());
									BroadcastUtil.senMainBroadcast(context, "MAIN", 90018, bundle);
									// After broadcasting code 90018 with OrderActivity's name to
									// the main screen, the activities added through
									// addActivityToList, this one among them, are cleared.
									clearActivityList();
								}else {
									probuf.status=acode.getReturncode().getReturncode();
									err(probuf);
								}
							}else {
								err(probuf);
							}
						}
						
						@Override
						public void err(ProBuf proBuf) {
							loading.dismiss();
							ToastTool.showToast(proBuf.status, context);
						}
					});
		}
	}
}
