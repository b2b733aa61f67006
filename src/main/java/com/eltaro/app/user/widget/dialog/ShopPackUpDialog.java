/*
 * Puts any layout id into an untitled dialog with a transparent background, stretched to full
 * width at the bottom of the screen.
 */
package com.eltaro.app.user.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * The cart sheet: the given layout shown across the bottom of the screen.
 */
public class ShopPackUpDialog extends Dialog {

	public ShopPackUpDialog(Context context, int layoutId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// A tap outside the sheet closes it.
		setCanceledOnTouchOutside(true);
	}
}
