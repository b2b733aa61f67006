// Stand-in for the Qiniu Android SDK's ResponseInfo: the HTTP outcome of one upload.
package com.qiniu.android.http;

public final class ResponseInfo {

	/**
	 * The HTTP status, or -1 when the upload host could not be reached.
	 */
	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	@Override
	public String toString() {
		return "{ResponseInfo status:" + statusCode + ", error:" + error + "}";
	}
}
