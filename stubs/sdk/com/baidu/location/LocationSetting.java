// Part of the Baidu location stand-in: reads the fix the location "device" reports.
// Source, first found: the file named by system property stub.location.file; the class path
// resource location.properties; the file stubs/location.properties under the working directory.
// Keys: latitude, longitude, province, city, district, street, direction. A system property
// stub.location.<key> overrides the key. Without latitude and longitude there is no fix (null).
package com.baidu.location;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

class LocationSetting {
	private static final String PREFIX = "stub.location.";

	static BDLocation read() {
		Properties values = load();
		String latitude = value(values, "latitude");
		String longitude = value(values, "longitude");
		if (latitude == null || longitude == null) {
			return null;
		}
		BDLocation fix = new BDLocation();
		try {
			fix.latitude = Double.parseDouble(latitude.trim());
			fix.longitude = Double.parseDouble(longitude.trim());
			String direction = value(values, "direction");
			if (direction != null) {
				fix.direction = Float.parseFloat(direction.trim());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		fix.province = value(values, "province");
		fix.city = value(values, "city");
		fix.district = value(values, "district");
		fix.street = value(values, "street");
		return fix;
	}

	private static String value(Properties values, String key) {
		return System.getProperty(PREFIX + key, values.getProperty(key));
	}

	private static Properties load() {
		Properties values = new Properties();
		InputStream in = null;
		try {
			String path = System.getProperty(PREFIX + "file");
			if (path != null) {
				File file = new File(path);
				in = file.isFile() ? new FileInputStream(file) : null;
			} else {
				in = LocationSetting.class.getClassLoader().getResourceAsStream("location.properties");
				if (in == null) {
					File file = new File("stubs", "location.properties");
					in = file.isFile() ? new FileInputStream(file) : null;
				}
			}
			if (in != null) {
				values.load(new InputStreamReader(in, "UTF-8"));
			}
		} catch (IOException e) {
			values.clear();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return values;
	}
}
