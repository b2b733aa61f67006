/*
 * Callback receiving total and downloaded sizes, which DownloaddingDialog turns into progress.
 */
package com.eltaro.app.user.util.download.apk;

public interface DownloadListener {
	public void onDownloadSize(int totalSize, int downloadedSize);
}
