package com.eltaro.app.user.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.baidu.location.BDLocation;
import com.eltaro.app.user.R;
import com.eltaro.app.user.application.AppApplication;

public class APKUtil {

	private static final String CHANNEL = "msg";

	/**
	 * Shows a notification with text; tapping it opens cls with the long extra key=value. One
	 * notification per value, a newer one replaces it.
	 */
	public static void sendNotification(Context context, String key, long value, String text,
			Class<?> cls) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent intent = new Intent(context, cls);
		intent.putExtra(key, value);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, (int) value, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(pi)
				.setAutoCancel(true);
		manager.notify((int) value, builder.build());
	}

	/**
	 * Distance from the last located position to the given longitude (lot) and latitude (lon):
	 * metres below 1 km, else km with one decimal; "未知" before the first fix.
	 */
	public static String getDistanceStr(double lot, double lon) {
		BDLocation location = AppApplication.getInstance().location(null);
		if (location == null) {
			return "未知";
		}
		double lat1 = Math.toRadians(location.getLatitude());
		double lat2 = Math.toRadians(lon);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(lot - location.getLongitude());
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double meters = 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		if (meters < 1000) {
			return (int) meters + "m";
		}
		return String.format("%.1fkm", meters / 1000);
	}
}
