/*
 * Confirms the password entered on PayPhoneForgetActivity and sends the change. When the second
 * entry equals the "password" extra, an update with the stored UID, the new password, the numeric
 * "code" extra and optype 3 is posted to the PAY endpoint. An sc_code reply with return code 1
 * sets result 300, so PayPhoneForgetActivity finishes too. A mismatch or any error finishes this
 * screen without that result, which makes the previous screen empty its box.
 */
package com.eltaro.app.user.activity.paypwd;

import android.os.Bundle;
import android.widget.TextView;

import com.eltaro.app.user.R;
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

import msg.protobuf.data.Op.cs_uppaypwd;
import msg.protobuf.data.Op.sc_code;

public class PayPhoneForgetSecondActivity extends BasicActivity {
	String password;
	String code;
	private TextView top_view_text;
	private SecurityPasswordEditText spPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_phone_forget_second);
		password = getIntent().getStringExtra("password");
		code = getIntent().getStringExtra("code");
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("再次输入支付口令");
		spPass = (SecurityPasswordEditText) findViewById(R.id.securityPasswordEditText);
		setListener();
	}

	private void setListener() {
		spPass.setSecurityEditCompleListener(new SecurityEditCompleListener() {

			@Override
			public void onNumCompleted(String num) {
				if (password.equals(num)) {
					
					cs_uppaypwd.Builder op = cs_uppaypwd.newBuilder();
					op.setUid(Preference.instance(context).getString("UID"));
					op.setNewpwd(num);
					// The code extra must be decimal digits that fit an int, or Integer.parseInt
					// throws.
					op.setSmscode(Integer.parseInt(code));
					op.setOptype(3);
					byte[] result = op.build().toByteArray();
					// The UPPAYPWD request code is prefixed to the protobuf bytes by
					// ProtoBufUtil.byteMerger.
					HttpUtil.request(ContantsUtil.PAY, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.UPPAYPWD, result), new CallBack() {
						
						@Override
						public void err(ProBuf proBuf) {
							ToastTool.showToast(proBuf.status, context);
							finish();
						}

						@Override
						public void callback(ProBuf proBuf) {
							// Replies of any other type are ignored, and the screen stays open.
							if (proBuf.getObj() instanceof sc_code) {
								sc_code sc = (sc_code) proBuf.getObj();
								if (sc.getReturncode().getReturncode() ==1) {
									setResult(300);
									finish();
									showTip("修改成功!");
								}else {
									// A non-1 return code becomes status, so err toasts it and
									// closes the screen.
									proBuf.status = sc.getReturncode().getReturncode();
									err(proBuf);
								}
							}
						}
					});
				} else {
					finish();
					showTip("两次输入的密码不一样！");
				}
			}
		});
	}

}
