/*
 * Reads the Version parcelable from the extra "data" and passes it to the subclass's onVersion;
 * onReceive is final, so subclasses only handle the version.
 */
package com.eltaro.app.user.widget.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 自定义广播接收器
 *
 */
public abstract class VersionReceiver extends BroadcastReceiver {

	/**
	 * 检测到新版本
	 *
	 * @param version 版本信息
	 */
	protected abstract void onVersion(final Version version);

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final Version newVersion = (Version) intent.getParcelableExtra("data");
		onVersion(newVersion);
	}

}
