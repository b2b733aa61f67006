/*
 * Runs payment for one order passed in as a Parcelable extra. It shows the order total, loads the
 * user's wallet (balance and coupon list) from the server, and lets the user pick balance or
 * third-party payment plus an optional coupon from CouponActivity. Balance and third-party
 * checkboxes act as one exclusive choice through updateView and listvh. Balance payment posts the
 * order id and coupon id as a protobuf request. The third-party path calls requestCsrecharge from
 * the base class, whose success callback with way 1 then runs the balance payment. If the extra is
 * missing or of another type, no listeners are set up and no wallet is loaded.
 */
package com.eltaro.app.user.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.coupon.CouponActivity;
import com.eltaro.app.user.activity.msg.dto.MsgOrderInfoDto;
import com.eltaro.app.user.basic.BaseMoneyActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.OrderUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 这是支付页面
 */
public class PayActivity extends BaseMoneyActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, BaseMoneyActivity.PayCallback {

	@ViewInject(id = R.id.ll_paymoney_alipay)
	LinearLayout ll_paymoney_alipay;
	
	@ViewInject(id = R.id.ll_paymoney_wx)
	LinearLayout ll_paymoney_wx;
	
	@ViewInject(id = R.id.ll_paymoney_balance)
	LinearLayout ll_paymoney_balance;
	
	@ViewInject(id = R.id.tv_paymoney_balance)
	TextView tv_paymoney_balance;
	
	@ViewInject(id = R.id.tv_paymoney_alipay)
	TextView tv_paymoney_alipay;
	
	@ViewInject(id = R.id.tv_paymoney_wx)
	TextView tv_paymoney_wx;
	
	@ViewInject(id = R.id.btn_ok)
	Button btn_ok;
	
	@ViewInject(id = R.id.iv_tocoupon)
	ImageView iv_tocoupon;

	@ViewInject(id = R.id.radioalipay)
	CheckBox radioalipay;
	
	@ViewInject(id = R.id.radiowx)
	CheckBox radiowx;
	
	@ViewInject(id = R.id.radiobalance)
	CheckBox radiobalance;
	
	@ViewInject(id = R.id.radiocoupon)
	CheckBox radiocoupon;
	
	@ViewInject(id = R.id.tv_balance)
	TextView tv_balance;
	
	@ViewInject(id = R.id.tv_couponmoney)
	TextView tv_couponmoney;
	
	@ViewInject(id = R.id.tv_couponmoneytip)
	TextView tv_couponmoneytip;
	
	@ViewInject(id = R.id.tv_coupontips)
	TextView tv_coupontips;

	@ViewInject(id = R.id.top_view_back)
	ImageView top_view_back;
	@ViewInject(id = R.id.top_view_text)
	TextView top_view_text;
	
	@ViewInject(id = R.id.ll_alipay)
	LinearLayout ll_alipay;
	@ViewInject(id = R.id.ll_wx)
	LinearLayout ll_wx;
	@ViewInject(id = R.id.rl_balance)
	RelativeLayout rl_balance;
	@ViewInject(id = R.id.progressBar1)
	ProgressBar progressBar1;
	@ViewInject(id = R.id.ac_alipay)
	TextView ac_alipay;
	@ViewInject(id = R.id.ac_wx)
	TextView ac_wx;
	@ViewInject(id = R.id.ll_coupon)
	LinearLayout ll_coupon;
	
	
	public static final String ORDER = "ORDER";
	
	/**
	 * Matched against the request code in onActivityResult to pick up the coupon chosen in
	 * CouponActivity.
	 */
	public final int REQUEST_CODE_COUPON = 2298;

	MsgOrderInfoDto info;
	/**
	 * Holds only the balance and third-party rows, so only those two take part in the exclusive
	 * selection.
	 */
	List<ViewHolder> listvh = new ArrayList<ViewHolder>();
	
	/**
	 * Stays null until the wallet request succeeds; coupon navigation and the coupon-count tip
	 * both check it.
	 */
	Op.sc_walletsscard scWalletsscard;

	/**
	 * The coupon the user picked, or null for none; payordering reads it when building the
	 * request.
	 */
	Data.courtesy_card_info select_courtesy_card_info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		Intent it = getIntent();
		Parcelable obj = it.getParcelableExtra(ORDER);
		if(obj != null && obj instanceof MsgOrderInfoDto) {
			info = (MsgOrderInfoDto) obj;
			initActivity();
			getWallets();
		}
	}
	
	public void initActivity() {
		top_view_text.setText("付款");
		// Registers this activity so the base class reports third-party results through success
		// and error.
		setPayCallback(this);
		Data.orders_info orderinfo = info.getOrdersInfo();
		Data.servant_info servantinfo = info.getServantInfo();
		if(orderinfo != null && servantinfo != null) {
			// The same order total is shown in all three payment rows.
			tv_paymoney_balance.setText(OrderUtil.getPriceStr(orderinfo.getTotalprice(), "￥0.00"));
			tv_paymoney_wx.setText(OrderUtil.getPriceStr(orderinfo.getTotalprice(), "￥0.00"));
			tv_paymoney_alipay.setText(OrderUtil.getPriceStr(orderinfo.getTotalprice(), "￥0.00"));

			btn_ok.setOnClickListener(this);
			iv_tocoupon.setOnClickListener(this);
			radiobalance.setOnCheckedChangeListener(this);
			radioalipay.setOnCheckedChangeListener(this);
			listvh.add(new ViewHolder(radiobalance, rl_balance,rl_balance.getId(), ll_paymoney_balance));
			listvh.add(new ViewHolder(radioalipay,ll_alipay, ll_alipay.getId(), ll_paymoney_alipay));
			// Checking the box with no coupon selected undoes itself; only initCoupan keeps it
			// checked. The setChecked(false) here re-enters this listener with false, which clears
			// the selection and calls initCoupan. That call's own setChecked(false) changes
			// nothing, so the chain stops.
			radiocoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						if(select_courtesy_card_info == null) {
							radiocoupon.setChecked(false);
						}
					} else {
						select_courtesy_card_info = null;
						initCoupan();
					}
				}
			});
		} else {
			ToastTool.showToast(-20001, context);
		}
	}

	public void initBalance() {
		tv_balance.setText("");
	}
	
	/**
	 * 获取钱包信息成功
	 * @param info
	 */
	public void initMoney(Op.sc_walletsscard info) {
		// The parameter shadows the order field info, so inside this method info is the wallet
		// response.
		this.scWalletsscard = info;
		progressBar1.setVisibility(View.INVISIBLE);
		// Formats to two decimals, for example a balance of 12.5 shows as 12.50.
		DecimalFormat decimalFormat =new DecimalFormat("0.00");
		String p = decimalFormat.format(info.getWinfo().getBalance());
		tv_balance.setText(p);
		tv_balance.setVisibility(View.VISIBLE);
		
		if(scWalletsscard != null) {
			tv_coupontips.setText("你有"+scWalletsscard.getListCount()+"张优惠券");
		} else {
			tv_coupontips.setText("");
		}
	}
	
	/**
	 * 获取钱包加载
	 */
	public void initMoney() {
		progressBar1.setVisibility(View.VISIBLE);
		tv_balance.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 获取钱包加载失败
	 */
	public void initMoneyError() {
		progressBar1.setVisibility(View.GONE);
		tv_balance.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 获取用户钱包
	 */
	public void getWallets() {
		// Shows the spinner and hides the balance before the request goes out.
		initMoney();
		Op.cs_action_qy.Builder op = Op.cs_action_qy.newBuilder();
		String uid = Preference.instance(context).getString("UID");
		op.setId(uid);
		byte[] result = op.build().toByteArray();
		loading.show("加载");

		// The request code is merged in front of the serialized query, and the user id from
		// preferences is sent as the query id.
		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(
				ContantsUtil.Request_Code.GETWATSCARD, result), new HttpUtil.CallBack() {

			@Override
			public void callback(ProBuf probuf) {
				loading.dismiss();
				// Any response other than a wallet result goes to err, which hides the spinner
				// without showing a balance.
				if(probuf.getObj() instanceof Op.sc_walletsscard) {
					Op.sc_walletsscard info = (Op.sc_walletsscard) probuf.getObj();
					initMoney(info);
				} else {
					err(probuf);
				}
			}

			@Override
			public void err(ProBuf proBuf) {
				loading.dismiss();
				initMoneyError();
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecks are ignored because updateView unchecks the other boxes, which fires this
		// listener again with false.
		if(isChecked) {
			int id = buttonView.getId();
			updateView(id);
		}
	}
	
	/**
	 * Matches either the checkbox id or the row view id. The matching row is checked, highlighted
	 * and shows its amount panel; every other row is unchecked, unhighlighted and hides its panel.
	 */
	public void updateView(int id) {
		for(ViewHolder vh : listvh) {
			if(id == vh.getRb().getId() || id == vh.getViewid()) {
				vh.getRb().setChecked(true);
				vh.getView().setBackgroundResource(R.drawable.row_select);
				vh.payment.setVisibility(View.VISIBLE);
			} else {
				vh.getRb().setChecked(false);
				vh.getView().setBackgroundResource(R.drawable.row_unselect);
				vh.payment.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
			case R.id.iv_tocoupon: //选择优惠券
				// Null here means the wallet request has not succeeded yet, so there is no coupon
				// list to pass on.
				if(scWalletsscard == null) {
					showTip("网络连接失败");
				} else {
					Bundle b = new Bundle();
					// The whole wallet response goes to the coupon screen, which returns the
					// chosen coupon under the same key.
					b.putSerializable("COUPON", scWalletsscard);
					startForResult(b, REQUEST_CODE_COUPON, CouponActivity.class);
				}
				break;
			case R.id.btn_ok:
				pay();
				break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped, so backing out of the coupon screen keeps the
		// earlier selection.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_COUPON:
				select_courtesy_card_info = (Data.courtesy_card_info) data.getSerializableExtra("COUPON");
				initCoupan();
				break;
			default:
				break;
			}
			
		}
	}
	
	/**
	 * 初始化优惠券
	 */
	public void initCoupan() {
		// With no coupon, the row resets to a zero amount and the coupon-count tip. With one, the
		// row shows its amount, for example 5 shows as ￥5.00.
		if(select_courtesy_card_info == null) {
			tv_coupontips.setText("");
			tv_couponmoney.setText("￥0.0");

			radiocoupon.setChecked(false);
			ll_coupon.setBackgroundResource(R.drawable.row_unselect);
			if(scWalletsscard != null) {
				tv_coupontips.setText("你有"+scWalletsscard.getListCount()+"张优惠券");
			} else {
				tv_coupontips.setText("");
			}
				
		} else {
			ll_coupon.setBackgroundResource(R.drawable.row_select);
			tv_coupontips.setText("你已选用一张优惠券");
			DecimalFormat decimalFormat =new DecimalFormat("0.00");
			String p = decimalFormat.format(select_courtesy_card_info.getAmount());
			tv_couponmoney.setText("￥" + p);
			// The coupon listener sees a non-null selection here, so the box stays checked.
			radiocoupon.setChecked(true);
		}
	}

	/**
	 * 余额支付
	 * @param view
	 */
	public void rlradiobalance(View view) {
		// Checking the box fires onCheckedChanged, which runs updateView for the balance row.
		radiobalance.setChecked(true);
	}

	/**
	 * 第三方支付
	 * @param view
	 */
	public void llradioalipay(View view) {
		radioalipay.setChecked(true);
	}
	
	/**
	 * 支付
	 */
	public void pay() {
		// Balance wins if both are somehow checked; if neither is checked, nothing happens.
		if(radiobalance.isChecked()) {
			payordering();
		} else if(radioalipay.isChecked()) {
			// The order total and way 1 go to the base class; the result comes back through
			// success or error with that same way.
			requestCsrecharge(info.getOrdersInfo().getTotalprice(),1);
		} 
	}

	/**
	 * 余额支付
	 */
	public void payordering() {

		Data.orders_info orderinfo = info.getOrdersInfo();
		Data.servant_info servantinfo = info.getServantInfo();
		if(orderinfo != null && servantinfo != null) {
			Op.cs_balancepay.Builder op = Op.cs_balancepay.newBuilder();
			op.setOrderid(info.getOrderId());
			// Sends 0 as the coupon id unless the box is checked and a coupon is selected; both
			// are needed because the box and the selection change separately.
			if(!radiocoupon.isChecked() || select_courtesy_card_info == null) {
				op.setCid(0l);
			} else {
				op.setCid(select_courtesy_card_info.getId());
			}
			byte[] result = op.build().toByteArray();
			loading.show("支付");

			HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(
					ContantsUtil.Request_Code.PAYORDERING, result), new HttpUtil.CallBack() {

				@Override
				public void callback(ProBuf probuf) {
					loading.dismiss();
					if(probuf.getObj() instanceof Op.sc_code) {
						Op.sc_code acode = (Op.sc_code) probuf.getObj();
						// Only return code 1 counts as success. Any other code is copied into
						// status so err can toast it.
						if(acode.getReturncode().getReturncode() == 1) {
							//请求成功
							showTip("支付成功");
							finish();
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
				}
			});

		} else {
			ToastTool.showToast(-20001, context);
		}
	}

	
	/**
	 * UI控制
	 */
	class ViewHolder {
		
		CheckBox rb;
		View view;
		int viewid;
		LinearLayout payment;
		
		public ViewHolder(CheckBox rb, View view, int viewid, LinearLayout payment) {
			this.rb = rb;
			this.view = view;
			this.viewid = viewid;
			this.payment = payment;
		}

		public CheckBox getRb() {
			return rb;
		}

		public void setRb(CheckBox rb) {
			this.rb = rb;
		}

		public View getView() {
			return view;
		}

		public void setView(View view) {
			this.view = view;
		}

		public int getViewid() {
			return viewid;
		}

		public void setViewid(int viewid) {
			this.viewid = viewid;
		}
	}

	@Override
	public void success(int toway) {
		// Way 1 continues with payordering; every other way only shows a tip.
		if(toway == 1) {
			payordering();
		} else if(toway == 2) {
			showTip("微信支付成功");
		} 
		else {
			showTip("微信支付成功");
		}
	}

	@Override
	public void error(int toway) {
		// Shows a failure tip named by the way that was attempted.
		if(toway == 1) {
			showTip("支付宝支付失败");
		} else if(toway == 2) {
			showTip("微信支付失败");
		} 
		else {
			showTip("银行支付失败");
		}
	}


}
