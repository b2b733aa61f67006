/*
 * Shows the payment screen for an order passed in the intent under "order" and lets the user pick
 * one of three methods (balance, WeChat, Alipay) and optionally some coupons. On creation it fires
 * two protobuf requests through HttpUtil: one for the user's coupons, which are stored in templist
 * and reported through the handler, and one for the wallet balance. SureCouponActivity returns the
 * chosen coupons as indices into templist (posCount), and the shown net amount is recomputed from
 * them. Balance payment first asks whether a pay password exists; WeChat and Alipay send a
 * recharge request and hand the server reply to BasePayActivity's alipay or wechat. The outcome of
 * those comes back through success or error.
 */
package com.eltaro.app.user.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.msg.dto.SavePayOrderIdDB;
import com.eltaro.app.user.activity.paypwd.PayConmmandHaveActivity;
import com.eltaro.app.user.activity.paypwd.PayPhonePasswordActivity;
import com.eltaro.app.user.basic.BasePayActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.dialog.DialogLoading;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 *立即付款
 */
public class SurePayActivity extends BasePayActivity implements View.OnClickListener,BasePayActivity.PayCallback{

	/**
	 * Indices into templist of the chosen coupons, not coupon ids. It is replaced whenever
	 * SureCouponActivity returns result 300, and an empty list means no coupon is used.
	 */
	ArrayList<Integer> posCount=new ArrayList<Integer>();
	private LinearLayout llCoupon,llMyCoupon,llPayBalance,llPayWechat,llPayAlipay,llWechat,llAlipay;
	private RelativeLayout rlBalance,rlWechat,rlAlipay,rlCoupon,rlBottomCoupon;
	private CheckBox cbBalance,cbWechat,cbAlipay,cbCoupon;
	private ImageView ivCoupon;
	private TextView tvTitle,tvBalance,tvWechat,tvAlipay,tvTotal,tvCoupon,tvNetPay,tvCou,tvNum;
	private Button btnPay;
	private Data.orders_info order;
	/**
	 * Order total converted to float. It stays 0 when no order extra was passed, and it is the
	 * base every shown amount is derived from.
	 */
	private float preferential_price;
	private ProgressBar progressBar1;
	private TextView tv_money;
	/**
	 * Last formatted wallet balance, written by initMoney(info) with two decimals.
	 */
	String p="";
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.new_activity_pay);
		order=(Data.orders_info) getIntent().getSerializableExtra("order");
		if(order!=null){
			preferential_price=(float)order.getTotalprice();
		}
		setupView();
		setListener();
		// Registers this activity so that the outcome of BasePayActivity's alipay and wechat calls
		// arrives in success and error.
		setPayCallback(this);
		// Both requests run concurrently and update different views, so their order of completion
		// does not matter.
		getWallets();
		getBanlance();
		//mark <获取余额>
	}
	
	private void setupView(){
		loading = new DialogLoading(context);
		tvTitle = (TextView) findViewById(R.id.top_view_text);
		tvTitle.setText("付款");
		btnPay = (Button) findViewById(R.id.btn_ok);
		llCoupon = (LinearLayout) findViewById(R.id.ll_couponmoneytip);
		llMyCoupon=(LinearLayout) findViewById(R.id.ll_coupon);
		tvCou=(TextView) findViewById(R.id.tv_couponmoney);
		// The coupon discount row stays hidden until onActivityResult receives a non-empty
		// selection.
		llCoupon.setVisibility(View.INVISIBLE);
		rlBalance = (RelativeLayout) findViewById(R.id.rl_balance);
		llWechat=(LinearLayout) findViewById(R.id.ll_wx);
		llAlipay=(LinearLayout) findViewById(R.id.ll_alipay);
		cbBalance = (CheckBox) findViewById(R.id.radiobalance);
		cbWechat = (CheckBox) findViewById(R.id.radiowx);
		cbAlipay = (CheckBox) findViewById(R.id.radioalipay);
		// The checkboxes cannot be toggled directly. Selection changes only through the row clicks
		// in onClick, which keeps exactly one method checked once the user has picked one.
		cbBalance.setClickable(false);
		cbWechat.setClickable(false);
		cbAlipay.setClickable(false);
		cbCoupon=(CheckBox) findViewById(R.id.radiocoupon);
		cbCoupon.setClickable(false);
		llPayBalance=(LinearLayout) findViewById(R.id.ll_paymoney_balance);
		llPayWechat=(LinearLayout) findViewById(R.id.ll_paymoney_wx);
		llPayAlipay=(LinearLayout) findViewById(R.id.ll_paymoney_alipay);
		ivCoupon=(ImageView) findViewById(R.id.iv_tocoupon);
		tvBalance=(TextView) findViewById(R.id.tv_paymoney_balance);
		tvWechat=(TextView) findViewById(R.id.tv_paymoney_wx);
		tvAlipay=(TextView) findViewById(R.id.tv_paymoney_alipay);
		rlBottomCoupon=(RelativeLayout) findViewById(R.id.rl_copoun);
		tvTotal=(TextView) findViewById(R.id.tv_total);
		tvCoupon=(TextView) findViewById(R.id.tv_copoun);
		tvNetPay=(TextView) findViewById(R.id.tv_netpay);
		tvNum=(TextView) findViewById(R.id.tv_coupontips);
		progressBar1=(ProgressBar) findViewById(R.id.progressBar1);
		tv_money=(TextView) findViewById(R.id.tv_balance);
		// All three method rows show the same amount, and onActivityResult rewrites them together.
		tvAlipay.setText(preferential_price+"");
		tvWechat.setText(preferential_price+"");
		tvBalance.setText(preferential_price+"");
		tvTotal.setText("总计 ￥" + preferential_price);
		tvNetPay.setText("实付 ￥" +preferential_price );
	}
	
	private void setListener(){
		llCoupon.setOnClickListener(this);
		rlBalance.setOnClickListener(this);
		llWechat.setOnClickListener(this);
		llAlipay.setOnClickListener(this);
		ivCoupon.setOnClickListener(this);
		btnPay.setOnClickListener(this);
		llMyCoupon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each method case checks one box, unchecks the other two and shows only that method's
		// amount row. llCoupon and ivCoupon are registered as click targets but fall through to
		// default.
		switch (v.getId()) {
			case R.id.btn_ok:
				pay();
				break;
			case R.id.rl_balance:
				cbBalance.setChecked(true);
				cbAlipay.setChecked(false);
				cbWechat.setChecked(false);
				llPayBalance.setVisibility(View.VISIBLE);
				llPayWechat.setVisibility(View.GONE);
				llPayAlipay.setVisibility(View.GONE);
				break;
			case R.id.ll_wx:
				cbBalance.setChecked(false);
				cbAlipay.setChecked(false);
				cbWechat.setChecked(true);
				llPayBalance.setVisibility(View.GONE);
				llPayWechat.setVisibility(View.VISIBLE);
				llPayAlipay.setVisibility(View.GONE);
				break;
			case R.id.ll_alipay:
				cbBalance.setChecked(false);
				cbAlipay.setChecked(true);
				cbWechat.setChecked(false);
				llPayBalance.setVisibility(View.GONE);
				llPayWechat.setVisibility(View.GONE);
				llPayAlipay.setVisibility(View.VISIBLE);
				break;
			case R.id.ll_coupon:
				Intent it=new Intent(this,SureCouponActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("order", order);
				bundle.putSerializable("pos", posCount);
				it.putExtras(bundle);
				// Request code 200 is also used for the password screen, so onActivityResult tells
				// the two apart by result code: 300 carries a coupon selection and 250 means
				// payment finished.
				this.startActivityForResult(it, 200);
				break;
			default:
				break;
			}
	}
	/**
	 * No box is checked when the screen opens, so pressing pay before choosing a method does
	 * nothing.
	 */
	private void pay(){
		if(cbBalance.isChecked()){
			payPassword();
		}else if(cbWechat.isChecked()){
			requestCsrecharge(2);
		}else if (cbAlipay.isChecked()){
			requestCsrecharge(1);
		}
	}
	/**
	 * Asks the server whether the user has a pay password. Return code 26 opens the password setup
	 * screen. Return code 1 opens PayConmmandHaveActivity with the order, the selected indices and
	 * the full coupon list, for result code 200. Any other reply shows a failure tip.
	 */
	public  void payPassword() {
		Op.cs_haspaypwd.Builder op = Op.cs_haspaypwd.newBuilder();
		op.setUid(Preference.instance(context).getString("UID"));
		byte[] param = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.PAY, "post", ProtoBufUtil.byteMerger(
				ContantsUtil.Request_Code.HASPAYPWD, param),
				new HttpUtil.CallBack() {
			@Override
			public void err(ProBuf result) {
				showTip("获取支付口令失败！");
			}@Override
			public void callback(ProBuf result) {
				if (result.getObj() instanceof Op.sc_code) {
					Op.sc_code ac = (Op.sc_code) result.getObj();
					if (ac.getReturncode().getReturncode() == 26) {
						Intent intent = new Intent(SurePayActivity.this,
								PayPhonePasswordActivity.class);
						intent.putExtra("returncode", "no");
						startActivity(intent);//没有设置密码 去设置密码
					} else if (ac.getReturncode().getReturncode() == 1) {
						Intent intent = new Intent(SurePayActivity.this,
								PayConmmandHaveActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("order", order);
						bundle.putSerializable("poscount", posCount);
						bundle.putSerializable("templist", (Serializable)templist);
						intent.putExtras(bundle);
						SurePayActivity.this.startActivityForResult(intent,200);
					} else {
						err(result);
					}
				} else {
					err(result);
				}
			}
			});
		}
	/**
	 * Pays the order from the wallet balance; with no order, a toast for code -20001 is shown
	 * instead.
	 */
	public void payordering(){
		if(order==null){
			ToastTool.showToast(-20001, context);
		}else{
		Op.cs_balancepay.Builder op=Op.cs_balancepay.newBuilder();
		op.setOrderid(order.getId());
		// Each selected index is mapped to its coupon's id. With no selection, a single cid of 0
		// is sent instead of a list.
		if(posCount.size()>0){
			for(int i=0;i<posCount.size();i++){
				op.addCidlist(templist.get(posCount.get(i)).getId());
			}
		}else{
			op.setCid(0);
		}
		byte[] param = op.build().toByteArray();
		loading.show("支付");
		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(
				ContantsUtil.Request_Code.PAYORDERING, param),
				new HttpUtil.CallBack() {
			@Override
			public void callback(ProBuf probuf) {
				loading.dismiss();
				if(probuf.getObj() instanceof Op.sc_code){
					Op.sc_code acode=(Op.sc_code) probuf.getObj();
					if(acode.getReturncode().getReturncode()==1){
						showTip("支付成功");
						// The paid order id is stored locally, and result 250 tells the caller the
						// order was paid.
						new SavePayOrderIdDB().insertPay_Orderid(context, order.getId());
						SurePayActivity.this.setResult(250);
						SurePayActivity.this.finish();
					}else{
						// Copies the server's return code into status so that err shows the toast
						// matching that code.
						probuf.status = acode.getReturncode()
								.getReturncode();
						err(probuf);
					}
				}else{
					err(probuf);
				}
			}
			@Override
			public void err(ProBuf proBuf) {
				loading.dismiss();
				ToastTool.showToast(proBuf.status, context);
				Log.e("paylog", proBuf.status + "");
			}
		});
		}
	}
	/**
	 * toway 1 means Alipay and 2 means WeChat. The server echoes it back, and the reply's value
	 * picks the SDK path. Any other value leaves the bank label unset.
	 */
	protected void requestCsrecharge(int toway){
		Op.cs_recharge.Builder op=Op.cs_recharge.newBuilder();
		Data.recharge_info.Builder data=Data.recharge_info.newBuilder();
		data.setUid(Preference.instance(this).getString("UID"));  
		if(toway==1){
			data.setBank("支付宝支付");
			op.setWxfuck(0);
		}else if(toway==2){
			data.setBank("微信支付");
			op.setWxfuck(0);
		}
		data.setRmb(preferential_price);
		data.setOrderid(order.getId());
		Log.e("paylog",order.getId()+"");
		data.setToway(toway);
		// Coupon ids are sent in courlist. With no selection, no list is added.
		if(posCount.size()>0){
			for(int i=0;i<posCount.size();i++){
				op.addCourlist(templist.get(posCount.get(i)).getId());
				}
			}
		op.setCinfo(data);
		loading.show("支付中");
		byte[] param=op.build().toByteArray();  
		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.CSRECHARGE, param),
				new HttpUtil.CallBack() {
					@Override
					public void callback(ProBuf probuf) {
						loading.dismiss();
						// Alipay receives the parsed wxxml field. WeChat receives the prepay id
						// plus the raw xml. An unknown toway only shows a tip.
						if(probuf.getObj() instanceof Data.recharge_info){
							Data.recharge_info info=(Data.recharge_info) probuf.getObj();
							Log.e("paylog",info.getToway()+"chenggong");
							if(info.getToway()==1){//支付宝支付
								Log.i("getWxxml-->",info.getWxxml()+"");
								alipay(parsexml(info.getWxxml()));
							}else if(info.getToway()==2){//微信支付
								wechat(info.getWxrepayid()+"",info.getWxxml());
								Log.e("wx001",info.getWxrepayid()+""+info.getWxxml());
							}else{
								showTip("支付方式错误");
							}
						}else{
							err(probuf);
						}
					}
					@Override
					public void err(ProBuf proBuf) {
						Log.e("paylog","shibai");
						loading.dismiss();
						ToastTool.showToast(proBuf.status, context);
		}});
	}
	@Override
	public void success(int toway) {
		if(toway==1){
			showTip("支付宝支付成功");
			finish();
		}else if(toway==2){
			showTip("微信支付成功");
			finish();
		}else{
			showTip("支付失败");
		}
	}
	@Override
	public void error(int toway) {
		if(toway==1){
			showTip("支付宝支付失败");
		}else if(toway==2){
			showTip("微信支付失败");
		}else{
			showTip("银行支付失败");
		}
	}
	/**
	 * The UID is set before the null check, but with no order the method returns without a
	 * request, so the coupon hint stays as laid out.
	 */
	public void getWallets(){
		Op.cs_action_qy.Builder op=Op.cs_action_qy.newBuilder();
		op.setId(Preference.instance(context).getString("UID"));
		if(order==null){
			return;
		}
		op.setOrderid(order.getId());
		byte[] param=op.build().toByteArray();
		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETWATSCARD, param),
				new HttpUtil.CallBack() {
					@Override
					public void callback(ProBuf probuf) {
						if(probuf.getObj() instanceof Op.sc_walletsscard){
							Op.sc_walletsscard info=(Op.sc_walletsscard)probuf.getObj();
							List<Data.courtesy_card_info> templist=info.getListList();
							// The fetched list is stored in the field that payPassword,
							// payordering, requestCsrecharge and onActivityResult index into.
							SurePayActivity.this.templist=templist;
							handler.sendEmptyMessage(1);
						}else{
							err(probuf);
						}
					}
					@Override
					public void err(ProBuf proBuf) {
						showTip("获取优惠券失败");
					}
				});
	}
	private DialogLoading loading;
	List<Data.courtesy_card_info> templist;
	Data.courtesy_card_info select_courtesy_card_info;
	/**
	 * This handler is created during field initialisation, so it is bound to the thread that
	 * builds the activity. what 1 therefore updates the coupon hint there, whatever thread the
	 * network callback used.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					tvNum.setVisibility(View.VISIBLE);
					if(templist.size()>0){
						tvNum.setText("您有"+templist.size()+"张优惠券可以使用");
					}else{
						tvNum.setText("您没有可用的优惠券");
					}
					break;
				}
			}
		};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==200){
			// A selection is ignored if coupons were never loaded, because the indices could not
			// be resolved.
			if(resultCode==300&&templist!=null){
				posCount=(ArrayList<Integer>) data.getExtras().get("numcoupon");
				if(posCount.size()>0){
					cbCoupon.setChecked(true);
					tvNum.setText("您已选用了"+posCount.size()+"张优惠券");
					int sum=0;
					for(int i=0;i<posCount.size();i++){
						// Amounts are summed into an int. For example, coupons of 30 and 20 give
						// sum 50.
						sum +=templist.get(posCount.get(i)).getAmount();
					}
					tvCoupon.setText("优惠 ￥"+sum);
					// With a total of 100.0 and sum 50, net is 50.0 and every label shows 50.0.
					// With sum 120, net is -20 and the labels are clamped to 0.
					float net = preferential_price - sum;    //实付(根据优惠卷的不同而不同)
					if(net>0){
						tvNetPay.setText("实付 ￥" +net );
						tvAlipay.setText(net+"");
						tvWechat.setText(net+"");
						tvBalance.setText(net+"");
					}else{
						tvNetPay.setText("实付 ￥" +0 );
						tvAlipay.setText(0+"");
						tvWechat.setText(0+"");
						tvBalance.setText(0+"");
					}
					llCoupon.setVisibility(View.VISIBLE);
					tvCou.setText("￥"+sum);
				}else{
					cbCoupon.setChecked(false);
					tvNum.setText("您有"+templist.size()+"张优惠券可以使用");
					tvTotal.setText("总计 ￥" + preferential_price);
					tvNetPay.setText("实付 ￥" +preferential_price );
					llCoupon.setVisibility(View.INVISIBLE);
					tvCoupon.setText("优惠 ￥0");
					tvAlipay.setText(preferential_price+"");
					tvWechat.setText(preferential_price+"");
					tvBalance.setText(preferential_price+"");
				}
			}
			// Result 250 comes from the password screen after a successful balance payment, so
			// this screen closes as well.
			if(resultCode==250){
				finish();
			}
		}
	}

	/**
	 * Shows balance plus recharge balance. For example, 12.5 and 3 are shown as "15.50". The
	 * spinner is hidden once the value is set.
	 */
	public void initMoney(Op.sc_paypocket info) {
		// 用户钱包的人民币总量
		double balance =(double) info.getWals().getBalance()+(double)info.getRecharbalance();
		progressBar1.setVisibility(View.INVISIBLE);
		DecimalFormat df = new DecimalFormat("0.00");
		p=df.format(balance);
		tv_money.setText(p);
		tv_money.setVisibility(View.VISIBLE);
	}

	public void initMoneyError() {
		showTip("获取余额失败！");
		progressBar1.setVisibility(View.GONE);
		tv_money.setVisibility(View.INVISIBLE);
	}

	/**
	 * Resets the balance area to its loading state: spinner visible, amount hidden until a reply
	 * arrives.
	 */
	public void initMoney(){
		progressBar1.setVisibility(View.VISIBLE);
		tv_money.setVisibility(View.INVISIBLE);
	}

	/**
	 * Requests the wallet from the PAY endpoint. A reply of any type other than sc_paypocket is
	 * treated as a failure and ends in initMoneyError.
	 */
	public void getBanlance() {
		initMoney();
		Op.cs_action_qy.Builder op = Op.cs_action_qy.newBuilder();
		op.setId(Preference.instance(context).getString("UID"));
		byte[] param = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.PAY, "post", ProtoBufUtil.byteMerger(
				ContantsUtil.Request_Code.GETWALLETS20, param), new HttpUtil.CallBack() {
			@Override
			public void callback(ProBuf probuf) {
				if (probuf.getObj() instanceof Op.sc_paypocket) {
					Op.sc_paypocket pp=(Op.sc_paypocket) probuf.getObj();
					initMoney(pp);
				} else {
					err(probuf);
				}
			}
			@Override
			public void err(ProBuf proBuf) {
				initMoneyError();
			}
		});
	}

}
