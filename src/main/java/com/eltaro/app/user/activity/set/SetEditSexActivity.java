/*
 * Lets the user pick a gender from two checkboxes that act as a single choice, preselected from
 * the stored "GENDER" value. The confirm button opens a dialog, and confirming it posts the choice
 * to the server as 1 for the first box or 0 otherwise. On success the value is stored, RESULT_OK
 * is returned to the caller and the screen closes. The order of lc decides the value sent: index 0
 * is male.
 */
package com.eltaro.app.user.activity.set;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckBoxUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.AlertDialog;
import com.eltaro.app.user.widget.dialog.DialogLoading;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 修改性别
 */
public class SetEditSexActivity extends BasicActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	public static BasicActivity instance;
	private Preference preference;
	@ViewInject(id = R.id.top_view_text)
	private TextView top_view_text;
	@ViewInject(id = R.id.top_view_next)
	private Button top_view_next;
	@ViewInject(id = R.id.tv_username)
	private TextView tv_username;
	private DialogLoading loading;

	@ViewInject(id = R.id.radiob)
	private CheckBox radiob;
	@ViewInject(id = R.id.radiog)
	private CheckBox radiog;
	/**
	 * Order matters: index 0 is radiob and index 1 is radiog, and changeUserInfo maps index 0 to
	 * gender 1.
	 */
	List<CheckBox> lc = new ArrayList<CheckBox>();

	/**
	 * Kept in a field so the dialog's cancel callback can dismiss it.
	 */
	AlertDialog confirm_set_sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_editsex);
		loading = new DialogLoading(context);
		preference = Preference.instance(this);
		instance = this;
		initActivity();
	}

	public void initActivity() {
		top_view_text.setText("性别");
		top_view_next.setOnClickListener(this);
		top_view_next.setVisibility(View.VISIBLE);
		top_view_next.setText("确定");

		// Listeners are attached before the initial setChecked, so preselecting a box also goes
		// through onCheckedChanged.
		radiob.setOnCheckedChangeListener(this);
		radiog.setOnCheckedChangeListener(this);
		lc.add(radiob);
		lc.add(radiog);

		int gender = Preference.instance(context).getInt("GENDER");
		// Stored gender 1 preselects male; any other value, including an unset 0, preselects
		// female.
		if (gender == 1) {
			radiob.setChecked(true);
		} else {
			radiog.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_view_next) {
			confirm_set_sex = new AlertDialog(context, "确定？\n性别只能设置一次不能再次修改！", 16);

			confirm_set_sex.setCallBack(new AlertDialog.CallBack() {

				@Override
				public void cancel() {
					confirm_set_sex.dismiss();
				}

				@Override
				public void callBack() {
					changeUserInfo();
				}
			});

			confirm_set_sex.show();

		}
	}

	/**
	 * Checking the box fires onCheckedChanged, which hands the selection to CheckBoxUtil.
	 */
	public void female(View view) {
		radiog.setChecked(true);
	}

	public void male(View view) {
		radiob.setChecked(true);
	}

	/**
	 * 返回
	 */
	@Override
	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a box becoming checked is passed on; the unchecked events this may cause are
		// ignored.
		if (isChecked) {
			int id = buttonView.getId();
			CheckBoxUtil.updataCheckBox(lc, id);
		}
	}

	/**
	 * 修改用户个人信息
	 */
	public void changeUserInfo() {
		// Defaults to 0 if no box is checked. For example, with radiog checked, i=0 is skipped and
		// i=1 matches, so temp becomes 0 and the loop breaks.
		int temp = 0;
		// 第一项（男）选中时性别为1，否则为0
		for (int i = 0; i < lc.size(); i++) {
			if (lc.get(i).isChecked()) {
				if (i == 0) {
					temp = 1;
				} else {
					temp = 0;
				}
				break;
			}
		}
		Data.user_info.Builder builder = Data.user_info.newBuilder();
		builder.setUid(Preference.instance(instance).getString("UID"));
		builder.setGender(temp);
		builder.setUsername("");
		byte[] result = builder.build().toByteArray();
		loading.show("提交中");

		// A final copy is made so the anonymous callback can store the same value it sent.
		final int temp2 = temp;
		HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.UPDATEUSER, result),
				new HttpUtil.CallBack() {

					@Override
					public void callback(ProBuf probuf) {
						if (probuf.getObj() instanceof Op.sc_code) {
							loading.dismiss();
							Op.sc_code acode = (Op.sc_code) probuf.getObj();
							if (acode.getReturncode().getReturncode() == 1) {
								showTip("修改成功");
								// The gender is stored only after the server returns code 1, so
								// both this screen and SetActivity read the confirmed value.
								Preference.instance(instance).putInt("GENDER", temp2);
								// -1 is Activity.RESULT_OK, which makes SetActivity's REQ_MOD_CODE
								// branch redraw and refresh the profile.
								setResult(-1);
								back(null);
							} else {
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
