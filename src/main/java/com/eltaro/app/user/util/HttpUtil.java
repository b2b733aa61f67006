package com.eltaro.app.user.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.eltaro.app.user.activity.msg.dto.ScNotifymsg;
import com.eltaro.app.user.activity.msg.dto.ScNotifymsgDB;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.probuf.ProBufFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a framed protobuf body to the server on a worker thread and hands the decoded reply to
 * the callback on the main thread: callback for a good reply, err for a failed request
 * (-20001), an empty reply (-20002) or a reply whose status is not 0.
 */
public class HttpUtil {

	private static final String TAG = HttpUtil.class.getName();

	private static String token;
	private static String uid;

	private static Handler handler = new Handler(Looper.getMainLooper());

	public interface CallBack {
		void callback(ProBuf proBuf);

		void err(ProBuf proBuf);
	}

	/**
	 * Token and uid go with every later request as the headers TOKEN and UID.
	 */
	public static void initData(String token, String uid) {
		HttpUtil.token = token;
		HttpUtil.uid = uid;
	}

	/**
	 * Every request is a POST of body; callers name the method "post" (the chat send "msg").
	 */
	public static void request(final String url, final String method, final byte[] body,
			final CallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ProBuf proBuf = send(url, body);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (CheckUtil.checkStatusOk(proBuf.status)) {
							callBack.callback(proBuf);
						} else {
							callBack.err(proBuf);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Sends the chat message nf; then marks it sent (0) or failed (-1) in the table and on its
	 * row's spinner and status icon.
	 */
	public static void request(String url, String method, byte[] body, final ScNotifymsg nf,
			final Context context) {
		request(url, method, body, new CallBack() {
			@Override
			public void callback(ProBuf proBuf) {
				sent(ContantsUtil.LocalMsgState.NORMOAL);
			}

			@Override
			public void err(ProBuf proBuf) {
				sent(ContantsUtil.LocalMsgState.FAILTURE);
			}

			private void sent(int state) {
				nf.setState(state);
				new ScNotifymsgDB().updateStateById(context, nf.getId(), state);
				if (nf.getPb_sending() != null) {
					nf.getPb_sending().setVisibility(View.GONE);
				}
				if (nf.getMsg_status() != null) {
					nf.getMsg_status().setVisibility(
							state == ContantsUtil.LocalMsgState.FAILTURE ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	private static ProBuf send(String url, byte[] body) {
		ProBufFactory factory = new ProBufFactory();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			if (token != null) {
				conn.setRequestProperty("TOKEN", token);
			}
			if (uid != null) {
				conn.setRequestProperty("UID", uid);
			}
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, url + " HTTP " + conn.getResponseCode());
				return factory.executeDecode(ToastTool.NETWORKERROR, "HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			byte[] reply = buf.toByteArray();
			if (reply.length == 0) {
				return factory.executeDecode(ToastTool.NULLBODY, "empty reply");
			}
			return factory.decode(reply);
		} catch (Exception e) {
			Log.e(TAG, url + " " + e);
			return factory.executeDecode(ToastTool.NETWORKERROR, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
