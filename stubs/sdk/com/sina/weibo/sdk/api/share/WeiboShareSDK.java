// Stand-in for the Weibo SDK's WeiboShareSDK and the IWeiboShareAPI it makes. No Weibo service
// is reached. sendRequest keeps the request and, as the Weibo client does when it comes back,
// starts the sending activity again with FLAG_ACTIVITY_SINGLE_TOP (so it gets onNewIntent). The
// next handleWeiboResponse answers that request with ERR_CANCEL, so nothing is shared. Without an
// unanswered request it does nothing and returns false.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

public final class WeiboShareSDK {
	private static SendMultiMessageToWeiboRequest unanswered;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new StandInApi();
	}

	private static class StandInApi implements IWeiboShareAPI {
		@Override
		public boolean registerApp() {
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
			synchronized (WeiboShareSDK.class) {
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
			}
			response.errCode = WBConstants.ErrorCode.ERR_CANCEL;
			handler.onResponse(response);
			return true;
		}
	}
}
