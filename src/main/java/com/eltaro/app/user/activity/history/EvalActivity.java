/*
 * Lets the user rate and comment on a finished order passed in the intent extra "ORDER", and
 * submits the review to the server. onCreate only calls initActivity when that extra is an
 * Op.sc_order_info; otherwise no listeners are attached and the submit button never becomes
 * active. The rating listener calls updateButtonState, which enables the button and wires it to
 * onClick once the rating reaches 0.5, and onClick then calls eval. eval builds the comment
 * message from the stored order, posts it through HttpUtil and closes the screen when the server
 * returns code 1.
 */
package com.eltaro.app.user.activity.history;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.DialogLoading;

import java.io.Serializable;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class EvalActivity extends BasicActivity implements View.OnClickListener{
	
    
	@ViewInject(id = R.id.submit)
	Button submit;
	
	@ViewInject(id = R.id.num_count)
	TextView num_count;
	
	@ViewInject(id = R.id.ratingBar1)
	RatingBar ratingBar1;
	
	@ViewInject(id = R.id.et_comtent)
	EditText et_comtent;
	
	@ViewInject(id = R.id.top_view_back)
	ImageView top_view_back;
	
	@ViewInject(id = R.id.top_view_text)
	TextView top_view_text;
	
	
	/**
	 * The order being reviewed; set in onCreate and read by eval for the order and staff ids.
	 */
	Op.sc_order_info info;
	private DialogLoading loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eval);
		loading = new DialogLoading(context);
		Serializable obj = getIntent().getSerializableExtra("ORDER");
		// instanceof already rejects null, so a missing or wrongly typed extra simply leaves the
		// screen inactive.
		if (obj != null && obj instanceof Op.sc_order_info) {
			info = (Op.sc_order_info) obj;
			initActivity();
		}
	}

	public void initActivity() {
		top_view_text.setText("评论");
		TextWatcher tw_TextChanged=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
					// Shows the current length against 140 after each edit, e.g. "(25/140)"; the
					// count is only displayed here, not enforced.
					num_count.setText("("+s.length()+"/"+140+")");
				
			}
		};
		et_comtent.addTextChangedListener(tw_TextChanged);
		ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {                          
			    @Override
			    public void onRatingChanged(RatingBar ratingBar, float rating,
			    boolean fromUser) {
			    	updateButtonState();
			    }
			  });
	}
	
	/**
	 * Runs on every rating change. Below 0.5 (in practice zero stars) the button is greyed out and
	 * its listener removed; from 0.5 up it gets the active background and this activity as its
	 * click listener.
	 */
	public void updateButtonState() {
		if(ratingBar1.getRating()<0.5){
			submit.setBackgroundResource(R.drawable.btn_white_normal);
			submit.setTextColor(Color.rgb(0, 0, 0));
			submit.setOnClickListener(null);
			submit.setClickable(false);
		}else{
			submit.setBackgroundResource(R.drawable.btn_1);
			submit.setTextColor(getResources().getColor(R.color.white));
			submit.setOnClickListener(EvalActivity.this);
			submit.setClickable(true);
		}
	}

	/** 评论 */
	public void eval() {
		String comment = et_comtent.getText().toString().trim();
		// Second guard against submitting without a score, even though the button is disabled at
		// that point.
		if(ratingBar1.getRating()<=0.0f){
			showTip("请为服务评分");
		}else{
			Op.cs_cmtcomment.Builder op=Op.cs_cmtcomment.newBuilder();
			Data.comment_info.Builder data=Data.comment_info.newBuilder();
			// id is the order id, uid the rated staff member from getStif, and sid the local user
			// id from preferences.
			data.setId(info.getOdif().getId());
			data.setUid(info.getStif().getId());
			data.setSid(Preference.instance(context).getString("UID"));
			data.setScore(ratingBar1.getRating());
			data.setComment(comment);
			op.setCmtype(0);
			op.setCmt(data);
			
			loading.show("提交中");
			byte[] result = op.build().toByteArray();
			HttpUtil.request(ContantsUtil.SERVANT, "post",
					ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SENDCOMMENT, result), new HttpUtil.CallBack() {

						@Override
						public void callback(ProBuf probuf) {
							if(probuf.getObj() instanceof Op.sc_code){
								loading.dismiss();
								Op.sc_code acode = (Op.sc_code) probuf.getObj();
								if (acode.getReturncode().getReturncode() == 1) {
									showTip("评论成功");
									// On success the screen closes, so the history list reloads
									// its data in its own onResume.
									finish();
								}else{
									// The server's return code goes into status so err's toast
									// describes that code.
									probuf.status=acode.getReturncode().getReturncode();
									err(probuf);
								}
							}else{
								// Any reply that is not an sc_code is treated as a failure.
								loading.dismiss();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			eval();
			break;
		default:
			break;
		}
	}
}
