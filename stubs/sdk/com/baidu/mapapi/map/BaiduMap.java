// Stand-in for the Baidu map SDK's BaiduMap: holds the map state that MapView shows. A status
// change (animateMapStatus, or a drag on the MapView) reaches the OnMapStatusChangeListener as
// start, change and finish, in that order, on the calling (main) thread.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private final MapView view;
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private OnMapStatusChangeListener listener;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	BaiduMap(MapView view) {
		this.view = view;
	}

	/** The stand-in map has one look. */
	public void setMapType(int mapType) {
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
		view.showState();
	}

	public void setMyLocationData(MyLocationData data) {
		this.myLocationData = data;
		view.showState();
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		this.listener = listener;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		statusChangeStart();
		moveTo(update.applyTo(status));
		statusChangeFinish();
	}

	MapStatus status() {
		return status;
	}

	MyLocationData myLocation() {
		return myLocationEnabled ? myLocationData : null;
	}

	void statusChangeStart() {
		if (listener != null) {
			listener.onMapStatusChangeStart(status);
		}
	}

	void moveTo(MapStatus next) {
		status = next;
		view.showState();
		if (listener != null) {
			listener.onMapStatusChange(status);
		}
	}

	void statusChangeFinish() {
		if (listener != null) {
			listener.onMapStatusChangeFinish(status);
		}
	}

	void destroy() {
		listener = null;
	}
}
