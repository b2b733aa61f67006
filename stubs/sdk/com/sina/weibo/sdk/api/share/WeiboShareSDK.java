// Stand-in for the Weibo SDK's WeiboShareSDK and the IWeiboShareAPI it makes. No Weibo service
// is reached. sendRequest records the request and, as the Weibo client does when it comes back,
// starts the sending activity again with FLAG_ACTIVITY_SINGLE_TOP (so it gets onNewIntent). The
// next handleWeiboResponse answers that request with ERR_CANCEL, so nothing is shared, unless a
// test set another code. Without an unanswered request it does nothing and returns false.
// Test hooks: setRespErrCode, getSentRequests, reset.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

import java.util.ArrayList;
import java.util.List;

public final class WeiboShareSDK {
	private static final List<SendMultiMessageToWeiboRequest> sentRequests = new ArrayList<SendMultiMessageToWeiboRequest>();
	private static SendMultiMessageToWeiboRequest unanswered;
	private static int respErrCode = WBConstants.ErrorCode.ERR_CANCEL;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new StandInApi();
	}

	/** Test hook: the errCode later answers carry (WBConstants.ErrorCode). */
	public static synchronized void setRespErrCode(int errCode) {
		respErrCode = errCode;
	}

	/** Test hook: the requests given to sendRequest, oldest first. */
	public static synchronized List<SendMultiMessageToWeiboRequest> getSentRequests() {
		return new ArrayList<SendMultiMessageToWeiboRequest>(sentRequests);
	}

	/** Test hook: no requests, answers ERR_CANCEL. */
	public static synchronized void reset() {
		sentRequests.clear();
		unanswered = null;
		respErrCode = WBConstants.ErrorCode.ERR_CANCEL;
	}

	private static class StandInApi implements IWeiboShareAPI {
		@Override
		public boolean registerApp() {
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
			synchronized (WeiboShareSDK.class) {
				sentRequests.add(request);
				unanswered = request;
			}
			Intent intent = new Intent(activity, activity.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			BaseResponse response = new BaseResponse();
			synchronized (WeiboShareSDK.class) {
				if (unanswered == null) {
					return false;
				}
				unanswered = null;
				response.errCode = respErrCode;
			}
			handler.onResponse(response);
			return true;
		}
	}
}
