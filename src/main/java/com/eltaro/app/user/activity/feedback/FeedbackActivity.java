/*
 * Collects a feedback title and body, sends them to the server as one protobuf request and, on
 * success, swaps the form for a thank-you layout. onCreate creates the loading dialog before
 * initActivity inflates the form and binds its views, and subFeedback reads those bound fields.
 * The server reply comes back through an HttpUtil callback: return code 1 switches to the second
 * layout through initTks, and every other outcome ends in err, which closes the dialog and shows a
 * toast chosen by the status code.
 */
package com.eltaro.app.user.activity.feedback;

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

	@ViewInject(id = R.id.root_content)
	private RelativeLayout root_content;

	private DialogLoading loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loading = new DialogLoading(context);
		initActivity();
	}

	TextView top_view_text;
	EditText et_comtent;
	EditText et_feedback_theme;

	public void initActivity() {
		setContentView(R.layout.activity_feedback);
		et_comtent = (EditText) findViewById(R.id.et_comtent);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		root_content= (RelativeLayout)findViewById(R.id.root_content);
		et_feedback_theme = (EditText) findViewById(R.id.et_feedback_theme);

		top_view_text.setText("反馈");

	}

	public void initTks() {
		// Replacing the content view discards the form, so the title view has to be looked up
		// again; the EditText fields still point at the detached form views.
		setContentView(R.layout.activity_feedback_tks);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("反馈");
	}

	/**
	 * Takes a View so it can act as a click handler; the view itself is not used.
	 */
	public void submit(View view) {
		subFeedback();
	}

	public void subFeedback() {
		// Both inputs are trimmed before checking, so surrounding spaces are never sent.
		String feedback_theme = et_feedback_theme.getText().toString().trim();
		String content = et_comtent.getText().toString().trim();
		// The title is checked first, so only one prompt is shown even when both fields are empty.
		if(CheckUtil.isNull(feedback_theme)){
			showTip("请输入标题");
		}else if(CheckUtil.isNull(content)){
			showTip("说点什么吧");
		}else{
			Op.cs_feedback.Builder op = Op.cs_feedback.newBuilder();
			Data.feedback_info.Builder data = Data.feedback_info.newBuilder();
			data.setUid(Preference.instance(context).getString("UID"));
			// The message has one content field, so the title and body are joined into a single
			// labelled string.
			data.setContent("标题："+feedback_theme+"内容："+content);
			op.setFd(data);
			byte[] result = op.build().toByteArray();
			loading.show("提交中");
			// The request body is the SENDFEEDBACK request code joined by byteMerger to the
			// serialized message bytes.
			HttpUtil.request(ContantsUtil.SERVANT, "post",
					ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SENDFEEDBACK, result), new HttpUtil.CallBack() {
						
						@Override
						public void callback(ProBuf probuf) {
							if(probuf.getObj()instanceof Op.sc_code){
								loading.dismiss();
								Op.sc_code acode=(Op.sc_code)probuf.getObj();
								// Return code 1 means success; any other code is copied into
								// status so err's toast reflects the server's code.
								if(acode.getReturncode().getReturncode()==1){
									initTks();
								}else{
									probuf.status=acode.getReturncode().getReturncode();
									err(probuf);
								}
							}else{
								err(probuf);
							}
						}
						@Override
						public void err(ProBuf proBuf) {
							loading.dismiss();
							ToastTool.showToast(proBuf.status,context);
						}
					});
		}
	}

}
