/*
 * Lets the user enter an amount and recharge the wallet. The Pay button is only active while the
 * amount field is non-empty. topup parses the amount, picks way 1 (Alipay) or 2 (WeChat) from the
 * checked box and calls requestCsrecharge. That method posts a recharge_info to the servant
 * service and passes the returned xml or prepay id to BasePayActivity's alipay or wechat. success
 * and error, registered as the PayCallback, report the result.
 */
package com.eltaro.app.user.activity.pay;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasePayActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 充值
 */
public class TopupActivity extends BasePayActivity implements View.OnClickListener, BasePayActivity.PayCallback {
	@ViewInject(id = R.id.btn_ok)
	private Button btn_topup;
	@ViewInject(id = R.id.et_money)
	private EditText et_money;
	@ViewInject(id = R.id.top_view_text)
	private TextView tvTitle;
	@ViewInject(id = R.id.radioalipay)
	private CheckBox radioalipay; // 支付宝消费
	@ViewInject(id = R.id.radiowx)
	private CheckBox radiowx; // 微信消费
	@ViewInject(id = R.id.tv_server_obj)
	private TextView tvName;
	@ViewInject(id = R.id.tv_phone_number)
	private TextView tvMoeny;
	
	/**
	 * Read from the "money" extra. initActivity calls isEmpty on it directly, so the extra must be
	 * present.
	 */
	String money;
	private String Alipay = "支付宝支付";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_paytowallet);
		money = getIntent().getStringExtra("money");
		tvTitle.setText("充值");
		initActivity();
	}

	public void initActivity() {
		// The boxes ignore direct taps; only llwechat and llalipay change them.
		radioalipay.setClickable(false);
		radiowx.setClickable(false);
		setPayCallback(this);
		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field also removes the click listener, so the button cannot reach
				// topup while the text is empty. The listener is added back on the next non-empty
				// edit.
				if (CheckUtil.isNull(s.toString())) {
					btn_topup.setClickable(false);
					btn_topup.setBackgroundResource(R.drawable.btn_white_normal);
					btn_topup.setTextColor(Color.parseColor("#41566d"));
					btn_topup.setOnClickListener(null);
				} else {
					btn_topup.setClickable(true);
					btn_topup.setOnClickListener(TopupActivity.this);
					btn_topup.setBackgroundResource(R.drawable.btn_1);
					btn_topup.setTextColor(Color.parseColor("#ffffff"));
				}
			}
		});

		// A GENDER value of 1 appends （先生）, and any other value appends （女士）.
		if (Preference.instance(context).getInt("GENDER") == 1) {
			tvName.setText(Preference.instance(context).getString("MOBILE") + "（先生）");
		} else {
			tvName.setText(Preference.instance(context).getString("MOBILE") + "（女士）");
		}
		if (!money.isEmpty()) {
			tvMoeny.setText(money + "元");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_ok:
			topup();
			break;
		}
	}

	public void topup() {
		String moneyStr = et_money.getText().toString();

		if (CheckUtil.isNull(moneyStr)) {
			showTip("请输入充值金额");
		} else {
			// Text that is not a number, e.g. ".", gets the same prompt as an empty field.
			float money;
			try {
				money = Float.parseFloat(moneyStr);
			} catch (NumberFormatException e) {
				showTip("请输入充值金额");
				return;
			}
			// Alipay takes precedence if both boxes are checked. If neither is checked, a prompt
			// is shown and nothing is sent.
			if (radioalipay.isChecked()) {
				requestCsrecharge(money,1);
			} else if (radiowx.isChecked()) {
				requestCsrecharge(money,2);
			} else {
				showTip("请选择支持方式");
			}
		}
	}
	/**
	 * 支付宝支付
	 * @param view
	 */
	public void llwechat(View view) {
		// Checks the Alipay box and clears the WeChat one.
		radioalipay.setChecked(true);
		radiowx.setChecked(false);
		
	}
	/**
	 * 微信
	 * @param view
	 */
	public void llalipay(View view) {
		// Checks the WeChat box and clears the Alipay one.
		radiowx.setChecked(true);
		radioalipay.setChecked(false);
	}
	@Override
	public void success(int toway) {
		// Unlike PayMoneyActivity, both code 1 and code 2 close the screen.
		if (toway == 1) {
			showTip("支付宝支付成功");
			finish();
		} else if (toway == 2) {
			showTip("微信支付成功");
			finish();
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

	/**
	 * 生成订单
	 */
	protected void requestCsrecharge(float rmb, int toway) {
		Op.cs_recharge.Builder op = Op.cs_recharge.newBuilder();
		Data.recharge_info.Builder data = Data.recharge_info.newBuilder();

		data.setUid(Preference.instance(this).getString("UID"));
		// The bank label and wxfuck are only set for ways 1 and 2; any other way sends neither.
		if(toway ==1){
			data.setBank("支付宝支付");
			op.setWxfuck(0);
		} else if(toway ==2){
			data.setBank("微信支付");
			op.setWxfuck(0);
		}
		// rmb is the parsed float, so input "12.5" sends 12.5. The state starts at 0.
		data.setRmb(rmb);
		data.setToway(toway);
		data.setState(0);
		op.setCinfo(data);
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.CSRECHARGE, result),
				new HttpUtil.CallBack() {
					@Override
					public void callback(ProBuf probuf) {
						if (probuf.getObj() instanceof Data.recharge_info) {
							Data.recharge_info info = (Data.recharge_info) probuf.getObj();
							Log.i("toway-->", info.getToway()+"");
							// The server echoes toway back. Way 1 passes the xml through parsexml
							// before alipay, way 2 sends the repay id as text plus the xml to
							// wechat, and any other value shows an error tip.
							if (info.getToway() == 1) {
								Log.i("getWxxml-->", info.getWxxml()+"");
								alipay(parsexml(info.getWxxml()));
							} else if(info.getToway() ==2) {
								wechat(info.getWxrepayid()+"", info.getWxxml());
								Log.e("wx001", info.getWxrepayid()+info.getWxxml());
							}else{
								showTip("支付方式错误");
							}
						} else {
							err(probuf);
						}
					}

					@Override
					public void err(ProBuf proBuf) {
						ToastTool.showToast(proBuf.status, context);
					}
				});
	}

}
