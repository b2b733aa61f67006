/*
 * Shared int codes: three result flags, and the CANCEL and SURE message codes that
 * NoticeDialogActivity's handler switches on.
 */
package com.eltaro.app.user.util;

public class RequestHandlerConfing {
	public static final int FLAG_FAIL = 1;
	public static final int FLAG_SUCCESS = 0;
	public static final int FLAG_REQUEST_ERROR = 2;
	/**
	 * 取消
	 */
	public static final int CANCEL = 0x03;
	/**
	 * 确定
	 */
	public static final int SURE = 0x04;
}
