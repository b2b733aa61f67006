/*
 * Shared setup for the pay tests. Before each test it makes sure StandInServer runs, clears the
 * PayTask and WXAPIFactory records and signs in a new user. It also waits for the return-code
 * texts that the toasts read, and fetches that user's server-side wallet. Tests change the
 * wallet's fields directly to set up a case and read them back to check the result.
 */
package com.eltaro.app.user.pay;

import static com.eltaro.app.user.TestSupport.waitFor;

import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.eltaro.app.user.TestSupport;
import com.eltaro.app.user.R;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.Preference;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import standin.PayData;
import standin.StandInServer;
import standin.User;

/**
 * Signs a new user in (as the SMS sign-in leaves it: login kept, HTTP headers set) and loads the
 * return code texts the toasts read.
 */
public abstract class PayTestBase {

	/**
	 * Seeded with nanoTime modulo 1000000 and incremented for each test, so phones differ within a
	 * run. For example, 4321 gives "139" + "00004321" = "13900004321".
	 */
	private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

	protected User user;
	protected PayData.Wallet wallet;

	@Before
	public void signIn() {
		StandInServer.ensureRunning();
		// Clearing both payment SDK records lets each test see only its own orders and requests.
		PayTask.reset();
		WXAPIFactory.reset();
		user = TestSupport.signIn("139" + String.format("%08d", phones.incrementAndGet()));
		AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
		app.loadRcode();
		// The toasts read their texts from RECODE, so it must be stored and non-empty before a
		// test runs.
		waitFor(() -> !CheckUtil.isNull(Preference.instance(app).getString("RECODE")));
		// This is the server's own wallet object for the user, so setting its fields changes what
		// the app is answered.
		wallet = StandInServer.state().area(PayData.class).wallet(user.uid);
	}

	protected static void waitForToast(String text) {
		// Only the latest toast is compared, so an earlier matching toast followed by another one
		// does not count.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types digits into a SecurityPasswordEditText. */
	protected static void typePassword(View entry, String digits) {
		((EditText) entry.findViewById(R.id.sdk2_pwd_edit_simple)).setText(digits);
	}
}
