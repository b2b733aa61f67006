/*
 * Drives the account screens under Robolectric against StandInServer: sign-up and password
 * sign-in, password recovery by SMS code, password change, username edit, avatar upload with
 * logout, feedback, and the help and about pages. Each test builds activities, follows the intents
 * they start through getNextStartedActivity, types into fields, clicks, and checks toasts, the
 * server's State and Preference. Replies come back on worker threads, so TestSupport.waitFor idles
 * the main looper until the expected change shows. Each test uses its own phone number.
 */
package com.eltaro.app.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.eltaro.app.user.MainActivity;
import com.eltaro.app.user.R;
import com.eltaro.app.user.TestSupport;
import com.eltaro.app.user.activity.fragment.AboutActivity;
import com.eltaro.app.user.activity.fragment.FeedbackActivity;
import com.eltaro.app.user.activity.fragment.HelpActivity;
import com.eltaro.app.user.activity.fragment.HelpFragment;
import com.eltaro.app.user.activity.set.ChangepwdActivity;
import com.eltaro.app.user.activity.set.SetActivity;
import com.eltaro.app.user.activity.set.SetEditUsernameActivity;
import com.eltaro.app.user.activity.user.ForgetpwdActivity;
import com.eltaro.app.user.activity.user.SigninActivity;
import com.eltaro.app.user.activity.user.SignupActivity;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.util.CaUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.SdCardUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.RegHandlers;
import standin.StandInServer;
import standin.State;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Read directly to fetch the SMS codes that were sent and to check what the screens stored on
	 * the server.
	 */
	private final State state = StandInServer.state();

	@Before
	public void setUp() {
		// Makes sure the server answers before each test sends requests.
		StandInServer.ensureRunning();
	}
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given string. It is used for
	 * views the tests reach by text, such as the feedback submit button.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static SigninActivity signInByPassword(String phone, String pwd) {
		SigninActivity a = Robolectric.buildActivity(SigninActivity.class).setup().get();
		type(a, R.id.et_phone, phone);
		type(a, R.id.password, pwd);
		a.findViewById(R.id.tv_login).performClick();
		return a;
	}

	@Test
	public void signsUpFromTheSignInScreenThenSignsInByPassword() {
		String phone = "13800000200";
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
		signin.findViewById(R.id.login_register).performClick();
		SignupActivity a = Robolectric.buildActivity(SignupActivity.class,
				shadowOf(signin).getNextStartedActivity()).setup().get();
		a.findViewById(R.id.registor_text).performClick();
		// Waits until clicking registor_text has added the HelpFragment tagged agree_dialog.
		TestSupport.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("agree_dialog") instanceof HelpFragment);
		type(a, R.id.tv_phone, phone);
		a.findViewById(R.id.tv_get_code).performClick();
		// The code request is asynchronous, so the test waits until State records a code for this
		// phone and then types that code.
		TestSupport.waitFor(() -> state.smsCode(phone) != null);
		type(a, R.id.et_code, state.smsCode(phone));
		type(a, R.id.et_password, "secret1");
		a.findViewById(R.id.tv_register).performClick();
		// The unchecked agreement is rejected with a toast at once, so no wait is needed before
		// the assertion.
		assertEquals("请接受服务条款", ShadowToast.getTextOfLatestToast());
		((CheckBox) a.findViewById(R.id.agree_check)).setChecked(true);
		a.findViewById(R.id.tv_register).performClick();
		// A UID in Preference marks the sign-up as done; the password the server stored is then
		// checked.
		TestSupport.waitFor(() -> Preference.instance(app).getString("UID") != null);
		assertEquals("secret1", state.userByPhone(phone).pwd);
		assertEquals(MainActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Sign-up finishing also finishes the sign-in screen it was opened from.
		assertTrue(signin.isFinishing());
		// Signs out, so the password sign-ins below start with no stored user.
		Preference.instance(app).removeUserInfo();

		((AppApplication) app).loadRcode();
		// Password sign-in runs only after RECODE is stored in Preference.
		TestSupport.waitFor(() -> Preference.instance(app).getString("RECODE") != null);
		SigninActivity wrong = signInByPassword(phone, "secret2");
		// A wrong password leaves the screen open and stores no UID.
		TestSupport.waitFor(() -> "手机号码或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wrong.isFinishing());
		assertNull(Preference.instance(app).getString("UID"));

		SigninActivity right = signInByPassword(phone, "secret1");
		TestSupport.waitFor(right::isFinishing);
		// A successful sign-in finishes with RESULT_OK and stores the server's uid.
		assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
		assertEquals(state.userByPhone(phone).uid, Preference.instance(app).getString("UID"));
	}

	@Test
	public void findsALostPasswordBySmsCode() {
		User user = state.addUser("13800000201");
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
		signin.findViewById(R.id.login_forgetpassword).performClick();
		ForgetpwdActivity a = Robolectric.buildActivity(ForgetpwdActivity.class,
				shadowOf(signin).getNextStartedActivity()).setup().get();
		a.findViewById(R.id.tv_yzm).performClick();
		// With no phone typed, the code request is refused with a toast before anything is sent.
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_phone, user.phone);
		a.findViewById(R.id.tv_yzm).performClick();
		// Once the code button is disabled, the test reads the code from State.
		TestSupport.waitFor(() -> !a.findViewById(R.id.tv_yzm).isEnabled());
		type(a, R.id.et_code, state.smsCode(user.phone));
		type(a, R.id.password, "new");
		a.findViewById(R.id.bind_phone_next).performClick();
		// "new" has 3 characters, below the 6 to 18 range, so it is rejected before any request.
		assertEquals("请输入6~18位的密码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.password, "newpass1");
		a.findViewById(R.id.bind_phone_next).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals("newpass1", user.pwd);
		// The changed password must then work for a normal sign-in.
		TestSupport.waitFor(signInByPassword(user.phone, "newpass1")::isFinishing);
	}

	@Test
	public void changesThePasswordFromTheSettings() {
		User user = TestSupport.signIn("13800000202");
		// Sets the password on the server's User record, so the old password typed below matches.
		user.pwd = "oldpass1";
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		// Calls the click handler directly with a null view.
		set.changepwd(null);
		ChangepwdActivity a = Robolectric.buildActivity(ChangepwdActivity.class,
				shadowOf(set).getNextStartedActivity()).setup().get();
		type(a, R.id.tv_oldpwd, "oldpass1");
		type(a, R.id.tv_newpwd, "newpass2");
		type(a, R.id.tv_newpwd2, "newpass3");
		a.findViewById(R.id.top_view_next).performClick();
		// A confirmation that differs from the new password is rejected before any request.
		assertEquals("两次密码不相同", ShadowToast.getTextOfLatestToast());
		type(a, R.id.tv_newpwd2, "newpass2");
		a.findViewById(R.id.top_view_next).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals("newpass2", user.pwd);
	}

	@Test
	public void editsTheUserName() {
		User user = TestSupport.signIn("13800000203");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.ll_username).performClick();
		SetEditUsernameActivity a = Robolectric.buildActivity(SetEditUsernameActivity.class,
				shadowOf(set).getNextStartedActivity()).setup().get();
		// Saving with an empty name is refused with the 1 to 8 length toast.
		a.findViewById(R.id.top_view_next).performClick();
		assertEquals("请输入1~8位的用户名", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_username, "Tester");
		a.findViewById(R.id.top_view_next).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("Tester", user.username);
		// The new name is stored both on the server and in Preference.
		assertEquals("Tester", Preference.instance(app).getString("USERNAME"));
	}

	@Test
	public void uploadsAPickedAvatarAndLogsOut() throws Exception {
		User user = TestSupport.signIn("13800000204");
		new CaUtil(app);
		SetActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
		a.findViewById(R.id.avtar).performClick();
		// The dialog's btnDown button starts an ACTION_PICK intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDown).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns a picked image Uri; the activity answers by starting a crop intent.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		// Writes an 8x8 PNG at the SdCardUtil.TEMP path, so the crop result has a file to upload.
		File clipped = new File(Uri.parse(SdCardUtil.TEMP).getPath());
		clipped.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(clipped)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		// Waits until the server holds a non-empty avatar URL and Preference stores the same one.
		TestSupport.waitFor(() -> !user.avatar.isEmpty()
				&& user.avatar.equals(Preference.instance(app).getString("avtar")));
		// The part after the fixed URL prefix is the key under which the Pictures area keeps the
		// upload.
		String key = user.avatar.substring("http://avatar-cdn.example/".length());
		assertNotNull(state.area(RegHandlers.Pictures.class).byKey.get(key));

		// Exit finishes the screen and clears UID and TOKEN from Preference.
		a.findViewById(R.id.exit).performClick();
		assertTrue(a.isFinishing());
		assertNull(Preference.instance(app).getString("UID"));
		assertNull(Preference.instance(app).getString("TOKEN"));
	}

	@Test
	public void sendsFeedbackAndShowsTheThanks() {
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		View submit = withText(a.getWindow().getDecorView(), "提交");
		type(a, R.id.et_feedback_theme, "预约");
		submit.performClick();
		// A theme without content is rejected with a toast.
		assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_comtent, "技师很准时");
		submit.performClick();
		// et_comtent leaving the view hierarchy shows the form was replaced by the thanks page.
		TestSupport.waitFor(() -> a.findViewById(R.id.et_comtent) == null);
		assertNotNull(withText(a.getWindow().getDecorView(), "感谢您的反馈！"));
		// The server stores the feedback as one string with title and content labels.
		assertTrue(state.area(RegHandlers.Feedbacks.class).list.contains(" 标题：预约 内容：技师很准时"));
	}

	@Test
	public void helpAndAboutShowTheServicePhone() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		String text = ((TextView) help.findViewById(R.id.tv_teaty)).getText().toString();
		// Help must mention the service phone, About must show it exactly, and the version text
		// must not be empty.
		assertTrue(text.contains(ContantsUtil.SERVICEPHONE));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("客服电话：" + ContantsUtil.SERVICEPHONE,
				((TextView) about.findViewById(R.id.tv_contact)).getText().toString());
		assertFalse(((TextView) about.findViewById(R.id.tv_show_versions)).getText().toString().isEmpty());
	}
}
