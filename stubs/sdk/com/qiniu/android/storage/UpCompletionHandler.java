// Stand-in for the Qiniu Android SDK's UpCompletionHandler: the end of one upload.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
	/**
	 * On the main thread; response is the upload server's JSON answer, null when it gave none.
	 */
	void complete(String key, ResponseInfo info, JSONObject response);
}
