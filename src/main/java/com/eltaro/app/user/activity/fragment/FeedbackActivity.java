/*
 * Collects a feedback title and body, sends them to the server as one text, and on success swaps
 * the screen to a thank-you layout. submit leads to subFeedback, which checks both fields, builds
 * the request and shows a loading dialog until the reply arrives. A non-success reply or a failed
 * request ends in a toast keyed by the status code.
 */
package com.eltaro.app.user.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

public class FeedbackActivity extends BasicActivity {

    @ViewInject(id = R.id.et_feedback_theme)
    EditText et_feedback_theme;
    @ViewInject(id = R.id.et_comtent)
    EditText et_comtent;
    @ViewInject(id = R.id.top_view_text)
    TextView top_view_text;

    @ViewInject(id = R.id.root_content)
    private RelativeLayout root_content;
    private DialogLoading loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loading = new DialogLoading(context);
        setContentView(R.layout.new_activity_feedback);
        top_view_text.setText("反馈");
    }

    /**
     * Replaces the whole content view, so the injected views of the form no longer show. The title
     * view is looked up again in the new layout and given the same caption.
     */
    public void initTks() {
        setContentView(R.layout.activity_feedback_tks);
        top_view_text = (TextView) findViewById(R.id.top_view_text);
        top_view_text.setText("反馈");
    }

    /**
     * Takes the clicked view but does not use it.
     */
    public void submit(View view) {
        subFeedback();
    }

    public void subFeedback() {
        String feedback_theme = et_feedback_theme.getText().toString().trim();
        String content = et_comtent.getText().toString().trim();
        // The title is checked before the body, so with both empty only the title tip appears.
        // Whitespace-only input counts as empty after trim.
        if (CheckUtil.isNull(feedback_theme)) {
            showTip("请输入标题");
        } else if (CheckUtil.isNull(content)) {
            showTip("说点什么吧");
        } else {
            Op.cs_feedback.Builder op = Op.cs_feedback.newBuilder();
            Data.feedback_info.Builder data = Data.feedback_info.newBuilder();
            String uid = Preference.instance(context).getString("UID");
            // Protobuf string setters reject null, so a missing UID is sent as an empty string.
            data.setUid(uid == null ? "" : uid);
            // Title and body go into the single content field, each behind its own label.
            data.setContent("标题：" + feedback_theme + " 内容：" + content);
            op.setFd(data);
            byte[] result = op.build().toByteArray();
            loading.show("提交中");
            HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SENDFEEDBACK, result), new HttpUtil.CallBack() {
                @Override
                public void callback(ProBuf probuf) {
                    if (probuf.getObj() instanceof Op.sc_code) {
                        loading.dismiss();
                        Op.sc_code acode = (Op.sc_code) probuf.getObj();
                        if (acode.getReturncode().getReturncode() == 1) {
                            // The thank-you layout is shown only for return code 1; the form stays
                            // in place on any other code.
                            initTks();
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

    }
}
