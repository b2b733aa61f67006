/*
 * Pays an order from the balance once the user enters the payment password. The order, the chosen
 * card positions ("poscount") and the card list ("templist") come from intent extras. The password
 * box and tv_command are made visible only when an order is present. A completed entry calls
 * payordering, which posts a balance-pay request. On return code 1 it records the order id
 * locally, sets result 250, opens MainActivity and finishes. The phone link opens
 * PayPhonePasswordActivity without a returncode extra, so after SMS verification that screen
 * continues to PayPhoneForgetActivity.
 */
package com.eltaro.app.user.activity.paypwd;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.eltaro.app.user.MainActivity;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.msg.dto.SavePayOrderIdDB;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.HttpUtil.CallBack;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.SecurityPasswordEditText;
import com.eltaro.app.user.widget.SecurityPasswordEditText.SecurityEditCompleListener;
import com.eltaro.app.user.widget.dialog.DialogLoading;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data.courtesy_card_info;
import msg.protobuf.data.Data.orders_info;
import msg.protobuf.data.Op.cs_balancepay;
import msg.protobuf.data.Op.sc_code;

public class PayConmmandHaveActivity extends BasicActivity implements View.OnClickListener {
	private TextView tvPhone;
	private TextView top_view_text;
	private SecurityPasswordEditText spEt;
	private TextView tv_command;
	orders_info order;
	List<courtesy_card_info> templist;
	DialogLoading loading;
	/**
	 * Holds positions in templist of the chosen cards; onCreate replaces this initial empty list
	 * with the "poscount" extra.
	 */
	ArrayList<Integer> posCount = new ArrayList<Integer>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_conmmand_have);
		order = (orders_info) getIntent().getSerializableExtra("order");
		posCount = (ArrayList<Integer>) getIntent().getSerializableExtra("poscount");
		templist = (List<courtesy_card_info>) getIntent().getSerializableExtra("templist");
		setupView();
	}

	private void setupView() {
		loading = new DialogLoading(context);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("支付口令");
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		spEt = (SecurityPasswordEditText) findViewById(R.id.securityPasswordEditText);
		tv_command = (TextView) findViewById(R.id.tv_command);
		tvPhone.setOnClickListener(this);
		if (order != null) {
			spEt.setVisibility(View.VISIBLE);
			tv_command.setVisibility(View.VISIBLE);
		}
		spEt.setSecurityEditCompleListener(new SecurityEditCompleListener() {

			@Override
			public void onNumCompleted(String num) {
				payordering(num);
				// The box is cleared as soon as the request is sent, so after a failed payment the
				// user types again from empty.
				spEt.clearSecurityEdit();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_phone:
			Intent intent = new Intent(this, PayPhonePasswordActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	public void payordering(String num) {
		// With no order there is nothing to pay: a toast for code -20001 is shown and no request
		// is sent.
		if (order == null) {
			ToastTool.showToast(-20001, context);
			return;
		}
		cs_balancepay.Builder op = cs_balancepay.newBuilder();
		op.setOrderid(order.getId());
		op.setPwd(num);
		// Each entry in posCount is an index into templist. For example, posCount [0, 2] adds the
		// ids of the first and third cards to cidlist. With no selection, cid is set to 0 instead.
		if (posCount.size() > 0) {
			for (int i = 0; i < posCount.size(); i++) {
				op.addCidlist(templist.get(posCount.get(i)).getId());
			}
		} else {
			op.setCid(0);
		}
		op.setUid(Preference.instance(context).getString("UID"));
		byte[] result = op.build().toByteArray();
		loading.show("支付");
		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.PAYORDERING, result), new CallBack() {

			@Override
			public void callback(ProBuf probuf) {
				loading.dismiss();
				if (probuf.getObj() instanceof sc_code) {
					sc_code acode = (sc_code) probuf.getObj();
					if (acode.getReturncode().getReturncode() == 1) {
						showTip("支付成功");
						
						// The paid order id is stored through SavePayOrderIdDB before leaving the
						// screen.
						new SavePayOrderIdDB().insertPay_Orderid(context, order.getId());

						// Result 250 goes to whichever activity started this one for a result, and
						// MainActivity is then opened with success=3.
						setResult(250);
						startActivity();
						finish();
					} else {
						// A non-1 return code is copied into status so that err toasts it,
						// dismisses the dialog and logs it.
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
				ToastTool.showToast(proBuf.status,context);
				Log.e("91muzu", proBuf.status + "");
			}
		});

	}

	/**
	 * This no-argument overload builds the MainActivity intent and passes it to
	 * Activity.startActivity(Intent).
	 */
	public void startActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("success", 3);
		startActivity(intent);
	}
}
