/*
 * Verifies the user by SMS before the payment password is set or reset. Tapping tv_gain asks the
 * REG endpoint to text a code to the number saved under MOBILE. On success it starts a 60-second
 * countdown: the ticks run on a background HandlerThread, and uiHandler updates the button on the
 * main thread. Tapping tv_check_version posts the typed code with optype 6 to the PAY endpoint. On
 * return code 1 it forwards the code to PayCommandActivity if "returncode" is "no", otherwise to
 * PayPhoneForgetActivity, and then finishes.
 */
package com.eltaro.app.user.activity.paypwd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.HttpUtil.CallBack;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.dialog.DialogLoading;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;
import msg.protobuf.data.Op.cs_uppaypwd;
import msg.protobuf.data.Op.sc_code;

public class PayPhonePasswordActivity extends BasicActivity implements View.OnClickListener {
	String returnCode;// 判断是否开启过设置过支付口令

	private TextView top_view_text;
	private EditText tvPhone;
	private TextView tvSure;
	private Handler mHandler;
	DialogLoading loading;
	private TextView tvGain;

	int time = 60;
	/**
	 * Set in onDestroy so that the next check in either handler stops the countdown; cleared again
	 * each time a new code is sent.
	 */
	boolean terminateCount = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_phone_password);
		setupView();
		returnCode = getIntent().getStringExtra("returncode");
		// A missing extra falls back to "have", so callers that pass none, such as
		// PayConmmandHaveActivity, are routed to the reset screen.
		if (CheckUtil.isNull(returnCode)) {
			returnCode = "have";
		}
		HandlerThread mHandlerThread = new HandlerThread("count", 5);
		mHandlerThread.start();
		// mHandler runs each countdown tick on this background looper, so the one-second sleep
		// does not block the main thread.
		mHandler = new Handler(mHandlerThread.getLooper());
	}

	@Override
	protected void onDestroy() {
		terminateCount = true;
		// Quitting the looper drops any tick still queued on mHandler.
		mHandler.getLooper().quit();
		super.onDestroy();
	}

	private void setupView() {
		loading = new DialogLoading(context);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("手机验证");
		tvGain = (TextView) findViewById(R.id.tv_gain);
		tvPhone = (EditText) findViewById(R.id.et_passwrod);
		tvSure = (TextView) findViewById(R.id.tv_check_version);
		tvSure.setText("提交验证码");
		tvSure.setVisibility(View.VISIBLE);
		tvGain.setOnClickListener(this);
		tvSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_gain:
			nextStep();
			break;
		case R.id.tv_check_version:
			final String code = tvPhone.getText().toString();
			if (CheckUtil.isNull(code)) {
				showTip("验证码不能为空！");
				return;
			}
			cs_uppaypwd.Builder op = cs_uppaypwd.newBuilder();
			op.setUid(Preference.instance(context).getString("UID"));
			// The emptiness check above does not ensure digits, and parseInt needs text that fits
			// an int.
			op.setSmscode(Integer.parseInt(code));
			op.setOptype(6);
			byte[] result = op.build().toByteArray();
			HttpUtil.request(ContantsUtil.PAY, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.UPPAYPWD, result), new CallBack() {

				@Override
				public void err(ProBuf proBuf) {
					ToastTool.showToast(proBuf.status, context);
				}

				@Override
				public void callback(ProBuf proBuf) {
					if (proBuf.getObj() instanceof sc_code) {
						sc_code sc = (sc_code) proBuf.getObj();
						if (sc.getReturncode().getReturncode() ==1) {
							// Only the exact string "no" leads to the setup screen; anything else,
							// including the "have" default, leads to the reset screen.
							if (returnCode.equals("no")) {
								Intent intent = new Intent(PayPhonePasswordActivity.this, PayCommandActivity.class);
								intent.putExtra("code", code);
								startActivity(intent);
								finish();
							} else {
								Intent intent = new Intent(PayPhonePasswordActivity.this, PayPhoneForgetActivity.class);
								intent.putExtra("code", code);
								startActivity(intent);
								finish();
							}
						}else {
							proBuf.status = sc.getReturncode().getReturncode();
							ToastTool.showToast(proBuf.status, context);
						}
					}
				}
			});
			break;
		}
	}

	private void nextStep() {
		String phone = Preference.instance(context).getString("MOBILE");
		loading.show("获取验证码");
		Op.cs_rq_sms.Builder op = Op.cs_rq_sms.newBuilder();
		Data.sms_code.Builder smsCode = Data.sms_code.newBuilder();
		smsCode.setPhone(phone);
		op.setCodetype(1);
		op.setCode(smsCode);
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SMS_CODE, result), new CallBack() {

			@Override
			public void callback(ProBuf probuf) {
				loading.dismiss();
				if (probuf.getObj() instanceof Op.sc_code) {
					Op.sc_code acode = (Op.sc_code) probuf.getObj();
					if (acode.getReturncode().getReturncode() ==1) {
						showTip("验证码发送成功");
						time = 60;
						terminateCount = false;
						tvGain.setEnabled(false);
						// Disabling tv_gain blocks another request until uiHandler re-enables it
						// when the countdown ends.
						mHandler.post(oneSecondThread);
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
	}

	/**
	 * Posted to mHandler as a Runnable, and each run is one tick. It lowers time, sleeps one
	 * second on the background looper and sends the new value to uiHandler, so time 60 becomes 59
	 * and "59秒" is shown.
	 */
	Thread oneSecondThread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				if (time > 0 && terminateCount == false) {
					time--;
					Thread.sleep(1000);
					Message m = new Message();
					m.arg1 = time;
					uiHandler.sendMessage(m);
				}
			} catch (Exception e) {

			}
		}
	});

	/**
	 * Created without a Looper argument while the activity is constructed, so it is bound to the
	 * main thread and may touch views. It reposts the tick while time is above zero. The tick that
	 * takes time from 1 to 0 sends arg1 0, which reaches the else branch, restoring the label and
	 * re-enabling tv_gain after about 60 seconds.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (time > 0 && terminateCount == false) {
				tvGain.setText(msg.arg1 + "秒");
				mHandler.post(oneSecondThread);
			} else {
				tvGain.setText(context.getResources().getString(R.string.anewreqsmscode));
				tvGain.setEnabled(true);
			}
		}
	};
}
