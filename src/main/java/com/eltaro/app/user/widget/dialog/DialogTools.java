/*
 * Helpers for a modal dialog that can't be dismissed by back or outside taps. createDialog builds
 * it from a layout, and DialogStyleOne sizes it, fills in the tip text, binds the two buttons and
 * shows it.
 */
package com.eltaro.app.user.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.eltaro.app.user.R;

public class DialogTools {

	public static void DialogStyleOne(Context ctx, Dialog dialog,
                                      String tip, View.OnClickListener left, View.OnClickListener right) {
		// ctx must be an Activity, since it is cast to one to reach its window manager.
		WindowManager m = ((Activity) ctx).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高

		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes();
		// The width is 70% of the display, truncated: a 1080-pixel-wide screen gives 756.
		p.width = (int) (d.getWidth() * 0.7);
		dialog.getWindow().setAttributes(p);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		((TextView) dialog.findViewById(R.id.textView1)).setText(tip);
		dialog.findViewById(R.id.textView3).setOnClickListener(left);
		dialog.findViewById(R.id.textView2).setOnClickListener(right);
		dialog.show();
	}

	public static Dialog createDialog(Context context, int layoutRes) {
		Dialog dialog = new Dialog(context, R.style.dialogOptions);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(layoutRes);

		return dialog;
	}

}
