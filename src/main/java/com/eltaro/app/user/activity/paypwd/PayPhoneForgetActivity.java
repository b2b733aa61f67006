/*
 * First step of resetting the payment password after SMS verification, on the reset layout. The
 * new password and the verified "code" extra are sent to PayPhoneForgetSecondActivity under
 * request code 200. Result 300 from that screen means the change succeeded, and this screen closes
 * too. Any other result, such as a mismatch or a failed request, clears the input for another try.
 */
package com.eltaro.app.user.activity.paypwd;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.widget.SecurityPasswordEditText;
import com.eltaro.app.user.widget.SecurityPasswordEditText.SecurityEditCompleListener;

public class PayPhoneForgetActivity extends BasicActivity {
	String code;
	private TextView top_view_text;
	private SecurityPasswordEditText spPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_phone_forget);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		code = getIntent().getStringExtra("code");
		top_view_text.setText("支付口令");
		spPass = (SecurityPasswordEditText) findViewById(R.id.securityPasswordEditText);
		setListener();
	}

	private void setListener() {
		spPass.setSecurityEditCompleListener(new SecurityEditCompleListener() {

			@Override
			public void onNumCompleted(String num) {
				Intent intent = new Intent(PayPhoneForgetActivity.this, PayPhoneForgetSecondActivity.class);
				intent.putExtra("password", num);
				intent.putExtra("code", code);
				// Request code 200 is matched in onActivityResult below.
				startActivityForResult(intent, 200);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200) {
			if (resultCode == 300) {
				finish();
			} else {
				spPass.clearSecurityEdit();
			}
		}
	}

}
