/*
 * check hands the url, the parser and a callback to the RemoteHandler, then runs that handler on a
 * new thread. When the callback gets a version whose code is higher than the installed one, it
 * posts the creation of a VersionDialog, with a Downloads, to the main looper. Each call starts a
 * new thread.
 */
package com.eltaro.app.user.widget.version;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks for the latest version on a worker thread and offers a newer one than versionCode in a
 * VersionDialog.
 */
public class VersionCheck {

	private final Application context;
	private final String url;
	private final int versionCode;
	private final RemoteHandler remoteHandler;
	private final VersionParser parser;
	/**
	 * Bound to the main looper, so the dialog is built on the UI thread whatever thread calls
	 * onVersion.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public VersionCheck(Application context, String url, int versionCode, RemoteHandler remoteHandler,
			VersionParser parser) {
		this.context = context;
		this.url = url;
		this.versionCode = versionCode;
		this.remoteHandler = remoteHandler;
		this.parser = parser;
	}

	public void check() {
		remoteHandler.setOptions(url, parser, new Callback() {
			@Override
			public void onVersion(final Version version) {
				// With installed code 12, a remote code of 13 shows the dialog, while 12 or null
				// shows nothing.
				if (version != null && version.code > versionCode) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							new VersionDialog(context, version, new Downloads());
						}
					});
				}
			}
		});
		// The options are set before the thread starts, so the handler has them when run.
		new Thread(remoteHandler).start();
	}
}
