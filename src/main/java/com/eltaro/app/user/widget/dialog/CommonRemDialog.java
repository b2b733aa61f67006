/*
 * Builds a full-width dialog at the bottom of the screen from widget_common_rem_dialog, with two
 * option buttons and a cancel button whose texts callers set. Cancel only closes the sheet, while
 * each option listener is wrapped by dismissThen so the sheet closes before the caller's listener
 * runs.
 */
package com.eltaro.app.user.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.eltaro.app.user.R;

/**
 * A choice sheet at the bottom of the screen with two options (btnTop, btnDown) and a cancel
 * button. A tap on an option closes the sheet and is passed on with the option's view.
 */
public class CommonRemDialog extends Dialog {

	private Button btnTop, btnDown, btnCancel;

	public CommonRemDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_common_rem_dialog);
		Window window = getWindow();
		// A transparent window background lets the layout's own background show instead of the
		// default dialog frame.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		btnTop = (Button) findViewById(R.id.btnTop);
		btnDown = (Button) findViewById(R.id.btnDown);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setTopBtnText(String text) {
		btnTop.setText(text);
	}

	public void setDownBtnText(String text) {
		btnDown.setText(text);
	}

	public void setCancelBtnText(String text) {
		btnCancel.setText(text);
	}

	/**
	 * Until this is called the top button has no click listener, so a tap on it neither closes the
	 * sheet nor reports anything; the same holds for the down button.
	 */
	public void setOnButtonTopClickListener(View.OnClickListener listener) {
		btnTop.setOnClickListener(dismissThen(listener));
	}

	public void setOnButtonDownClickListener(View.OnClickListener listener) {
		btnDown.setOnClickListener(dismissThen(listener));
	}

	private View.OnClickListener dismissThen(final View.OnClickListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet closes first, then the tapped view is passed on; a null listener
				// throws here after the sheet has already closed.
				dismiss();
				listener.onClick(v);
			}
		};
	}
}
