/*
 * Saves and loads objects with Java serialization, one file per key in an "objects" folder under
 * the app's private files directory; saveObject and getObject both reach that file through
 * getFile. Every failure is printed and swallowed, so a save gives the caller no result and a
 * failed load returns null. It also turns a Bitmap into PNG bytes.
 */
package com.eltaro.app.user.util;

import android.graphics.Bitmap;

import com.eltaro.app.user.application.AppApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects in the app's files, one file per key.
 */
public class StreamUtil {

	/**
	 * Creates the folder on first use so a save can open its file; the key is used as the file
	 * name exactly as given.
	 */
	private static File getFile(String key) {
		File dir = new File(AppApplication.getAppContext().getFilesDir(), "objects");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, key);
	}

	public static void saveObject(String key, Object obj) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(getFile(key)));
			out.writeObject(obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null when nothing is stored under key or the stored object is not a cls.
	 */
	public static <T> T getObject(String key, Class<T> cls) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			Object obj = in.readObject();
			return cls.isInstance(obj) ? cls.cast(obj) : null;
		} catch (Exception e) {
			e.printStackTrace();
			// Unreadable or incompatible stored data also yields null, so a caller cannot tell it
			// apart from nothing stored.
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect here.
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
