// Stand-in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes. No WeChat service is
// reached. sendReq records the request and, as WeChat does when it comes back, starts the app's
// <package>.wxapi.WXPayEntryActivity (a PayReq) or <package>.wxapi.WXEntryActivity (anything
// else). The next handleIntent then answers that request with errCode -2 (the user cancelled), so
// nothing is paid or shared. Without an unanswered request handleIntent does nothing and returns
// false. Test hooks: getSentReqs, reset.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {
	private static final int COMMAND_SENDMESSAGE_TO_WX = 2;
	private static final List<BaseReq> sentReqs = new ArrayList<BaseReq>();
	private static BaseReq unanswered;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context);
	}

	/** Test hook: the requests given to sendReq, oldest first. */
	public static synchronized List<BaseReq> getSentReqs() {
		return new ArrayList<BaseReq>(sentReqs);
	}

	/** Test hook: no requests. */
	public static synchronized void reset() {
		sentReqs.clear();
		unanswered = null;
	}

	private static class StandInApi implements IWXAPI {
		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			synchronized (WXAPIFactory.class) {
				sentReqs.add(req);
				unanswered = req;
			}
			String entry = req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
			Intent intent = new Intent();
			intent.setClassName(context, context.getPackageName() + entry);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			final BaseReq req;
			synchronized (WXAPIFactory.class) {
				req = unanswered;
				unanswered = null;
			}
			if (req == null) {
				return false;
			}
			final int type = req instanceof PayReq ? ConstantsAPI.COMMAND_PAY_BY_WX : COMMAND_SENDMESSAGE_TO_WX;
			BaseResp resp = new BaseResp() {
				@Override
				public int getType() {
					return type;
				}
			};
			resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			handler.onResp(resp);
			return true;
		}
	}
}
