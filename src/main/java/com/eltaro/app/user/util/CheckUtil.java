package com.eltaro.app.user.util;

public class CheckUtil {

	/**
	 * True for null, or for text that is empty after trimming.
	 */
	public static boolean isNull(Object obj) {
		return obj == null || (obj instanceof String && ((String) obj).trim().length() == 0);
	}

	public static boolean isObjectNull(Object obj) {
		return obj == null;
	}

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean checkNumber(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	public static boolean checkLength(String str, int min, int max) {
		return str != null && str.length() >= min && str.length() <= max;
	}

	/**
	 * 字数长度：汉字等非ASCII字符算2，其他算1
	 */
	public static boolean checkWorkCountLength(String str, int min, int max) {
		if (str == null) {
			return false;
		}
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			count += str.charAt(i) > 127 ? 2 : 1;
		}
		return count >= min && count <= max;
	}

	/**
	 * A decoded reply is usable when its status is 0.
	 */
	public static boolean checkStatusOk(int status) {
		return status == 0;
	}
}
