// Stand-in for the Qiniu Android SDK's UploadManager (cloud storage upload): a form upload of the
// bytes to the upload host, which stubs/hosts points at the server stand-in on this machine
// (the vendor's SDK resolves host names through its own DNS client, past that file).
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class UploadManager {

	private static final String UP_HOST = "http://upload.example/";

	private static final String BOUNDARY = "----standin-qiniu-form";

	/**
	 * Posts data as the form fields token, key (when not null) and file on a thread of its own;
	 * complete runs on the main thread with the host's JSON answer.
	 */
	public void put(final byte[] data, final String key, final String token,
			final UpCompletionHandler complete, UploadOptions options) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResponseInfo info;
				JSONObject response = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(UP_HOST).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					OutputStream out = conn.getOutputStream();
					field(out, "token", null, token.getBytes(StandardCharsets.UTF_8));
					if (key != null) {
						field(out, "key", null, key.getBytes(StandardCharsets.UTF_8));
					}
					field(out, "file", key == null ? "file" : key, data);
					out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
					out.close();
					int status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					String body = in == null ? "" : read(in);
					if (body.startsWith("{")) {
						response = new JSONObject(body);
					}
					info = new ResponseInfo(status, status == 200 ? null : body);
					if (status != 200) {
						response = null;
					}
				} catch (Exception e) {
					info = new ResponseInfo(-1, e.toString());
				}
				final ResponseInfo finalInfo = info;
				final JSONObject finalResponse = response;
				main.post(new Runnable() {
					@Override
					public void run() {
						complete.complete(key, finalInfo, finalResponse);
					}
				});
			}
		}).start();
	}

	private static void field(OutputStream out, String name, String filename, byte[] value)
			throws java.io.IOException {
		StringBuilder head = new StringBuilder("--").append(BOUNDARY).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(name).append('"');
		if (filename != null) {
			head.append("; filename=\"").append(filename).append("\"\r\n")
					.append("Content-Type: application/octet-stream");
		}
		head.append("\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.UTF_8));
		out.write(value);
		out.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		in.close();
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}
}
