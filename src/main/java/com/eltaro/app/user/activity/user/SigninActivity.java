/*
 * Checks phone and password, attaches the current location, and sends a login request to the REG
 * endpoint. On sc_loginrst, the user and token are stored, the main screen is told through
 * broadcast 22023, HttpUtil is given the stored token and uid, the database helper is closed, and
 * RESULT_OK goes back to the opener. Any other reply is toasted, using the sc_code return code
 * when there is one. A code login that returns 200 also ends this screen with RESULT_OK.
 */
package com.eltaro.app.user.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.fragment.CodeLoginActivity;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.BroadcastUtil;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DbOpenHelper;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.DialogLoading;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * Sign-in screen: phone and password (LOGIN). From it 注册 opens SignupActivity, 忘记密码
 * ForgetpwdActivity, and the SMS-code link CodeLoginActivity, whose result 200 closes this screen.
 */
public class SigninActivity extends BasicActivity implements View.OnClickListener {

	/**
	 * Request code that identifies the CodeLoginActivity result.
	 */
	private static final int CODE_LOGIN = 1;

	@ViewInject(id = R.id.et_phone)
	private EditText username;
	@ViewInject(id = R.id.password)
	private EditText password;
	@ViewInject(id = R.id.tv_login)
	private TextView login;
	@ViewInject(id = R.id.login_back)
	private ImageView login_back;
	@ViewInject(id = R.id.login_register)
	private TextView login_register;
	@ViewInject(id = R.id.login_forgetpassword)
	private TextView login_forgetpassword;
	@ViewInject(id = R.id.tv_code)
	private TextView tv_code;
	private DialogLoading loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_log_on);
		// A sign-up opened from here ends with clearActivityList, which closes this screen too.
		addActivityToList(this);
		loading = new DialogLoading(context);
		login.setOnClickListener(this);
		login_back.setOnClickListener(this);
		login_register.setOnClickListener(this);
		login_forgetpassword.setOnClickListener(this);
		tv_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			login();
			break;
		case R.id.login_register:
			startActivity(null, SignupActivity.class);
			break;
		case R.id.login_forgetpassword:
			startActivity(null, ForgetpwdActivity.class);
			break;
		case R.id.tv_code:
			// Started for a result so that onActivityResult can close this screen after a code
			// login.
			startForResult(null, CODE_LOGIN, CodeLoginActivity.class);
			break;
		case R.id.login_back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CODE_LOGIN && resultCode == 200) {
			// Passes success up to the opener, as the password path does.
			setResult(RESULT_OK);
			finish();
		}
	}

	private void login() {
		// Read without trim, so surrounding spaces count in the checks below.
		String phone = username.getText().toString();
		String pwd = password.getText().toString();
		// The checks run in order and stop at the first failure, showing its tip.
		if (CheckUtil.isNull(phone)) {
			showTip("手机号码不能为空");
			return;
		} else if (!CheckUtil.checkNumber(phone)) {
			showTip("输入的手机号码不正确");
			return;
		} else if (CheckUtil.isNull(pwd)) {
			showTip("密码不能为空");
			return;
		} else if (!CheckUtil.checkLength(pwd, 6, 18)) {
			showTip("请输入6~18位的密码");
			return;
		}
		// A null result is handled below by sending 0,0.
		BDLocation location = ((AppApplication) getApplication()).location(null);
		Op.cs_rq_login.Builder op = Op.cs_rq_login.newBuilder();
		Data.login_info.Builder data = Data.login_info.newBuilder();
		Data.location_info.Builder da = Data.location_info.newBuilder();
		// Without a location fix, coordinates 0,0 are sent.
		if (location != null) {
			// The east angle takes the longitude and the north angle takes the latitude.
			da.setEAngle(location.getLongitude());
			da.setNAngle(location.getLatitude());
		} else {
			da.setEAngle(0);
			da.setNAngle(0);
		}
		data.setPhone(phone);
		data.setPwd(pwd);
		data.setLocation(da);
		op.setPbdata(data);
		loading.show("正在登录");
		HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(
				ContantsUtil.Request_Code.LOGIN, op.build().toByteArray()), new HttpUtil.CallBack() {

			@Override
			public void callback(ProBuf probuf) {
				loading.dismiss();
				if (probuf.getObj() instanceof Op.sc_loginrst) {
					Op.sc_loginrst inforst = (Op.sc_loginrst) probuf.getObj();
					// initData reads TOKEN and UID back from Preference, so the login is stored first.
					Preference.instance(context).putLogin(inforst.getUinfo(), inforst.getToken());
					showTip("登录成功");
					BroadcastUtil.senMainBroadcast(context, "MAIN", 22023, null);
					HttpUtil.initData(Preference.instance(context).getString("TOKEN"), Preference
							.instance(context).getString("UID"));
					DbOpenHelper.getInstance(context).closeDB();
					// RESULT_OK lets the opener carry on as signed in.
					setResult(RESULT_OK);
					finish();
				} else {
					// A refused sign-in comes back as sc_code; its return code is shown.
					if (probuf.getObj() instanceof Op.sc_code) {
						// Overwrites the transport status, so err toasts the server's return code
						// instead.
						probuf.status = ((Op.sc_code) probuf.getObj()).getReturncode().getReturncode();
					}
					err(probuf);
				}
			}

			@Override
			public void err(ProBuf proBuf) {
				loading.dismiss();
				// Toasts whatever status is set: the transport status, or the return code copied
				// in above.
				ToastTool.showToast(proBuf.status, context);
			}
		});
	}
}
