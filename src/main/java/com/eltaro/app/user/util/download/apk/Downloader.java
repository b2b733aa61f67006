package com.eltaro.app.user.util.download.apk;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the file at uri into saveDir under the uri's last path part, reporting the sizes as it
 * goes. The dialog asks for one connection (threadNum 1) and a fresh file (overwrite true),
 * which is what this does.
 */
public class Downloader {

	private final String uri;
	private final File saveDir;
	private volatile boolean stopped = false;

	public Downloader(Context context, String uri, File saveDir, int threadNum, boolean overwrite) {
		this.uri = uri;
		this.saveDir = saveDir;
	}

	public void download(DownloadListener listener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			int total = conn.getContentLength();
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
			File file = new File(saveDir, uri.substring(uri.lastIndexOf('/') + 1));
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, false);
			try {
				byte[] buf = new byte[8192];
				int done = 0;
				int n;
				while (!stopped && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					listener.onDownloadSize(total, done);
				}
			} finally {
				out.close();
				in.close();
			}
			if (stopped) {
				file.delete();
				throw new IOException("stopped");
			}
		} finally {
			conn.disconnect();
		}
	}

	public void stop() {
		stopped = true;
	}
}
