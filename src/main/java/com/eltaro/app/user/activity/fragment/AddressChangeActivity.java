/*
 * Collects a new contact's phone, name, gender and address and posts them as a tb_contactman_info
 * under ADDCONTACTMAN. The address text comes from SureAddressActivity, which is started with
 * request code 200 and read back from its "address" extra when it returns 300. After a successful
 * add the screen sets result 300 and finishes, which is the signal AddressActivity waits for
 * before reloading its list.
 */
package com.eltaro.app.user.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.dto.Address;
import com.eltaro.app.user.dto.AddressDto;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.widget.dialog.DialogLoading;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;

public class AddressChangeActivity extends BasicActivity implements
		View.OnClickListener {
	private RadioButton rbSex;
	private TextView tvTitle;
	private Button btnSubmit;
	private EditText etPhone, etName;
	private TextView tvAddress;
	DialogLoading loading;
	private List<AddressDto> data = new ArrayList<AddressDto>();
	private List<AddressDto> da = new ArrayList<AddressDto>();
	private Address ad = new Address();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.new_address_change);
		setupView();
	}

	private void setupView() {
		loading = new DialogLoading(context);
		tvTitle = (TextView) findViewById(R.id.top_view_text);
		tvTitle.setText("服务信息");
		tvAddress = (TextView) findViewById(R.id.tv_address_c);
		btnSubmit = (Button) findViewById(R.id.btn_ok);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etName = (EditText) findViewById(R.id.et_name);
		rbSex = (RadioButton) findViewById(R.id.radiomale);
		// tvAddress is a TextView whose click opens SureAddressActivity, so the address can only
		// be filled from that screen's result.
		tvAddress.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_address_c:
			Intent intent = new Intent(this,SureAddressActivity.class);
			this.startActivityForResult(intent, 200);
			break;
		case R.id.btn_ok:
			String phone = etPhone.getText().toString();
			String name = etName.getText().toString();
			String address = tvAddress.getText().toString();
			// The checks run in order and stop at the first failure, so only one tip shows. The
			// phone must be non-empty and pass CheckUtil.checkNumber before the name and address
			// are looked at.
			if (CheckUtil.isNull(phone)) {
				showTip("手机号码不能为空");
				return;
			}
			if (!CheckUtil.checkNumber(phone)) {
				showTip("请输入正确的手机号码");
				return;
			}
			if (CheckUtil.isNull(name)) {
				showTip("用户名不能为空");
				return;
			}
			if (CheckUtil.isNull(address)) {
				showTip("地址不能为空");
				return;
			}
			// Both callbacks dismiss loading, so it stays up for exactly this one request.
			loading.show();
			Data.tb_contactman_info.Builder data = Data.tb_contactman_info.newBuilder();
			data.setAddress(address);
			// Gender is 1 when the male radio button is checked and 0 otherwise.
			if(rbSex.isChecked()){
				  data.setGender(1);
			}else{
				  data.setGender(0);
			}
			data.setName(name);
			data.setPhone(phone);
			// New contacts are always sent as non-default; the default is chosen later through
			// AddressActivity's tap dialog.
			data.setIsdefault(0);
			data.setUid(Preference.instance(context).getString("UID"));
			byte[] result = data.build().toByteArray();
			HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.ADDCONTACTMAN,result), new HttpUtil.CallBack() {
					@Override
					public void err(ProBuf proBuf) {
						loading.dismiss();
						showTip("提交失败!");
					}
					@Override
					public void callback(ProBuf proBuf) {
						  loading.dismiss();
						  showTip("添加成功!");
						  // Result 300 is set without an Intent, and only the result code matters
						  // to AddressActivity. The err path does not finish, so the form stays
						  // filled for another try.
						  AddressChangeActivity.this.setResult(300);
						  finish();
				}
			   });

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 200 && resultCode == 300) {
			// A 300 result that carries no Intent leaves the existing address text unchanged.
			if (data != null) {
				String address = data.getStringExtra("address");
				tvAddress.setText(address);
			}

		}

	}
};
