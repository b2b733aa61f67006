/*
 * Handles WeChat payment results. onCreate passes the launching intent to the API handle, and
 * onNewIntent passes any later intent delivered to the running instance, so both paths end in
 * onResp. onResp acts only on responses whose type is the pay command, reports the result and then
 * finishes, so the screen closes after every payment reply. Responses of other types are only
 * logged.
 */
package com.eltaro.app.user.wxapi;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BasicActivity implements
		IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private IWXAPI api;
	AlertDialog.Builder builder;
	protected DialogLoading loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loading = new DialogLoading(context);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Storing the new intent keeps getIntent in step with the intent being handled; otherwise
		// getIntent would still return the first launch intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			builder = new AlertDialog.Builder(WXPayEntryActivity.this);
			builder.setTitle(R.string.app_tip);
			Log.i("wxback", "微信支付回调");
			builder = new AlertDialog.Builder(WXPayEntryActivity.this);
			builder.setTitle(R.string.app_tip);
			// Codes 0, -1 and -2 each get a message; any other code finishes without one, so only
			// the debug log records it.
			if (resp.errCode == 0) {
				showTip("支付成功");
			} else if (resp.errCode == -1) {
				Toast.makeText(WXPayEntryActivity.this, "支付失败!", Toast.LENGTH_LONG)
						.show();
			} else if (resp.errCode == -2) {
				Toast.makeText(WXPayEntryActivity.this, "用户取消!",
						Toast.LENGTH_LONG).show();
			}
			this.finish();
		}
	}
}
