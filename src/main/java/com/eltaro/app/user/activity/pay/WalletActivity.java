/*
 * Shows the user's wallet: a balance figure and a list of recharge cards, plus a title-bar button
 * that checks whether a payment password exists. The card list is requested once at creation. The
 * balance is requested again on every resume. Both requests go through HttpUtil with a request
 * code joined to a serialized protobuf message, and each callback updates the views in place. The
 * field p holds the last formatted balance and is later passed on to the top-up screen, while data
 * holds the card list that WalletAdapter renders and that item clicks read back.
 */
package com.eltaro.app.user.activity.pay;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.paypwd.PayConmmandHaveActivity;
import com.eltaro.app.user.activity.paypwd.PayPhonePasswordActivity;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;

import java.text.DecimalFormat;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class WalletActivity extends BasicActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	@ViewInject(id = R.id.tv_money)
	private TextView tv_money;
	@ViewInject(id = R.id.progressBar1)
	private ProgressBar progressBar1;
	@ViewInject(id=R.id.listview)
	private PullToRefreshListView lv;
	/**
	 * Stays null until the card-list response arrives; the adapter is attached only after this is
	 * set, so getCount never sees null.
	 */
	private List<Data.tb_rechargeable_card_info> data;
	@ViewInject(id = R.id.top_view_text)
	private TextView top_view_text;
	@ViewInject(id=R.id.top_view_next)
	private TextView  tvPay;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_wallet);
		initActivity();
	}
	/* 
	 * 初始化
	 */
	public void initActivity() {
		top_view_text.setText("钱包");
		tvPay.setText("支付口令");
		tvPay.setOnClickListener(this);
		tvPay.setVisibility(View.VISIBLE);
		lv.setOnItemClickListener(this);
		getCoupon();
	}

	/**
	 * Formatted balance from the latest successful balance response; it remains the empty string
	 * until one succeeds, and that is what topup forwards as "money".
	 */
	String p = "";
	
	public void initMoney(Op.sc_paypocket info){
		// Total shown is the wallet balance plus the separate recharge balance, e.g. 12.5 + 3
		// gives 15.5.
		double balance = info.getWals().getBalance()+info.getRecharbalance();
		progressBar1.setVisibility(View.INVISIBLE);
		// The "0.00" pattern always prints two decimals, so 15.5 becomes "15.50" and 0 becomes
		// "0.00"; the result is kept in p as well as displayed.
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		p = decimalFormat.format(balance);
		tv_money.setText(p);
		tv_money.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Loads the recharge-card list; despite the name it fetches rechargeable cards, not coupons.
	 */
	public void getCoupon() {
		Op.cs_rechargeable_card.Builder op = Op.cs_rechargeable_card.newBuilder();
		// A bit flag of 1 is the only option this request sets.
		op.setBitflag(1);
		
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.PAY, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETRECHARGEABLECARD, result), new HttpUtil.CallBack() {

			@Override
			public void err(ProBuf proBuf) {
				ToastTool.showToast(proBuf.status, WalletActivity.this);
			}

			@Override
			public void callback(ProBuf proBuf) {
				// Any response other than a card list is read as a status code, which is copied
				// into proBuf.status so err can show it as a toast.
				if (proBuf.getObj() instanceof Op.sc_rechargeable_card) {
					Op.sc_rechargeable_card sc = (Op.sc_rechargeable_card) proBuf.getObj();
					data = sc.getListsList();
					lv.setAdapter(new WalletAdapter());
				}else{
					Op.sc_code acode = (Op.sc_code) proBuf.getObj();
					proBuf.status = acode.getReturncode().getReturncode();
					err(proBuf);
				}

			}
		});
	}

	/**
	 * Loading state for the balance: the spinner is shown and the old amount hidden until
	 * initMoney(info) or initMoneyError replaces it.
	 */
	public void initMoney(){
		progressBar1.setVisibility(View.VISIBLE);
		tv_money.setVisibility(View.INVISIBLE);
	}
	/**
	 * On failure the spinner is removed from layout entirely (GONE) and the amount stays hidden,
	 * leaving only the tip.
	 */
	public void initMoneyError(){
		showTip("获取余额失败！");
		progressBar1.setVisibility(View.GONE);
		tv_money.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Queries the pocket for the stored user id; called from onResume so the balance is refreshed
	 * each time the screen returns, for example after a top-up.
	 */
	public void getWallets() {
		initMoney();
		Op.cs_action_qy.Builder op = Op.cs_action_qy.newBuilder();
		op.setId(Preference.instance(context).getString("UID"));
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.PAY, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETWALLETS20, result), new HttpUtil.CallBack() {

			@Override
			public void callback(ProBuf probuf) {
				if (probuf.getObj() instanceof Op.sc_paypocket) {
					Op.sc_paypocket pp = (Op.sc_paypocket) probuf.getObj();
					// Only a pay-pocket reply updates the balance; any other object is routed to
					// err, which shows the failure state.
					initMoney(pp);
				}else{
					err(probuf);
				}
			}

			@Override
			public void err(ProBuf proBuf) {
				initMoneyError();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume triggers a fresh balance request, while the card list from onCreate is not
		// reloaded.
		getWallets();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 充值
	 * 
	 * @param view
	 */
	public void topup(View view) {
		// Sends the displayed balance string along, so opening this before the balance loads
		// passes an empty string.
		Intent intent = new Intent(this, TopupActivity.class);
		intent.putExtra("money", p);
		startActivity(intent);
	}

	/**
	 * 余额说明
	 * 
	 * @param view
	 */
	public void explain(View view) {
		// Uses the base-class helper that takes a Bundle (here none) and a target class.
		startActivity(null, BalExplainActivity.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is fetched through the adapter the list reports for this position instead of
		// indexing data directly, so the position is interpreted by that adapter.
		Data.tb_rechargeable_card_info info = (Data.tb_rechargeable_card_info) ((Adapter) parent.getAdapter()).getItem(position);
		Bundle bd = new Bundle();
		bd.putSerializable("data", info);
		startActivity(bd, PayMoneyActivity.class);
	}
	/**
	 * Renders each card with one of seven layouts that cycle down the list, so neighbouring cards
	 * look different.
	 */
	private class WalletAdapter extends  BaseAdapter{
		/**
		 * Number of distinct layouts; it drives both the type cycle and getViewTypeCount.
		 */
		int VIEWCOUNT = 7; 
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public int getItemViewType(int position) {
			// Cycles the layout by position: position 0 uses type 0, position 8 gives 8 % 7 = 1
			// and so uses new_wallet_item2.
			return position % VIEWCOUNT;
		}

		@Override
		public int getViewTypeCount() {
			// Reporting seven types makes the list hand back only a recycled view of the same
			// type, so the tag read in getView holds the holder built for that layout.
			return VIEWCOUNT;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			ViewHolder holder = null;
			ViewHolder holder2 = null;
			ViewHolder holder3 = null;
			ViewHolder holder4 = null;
			ViewHolder holder5 = null;
			ViewHolder holder6 = null;
			ViewHolder holder7 = null;

			// A fresh row inflates the layout for its type and caches its four views in a holder
			// stored as the view's tag; a recycled row just reads that holder back.
			if (convertView == null) {
				if (type == 0) {
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.new_wallet_item, null);
					holder = new ViewHolder();
					
					holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money_num);
					holder.tvCardesc = (TextView) convertView.findViewById(R.id.tv_money_pay);
					holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_money_user);
					holder.rl_wallet = (RelativeLayout) convertView.findViewById(R.id.rl_wallet);
					convertView.setTag(holder);
				}else if(type == 1){
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.new_wallet_item2, null);
					holder2 = new ViewHolder();
					holder2.tvMoney = (TextView) convertView.findViewById(R.id.tv_money_num);
					holder2.tvCardesc = (TextView) convertView.findViewById(R.id.tv_money_pay);
					holder2.tvPhone = (TextView) convertView.findViewById(R.id.tv_money_user);
					holder2.rl_wallet = (RelativeLayout) convertView.findViewById(R.id.rl_wallet);
					convertView.setTag(holder2);
				}else if(type == 2){
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.new_wallet_item3, null);
					holder3 = new ViewHolder();
					holder3.tvMoney = (TextView) convertView.findViewById(R.id.tv_money_num);
					holder3.tvCardesc = (TextView) convertView.findViewById(R.id.tv_money_pay);
					holder3.tvPhone = (TextView) convertView.findViewById(R.id.tv_money_user);
					holder3.rl_wallet = (RelativeLayout) convertView.findViewById(R.id.rl_wallet);
					convertView.setTag(holder3);
				}else if(type == 3){
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.new_wallet_item4, null);
					holder4 = new ViewHolder();
					holder4.tvMoney = (TextView) convertView.findViewById(R.id.tv_money_num);
					holder4.tvCardesc = (TextView) convertView.findViewById(R.id.tv_money_pay);
					holder4.tvPhone = (TextView) convertView.findViewById(R.id.tv_money_user);
					holder4.rl_wallet = (RelativeLayout) convertView.findViewById(R.id.rl_wallet);
					convertView.setTag(holder4);
				}else if(type == 4){
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.new_wallet_item5, null);
					holder5 = new ViewHolder();
					holder5.tvMoney = (TextView) convertView.findViewById(R.id.tv_money_num);
					holder5.tvCardesc = (TextView) convertView.findViewById(R.id.tv_money_pay);
					holder5.tvPhone = (TextView) convertView.findViewById(R.id.tv_money_user);
					holder5.rl_wallet = (RelativeLayout) convertView.findViewById(R.id.rl_wallet);
					convertView.setTag(holder5);
				}else if(type == 5){
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.new_wallet_item6, null);
					holder6 = new ViewHolder();
					holder6.tvMoney = (TextView) convertView.findViewById(R.id.tv_money_num);
					holder6.tvCardesc = (TextView) convertView.findViewById(R.id.tv_money_pay);
					holder6.tvPhone = (TextView) convertView.findViewById(R.id.tv_money_user);
					holder6.rl_wallet = (RelativeLayout) convertView.findViewById(R.id.rl_wallet);
					convertView.setTag(holder6);
				}else{
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.new_wallet_item7, null);
					holder7 = new ViewHolder();
					holder7.tvMoney = (TextView) convertView.findViewById(R.id.tv_money_num);
					holder7.tvCardesc = (TextView) convertView.findViewById(R.id.tv_money_pay);
					holder7.tvPhone = (TextView) convertView.findViewById(R.id.tv_money_user);
					holder7.rl_wallet = (RelativeLayout) convertView.findViewById(R.id.rl_wallet);
					convertView.setTag(holder7);
				}
				
			} else {
				if (type == 0) {
					holder = (ViewHolder)convertView.getTag();
				} else if(type == 1){
					holder2 = (ViewHolder)convertView.getTag();
				}else if(type == 2){
					holder3 = (ViewHolder)convertView.getTag();
				}else if(type == 3){
					holder4 = (ViewHolder)convertView.getTag();
				}else if(type == 4){
					holder5 = (ViewHolder)convertView.getTag();
				}else if(type == 5){
					holder6 = (ViewHolder)convertView.getTag();
				}else if(type == 6){
					holder7 = (ViewHolder)convertView.getTag();
				}
			}
			// Every layout has the same view ids, so each branch below binds the same fields; only
			// the inflated layout differs.
			Data.tb_rechargeable_card_info tb = data.get(position);
			// The typeface is loaded from assets again on every call and applied to the amount.
			Typeface face=Typeface.createFromAsset(getAssets(), "textstyleabg.ttf");
			if (type == 0) {
				holder.tvMoney.setTypeface(face);
				// The price is cast to int, dropping any fraction, so 49.9 is shown as "49".
				holder.tvMoney.setText(String.valueOf((int)tb.getPrice()));
				holder.tvCardesc.setText(tb.getCardesc());
				holder.tvPhone.setText("充值仅限本账号使用");
			}else if(type == 1){
				holder2.tvMoney.setTypeface(face);
				holder2.tvMoney.setText(String.valueOf((int)tb.getPrice()));
				holder2.tvCardesc.setText(tb.getCardesc());
				holder2.tvPhone.setText("充值仅限本账号使用");
			}else if(type == 2){
				holder3.tvMoney.setTypeface(face);
				holder3.tvMoney.setText(String.valueOf((int)tb.getPrice()));
				holder3.tvCardesc.setText(tb.getCardesc());
				holder3.tvPhone.setText("充值仅限本账号使用");
			}else if(type == 3){
				holder4.tvMoney.setTypeface(face);
				holder4.tvMoney.setText(String.valueOf((int)tb.getPrice()));
				holder4.tvCardesc.setText(tb.getCardesc());
				holder4.tvPhone.setText("充值仅限本账号使用");
			}else if(type == 4){
				holder5.tvMoney.setTypeface(face);
				holder5.tvMoney.setText(String.valueOf((int)tb.getPrice()));
				holder5.tvCardesc.setText(tb.getCardesc());
				holder5.tvPhone.setText("充值仅限本账号使用");
			}else if(type == 5){
				holder6.tvMoney.setTypeface(face);
				holder6.tvMoney.setText(String.valueOf((int)tb.getPrice()));
				holder6.tvCardesc.setText(tb.getCardesc());
				holder6.tvPhone.setText("充值仅限本账号使用");
			}else if(type == 6){
				holder7.tvMoney.setTypeface(face);
				holder7.tvMoney.setText(String.valueOf((int)tb.getPrice()));
				holder7.tvCardesc.setText(tb.getCardesc());
				holder7.tvPhone.setText("充值仅限本账号使用");
			}
			
			return convertView;
		}
		/**
		 * Caches the row's child views so they are not looked up again when the row is reused.
		 */
		class ViewHolder {
			TextView tvMoney; // 充值金额
			TextView tvCardesc;// 说明
			TextView tvPhone;
			RelativeLayout rl_wallet;
		}
	}
	@Override
	public void onClick(View v) {
		// Only the title-bar button is handled; other ids are ignored.
		switch (v.getId()) {
		case R.id.top_view_next:
			getPassword();
			break;
		default:
			break;
		}

	}
	/* 
	 * 支付口令
	 */
	public void getPassword() {
		// Asks the server whether the current user already has a payment password and opens a
		// different screen based on the return code.
		Op.cs_haspaypwd.Builder op = Op.cs_haspaypwd.newBuilder();
		op.setUid(Preference.instance(context).getString("UID"));
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.PAY, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.HASPAYPWD, result), new HttpUtil.CallBack() {

			@Override
			public void err(ProBuf proBuf) {
				showTip("获取支付口令失败！");
			}

			@Override
			public void callback(ProBuf proBuf) {
				if (proBuf.getObj() instanceof Op.sc_code) {
					Op.sc_code ac = (Op.sc_code) proBuf.getObj();
					// Return code 26 opens the phone-and-password screen with the extra
					// "returncode" set to "no".
					if (ac.getReturncode().getReturncode()==26) {
						Intent intent = new Intent(WalletActivity.this, PayPhonePasswordActivity.class);
						intent.putExtra("returncode", "no");
						startActivity(intent);
					}else if(ac.getReturncode().getReturncode()==1){
						Intent intent = new Intent(WalletActivity.this, PayConmmandHaveActivity.class);
						startActivity(intent);
					}else{
						// Any other return code, or a reply that is not a status code at all,
						// shows the same failure tip.
						err(proBuf);
					}
				}else{
					err(proBuf);
				}
			}
		});
	}
}
