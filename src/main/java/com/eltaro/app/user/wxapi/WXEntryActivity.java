/*
 * Handles WeChat SDK callbacks for a share request: onCreate builds an API handle and passes it
 * the launching intent, and the SDK calls back into onResp with the result code. onResp logs the
 * code, shows a toast for it, and closes the screen for every outcome except success, where the
 * layout stays visible. onReq is empty, so requests started from WeChat are ignored.
 */
package com.eltaro.app.user.wxapi;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.util.LogUtil;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BasicActivity implements
		IWXAPIEventHandler {
	/**
	 * Tag for the log lines written in onResp.
	 */
	private final String TAG = WXEntryActivity.class.getName();
	private IWXAPI api;
	AlertDialog.Builder builder;
	@ViewInject(id = R.id.top_view_text)
	protected TextView top_view_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The true flag turns on the SDK's signature check for this handle; the intent from
		// WeChat is handled here at launch.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_favsuc);
		top_view_text.setText(" 奖励机会");
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.e(TAG, "resp.errCode:" + resp.errCode + ",resp.errStr:"
				+ resp.errStr);
		// Success is the only branch that leaves the activity open; denied, the literal -2 and any
		// other code call finish. The default toast appends the raw code, so an errCode of -3
		// shows the failure text followed by -3.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			LogUtil.e(TAG, "分享拒绝");
			Toast.makeText(this, "分享拒绝", Toast.LENGTH_LONG).show();
			this.finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			LogUtil.e(TAG, "分享成功");
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case -2:
			LogUtil.e(TAG, "分享取消");
			Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
			this.finish();
			break;
		default:
			Toast.makeText(this, "分享失败" + resp.errCode, Toast.LENGTH_LONG)
					.show();
			this.finish();
			break;
		}
	}
}
