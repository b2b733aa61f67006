// Part of the Baidu geocoder stand-in: the table of known places.
// Source, first found: the file named by system property stub.places.file; the class path
// resource places.csv; the file stubs/places.csv under the working directory. UTF-8 lines
// "lat,lng,business circle,address"; blank lines and lines starting with # are skipped.
package com.baidu.mapapi.search.geocode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class PlaceTable {
	/** Returns {address, business circle} of the place nearest to the point, or null when the table is empty. */
	static String[] nearest(double latitude, double longitude) {
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		InputStream in = null;
		try {
			in = open();
			if (in == null) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] cols = line.split(",", 4);
				if (cols.length < 4) {
					continue;
				}
				double lat, lng;
				try {
					lat = Double.parseDouble(cols[0].trim());
					lng = Double.parseDouble(cols[1].trim());
				} catch (NumberFormatException e) {
					continue;
				}
				double dx = (lng - longitude) * Math.cos(Math.toRadians(latitude));
				double dy = lat - latitude;
				double distance = dx * dx + dy * dy;
				if (distance < bestDistance) {
					bestDistance = distance;
					best = new String[] { cols[3].trim(), cols[2].trim() };
				}
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return best;
	}

	private static InputStream open() throws IOException {
		String path = System.getProperty("stub.places.file");
		if (path != null) {
			File file = new File(path);
			return file.isFile() ? new FileInputStream(file) : null;
		}
		InputStream in = PlaceTable.class.getClassLoader().getResourceAsStream("places.csv");
		if (in != null) {
			return in;
		}
		File file = new File("stubs", "places.csv");
		return file.isFile() ? new FileInputStream(file) : null;
	}
}
