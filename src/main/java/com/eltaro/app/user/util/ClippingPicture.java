package com.eltaro.app.user.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ClippingPicture {

	/**
	 * Decodes the picture file at path; null when it is missing or no image.
	 */
	public static Bitmap decodeBitmapSd(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
