/*
 * Covers setting a first pay password. The SMS code check on PayPhonePasswordActivity leads to the
 * password being typed twice, on PayCommandActivity and PayCommandSecondActivity, each screen
 * built from the intent the previous one started. The stored result is read from the wallet that
 * PayTestBase fetches from StandInServer. A mismatch on the second entry must store nothing.
 */
package com.eltaro.app.user.pay;

import static com.eltaro.app.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.paypwd.PayCommandActivity;
import com.eltaro.app.user.activity.paypwd.PayCommandSecondActivity;
import com.eltaro.app.user.activity.paypwd.PayPhonePasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest extends PayTestBase {

	@Test
	public void aFirstPayPasswordIsSetAfterTheSmsCheck() {
		// "returncode" set to "no" matches what the wallet screen sends when the user has no pay
		// password yet, as PayScreensTest checks.
		PayPhonePasswordActivity phone = Robolectric.buildActivity(PayPhonePasswordActivity.class,
				new Intent().putExtra("returncode", "no")).setup().get();
		phone.findViewById(R.id.tv_gain).performClick();
		// The code requested by tv_gain is read straight from server state and typed back in.
		waitFor(() -> StandInServer.state().smsCode(user.phone) != null);
		((EditText) phone.findViewById(R.id.et_passwrod)).setText(StandInServer.state().smsCode(user.phone));
		phone.findViewById(R.id.tv_check_version).performClick();
		waitFor(phone::isFinishing);

		Intent first = shadowOf(phone).getNextStartedActivity();
		assertEquals(PayCommandActivity.class.getName(), first.getComponent().getClassName());
		ActivityController<PayCommandActivity> command = Robolectric.buildActivity(PayCommandActivity.class, first)
				.setup();
		// No button is pressed: setting the six digits alone must make the screen start the second
		// entry.
		typePassword(command.get().findViewById(R.id.securityPasswordEditText), "258369");
		Intent second = shadowOf(command.get()).getNextStartedActivity();
		PayCommandSecondActivity again = Robolectric.buildActivity(PayCommandSecondActivity.class, second).setup()
				.get();
		typePassword(again.findViewById(R.id.securityPasswordEditText), "258369");
		waitForToast("设置成功");
		// Success ends the confirm screen with result 300 and stores the digits as the wallet's
		// payPwd.
		assertEquals(300, shadowOf(again).getResultCode());
		assertEquals("258369", wallet.payPwd);
	}

	@Test
	public void passwordsThatDifferSetNothing() {
		PayCommandSecondActivity again = Robolectric.buildActivity(PayCommandSecondActivity.class,
				new Intent().putExtra("password", "111111").putExtra("code", "1234")).setup().get();
		typePassword(again.findViewById(R.id.securityPasswordEditText), "111112");
		waitForToast("两次输入的密码不一样！");
		// A mismatch shows a toast, closes the screen and leaves payPwd null.
		assertTrue(again.isFinishing());
		assertNull(wallet.payPwd);
	}
}
