// Stand-in for the Baidu location SDK's GeofenceClient. The app only creates one; no fences are kept.
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
	public GeofenceClient(Context context) {
	}
}
