/*
 * First screen of setting the payment password. The user types a new password, which is passed
 * with the "code" extra from the launcher to PayCommandSecondActivity for confirmation. That
 * screen reports back through onActivityResult: result 300 closes this screen as well, and any
 * other result empties the input for another try.
 */
package com.eltaro.app.user.activity.paypwd;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.widget.SecurityPasswordEditText;
import com.eltaro.app.user.widget.SecurityPasswordEditText.SecurityEditCompleListener;

public class PayCommandActivity extends BasicActivity {
	String code;
	private TextView top_view_text;
	private SecurityPasswordEditText spPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_command);
		code = getIntent().getStringExtra("code");
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("支付口令");
		spPass = (SecurityPasswordEditText) findViewById(R.id.securityPasswordEditText);
		setListener();
	}

	private void setListener() {
		spPass.setSecurityEditCompleListener(new SecurityEditCompleListener() {

			@Override
			public void onNumCompleted(String num) {
				Intent intent = new Intent(PayCommandActivity.this, PayCommandSecondActivity.class);
				intent.putExtra("password", num);
				intent.putExtra("code", code);
				// Request code 200 is the one matched in onActivityResult below.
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
				// Reached when the confirm screen finishes without setting 300, as on a mismatch
				// or a failed request, so the user starts again from an empty box.
				spPass.clearSecurityEdit();
			}
		}
	}

}
