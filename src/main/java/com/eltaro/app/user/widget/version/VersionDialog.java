/*
 * Shows a new-version prompt as a system-alert window built from an Application context, so no
 * Activity is needed. The constructor puts the version note in the title, wires the later button
 * to cancel and the update button to hand the version to Downloads, and then shows the dialog at
 * once.
 */
package com.eltaro.app.user.widget.version;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltaro.app.user.R;

class VersionDialog {
	
	private final Dialog dialog;

	public VersionDialog(final Application context, final Version version, final Downloads downloads) {
		dialog = new Dialog(context,R.style.Dialog);
		dialog.setContentView(R.layout.dialog_style_one);
		@SuppressWarnings("unused")
		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.rootdia);
		TextView textView1 = (TextView) dialog.findViewById(R.id.textView1);
		TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		TextView textView2 = (TextView) dialog.findViewById(R.id.textView2);
		TextView textView3 = (TextView) dialog.findViewById(R.id.textView3);
		textView1.setText("有新版本：" + version.note);
		tv_content.setText("是否马上体验新版本？");
		textView2.setText("稍后提醒");
		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		textView3.setText("更新");
		textView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloads.submit(context, version);
				dialog.cancel();
			}
		});
		show();
	}

	/**
	 * 显示弹出层
	 */
	public void show() {
		// Any failure to show is rethrown as an IllegalArgumentException naming the
		// SYSTEM_ALERT_WINDOW permission, whatever its actual cause.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		try {
			dialog.show();
		} catch (final Exception e) {
			throw new IllegalArgumentException("Required '<uses-permission android:name=\"android.permission.SYSTEM_ALERT_WINDOW\" />' !");
		}
	}

}
