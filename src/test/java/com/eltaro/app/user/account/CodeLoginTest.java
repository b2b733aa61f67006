package com.eltaro.app.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.TestSupport;
import com.eltaro.app.user.activity.fragment.CodeLoginActivity;
import com.eltaro.app.user.activity.user.SigninActivity;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.util.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class CodeLoginTest {

	private CodeLoginActivity a;
	private TextView getCode;

	private SigninActivity signin;
	private Intent codeLogin;

	@Before
	public void setUp() {
		StandInServer.ensureRunning();
		signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
		// Tapping the code-login entry only records the start; getNextStartedActivity takes that
		// Intent off the queue.
		signin.findViewById(R.id.tv_code).performClick();
		codeLogin = shadowOf(signin).getNextStartedActivity();
		// CodeLoginActivity is built from the recorded Intent, so its finish result matches the
		// request signin made.
		a = (CodeLoginActivity) Robolectric.buildActivity(CodeLoginActivity.class, codeLogin).setup().get();
		getCode = a.findViewById(R.id.tv_get_code);
	}

	private void requestCode(String phone) {
		((EditText) a.findViewById(R.id.et_phone)).setText(phone);
		getCode.performClick();
		// The button disables once the code request is under way, so this wait also holds back the
		// countdown checks.
		TestSupport.waitFor(() -> !getCode.isEnabled());
	}

	@Test
	public void signsInWithTheCodeFromTheStandIn() {
		String phone = "13800000101";
		requestCode(phone);
		// One second of main-looper time moves the countdown by one step, so the label reads 59秒.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒", getCode.getText().toString());
		((EditText) a.findViewById(R.id.et_code)).setText(StandInServer.state().smsCode(phone));
		a.findViewById(R.id.tv_register).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals(200, shadowOf(a).getResultCode());
		// Hands the 200 result back to the sign-in screen, which must then finish with RESULT_OK.
		shadowOf(signin).receiveResult(codeLogin, 200, null);
		assertTrue(signin.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signin).getResultCode());
		Preference p = Preference.instance(a);
		User user = StandInServer.state().userByPhone(phone);
		assertEquals(user.uid, p.getString("UID"));
		assertEquals(phone, p.getString("MOBILE"));
		assertSame(user, StandInServer.state().userByToken(p.getString("TOKEN")));
	}

	@Test
	public void refusesAnEmptyPhoneAndAWrongCode() {
		((AppApplication) RuntimeEnvironment.getApplication()).loadRcode();
		// Waits until the loaded table is stored under RECODE before any step whose toast text is
		// checked.
		TestSupport.waitFor(() -> Preference.instance(a).getString("RECODE") != null);
		getCode.performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(getCode.isEnabled());

		String phone = "13800000102";
		requestCode(phone);
		// 61 seconds runs the whole countdown out, so the button is enabled again and shows 重新获取.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(getCode.isEnabled());
		assertEquals("重新获取", getCode.getText().toString());
		String wrong = "1000".equals(StandInServer.state().smsCode(phone)) ? "1001" : "1000";
		((EditText) a.findViewById(R.id.et_code)).setText(wrong);
		a.findViewById(R.id.tv_register).performClick();
		TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// A refused code must leave no UID stored, so the user is still signed out.
		assertNull(Preference.instance(a).getString("UID"));
	}
}
