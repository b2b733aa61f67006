package com.eltaro.app.user.widget.version;

import android.content.Context;
import android.view.WindowManager;

import com.eltaro.app.user.util.download.apk.DownloaddingDialog;

/**
 * Downloads a version's apk with a progress dialog; the dialog installs it when done.
 */
public class Downloads {

	public void submit(Context context, Version version) {
		final DownloaddingDialog dialog = new DownloaddingDialog(context, "正在下载新版本");
		dialog.setCallBack(new DownloaddingDialog.CallBack() {
			@Override
			public void callBack() {
			}

			@Override
			public void cancel() {
				dialog.stop();
			}
		});
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		dialog.download(version.url);
	}
}
