/*
 * Settings screen that shows the user's avatar, gender, username and mobile number from stored
 * preferences and opens editors for them. It also handles avatar changes: an image result from the
 * camera or the gallery is cropped, decoded and uploaded to Qiniu. The returned key becomes a URL,
 * which is saved to the server with an update request. userInfo fetches the user from the server,
 * stores it with Preference.putLogin, redraws through initActivity and broadcasts to the main
 * page. Child screens started with REQ_MOD_CODE trigger that same redraw and refresh when they
 * return RESULT_OK. The loading dialog and the static instance are shared across all of these
 * callbacks.
 */
package com.eltaro.app.user.activity.set;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.dto.UserDto;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.BroadcastUtil;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ClippingPicture;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.SdCardUtil;
import com.eltaro.app.user.util.StreamUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.CommonRemDialog;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SetActivity extends BasicActivity implements View.OnClickListener {
	private final String TAG = SetActivity.class.getName();
	public static BasicActivity instance;
	/**
	 * One request code is shared by the username, gender and password screens, so any of them
	 * returning RESULT_OK triggers the same redraw and server refresh.
	 */
	private final int REQ_MOD_CODE = 501;
	private boolean isanin = false;
	@ViewInject(id = R.id.ll_username)
	private LinearLayout ll_username;
	@ViewInject(id = R.id.root_content)
	private ScrollView root_content;
	@ViewInject(id = R.id.top_view_text)
	private TextView top_view_text;
	@ViewInject(id = R.id.avtar)
	private CircleImageView avtar;
	/** 用户名 **/
	@ViewInject(id = R.id.tv_username)
	private TextView tv_username;
	/** 提示格式：请填写用户名 ; ---如果不提示了就隐藏起来 **/
	@ViewInject(id = R.id.tv_username_tips)
	private TextView tv_username_tips;
	@ViewInject(id = R.id.tv_username_arrow)
	private TextView tv_username_arrow;
	/** 手机号码 **/
	@ViewInject(id = R.id.tv_mobile)
	private TextView tv_mobile;

	@ViewInject(id = R.id.tv_sex)
	private TextView tv_sex;
	@ViewInject(id = R.id.iv_sex)
	private ImageView iv_sex;
	@ViewInject(id = R.id.exit)
	private Button exit;

	/**
	 * The row with id setting_picture_auto is the gender row; tapping it opens SetEditSexActivity.
	 */
	@ViewInject(id = R.id.setting_picture_auto)
	private LinearLayout setting_sex;

	private DialogLoading loading;
	@ViewInject(id = R.id.email1)
	private TextView email1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		loading = new DialogLoading(context);
		instance = this;
		// initActivity first draws from cached preferences, then userInfo fetches fresh data and
		// draws again when the reply arrives.
		initActivity();
		userInfo();
	}

	public void initActivity() {
		top_view_text.setText("设置");
		UserDto userinfo = Preference.instance(instance).userInfo();
		String avtarStr = userinfo.getAvatar();
		int agender = Preference.instance(context).getInt("GENDER");

		setting_sex.setOnClickListener(this);
		avtar.setOnClickListener(this);

		// A non-empty avatar URL is loaded through Universal Image Loader. Otherwise a default
		// image is chosen by gender: 1 gets the male image and every other value gets the other
		// one.
		if (!CheckUtil.isNull(avtarStr)) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(avtarStr, avtar);
		} else {
			if (userinfo.getGender() == 1)
				avtar.setImageResource(R.drawable.avg_male);
			else
				avtar.setImageResource(R.drawable.avg);
		}

		// Gender 1 shows the male icon and label; any other value, including 0, shows the female
		// ones.
		if (userinfo.getGender() == 1) {
			iv_sex.setImageResource(R.drawable.sex_b_icon);
			tv_sex.setText("男");
		} else {
			iv_sex.setImageResource(R.drawable.sex_g_icon);
			tv_sex.setText("女");
		}

		String usernameStr = userinfo.getUsername();
		// Once a username exists, the row loses its listener, arrow and tip, so the username
		// editor can only be opened while the name is empty.
		if (!CheckUtil.isNull(usernameStr)) {
			tv_username_tips.setVisibility(View.GONE);
			tv_username.setText(usernameStr + "  ");
			tv_username_arrow.setVisibility(View.GONE);
			ll_username.setOnClickListener(null);
			ll_username.setClickable(false);
		} else {
			tv_username_tips.setVisibility(View.VISIBLE);
			tv_username.setText("未设置  ");
			tv_username_arrow.setVisibility(View.VISIBLE);
			ll_username.setOnClickListener(this);
		}

		String mobielStr = userinfo.getMobile();
		if (!CheckUtil.isNull(mobielStr)) {
			tv_mobile.setText(mobielStr + "  ");
		} else {
			tv_mobile.setText("未设置  ");
		}
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		// Besides the rows, this handler also receives the dialog's btnTop and btnDown clicks,
		// because the activity registers itself as the dialog's listener.
		if (v.getId() == R.id.ll_username) {
			startForResult(null, REQ_MOD_CODE, SetEditUsernameActivity.class);
		} else if (v.getId() == R.id.avtar) {
			CommonRemDialog crd = new CommonRemDialog(context);
			crd.setTopBtnText("拍照");
			crd.setOnButtonTopClickListener(this);
			crd.setDownBtnText("选择相册");
			crd.setOnButtonDownClickListener(this);
			crd.setCancelBtnText("取消");
			crd.show();
		} else if (v.getId() == R.id.btnTop) {
			openCamera();
		} else if (v.getId() == R.id.btnDown) {
			pickUpPhoto();
		} else if (v.getId() == R.id.setting_picture_auto) {
			int gender = Preference.instance(context).getInt("GENDER");
			startForResult(null, REQ_MOD_CODE, SetEditSexActivity.class);
		}
	}

	/**
	 * 修改信息
	 */
	public void changeUserInfo() {
		// Username and mobile are read back from the labels and trimmed, which removes the two
		// padding spaces that initActivity appends.
		Data.user_info.Builder builder = Data.user_info.newBuilder();
		builder.setUid(Preference.instance(instance).getString("UID"));
		builder.setUsername(tv_username.getText().toString().trim());
		builder.setMobile(tv_mobile.getText().toString().trim());
		byte[] result = builder.build().toByteArray();
		loading.show("提交中");
		HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.UPDATEUSER, result),
				new HttpUtil.CallBack() {

					@Override
					public void callback(ProBuf probuf) {
						// The loading dialog is dismissed here only for an Op.sc_code reply; any
						// other reply reaches err, which dismisses it too.
						if (probuf.getObj() instanceof Op.sc_code) {
							loading.dismiss();
							Op.sc_code acode = (Op.sc_code) probuf.getObj();
							if (acode.getReturncode().getReturncode() == 1) {
								// On success, the profile is fetched again rather than patched
								// locally.
								userInfo();
							} else {
								ToastTool.showToast(acode.getReturncode().getReturncode(), context);
							}
						} else
							err(probuf);
					}

					@Override
					public void err(ProBuf proBuf) {
						loading.dismiss();
						ToastTool.showToast(proBuf.status, context);
					}
				});
	}

	/**
	 * 查询并更新用户信息
	 */

	public void userInfo() {
		Op.cs_action_qy.Builder builder = Op.cs_action_qy.newBuilder();
		builder.setId(Preference.instance(context).getString("UID"));
		byte[] result = builder.build().toByteArray();
		final int alogin = 32472;
		HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(alogin, result), new HttpUtil.CallBack() {
			@SuppressWarnings("static-access")
			@Override
			public void callback(ProBuf probuf) {
				// Closes whatever loading dialog an earlier step in the chain left showing.
				loading.dismiss();
				if (probuf.getObj() instanceof Data.user_info) {
					Data.user_info loginUser = (Data.user_info) probuf.getObj();
					// The returned user must be stored before initActivity runs, because
					// initActivity reads only from Preference.
					Preference.instance(context).putLogin(loginUser, null);

					initActivity();
					// 发送广播到主页面
					BroadcastUtil.senMainBroadcast(context, "MAIN", 22023, null);
				} else
					err(probuf);
			}

			@Override
			public void err(ProBuf proBuf) {
				loading.dismiss();
				ToastTool.showToast(proBuf.status, context);
			}
		});
	}

	/**
	 * 修改密码
	 */
	public void changepwd(View view) {
		startForResult(null, REQ_MOD_CODE, ChangepwdActivity.class);
	}

	/**
	 * 修改手机号码
	 */
	public void changemobile(View view) {

		showTip("手机号不允许修改");
	}

	/**
	 * 退出
	 */
	public void exit(View view) {
		// Logging out only clears the stored user info on this device and closes the screen; no
		// server call is made.
		Preference.instance(instance).removeUserInfo();
		finish();
	}

	/**
	 * 返回
	 */
	@Override
	public void back(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, so a cancelled camera, gallery, crop or editor
		// changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Request code 1 crops the image stored at SdCardUtil.TEMP.
				cropAvg(Uri.parse(SdCardUtil.TEMP));
				break;
			case 2:
				// Request code 2 crops the image URI returned by the picker.
				Uri uri = data.getData();
				cropAvg(uri);
				break;
			case 3:
				// Request code 3 decodes the cropped image from the temp path; if decoding yields
				// null, uploadAvg does nothing.
				Bitmap photoBitmap = ClippingPicture.decodeBitmapSd(Uri.parse(SdCardUtil.TEMP).getPath());

				uploadAvg(photoBitmap);
				break;
			case REQ_MOD_CODE:
				// 点击跳转修改标识
				initActivity();
				userInfo();
				break;
			}
		}
	}

	public void uploadAvg(Bitmap bm) {
		// A null bitmap returns silently, without a tip and without showing the loading dialog.
		if (bm != null) {
			// 上传头像
			String uid = Preference.instance(context).getString("UID");
			// Without a stored UID, no upload starts and only a tip is shown.
			if (CheckUtil.isNull(uid)) {
				showTip("未登录，请先登录");
			} else {
				loading.show("头像上传中");
				UploadManager uploadManager = new UploadManager();
				byte[] b = StreamUtil.Bitmap2Bytes(bm);
				String qiuploadpng = "YOUR_QINIU_UPLOAD_TOKEN";

				// The key argument is null, so the stored file's name comes from the "key" field
				// of the service's response.
				uploadManager.put(b, null, qiuploadpng, new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						try {
							// Only a non-null response that has a "key" counts as success;
							// anything else dismisses the dialog and shows the failure tip.
							if (response != null && !response.isNull("key")) {
								final String url = String.format("http://avatar-cdn.example/%s",
										response.get("key"));
								Log.i("qiniu", key + "---" + info + "---" + key);
								// The loading dialog stays up here, and changeUserInfo(url) shows
								// it again with its own text.
								changeUserInfo(url);
							} else {
								loading.dismiss();
								showTip("头像上传失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null);
			}
		}
	}

	/**
	 * 修改用户个人信息
	 */

	public void changeUserInfo(final String url) {
		// Sends only the UID, the new avatar URL and an empty username in the update.
		Data.user_info.Builder builder = Data.user_info.newBuilder();
		builder.setUid(Preference.instance(context).getString("UID"));
		builder.setAvatar(url);
		builder.setUsername("");
		byte[] result = builder.build().toByteArray();
		loading.show("提交中");
		HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.UPDATEUSER, result),
				new HttpUtil.CallBack() {

					@Override
					public void callback(ProBuf probuf) {
						if (probuf.getObj() instanceof Op.sc_code) {
							loading.dismiss();
							Op.sc_code acode = (Op.sc_code) probuf.getObj();
							if (acode.getReturncode().getReturncode() == 1) {
								// The URL is stored locally under "avtar" only after the server
								// accepts it; then the profile is refreshed and the main page
								// notified.
								Preference.instance(context).putString("avtar", url);
								showTip("保存头像成功");
								userInfo();
								// 发送广播到主页面
								BroadcastUtil.senMainBroadcast(context, "MAIN", 22023, null);
							} else {
								// Copying the return code into status lets err show the same toast
								// as a transport failure.
								probuf.status = acode.getReturncode().getReturncode();
								err(probuf);
							}
						} else
							err(probuf);
					}

					@Override
					public void err(ProBuf proBuf) {
						loading.dismiss();
						ToastTool.showToast(proBuf.status, context);
					}
				});
	}

}
