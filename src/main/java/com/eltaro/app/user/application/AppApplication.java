package com.eltaro.app.user.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.widget.version.RemoteHandler;
import com.eltaro.app.user.widget.version.Version;
import com.eltaro.app.user.widget.version.VersionCheck;
import com.eltaro.app.user.widget.version.VersionParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's process: starts the CenterControl schedule, loads the server's
 * code texts (RECODE) and order state texts (ORDERSTATE) and checks for a new version.
 */
public class AppApplication extends BaiduMapApplication {

	private static final String TAG = AppApplication.class.getName();

	private static AppApplication instance;

	public static int windowWidth;

	private VersionCheck versionCheck;

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
		windowWidth = getResources().getDisplayMetrics().widthPixels;
		CenterControl.getInstance(this);
	}

	public static AppApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	/**
	 * Return code texts, keyed by code, for ToastTool.
	 */
	public void loadRcode() {
		loadJson("/recode.json", "RECODE");
	}

	/**
	 * Order state texts, keyed by state, for OrderUtil.
	 */
	public void loadOrderState() {
		loadJson("/orderstate.json", "ORDERSTATE");
	}

	/**
	 * Fetches the JSON file from the server on a worker thread and keeps it under key; a failed
	 * fetch keeps the stored value.
	 */
	private void loadJson(final String path, final String key) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = get(ContantsUtil.HOST + path);
					new JSONObject(json);
					Preference.instance(AppApplication.this).putString(key, json);
				} catch (Exception e) {
					Log.e(TAG, path + " " + e);
				}
			}
		}).start();
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The check reads /version.json ({"code":..,"note":..,"url":..}) and offers a version newer
	 * than ContantsUtil.Config.version.
	 */
	public void initVersionCheck(Application application) {
		versionCheck = new VersionCheck(application, ContantsUtil.HOST + "/version.json",
				ContantsUtil.Config.version, new RemoteHandler() {
					@Override
					public String request(String url) throws IOException {
						return get(url);
					}
				}, new VersionParser() {
					@Override
					public Version onParse(String data) {
						try {
							JSONObject js = new JSONObject(data);
							return new Version(js.getInt("code"), js.getString("note"), js.getString("url"));
						} catch (JSONException e) {
							return null;
						}
					}
				});
	}

	public void versioncheck() {
		if (versionCheck != null) {
			versionCheck.check();
		}
	}
}
