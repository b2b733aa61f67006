/*
 * Buys the rechargeable card passed in through the "data" intent extra. onCreate fills in the
 * card's price, name, description and validity window, then getWallets fetches the wallet and
 * shows its balance. btn_ok sends a recharge request with way 0 (WeChat) or 3 (Alipay) and hands
 * the returned payload to BasePayActivity's wechat or alipay. The outcome comes back through
 * success and error, which setPayCallback registers.
 */
package com.eltaro.app.user.activity.pay;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasePayActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;

import java.io.Serializable;
import java.text.DecimalFormat;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 *钱包充值
 */
public class PayMoneyActivity extends BasePayActivity implements BasePayActivity.PayCallback {
	

	@ViewInject(id = R.id.top_view_text)
	private TextView top_view_text;
	@ViewInject(id = R.id.radioalipay)
	private CheckBox radioalipay; // 支付宝消费
	@ViewInject(id = R.id.radiowx)
	private CheckBox radiowx; // 微信消费
	@ViewInject(id = R.id.tv_server_obj)
	private TextView tv_server_obj;
	@ViewInject(id = R.id.money)
	private TextView money;
	@ViewInject(id = R.id.desc1)
	private TextView desc1;
	@ViewInject(id = R.id.desc2)
	private TextView desc2;
	@ViewInject(id = R.id.desc3)
	private TextView desc3;
	@ViewInject(id = R.id.time)
	private TextView time;
	@ViewInject (id =R.id.tv_balance)
	private TextView tv_balance;
	/**
	 * Only set when the activity is started with a "data" extra. dorecharge reads it without a
	 * check, so it relies on that extra being present.
	 */
	Data.tb_rechargeable_card_info info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_paytowallet_item);
		setPayCallback(this);
		top_view_text.setText("充值");
		tv_server_obj.setText(Preference.instance(context).getString("MOBILE"));
		//设置值
		Serializable obj = getIntent().getSerializableExtra("data");
		if (obj != null){
			// Tapping the boxes directly does nothing; the selection changes only through llalipay
			// and llwechat.
			radioalipay.setClickable(false);
			radiowx.setClickable(false);
			info= (Data.tb_rechargeable_card_info)obj;
			money.setText(  info.getPrice()+"元");
			desc1.setText(""+info.getName());
			desc2.setText(""+info.getCardesc());
			int days = info.getExpirydays();
			long start =DateUtil.getTimeStamp() * 1000L;
			// Both ends are multiplied by 1000 before formatting. The end is the stamp DateUtil
			// returns for the card's expirydays.
			long end =DateUtil.getTimeStamp(days) * 1000L;
			
			String st=DateUtil.parseToString(start, "yyyy-MM-dd");
			String ed=DateUtil.parseToString(end, "yyyy-MM-dd");
			time.setText("• 本卡有效期为" + st +"至" +ed );
			//获取钱包
			getWallets();
		}
		
	}
	private void initbalance(Op.sc_paypocket info) {
		// The displayed figure is the wallet balance plus the recharge balance. For example, 12.5
		// + 3 is shown as "15.50元" through the "0.00" pattern.
		double balance = info.getWals().getBalance()+info.getRecharbalance();
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String p = decimalFormat.format(balance) + "元";
		tv_balance.setText(p);
	}

	/**
	 * 获得钱包
	 */
	public void getWallets() {
		Op.cs_action_qy.Builder op = Op.cs_action_qy.newBuilder();
		op.setId(Preference.instance(context).getString("UID"));
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.PAY, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETWALLETS20, result),
				new HttpUtil.CallBack() {
					@Override
					public void callback(ProBuf probuf) {
						if (probuf.getObj() instanceof Op.sc_paypocket) {
							Op.sc_paypocket	pp= (Op.sc_paypocket) probuf.getObj();
							initbalance(pp);
						} else {
							err(probuf);
						}
					}

					// Failures are ignored, so tv_balance keeps its laid-out text.
					@Override
					public void err(ProBuf proBuf) {

					}
				});
	}
	
	
	/**
	 * 支付宝支付
	 * @param view
	 */
	public void llalipay(View view) {
		radiowx.setChecked(false);
		radioalipay.setChecked(true);
	}
	/**
	 * 微信
	 * @param view
	 */
	public void llwechat(View view) {
		radiowx.setChecked(true);
		radioalipay.setChecked(false);
	}
	/**
	 * 确认支付
	 *
	 * @param view
	 */
	public void btn_ok(View view) {
		// Anything other than a checked WeChat box, including neither box checked, takes Alipay
		// way 3.
		if (radiowx.isChecked()) {//微信支付
			dorecharge( 0);
		} else {//支付宝支付
			dorecharge(3);
		}
	}

	/**
	 * 充值
	 * @param toway
	 */
	public void dorecharge(int  toway) {
		Op.cs_rechargeable.Builder op = Op.cs_rechargeable.newBuilder();
		op.setUid(Preference.instance(context).getString("UID"));
		op.setReid(info.getId());
		// The card's type is sent in the isfirrecharge field.
		op.setIsfirrecharge(info.getType());
		op.setToway(toway);
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.PAY, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.RECHARGE, result),
				new HttpUtil.CallBack() {
					@Override
					public void err(ProBuf proBuf) {
						ToastTool.showToast(proBuf.status, context);
					}
					@Override
					public void callback(ProBuf proBuf) {
						if (proBuf.getObj() instanceof Op.sc_rechargeable) {
							Op.sc_rechargeable	rc= (Op.sc_rechargeable) proBuf.getObj();
							// Only ways 0 and 3 start a payment; a reply with any other toway does
							// nothing.
							if (rc.getToway()==0) {
								wechat(rc.getWx().getPrepayId(), rc.getWx().getPayxml());
								Log.e("wx000", rc.getWx().getPrepayId()+rc.getWx().getPayxml());
							} else if (rc.getToway() ==3) {
								alipay(rc.getAp().getPayxml());
							}
						} else {
							err(proBuf);
						}
					}
				});
	}

	@Override
	public void success(int toway) {
		// Only code 1 closes the activity here. Code 2 shows its message and the screen stays
		// open. These callback codes are not the 0 and 3 sent to the server.
		if (toway == 1) {
			showTip("支付宝支付成功");
			finish();
		} else if (toway == 2) {
			showTip("微信支付成功");
		} else {
			showTip("支付失败");
		}
	}

	@Override
	public void error(int toway) {
		if (toway == 1) {
			showTip("支付宝支付失败");
		} else if (toway == 2) {
			showTip("微信支付失败");
		} else {
			showTip("银行支付失败");
		}

	}

}
