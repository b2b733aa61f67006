/*
 * Shows one past order that arrives in the launching Intent as a serialized Op.sc_order_info under
 * "ORDER". onCreate checks the extra and closes the screen when it is unusable; otherwise it
 * stores the order in info and fills every view through initActivity. The stif part supplies the
 * avatar, rating and name, and the odif part supplies the ids, prices, hours, pay way and
 * evaluation state. again later reads the same info to choose which editor the "MAIN" broadcast
 * should open.
 */
package com.eltaro.app.user.activity.history;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.diy.DiyActivity;
import com.eltaro.app.user.activity.quick.QuickEditActivity;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.util.BroadcastUtil;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import msg.protobuf.data.Op;

/**
 * 历史订单详情
 * 
 */
public class HistoryDetailsActivity extends BasicActivity {
	@ViewInject(id = R.id.top_view_back)
	ImageView top_view_back;
	@ViewInject(id = R.id.top_view_text)
	TextView top_view_text;
	@ViewInject(id = R.id.avtar)
	CircleImageView avtar;
	@ViewInject(id = R.id.ratingBar1)
	RatingBar ratingBar1;
	@ViewInject(id = R.id.tv_name)
	TextView tv_name;
	@ViewInject(id = R.id.tv_ordertype)
	TextView tv_ordertype;
	@ViewInject(id = R.id.tv_orderid)
	TextView tv_orderid;
	@ViewInject(id = R.id.tv_price)
	TextView tv_price;
	@ViewInject(id = R.id.tv_time)
	TextView tv_time;
	@ViewInject(id = R.id.tv_fee)
	TextView tv_fee;
	@ViewInject(id = R.id.tv_sub_total)
	TextView tv_sub_total;
	@ViewInject(id = R.id.trv_favo)
	TextView trv_favo;
	@ViewInject(id = R.id.tv_paywayprice)
	TextView tv_paywayprice;
	@ViewInject(id = R.id.iv_paywey)
	ImageView iv_paywey;
	@ViewInject(id = R.id.btn_again)
	Button btn_again;
	@ViewInject(id = R.id.tv_isEval)
	TextView tv_isEval;
	
	Op.sc_order_info info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historydetails);
		addActivityToList(this);
		Object obj = getIntent().getSerializableExtra("ORDER");
		// A missing or wrongly typed extra finishes the activity before any view is filled, so
		// info is non-null in every later method.
		if(obj==null||!(obj instanceof Op.sc_order_info)){
			finish();
			return;
		}
		info = (Op.sc_order_info) obj;
		initActivity(info);
	}

	/**
	 * 初始化历史订单详情
	 */
	public void initActivity(Op.sc_order_info info) {
		top_view_text.setText("历史订单详情");
		String avatarStr = info.getStif().getAvatar();
		// A non-empty avatar URL is loaded through the shared ImageLoader; otherwise gender 1
		// picks the male placeholder and any other gender picks the default one.
		if (!CheckUtil.isNull(avatarStr)) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(avatarStr, avtar);
		} else {
			if (info.getStif().getGender() == 1) {
				avtar.setImageResource(R.drawable.avg_male);
			} else {
				avtar.setImageResource(R.drawable.avg);
			}
		}
		// The rating is score divided by cmvol, for example score 12 over cmvol 3 gives 4; a cmvol
		// of 0 shows 0 stars instead of dividing by zero.
		ratingBar1.setRating(info.getStif().getCmvol() == 0 ? 0f : info.getStif().getScore() / info.getStif().getCmvol());
		tv_name.setText(info.getStif().getName());
		tv_ordertype.setText("定制");
		tv_orderid.setText(""+info.getOdif().getId());
		tv_price.setText("" + info.getOdif().getPrice());
		// The hours shown are duration minus shours, so duration 5 and shours 2 display "3小时".
		tv_time.setText(new StringBuilder().append(info.getOdif().getDuration()-info.getOdif().getShours()).append("小时").toString());
		tv_fee.setText("￥" + info.getOdif().getAddprice());
		tv_sub_total.setText("￥" + info.getOdif().getTotalprice());
		trv_favo.setText("￥" + info.getOdif().getDelprice());
		// The pay-way amount repeats totalprice, so it always matches the subtotal line.
		tv_paywayprice.setText("￥" + info.getOdif().getTotalprice());
		int payway = info.getOdif().getPayway();
		iv_paywey.setBackgroundResource(ContantsUtil.Payway.getPaywayLogo(payway));
		// Any positive order score counts as evaluated; 0 or less shows the not-evaluated label.
		if(info.getOdif().getScore()>0){
			tv_isEval.setText("已评价");
		}else{
			tv_isEval.setText("未评价");
		}
	}
	
	/**
	 * 再次下单
	 */
	public void again(View view) {
		
		// otype 0 sends the QuickEditActivity class name and any other otype sends the DiyActivity
		// class name, both with code 90018, and then the activity list is cleared.
		if(info.getOdif().getOtype()==0){
			Bundle bundle = new Bundle();
			bundle.putString("OBJECT",QuickEditActivity.class.getCanonicalName());
			BroadcastUtil.senMainBroadcast(context, "MAIN", 90018, bundle);
			clearActivityList();
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("OBJECT",DiyActivity.class.getCanonicalName());
			BroadcastUtil.senMainBroadcast(context, "MAIN", 90018, bundle);
			clearActivityList();
		}
	}
	

}
