/*
 * A login screen that signs the user in with a phone number and an SMS code. nextStep checks the
 * phone, then sends an SMS-code request; when the reply succeeds, it starts a 60-second countdown
 * on the request button. The countdown is a loop: mHandler runs oneSecondThread once a second, and
 * that runnable decrements time and messages uiHandler, which redraws the label and schedules the
 * next tick. retpwd sends the phone, the code and the current location as a login request; on
 * success it stores the session, broadcasts on MAIN and finishes. onDestroy stops the countdown
 * loop.
 */
package com.eltaro.app.user.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.eltaro.app.user.R;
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

public class CodeLoginActivity extends BasicActivity implements View.OnClickListener {

    @ViewInject(id = R.id.et_code)
    private EditText smscode;

    @ViewInject(id = R.id.et_phone)
    private EditText username;

    @ViewInject(id = R.id.tv_register)
    private TextView retpwd;

    @ViewInject(id = R.id.tv_get_code)
    private TextView reqsmscode;

    @ViewInject(id = R.id.back)
    private ImageView back;

    /**
     * Shown before each network request; every callback and err path dismisses it first.
     */
    private DialogLoading loading;

    /**
     * Shared database helper; it is only closed on a successful login, just before the screen
     * finishes.
     */
    private DbOpenHelper dbhelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_login);

        loading = new DialogLoading(context);
        dbhelper = DbOpenHelper.getInstance(context);
        // mHandler is created on the thread running onCreate. oneSecondThread is posted to it
        // one second delayed, not started, so its run() executes on that thread's looper.
        mHandler = new Handler();
        setListener();

    }

    private void setListener() {
        reqsmscode.setOnClickListener(this);
        retpwd.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The flag stops a tick already running from sending again. The two removals drop any
        // queued tick or label update, so nothing touches the views after destruction.
        terminateCount = true;
        mHandler.removeCallbacks(oneSecondThread);
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_get_code:
                nextStep();
                break;
            // The view with id tv_register starts the code login, not a registration.
            case R.id.tv_register:
                retpwd();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private void nextStep() {
        final String phone = username.getText().toString();

        // Validation stops at the first failing check, so only one tip is shown per click.
        if (CheckUtil.isNull(phone)) {
            Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (!CheckUtil.checkNumber(phone)) {
            Toast.makeText(context, "输入的手机号码不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        loading.show("获取验证码");
        Op.cs_rq_sms.Builder op = Op.cs_rq_sms.newBuilder();
        Data.sms_code.Builder smsCode = Data.sms_code.newBuilder();
        smsCode.setPhone(phone);
        // The request carries code type 1 and the phone inside an sms_code. The request code and
        // the serialized bytes are combined by ProtoBufUtil.byteMerger before posting.
        op.setCodetype(1);
        op.setCode(smsCode);
        byte[] result = op.build().toByteArray();
        HttpUtil.request(ContantsUtil.REG, "post",
                ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SMS_CODE, result), new HttpUtil.CallBack() {

                    @Override
                    public void callback(ProBuf probuf) {
                        // 处理返回结果
                        loading.dismiss();
                        // Any reply that is not an sc_code goes to err, which shows a toast for
                        // whatever status the ProBuf already carries.
                        if (probuf.getObj() instanceof Op.sc_code) {
                            Op.sc_code acode = (Op.sc_code) probuf.getObj();
                            // A return code of 1 resets time to 60 and clears the stop flag. It
                            // also disables the button, so no second request can be sent while
                            // counting, and schedules the first tick one second later.
                            if (acode.getReturncode().getReturncode() == 1) {
                                time = 60;
                                terminateCount = false;
                                reqsmscode.setEnabled(false);
                                mHandler.postDelayed(oneSecondThread, 1000);
                                showTip("验证码发送成功");
                            } else {
                                // Other return codes are copied into status, so ToastTool shows
                                // the message for that code.
                                probuf.status = acode.getReturncode().getReturncode();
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
                    }
                });

    }

    /**
     * Builds and sends the SMS-code login. The phone is checked first, then the presence of a
     * code, then the code length, which must be between 3 and 4 characters.
     */
    private void retpwd() {
        final String phone = username.getText().toString();
        String code = smscode.getText().toString();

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
        }

        // The application may return no location; the coordinates are then sent as 0 and 0.
        BDLocation location = ((AppApplication)getApplication()).location(null);

        loading.show("正在登录");
        Op.cs_rq_login.Builder op = Op.cs_rq_login.newBuilder();
        Data.login_info.Builder data = Data.login_info.newBuilder();
        Data.location_info.Builder da = Data.location_info.newBuilder();
        if(location!=null){
            da.setEAngle(location.getLongitude());
            da.setNAngle(location.getLatitude());
        }else{
            da.setEAngle(0);
            da.setNAngle(0);
        }


        data.setPhone(phone);
        // The password field is sent empty; this request carries the typed code in smscode
        // instead.
        data.setPwd("");
        data.setLocation(da);
        op.setSmscode(Integer.parseInt(code));
        op.setPbdata(data);
        byte[] result = op.build().toByteArray();
        HttpUtil.request(ContantsUtil.REG, "post",
                ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.LOGINSMSCODE, result), new HttpUtil.CallBack() {

            @Override
            public void callback(ProBuf probuf) {
                // 处理返回结果
                loading.dismiss();
                if (probuf.getObj() instanceof Op.sc_loginrst) {
                    Op.sc_loginrst inforst = (Op.sc_loginrst) probuf.getObj();
                    // Stores the returned user info and token. The success tip is then shown, and
                    // code 22023 is broadcast on the MAIN action.
                    Preference.instance(context).putLogin(inforst.getUinfo(), inforst.getToken());
                    showTip("登录成功");
                    // 发送广播
                    BroadcastUtil.senMainBroadcast(context, "MAIN",
                            22023, null);
                    // TOKEN and UID are read back from preferences after putLogin has run, so
                    // HttpUtil uses this login's session for later requests.
                    HttpUtil.initData(Preference.instance(context).getString("TOKEN"), Preference
                            .instance(context).getString("UID"));
                    setResult(RESULT_OK);
                    dbhelper.closeDB();
                    HttpUtil.initData(Preference.instance(context).getString("TOKEN"), Preference
                            .instance(context).getString("UID"));
                    setResult(200);
                    finish();
                } else {
                    // A refused login comes back as sc_code; its return code is shown.
                    if (probuf.getObj() instanceof Op.sc_code) {
                        probuf.status = ((Op.sc_code) probuf.getObj()).getReturncode().getReturncode();
                    }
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
     * Seconds left on the countdown; set back to 60 each time a code is sent successfully.
     */
    int time = 60;

    /**
     * Set by onDestroy to end the countdown; cleared when a new countdown starts.
     */
    boolean terminateCount = false;

    /**
     * Each run is one tick, one second after the last: decrement, report. Starting from 60, the
     * first message carries 59 and the sixtieth carries 0.
     */
    Thread oneSecondThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                // Once time reaches 0 or the flag is set, a tick sends nothing. This ends the
                // loop, because only uiHandler reschedules the runnable.
                if (time > 0 && terminateCount != true) {
                    time--;
                    Message msg = new Message();
                    msg.arg1 = time;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
            }
        }
    });

    private Handler mHandler;

    /**
     * Created when the activity is constructed, so messages are handled on that thread's looper,
     * where the views can be changed.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This checks the decremented time, not msg.arg1. With time 1, a tick makes it 0 and
            // this branch falls to else, so the label goes from "1秒" straight back to the resend
            // text and "0秒" is never shown.
            if (time > 0 && terminateCount != true) {
                reqsmscode.setText(msg.arg1 + "秒");
                mHandler.postDelayed(oneSecondThread, 1000);
            } else {
                reqsmscode.setText(context.getResources().getString(R.string.anewreqsmscode));
                reqsmscode.setEnabled(true);
            }
        };
    };

}
