/*
 * Walks the app's screens and prints what each shows. open builds an activity from an intent and
 * prints it. settle runs the main looper long enough for replies to arrive. follow moves from one
 * screen to the activity it started last. print collects the visible texts, plus any new dialog
 * and toast. After the guest walk, the tour writes a login into Preference and opens a fresh
 * MainActivity to walk the drawer again signed in.
 */
package com.eltaro.app.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.util.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.User;

/**
 * Not a test: starts the app under Robolectric from StartActivity against the server stand-in and
 * prints each screen it reaches and its texts (welcome pages, the four tabs, every drawer item as
 * a guest and signed in). Its name keeps it out of the normal test run; run it with
 * mvn -B test -Dtest=AppTour
 */
@RunWith(RobolectricTestRunner.class)
public class AppTour {

	/**
	 * The dialog printed last. A dialog that is still the latest on later screens is not printed
	 * twice.
	 */
	private Dialog lastDialog;

	@Test
	public void tour() throws Exception {
		StandInServer.ensureRunning();
		Activity start = open(new Intent(AppApplication.getAppContext(), StartActivity.class));
		// Runs main-looper tasks due within 600 ms, so a delayed start posted by StartActivity has
		// happened before follow looks for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Activity welcome = follow(start);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
		// Page one was printed when follow opened the screen; this prints pages two and three.
		for (int page = 1; page < 3; page++) {
			pager.setCurrentItem(page);
			print("WelcomeActivity page " + (page + 1), welcome);
		}
		welcome.findViewById(R.id.start).performClick();
		Activity main = follow(welcome);
		String[] tabs = { "服务项目", "技师", "我的订单", "活动" };
		int[] tabIds = { R.id.re_server_project, R.id.re_server_technician, R.id.re_mine_order, R.id.re_nineone_active };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabIds[i]).performClick();
			settle();
			print("MainActivity tab " + tabs[i], main);
		}
		drawer(main);
		// Signs in by writing the login straight into Preference, with no sign-in screen.
		// MainActivity is then reopened so its drawer is built for the signed-in user.
		User user = StandInServer.state().addUser("13800000000");
		Preference.instance(main).putLogin(user.info(), StandInServer.state().newToken(user));
		System.out.println("\n-- signed in as " + user.uid);
		main = open(new Intent(main, MainActivity.class));
		drawer(main);
	}

	private void drawer(Activity main) throws Exception {
		View drawer = main.findViewById(R.id.main_left_drawer_layout);
		for (String item : new String[] { "登录", "常用地址", "券包", "钱包", "帮助", "设置", "关于", "反馈" }) {
			ShadowToast.reset();
			System.out.println("\n-- drawer: " + item);
			// Any Throwable is logged so one failing item does not end the walk, for example
			// byText finding no view and the click throwing.
			try {
				byText(drawer, item).performClick();
				Activity next = follow(main);
				if (next != null) {
					next.finish();
				}
			} catch (Throwable e) {
				System.out.println("   failed: " + e);
			}
		}
	}

	/**
	 * Opens the screen the activity started last, or prints its toast when it started none.
	 */
	private Activity follow(Activity from) throws Exception {
		settle();
		// getNextStartedActivity consumes the intent, so each started screen is followed once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			System.out.println("   (no screen) " + (ShadowToast.getLatestToast() == null ? "" : "toast: " + ShadowToast.getTextOfLatestToast()));
			return null;
		}
		return open(intent);
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Intent intent) throws Exception {
		// Needs an explicit component; the activity class is loaded by the name it gives.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		print(cls.getSimpleName(), activity);
		return activity;
	}

	/**
	 * Runs the main looper for a moment, so the stand-in's replies are shown.
	 */
	private void settle() throws InterruptedException {
		// 25 rounds of idle with 20 ms sleeps, about half a second, give replies from worker
		// threads time to be posted and run.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private void print(String screen, Activity activity) {
		System.out.println("\n== " + screen + (activity.isFinishing() ? " (finishing)" : ""));
		System.out.println("   " + texts(activity.getWindow().getDecorView()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Prints a dialog only if it is new and still showing.
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			lastDialog = dialog;
			System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
			// Reset after printing so the same toast is not reported again for the next screen.
			ShadowToast.reset();
		}
	}

	private static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static View byText(View v, String text) {
		// contentEquals compares with the CharSequence as it is. The search returns the first
		// match in depth-first order, or null.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
