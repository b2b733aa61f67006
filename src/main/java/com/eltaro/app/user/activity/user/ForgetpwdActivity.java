/*
 * Resets a password with two requests to the REG endpoint. reqSmsCode checks the phone and asks
 * for a code of type 1. On return code 1 it disables the code button and starts a 60-second
 * countdown run by mHandler. resetPwd checks phone, code and password in that order, sends them in
 * a reguser_info, and closes the screen on return code 1. Both requests share the loading dialog
 * and toast any other return code or transport error.
 */
package com.eltaro.app.user.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.DialogLoading;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 找回密码: an SMS code to the phone (SMS_CODE), then the phone, the code and the new password
 * (RE_PWD). Opened by the sign-in screen and the main screen's re-login dialog.
 */
public class ForgetpwdActivity extends BasicActivity implements View.OnClickListener {

	@ViewInject(id = R.id.et_phone)
	private EditText et_phone;
	@ViewInject(id = R.id.et_code)
	private EditText et_code;
	@ViewInject(id = R.id.tv_yzm)
	private TextView tv_yzm;
	@ViewInject(id = R.id.password)
	private EditText password;
	@ViewInject(id = R.id.bind_phone_next)
	private TextView bind_phone_next;
	@ViewInject(id = R.id.back)
	private ImageView back;
	private DialogLoading loading;
	/**
	 * Runs the countdown ticks; onDestroy removes any pending one.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Seconds left on the code button; set back to 60 each time a code is sent.
	 */
	int time = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_retrieve_password);
		loading = new DialogLoading(context);
		tv_yzm.setOnClickListener(this);
		bind_phone_next.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_yzm:
			reqSmsCode();
			break;
		case R.id.bind_phone_next:
			resetPwd();
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * Shared by both requests. It shows the first failing rule as a tip and returns false.
	 */
	private boolean checkPhone(String phone) {
		if (CheckUtil.isNull(phone)) {
			showTip("手机号码不能为空");
			return false;
		} else if (!CheckUtil.checkNumber(phone)) {
			showTip("输入的手机号码不正确");
			return false;
		}
		return true;
	}

	private void reqSmsCode() {
		String phone = et_phone.getText().toString().trim();
		if (!checkPhone(phone)) {
			return;
		}
		loading.show("获取验证码");
		Op.cs_rq_sms.Builder op = Op.cs_rq_sms.newBuilder();
		op.setCodetype(1);
		op.setCode(Data.sms_code.newBuilder().setPhone(phone));
		HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(
				ContantsUtil.Request_Code.SMS_CODE, op.build().toByteArray()), new HttpUtil.CallBack() {

			@Override
			public void callback(ProBuf probuf) {
				loading.dismiss();
				if (probuf.getObj() instanceof Op.sc_code) {
					// The outcome is a return code nested in sc_code, and only 1 counts as
					// success.
					int code = ((Op.sc_code) probuf.getObj()).getReturncode().getReturncode();
					if (code == 1) {
						showTip("验证码发送成功");
						// Set before the first tick, which lowers it to 59, so the button reads
						// 59秒 one second after sending.
						time = 60;
						// Disabled so no second code can be requested until the countdown ends.
						tv_yzm.setEnabled(false);
						mHandler.postDelayed(countdown, 1000);
					} else {
						ToastTool.showToast(code, context);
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

	private void resetPwd() {
		String phone = et_phone.getText().toString().trim();
		String code = et_code.getText().toString().trim();
		String pwd = password.getText().toString().trim();
		if (!checkPhone(phone)) {
			return;
		} else if (CheckUtil.isNull(code)) {
			showTip("验证码不能为空");
			return;
		} else if (!CheckUtil.checkLength(code, 3, 4)) {
			showTip("请输入3~4位验证码");
			return;
		} else if (CheckUtil.isNull(pwd)) {
			showTip("密码不能为空");
			return;
		} else if (!CheckUtil.checkLength(pwd, 6, 18)) {
			showTip("请输入6~18位的密码");
			return;
		}
		Data.reguser_info.Builder data = Data.reguser_info.newBuilder();
		data.setPhone(phone);
		data.setPwd(pwd);
		// The code travels as an int, so for example "0123" is sent as 123.
		data.setSmscode(Integer.parseInt(code));
		Op.cs_rq_reguser.Builder op = Op.cs_rq_reguser.newBuilder();
		op.setUserinfo(data);
		// The dialog appears only after every check has passed.
		loading.show("提交中");
		HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(
				ContantsUtil.Request_Code.RE_PWD, op.build().toByteArray()), new HttpUtil.CallBack() {

			@Override
			public void callback(ProBuf probuf) {
				loading.dismiss();
				if (probuf.getObj() instanceof Op.sc_code) {
					int code = ((Op.sc_code) probuf.getObj()).getReturncode().getReturncode();
					// Success closes the screen and returns to whichever screen opened it.
					if (code == 1) {
						showTip("密码重置成功");
						finish();
					} else {
						ToastTool.showToast(code, context);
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
	 * One tick a second: the button shows the seconds left, and at 0 it is enabled again.
	 */
	private Runnable countdown = new Runnable() {
		@Override
		public void run() {
			// Lowered before it is shown, so from 60 the ticks read 59秒 down to 1秒. The tick that
			// reaches 0 restores the text and re-enables the button instead.
			time--;
			if (time > 0) {
				tv_yzm.setText(time + "秒");
				// Reposts itself until time reaches 0, about 60 seconds in all.
				mHandler.postDelayed(this, 1000);
			} else {
				tv_yzm.setText(R.string.anewreqsmscode);
				tv_yzm.setEnabled(true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops a pending tick so it cannot touch the views after the screen is gone.
		mHandler.removeCallbacks(countdown);
		super.onDestroy();
	}
}
