/*
 * Two-button message dialog with a close icon, built from a fixed layout and dismissed by a tap
 * outside. Each button notifies the CallBack and then closes the dialog: OK calls callBack(),
 * while cancel and close both call cancel(). setCallBack must be called before any button is
 * tapped, because the listeners read the field at click time.
 */
package com.eltaro.app.user.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eltaro.app.user.R;

/**
 *自定义通用dialog
 */
public class AlertDialog extends Dialog {

	private String content;
	private Button okBtn,cancelBtn;
	private ImageButton closeBtn;
	private CallBack callBack;
	private TextView contentView;
	private TextView contenttitle;
	private int size;

	public AlertDialog(Context context, String content) {
		super(context, R.style.Dialog);
		setContentView(R.layout.dialog_alert);
		this.setCanceledOnTouchOutside(true);
		this.content = content;

		initDialog();


	}
	public AlertDialog(Context context, String content,int size) {
		super(context, R.style.Dialog);
		setContentView(R.layout.dialog_alert);
		this.setCanceledOnTouchOutside(true);
		this.content = content;
		this.size=size;

		initDialog();
		// Applied after initDialog, since contentView is only found there; TextView.setTextSize
		// takes the size in scaled pixels.
		this.contentView.setTextSize(size);

	}

	private void initDialog() {
		okBtn = (Button) findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callBack.callBack();
				dismiss();
			}
		});
		cancelBtn = (Button) findViewById(R.id.cancle_btn);
		closeBtn = (ImageButton) findViewById(R.id.close);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callBack.cancel();
				dismiss();
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				callBack.cancel();
				dismiss();

			}
		});
		contentView = (TextView) findViewById(R.id.dialog_operate_content);
		contenttitle = (TextView) findViewById(R.id.dialog_operate_contenttitle);

		contentView.setText(content);
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public interface CallBack {
		public void callBack();
		public void cancel();
	}

	public void setCancleText(String cancleText) {
		this.cancelBtn.setText(cancleText);

	}

	public void setOkText(String okText) {
		this.okBtn.setText(okText);

	}
	/**
	 * The subtitle view is made visible only here, so it keeps the layout's own visibility unless
	 * this is called.
	 */
	public void setSubContent(String con) {
		this.contenttitle.setVisibility(View.VISIBLE);
		this.contenttitle.setText(con);
	}
}
