/*
 * Turns an amount and a payment way into a protobuf cs_recharge request, framed with its request
 * code and posted to SERVANT. The reply's own toway, not the one sent, then picks
 * BasePayActivity's alipay or wechat step.
 */
package com.eltaro.app.user.basic;

import android.os.Bundle;

import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.dialog.DialogLoading;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * BasePayActivity with a loading dialog and the recharge order (15072) that hands the reply to
 * Alipay (toway 1) or WeChat (toway 2), as TopupActivity does.
 */
public class BaseMoneyActivity extends BasePayActivity {

	protected DialogLoading loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loading = new DialogLoading(context);
	}

	/**
	 * A toway other than 1 or 2 leaves bank and wxfuck unset, but the request is still sent with
	 * that toway.
	 */
	protected void requestCsrecharge(float rmb, int toway) {
		Op.cs_recharge.Builder op = Op.cs_recharge.newBuilder();
		Data.recharge_info.Builder data = Data.recharge_info.newBuilder();
		data.setUid(Preference.instance(this).getString("UID"));
		if (toway == 1) {
			data.setBank("支付宝支付");
			op.setWxfuck(0);
		} else if (toway == 2) {
			data.setBank("微信支付");
			op.setWxfuck(0);
		}
		data.setRmb(rmb);
		data.setToway(toway);
		data.setState(0);
		op.setCinfo(data);
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.CSRECHARGE, result),
				new HttpUtil.CallBack() {
					@Override
					public void callback(ProBuf probuf) {
						// HttpUtil has already judged this reply's status to be 0, yet a reply
						// object that is not a recharge_info is still sent to err.
						if (probuf.getObj() instanceof Data.recharge_info) {
							Data.recharge_info info = (Data.recharge_info) probuf.getObj();
							if (info.getToway() == 1) {
								// The Alipay order text comes back in the wxxml field, so it goes
								// through parsexml before alipay.
								alipay(parsexml(info.getWxxml()));
							} else if (info.getToway() == 2) {
								wechat(info.getWxrepayid() + "", info.getWxxml());
							} else {
								showTip("支付方式错误");
							}
						} else {
							err(probuf);
						}
					}

					@Override
					public void err(ProBuf proBuf) {
						// Serves HttpUtil's failed requests and the unexpected reply object above,
						// showing the toast ToastTool picks for the status.
						ToastTool.showToast(proBuf.status, context);
					}
				});
	}
}
