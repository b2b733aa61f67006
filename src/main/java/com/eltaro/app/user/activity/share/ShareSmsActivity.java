/*
 * Shares an invite link by SMS. onCreate registers a receiver for the SENT_SMS_ACTION broadcast
 * and starts requestShortUrl, which posts a UID-based link to a URL-shortening service and stores
 * the returned "tinyurl" as HASHIDURL. shareSms reads that preference, builds the message and
 * sends it with SmsManager, using a PendingIntent that fires the same action, so the receiver
 * reports the result and closes the loading dialog. selectphone opens the contacts picker, and
 * onActivityResult fills the phone field from the chosen contact. onDestroy unregisters the
 * receiver.
 */
package com.eltaro.app.user.activity.share;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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

import org.apache.http.Header;
import org.json.JSONObject;

public class ShareSmsActivity extends BasicActivity implements View.OnClickListener
{
	@ViewInject(id = R.id.et_phone)
	protected EditText et_phone;
	@ViewInject(id = R.id.top_view_text)
	protected TextView top_view_text;
	@ViewInject(id = R.id.top_view_next)
	protected TextView top_view_next;
	
	private DialogLoading loading;
	BroadcastReceiver smsBroadcastReceiver;
	/**
	 * Request code for the contacts picker; onActivityResult matches it to read the chosen
	 * contact.
	 */
	public final int REQ_CONTACTS = 401;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_sms);
		loading = new DialogLoading(context);
		
		top_view_text.setText("短信分享");
		top_view_next.setText("发送");
		top_view_next.setVisibility(View.VISIBLE);
		top_view_next.setOnClickListener(this);

		// Must equal the action of the PendingIntent built in shareSms, or the send result never
		// reaches this receiver.
		final IntentFilter filter = new IntentFilter("android.intent.action.SENT_SMS_ACTION");
		smsBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				loading.dismiss();
				// The result code is the status SmsManager attaches when the PendingIntent fires.
				// Activity.RESULT_OK means the message left the device; any error code, such as a
				// generic failure, takes the default branch.
				switch (getResultCode())
				{
				case RESULT_OK:
					loading.dismiss();
					showTip("短信分享成功");
					break;
				default:
					loading.dismiss();
					showTip("短信发送失败");
					break;
				}
			}
		};

		registerReceiver(smsBroadcastReceiver, filter);
		
		// The fetch is asynchronous. Until it succeeds, shareSms uses whatever HASHIDURL an
		// earlier run stored, or reports a network failure if there is none.
		requestShortUrl();
	}
	
	@Override
	protected void onDestroy()
	{
		// Pairs with the registerReceiver in onCreate so the destroyed activity does not stay
		// registered.
		unregisterReceiver(smsBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case 101:
			if (resultCode == RESULT_OK)
			{
				showTip("短信分享成功");
			}
			else
			{
				showTip("短信分享失败" + resultCode);
			}
			break;
		case REQ_CONTACTS:
			if (resultCode == RESULT_OK)
			{
				Uri contactData = data.getData();
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				// A pick result points to a single contact, so its first row is the one to read.
				cursor.moveToFirst();
				String num = getContactPhone(cursor);
				et_phone.setText(num);
			}
			break;
		default:
			break;
		}
	}

	
	private String getContactPhone(Cursor cursor)
	{
		// HAS_PHONE_NUMBER of 0 skips the phone query and yields an empty string, which clears the
		// input field.
		int phoneColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		String result = "";
		if (phoneNum > 0)
		{
			int idColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
			// On a row from the Contacts picker this _ID is the contact id, which is why it is
			// used to filter Phone rows by CONTACT_ID.
			String contactId = cursor.getString(idColumn);
			Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);

			if (phones.moveToFirst())
			{
				while (!phones.isAfterLast())
				{
					int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					int phone_type = phones.getInt(typeindex);
					String phoneNumber = phones.getString(index);
					// Each row overwrites result, so the last listed number wins. A contact with a
					// mobile number followed by a home number returns the home number.
					result = phoneNumber;
					phones.moveToNext();
				}
				if (!phones.isClosed())
				{
					phones.close();
				}
				return result;
			}
		}
		return result;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.top_view_next:
			shareSms();
			break;

		default:
			break;
		}
	}

	public void selectphone(View view)
	{
		// The result comes back through onActivityResult with REQ_CONTACTS.
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);// 打开系统联系人选择页面
		this.startActivityForResult(intent, REQ_CONTACTS);
	}

	/**
	 * 分享短信
	 */
	public void shareSms()
	{
		// HASHIDURL is written only by requestShortUrl's success handler.
		String url = Preference.instance(context).getString("HASHIDURL");
		if (CheckUtil.isNull(url))
		{
			showTip("网络连接失败");
		}
		else
		{
			String phone = et_phone.getText().toString().trim();
			if (CheckUtil.isNull(phone))
			{
				showTip("请输入手机号");
			}
			else
			{
				String content = "有好东西肯定会第一个想到你！使劲戳【" + url + "】，一起获得上门理疗优惠券哟！";
				if (null != content)
				{
					loading.show("短信发送中");
					// The loading dialog stays up until this broadcast reaches
					// smsBroadcastReceiver with the send status.
					PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent("android.intent.action.SENT_SMS_ACTION"), 0);
					SmsManager sms = SmsManager.getDefault();
					// A null service centre uses the default. A null delivery intent means only
					// the sent status is reported, not receipt by the recipient.
					sms.sendTextMessage(phone, null, content, pi, null);
				}
				else
				{
					showTip("网络连接失败");
				}
			}
		}

	}

	public void requestShortUrl()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The user's UID is substituted for %s, so each user shares a personal link; the full URL
		// goes in the "url" form field.
		String url = String.format("http://www.shop.example?q=%s", Preference.instance(context).getString("UID"));
		params.put("url", url);
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int statusCode, Header[] head, byte[] data, Throwable throwable)
			{
				showTip("分享失败,请检查网络");
			}

			@Override
			public void onSuccess(int statusCode, Header[] head, byte[] data)
			{
				try
				{
					String json = new String(data, "UTF-8");
					JSONObject obj = new JSONObject(json);
					// A reply without "tinyurl", or one that is not JSON, throws here. The
					// exception is caught and the stored preference is left unchanged.
					String shortUrl = obj.getString("tinyurl");
					Preference.instance(context).putString("HASHIDURL", shortUrl);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		};

		// Returns immediately; the handler runs later, so nothing after this line can rely on
		// HASHIDURL being set yet.
		client.post("http://dwz.cn/create.php", params, handler);

	}


}
