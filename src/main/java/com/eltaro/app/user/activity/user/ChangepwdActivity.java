/*
 * Screen where the signed-in user changes their password. The top bar's confirm button runs
 * changePasswd, which checks the three fields and packs the phone number stored under MOBILE, the
 * old password and the new password into a protobuf request. It then posts the request through
 * HttpUtil. A loading dialog is shown while the request is in flight. The callback dismisses it
 * and either closes the screen on return code 1 or shows a toast for any other code or error
 * status.
 */
package com.eltaro.app.user.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.DialogLoading;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 类描述：修改密码
 */
public class ChangepwdActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Created in onCreate, shown just before the request and dismissed in both callback paths.
     */
    private DialogLoading loading;

    /**
     * Static handle set to the most recently created screen; changePasswd passes it to
     * Preference.instance to read the stored phone number.
     */
    public static BasicActivity instance;

    @ViewInject(id = R.id.top_view_text)
    private TextView top_view_text;

    @ViewInject(id = R.id.top_view_next)
    private Button top_view_next;

    @ViewInject(id = R.id.tv_newpwd)
    private EditText tv_newpwd;

    @ViewInject(id = R.id.tv_newpwd2)
    private EditText tv_newpwd2;

    @ViewInject(id = R.id.tv_oldpwd)
    private EditText tv_oldpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        loading = new DialogLoading(context);
        instance = this;
        initActivity();
    }

    /**
     * Sets the title and reveals the top bar's confirm button, whose clicks come back to onClick.
     */
    public void initActivity() {
        top_view_text.setText("修改密码");
        top_view_next.setVisibility(View.VISIBLE);
        top_view_next.setOnClickListener(this);
        top_view_next.setText("确定");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_view_next) {
            changePasswd();
        }
    }

    private void changePasswd() {

        // Values are trimmed, so input of only spaces counts as empty in the checks below.
        String oldpwd = tv_oldpwd.getText().toString().trim();
        String newpwd = tv_newpwd.getText().toString().trim();
        String newpwd2 = tv_newpwd2.getText().toString().trim();

        // Checks run in order and only the first failure is shown. The repeat field needs no empty
        // check: if it equals a non-empty new password, it is non-empty too.
        if (CheckUtil.isNull(oldpwd)) {
            showTip("旧密码不能为空");
        } else if (CheckUtil.isNull(newpwd)) {
            showTip("新密码不能为空");
        } else if (!newpwd.equals(newpwd2)) {
            showTip("两次密码不相同");
        } else {
            loading.show("提交中");

            Op.cs_rq_uppwd.Builder op = Op.cs_rq_uppwd.newBuilder();
            Data.uppwd_info.Builder data = Data.uppwd_info.newBuilder();

            data.setPhone(Preference.instance(instance).getString("MOBILE"));
            data.setOldpwd(oldpwd);
            data.setNewpwd(newpwd);

            op.setPbdata(data);
            // The serialized request is prefixed with the UP_PWD request code by
            // ProtoBufUtil.byteMerger before being posted to the REG address.
            byte[] result = op.build().toByteArray();

            HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.UP_PWD, result), new HttpUtil.CallBack() {
                @Override
                public void callback(ProBuf probuf) {
                    loading.dismiss();
                    // A reply counts as a result only when the decoded object is an Op.sc_code.
                    // Any other type is passed to err, which shows a toast built from the status.
                    if (probuf.getObj() instanceof Op.sc_code) {
                        Op.sc_code acode = (Op.sc_code) probuf.getObj();
                        if (acode.getReturncode().getReturncode() == 1) {
                            showTip("修改密码成功");
                            // Success closes the screen after showing the tip.
                            finish();
                        } else {
                            ToastTool.showToast(acode.getReturncode().getReturncode(), context);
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
