// Stand-in for the Baidu map SDK's MapView: a plain view in place of the map renderer. It shows
// the centre of its BaiduMap as text, and a drag moves that centre (start, change, finish reach
// the map's OnMapStatusChangeListener).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

/**
 * A text label of the centre, zoom and my-location point stands in for the rendered map, so
 * nothing is drawn as the real view does. Unlike the real view's lifecycle calls, onResume and
 * onPause do nothing.
 */
public class MapView extends FrameLayout {
	private final BaiduMap map;
	private final TextView label;
	private float lastX, lastY;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
		label = new TextView(context);
		label.setTextColor(Color.DKGRAY);
		label.setTextSize(12);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.START));
		map = new BaiduMap(this);
		showState();
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.destroy();
	}

	void showState() {
		MapStatus status = map.status();
		String text = String.format(Locale.US, "%.5f, %.5f  z%.0f", status.target.latitude,
				status.target.longitude, status.zoom);
		MyLocationData me = map.myLocation();
		if (me != null) {
			text += String.format(Locale.US, "\n● %.5f, %.5f", me.latitude, me.longitude);
		}
		label.setText(text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX;
			float dy = event.getY() - lastY;
			if (dx == 0 && dy == 0) {
				return true;
			}
			if (!dragging) {
				dragging = true;
				map.statusChangeStart();
			}
			lastX = event.getX();
			lastY = event.getY();
			MapStatus status = map.status();
			// Pans by a flat degrees-per-pixel scale, with no Mercator stretch of latitude.
			double degreesPerPixel = 360.0 / (256.0 * Math.pow(2, status.zoom));
			LatLng target = new LatLng(status.target.latitude + dy * degreesPerPixel,
					status.target.longitude - dx * degreesPerPixel);
			map.moveTo(new MapStatus(target, status.zoom));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				map.statusChangeFinish();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
