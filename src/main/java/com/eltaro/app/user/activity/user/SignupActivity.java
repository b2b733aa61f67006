/*
 * Runs the sign-up screen: the user asks for an SMS code for a phone number, then submits phone,
 * code, password and the device location to register. Both requests are protobuf messages prefixed
 * with a request code and posted through HttpUtil, with a loading dialog shown until the callback.
 * After a code is sent, a countdown shares the time and terminateCount fields between a background
 * HandlerThread, which sleeps one second per tick, and uiHandler on the main thread, which updates
 * the button label and schedules the next tick. A successful registration stores the login and
 * moves to MainActivity.
 */
package com.eltaro.app.user.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.eltaro.app.user.MainActivity;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.fragment.HelpFragment;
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

public class SignupActivity extends BasicActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.et_password)
	private EditText password;
	@ViewInject(id = R.id.tv_phone)
	private EditText username;
	@ViewInject(id = R.id.et_code)
	private EditText smscode;
	@ViewInject(id = R.id.tv_get_code)
	private TextView reqsmscode;
	@ViewInject(id = R.id.tv_register)
	private TextView register_register;
	@ViewInject(id = R.id.registor_text)
	private TextView registor_text;
	@ViewInject(id = R.id.register_back)
	private ImageView register_back;
	@ViewInject(id = R.id.agree_check)
	private CheckBox agree_check;
	private DialogLoading loading;
	private DbOpenHelper dbhelper;
	/**
	 * Set to the current activity in onCreate; being static, it refers to the most recently
	 * created instance.
	 */
	public static BasicActivity instance;
	/**
	 * Seconds left before another code can be requested; reset to 60 when a code is sent and
	 * lowered by one on each tick.
	 */
	int time = 60;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_log_in);
		register_back.setOnClickListener(this);
		// Adds this screen to the activity list that toMainActivity clears after a successful
		// registration.
		addActivityToList(this);
		dbhelper = DbOpenHelper.getInstance(context);
		instance = this;
		loading = new DialogLoading(context);
		// Must run here because it creates mHandler, which the SMS callback posts the first
		// countdown tick to.
		initActivity();
	}

	public void initActivity() {
		reqsmscode.setOnClickListener(this);
		register_register.setOnClickListener(this);
		registor_text.setOnClickListener(this);
		// The one-second sleeps of the countdown run on this thread so the main thread is not
		// blocked; 5 is passed as the thread priority.
		HandlerThread mHandlerThread = new HandlerThread("count", 5);
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_code:
			nextStep();
			break;
		case R.id.tv_register:
			registor();
			break;
		case R.id.registor_text:
			showAboutDialog();
			break;
		
		case R.id.register_back:
			finish();
			break;
		}
	}

	
	/**
	 * Checks the phone number, then requests a registration SMS code; only a return code of 1
	 * starts the countdown, and any other reply goes to err.
	 */
	private void nextStep() {
		String phone = username.getText().toString();
		if (CheckUtil.isNull(phone)) {
			Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (!CheckUtil.checkNumber(phone)) {
			Toast.makeText(context, "输入的手机号码不正确", Toast.LENGTH_SHORT).show();
			return;
		} else {
			loading.show("获取验证码");
			Op.cs_rq_sms.Builder op = Op.cs_rq_sms.newBuilder();
			Data.sms_code.Builder smsCode = Data.sms_code.newBuilder();
			smsCode.setPhone(phone);
			op.setCodetype(0); // 注册
			op.setCode(smsCode);
			byte[] result = op.build().toByteArray();
			HttpUtil.request(ContantsUtil.REG, "post",
					ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SMS_CODE, result), new HttpUtil.CallBack() {

						@Override
						public void callback(ProBuf probuf) {
							loading.dismiss();
							// Replies that are not sc_code fall through to err with the status
							// they already carry.
							if (probuf.getObj() instanceof Op.sc_code) {
								Op.sc_code acode = (Op.sc_code) probuf.getObj();
								if (acode.getReturncode().getReturncode() == 1) {
									showTip("验证码发送成功");
									time = 60;
									terminateCount = false;
									// 开始倒计时
									reqsmscode.setEnabled(false);
									// Disabling the button first prevents a second request while
									// the countdown runs.
									mHandler.post(oneSecondThread);
									return;
								} else {
									// Copying the return code into status lets err show the toast
									// that matches it.
									probuf.status = acode.getReturncode()
											.getReturncode();
								}
							}
							err(probuf);
						}

						@Override
						public void err(ProBuf proBuf) {
							loading.dismiss();
							ToastTool.showToast(proBuf.status, context);
						}
					});
		}
	}

	/**
	 * Checks the fields in order and stops at the first failure: phone present and valid, code 3
	 * to 4 characters, password 6 to 18 characters, terms accepted.
	 */
	private void registor() {
		String phone = username.getText().toString();
		String code = smscode.getText().toString();
		String pwd = password.getText().toString();
		if (CheckUtil.isNull(phone)) {
			showTip("手机号码不能为空");
			return;
		} else if (!CheckUtil.checkNumber(phone)) {
			showTip("输入的手机号码不正确");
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
		} else if (!agree_check.isChecked()) {
			showTip("请接受服务条款");
			return;
		}
		// 获得定位的信息
		BDLocation location = ((AppApplication) getApplication())
				.location(null);
		Op.cs_rq_reguser.Builder op = Op.cs_rq_reguser.newBuilder();
		Data.reguser_info.Builder builder = Data.reguser_info.newBuilder();
		builder.setPhone(phone);
		builder.setPwd(pwd);
		// The code text is sent as an int, so for example "0123" is sent as 123.
		builder.setSmscode(Integer.parseInt(code));
		builder.setSrc(ContantsUtil.getVersionStr());
		Data.location_info.Builder locationBuilder = Data.location_info
				.newBuilder();
		// Without a cached location both coordinates are sent as 0.0.
		if (location == null) {
			locationBuilder.setEAngle(0.0);
			locationBuilder.setNAngle(0.0);
		} else {
			locationBuilder.setEAngle(location.getLongitude());
			locationBuilder.setNAngle(location.getLatitude());
		}
		builder.setLocation(locationBuilder);
		op.setUserinfo(builder);
		byte[] result = op.build().toByteArray();
		loading.show("注册中");
		HttpUtil.request(ContantsUtil.REG, "post",
				ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.REG_USER, result), new HttpUtil.CallBack() {
					@Override
					public void callback(ProBuf probuf) {
						loading.dismiss();
						// An sc_code reply means the account was not created; its return code is
						// turned into a toast.
						if (probuf.getObj() instanceof Op.sc_code) {
							Op.sc_code acode = (Op.sc_code) probuf.getObj();
							ToastTool.showToast(acode.getReturncode()
									.getReturncode(), context);
						} else if (probuf.getObj() instanceof Op.sc_loginrst) {
							Op.sc_loginrst inforst = (Op.sc_loginrst) probuf
									.getObj();
							Preference preference = Preference
									.instance(context);
							preference.putLogin(inforst.getUinfo(),
									inforst.getToken());
							showTip("注册成功");
							
							HttpUtil.initData(Preference.instance(context)
									.getString("TOKEN"), Preference.instance(
									context).getString("UID"));
							BroadcastUtil.senMainBroadcast(context,
									"MAIN", 22023, null);
							HttpUtil.initData(Preference.instance(context)
									.getString("TOKEN"), Preference.instance(
									context).getString("UID"));
							toMainActivity();
							dbhelper.closeDB();
						} else {
							err(probuf);
						}
					}

					@Override
					public void err(ProBuf proBuf) {
						loading.dismiss();
						// Unlike nextStep, a failure here shows the raw status and description in
						// parentheses.
						showTip("(" + proBuf.status + "," + proBuf.desc + ")");
					}
				});
	}

	
	/**
	 * Opens MainActivity, then clears the activity list that onCreate added this screen to.
	 */
	private void toMainActivity() {
		startActivity(null, MainActivity.class);
		clearActivityList();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting terminateCount first makes a tick still in progress skip its message; both
		// handlers are then emptied and the background looper is quit.
		terminateCount = true;
		uiHandler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
		mHandler.getLooper().quit();
		mHandler.getLooper().getThread().interrupt();

	}


	
	/**
	 * Reuses a terms dialog already registered under the tag, otherwise creates one, and shows it
	 * under that same tag.
	 */
	private void showAboutDialog() {
		FragmentManager fm = context.getSupportFragmentManager();
		String tag = "agree_dialog";
		Fragment fragment = (HelpFragment) fm.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = HelpFragment.getInstance();
		}
		DialogFragment f = (DialogFragment) fragment;
		f.show(fm, tag);
	}

	boolean terminateCount = false;
	/**
	 * One countdown tick, posted as a Runnable to mHandler's background thread: it lowers time,
	 * sleeps a second and sends the new value to uiHandler.
	 */
	Thread oneSecondThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try{
                // With time at 1 the tick lowers it to 0 and still sends a message, which is what
                // lets uiHandler restore the button.
                if(time>0 && terminateCount != true){
                    time--;
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.arg1 = time;
                    uiHandler.sendMessage(msg);
                }
            }catch (Exception e){
                return;
            }
        }
    });
    /**
     * Created while the activity is constructed, so it runs on the main looper and may touch the
     * views. While time is positive it shows the seconds left and posts the next tick; once time
     * reaches 0 or the count is terminated it restores the resend text and re-enables the button.
     * Starting from 60 this gives 60 ticks, about one minute.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(time>0 && terminateCount != true){
                reqsmscode.setText(msg.arg1 + "秒");
                mHandler.post(oneSecondThread);
            }else{
            	reqsmscode.setText(context.getResources().getString(R.string.anewreqsmscode));
            	reqsmscode.setEnabled(true);
            }
        }
    };
    /**
     * Handler on the background countdown thread, created in initActivity.
     */
    private Handler mHandler;
	
}
