package com.eltaro.app.user.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.eltaro.app.user.R;

/**
 * A small spinner with a message, shown while a request runs.
 */
public class DialogLoading extends Dialog {

	private TextView message;

	public DialogLoading(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_dialog_loading);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setCanceledOnTouchOutside(false);
		message = (TextView) findViewById(R.id.tv_loading_content);
	}

	/**
	 * Shows the dialog with the given message.
	 */
	public void show(String text) {
		message.setText(text);
		show();
	}
}
