/*
 * Keeps one Baidu LocationClient running for the app, caching the latest fix and passing each new
 * one to a single stored callback. onCreate starts the client; location() swaps the callback,
 * restarts the client if it is not running and returns the cached fix; closeBaiduMap drops the
 * callback and stops updates.
 */
package com.eltaro.app.user.application;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduMapApplication extends Application {
	private LocationClient mLocClient;
	private CallBackBDLocation callBackBDLocation;
	private BDLocation location = null;

	@Override
	public void onCreate() {
		super.onCreate();
		initBaiduMap(BaiduMapApplication.this);
	}

	public void initBaiduMap(Context context) {
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation lct) {
				// Each result overwrites the cache, so location holds the newest fix.
				location = lct;
				if (callBackBDLocation != null) {
					callBackBDLocation.callBack(lct);
				}
			}
		});
		new GeofenceClient(context);
		Vibrator mVibrator01 = (Vibrator) getApplicationContext()
				.getSystemService(Context.VIBRATOR_SERVICE);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps

		// 设置定位模式
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

		// 返回的定位结果是百度经纬度
		option.setCoorType("bd09ll");

		// 设置发起定位请求的间隔时间为10s
		option.setScanSpan(1000 * 10);

		// 返回的定位结果包含地址信息
		option.setIsNeedAddress(true);

		// Each result also carries the device direction.
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);

		mLocClient.start();

	}

	/**
	 * Replaces the stored callback, so passing null removes the previous one. The callback is
	 * called at once only when a fix is cached, and the returned fix is null until the first
	 * result arrives.
	 */
	public BDLocation location(CallBackBDLocation callBack) {
		callBackBDLocation = callBack;
		if (mLocClient != null && mLocClient.isStarted()) {
			if (location != null && callBack != null) {
				callBack.callBack(location);
			}
			return location;
		} else {
			initBaiduMap(this);
			if (location != null && callBack != null) {
				callBack.callBack(location);
			}
			return location;
		}
	}

	/**
	 * After this, location() restarts the client on its next call because isStarted no longer
	 * holds.
	 */
	public void closeBaiduMap() {
		if (callBackBDLocation != null) {
			this.callBackBDLocation = null;
		}
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}

	public interface CallBackBDLocation {
		public void callBack(BDLocation lct);
	}
}
