/*
 * Screen where the user shares an invite link by SMS to a chosen contact, to WeChat chat or
 * moments, or to Weibo. On start it registers a receiver for the SMS-sent result and posts the
 * user's UID-based link to a URL-shortening service. The returned short URL is stored in
 * Preference under "HASHIDURL", and every share path reads it from there. Until that key holds a
 * value, the SMS and share actions show a network-failure tip instead of sending. A successful
 * Weibo share opens FavSucActivity.
 */
package com.eltaro.app.user.activity.fav;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 奖励机会activity
 *
 */
public class FavActivity extends BasicActivity implements
		IWeiboHandler.Response {

	@ViewInject(id = R.id.top_view_text)
	protected TextView top_view_text;

	@ViewInject(id = R.id.et_phone)
	protected EditText et_phone;

	private IWXAPI wxApi; // 微信分享

	IWeiboShareAPI mWeiboShareAPI; // 微博分享

	/**
	 * Request code for the contact picker; onActivityResult matches on it.
	 */
	public final int REQ_CONTACTS = 401;

	private DialogLoading loading;

	/**
	 * Registered in initActivity and unregistered in onDestroy, so the two calls must stay paired.
	 */
	BroadcastReceiver smsBroadcastReceiver; // 广播接收者Sms发送情况

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fav);

		loading = new DialogLoading(context);

		initActivity();
	}

	public void initActivity() {
		top_view_text.setText("奖励机会");

		// This action string must match the one in the PendingIntent built in submit, or the sent
		// result never reaches the receiver.
		IntentFilter filter = new IntentFilter("android.intent.action.SENT_SMS_ACTION");
		smsBroadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Closes the loading dialog that submit opened before sending.
				loading.dismiss();
				
				// The result code is set by SmsManager when it fires the PendingIntent. Any value
				// other than RESULT_OK is reported as a failure.
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						showTip("短信发送成功");
						break;
						
					default:
						showTip("发送失败");
						break;
				}
			}
		};
		registerReceiver(smsBroadcastReceiver, filter);
	
		// Starts the shortening request at once, because each share text depends on the stored
		// short URL. Taps made before the response arrives get the network-failure tip.
		requestShortUrl();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(smsBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 跳至通讯录
	 */
	public void selectphone(View v) {

		// Opens the system contact picker. The chosen contact comes back in onActivityResult under
		// REQ_CONTACTS.
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, REQ_CONTACTS);
	}

	/**
	 * 发送通讯里短信
	 */
	public void submit(View v) {

		String phone = et_phone.getText().toString().trim();
		// Stops before building any message when the field is empty or only spaces.
		if (CheckUtil.isNull(phone)) {
			showTip("请输入手机号");
			return;
		}

		String content = getshareTextSms();

		// The content is null only when no short URL has been stored yet.
		if (content != null) {
			loading.show("短信发送中");
			// When the message is sent, this PendingIntent broadcasts the action that
			// smsBroadcastReceiver listens for.
			PendingIntent pi = PendingIntent.getBroadcast(FavActivity.this, 0, new Intent(
					"android.intent.action.SENT_SMS_ACTION"), 0);
			
			SmsManager sms = SmsManager.getDefault();
			// A null service centre uses the default, and no delivery intent is passed, so only
			// the sent result is reported.
			sms.sendTextMessage(phone, null, content, pi, null);
		
		} else {
			showTip("网络连接失败");
		}

	}

	/**
	 * 朋友圈
	 */
	public void pengyou(View v) {

		share2weixin(1);
	}

	/**
	 * 微信
	 */
	public void wechat(View v) {

		share2weixin(0);

	}

	/**
	 * The flag becomes req.scene: pengyou passes 1 and wechat passes 0.
	 */
	private void share2weixin(int flag) {

		// The API is created and registered once, then reused on later taps.
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
		}

		if (!wxApi.isWXAppInstalled()) {
			showTip("您还未安装微信客户端");
			return;
		}

		String content = getshareText();

		if (content == null) {
			showTip("网络连接失败");
			return;
		}

		WXWebpageObject webpage = new WXWebpageObject();

		String url = getshareurl();
		// When no short URL is stored, the page falls back to a fixed site address.
		if (CheckUtil.isNull(url)) {
			url = "www.footcare-app.example";
		}
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = content;
		msg.description = content;
		// The launcher icon serves as the message thumbnail.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag;
		wxApi.sendReq(req);

	}

	/**
	 * 微博
	 */
	public void weibo(View v) {

		String content = getshareText();

		if (content == null) {
			showTip("网络连接失败");
			return;
		}

		// The Weibo API is created again on every tap, and onNewIntent later uses the instance
		// stored here.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = content;
		weiboMessage.textObject = textObject;

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(this, request);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 接收微客户端博请求的数据。
		// 当微博客户端唤起当前应用并进行分享时，执行这里的回调方法
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * 接收微客户端博请求的数据。 当微博客户端唤起当前应用并进行分享时，该方法被调用。
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {

		// Only ERR_OK leads to the success screen. Codes not listed here are ignored silently.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			startActivity(null, FavSucActivity.class);
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			showTip("微博分享被取消");
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			showTip("微博分享失败");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 101: // 短信分享请求
			if (resultCode == RESULT_OK) {
				showTip("短信分享成功");
			} else {
				showTip("短信分享失败"+resultCode);
			}
			break;
			
		case REQ_CONTACTS:
			
			if (resultCode == RESULT_OK) {

				// The picker returns the URI of the chosen contact. managedQuery lets the activity
				// manage the cursor's lifecycle.
				Uri contactData = data.getData();

				Cursor cursor = managedQuery(contactData, null, null, null, null);

				// Moves to the first row so getContactPhone can read columns from it.
				cursor.moveToFirst();

				String num = getContactPhone(cursor);

				et_phone.setText(num);
			}
			break;
		}
	}

	/**
	 * 得到手机通讯录联系人信息
	 */
	private String getContactPhone(Cursor cursor) {

		// HAS_PHONE_NUMBER is 0 for a contact with no numbers, and in that case the method returns
		// an empty string.
		int phoneColumn = cursor.getColumnIndex(Phone.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		String result = "";

		if (phoneNum > 0) {
			// 获得联系人的ID号
			int idColumn = cursor.getColumnIndex(Phone._ID);
			String contactId = cursor.getString(idColumn);
			// 获得联系人电话的cursor
			Cursor phone = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?",
					new String[] { contactId }, null);

			if (phone.moveToFirst()) {

				// Each row overwrites result, so the last number wins: for a contact with a mobile
				// and a home number, the home number is returned if it is the later row.
				for (; !phone.isAfterLast(); phone.moveToNext()) {

					int index = phone.getColumnIndex(Phone.NUMBER);
					int typeindex = phone.getColumnIndex(Phone.TYPE);
					phone.getInt(typeindex);

					String phoneNumber = phone.getString(index);
					
					result = phoneNumber;
				}
				if (!phone.isClosed()) {
					phone.close();
				}
			}
		}
		return result;
	}

	/***************** 获取短链接 ***************************/
	public void requestShortUrl() {
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The long link carries the user's UID as its q parameter. That link is what the shortener
		// compresses.
		String url  = String.format("http://www.footcare-app.example/phone_yonghuzhuce.html?q=%s", Preference.instance(context).getString("UID"));
		
		params.put("url", url);
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseData, Throwable error) {

				showTip("分享失败,请检查网络");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseData) {
				
				String  responseBody;
				try {
					// The body is decoded as UTF-8 JSON, and the short link is read from its
					// "tinyurl" field.
					responseBody = new String(responseData, "UTF-8");
					
					System.out.println(responseBody);
					JSONObject json = new JSONObject(responseBody);
					String shortUrl  = json.getString("tinyurl");
					System.out.println("shortUrl:"+shortUrl);
					//将短链接保存到配置
					Preference.instance(context).putString("HASHIDURL", shortUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		// The long link is sent as the "url" form parameter. The handlers above run when the
		// response returns.
		client.post("http://dwz.cn/create.php", params, handler);
	}
	
	public String getshareText() {
		
		// Returns null when no short URL is stored; callers treat that as a network failure.
		String url = Preference.instance(context).getString("HASHIDURL");

		if (CheckUtil.isNull(url)) {
			
			return null;
		} else {
			
			return "秋冬有我，健康与您并肩同行，悦康到家温暖你一个冬天，轻戳下载" + url;
		}
	}
	
	public String getshareurl() {
		
		// May return null or empty; share2weixin replaces that with a fixed fallback address.
		String url = Preference.instance(context).getString("HASHIDURL");

		return url;
	}
	
	public String getshareTextSms() {
		
		String url = Preference.instance(context).getString("HASHIDURL");

		if (CheckUtil.isNull(url)) {
			
			return null;
		} else {

			// The SMS wording differs from getshareText but embeds the same short URL.
			return "有好东西肯定会第一个想到你！使劲戳 "+url+" ，一起获得上门沐足优惠券哟！";
		}
	}
}
