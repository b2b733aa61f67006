package com.eltaro.app.user;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.State;
import standin.User;

/**
 * The app's state after a sign-in of the stand-in's user with this phone (CodeLoginTest and AccountTest sign in
 * through the screens); replies from the server stand-in arrive on worker threads and are posted to the main looper: idle
 * it until the condition holds, or fail after ten seconds.
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static User signIn(String phone) {
		StandInServer.ensureRunning();
		State state = StandInServer.state();
		User user = state.userByPhone(phone) != null ? state.userByPhone(phone) : state.addUser(phone);
		String token = state.newToken(user);
		Preference.instance(RuntimeEnvironment.getApplication()).putLogin(user.info(), token);
		HttpUtil.initData(token, user.uid);
		return user;
	}
}
