package com.eltaro.app.user.main;

import static com.eltaro.app.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltaro.app.user.MainActivity;
import com.eltaro.app.user.R;
import com.eltaro.app.user.StartActivity;
import com.eltaro.app.user.WelcomeActivity;
import com.eltaro.app.user.activity.fragment.NineOneActiveFragment;
import com.eltaro.app.user.util.BroadcastUtil;
import com.eltaro.app.user.util.DbOpenHelper;
import com.eltaro.app.user.util.MsgService;
import com.eltaro.app.user.util.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

import standin.MainHandlers;
import standin.StandInServer;

/**
 * The program's start (StartActivity, WelcomeActivity) and the main screen: drawer, tabs,
 * activities, re-login dialog and version check, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so this is fetched against that test's
	 * application.
	 */
	private final Preference pref = Preference.instance(app);

	@Before
	public void setUp() {
		StandInServer.ensureRunning();
		DbOpenHelper.getInstance(app).closeDB();
	}

	private String next(android.app.Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		// Gives the full class name of the next started activity, or null when nothing was
		// started.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static int windowY(View v) {
		int[] at = new int[2];
		// getLocationInWindow fills the array with x then y; only y is used.
		v.getLocationInWindow(at);
		return at[1];
	}

	/**
	 * Searches depth first and returns the first view, in child order, whose text equals the given
	 * string; null when none does.
	 */
	private static TextView byText(View v, String text) {
		// contentEquals compares the characters only, so styled text still matches a plain string.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void firstRunPagesThroughWelcomeAndSetsFirstIn() {
		// With FIRST_IN unset, StartActivity goes straight to the welcome pages.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(WelcomeActivity.class.getName(), next(start));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
		// Moving to pages 1 and 2 leaves the pager on the third page, whose radio button wel3 must
		// be checked.
		for (int page = 1; page < 3; page++) {
			pager.setCurrentItem(page);
		}
		assertEquals(R.id.wel3, ((RadioGroup) welcome.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
		welcome.findViewById(R.id.start).performClick();
		assertTrue(pref.getBoolean("FIRST_IN"));
		assertEquals(MainActivity.class.getName(), next(welcome));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void laterRunOpensMainAfter600ms() {
		pref.putBoolean("FIRST_IN", true);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// With FIRST_IN set nothing starts at once; the main screen follows only after 600 ms of
		// main-looper time.
		assertNull(next(start));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(MainActivity.class.getName(), next(start));
	}

	@Test
	public void mainScreenStartsPushFillsTablesShowsUserAndExitsOnDoubleBack() {
		pref.putString("UID", "10001");
		pref.putString("USERNAME", "小王");
		MainActivity main = main();
		// Building the main screen starts MsgService first, which the application's
		// started-service queue records.
		assertEquals(MsgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("小王", ((TextView) main.findViewById(R.id.UserName)).getText().toString());
		waitFor(() -> pref.getString("RECODE") != null && pref.getString("ORDERSTATE") != null);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(main.isFinishing());
		// A second back press finishes the screen; the first one must not.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void drawerItemsCheckSignIn() {
		String[][] items = {
				// text, as a guest, signed in
				{ "登录", "SigninActivity", "已经登录" },
				{ "常用地址", "未登录，请先登录", "AddressActivity" },
				{ "券包", "未登录，请先登录", "CouponGetActivity" },
				{ "钱包", "未登录，请先登录", "WalletActivity" },
				{ "帮助", "HelpActivity", "HelpActivity" },
				{ "设置", "未登录，请先登录", "SetActivity" },
				{ "关于", "AboutActivity", "AboutActivity" },
				{ "反馈", "FeedbackActivity", "FeedbackActivity" } };
		// Pass 1 runs as a guest; pass 2 stores a UID first, and with no USERNAME the header reads
		// 未设置.
		for (int signedIn = 1; signedIn <= 2; signedIn++) {
			if (signedIn == 2) {
				pref.putString("UID", "10001");
			}
			MainActivity main = main();
			assertEquals(signedIn == 1 ? "请登录" : "未设置", ((TextView) main.findViewById(R.id.UserName)).getText().toString());
			View drawer = main.findViewById(R.id.main_left_drawer_layout);
			View header = (View) main.findViewById(R.id.UserName).getParent();
			for (String[] item : items) {
				// Clearing the toasts stops an earlier item's toast from being read as this one's
				// answer.
				ShadowToast.reset();
				// shown below the avatar's block, not drawn over by it
				assertTrue(item[0], windowY(byText(drawer, item[0])) >= windowY(header) + header.getHeight());
				byText(drawer, item[0]).performClick();
				String started = next(main);
				// A started activity is reduced to its simple name, otherwise the latest toast is
				// taken, so either can be compared with the table.
				String shown = started != null ? started.substring(started.lastIndexOf('.') + 1) : ShadowToast.getTextOfLatestToast();
				// item[signedIn] picks the guest column on pass 1 and the signed-in column on pass
				// 2.
				assertEquals(item[0], item[signedIn], shown);
			}
		}
	}

	@Test
	public void activitiesTabListsActsAndRebookReturnsToProjects() {
		MainActivity main = main();
		main.findViewById(R.id.re_nineone_active).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		NineOneActiveFragment acts = null;
		// The last NineOneActiveFragment among the fragments is the one the tab shows.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof NineOneActiveFragment) {
				acts = (NineOneActiveFragment) f;
			}
		}
		assertFalse(acts.isHidden());
		final ListView list = (ListView) acts.getView().findViewById(R.id.listview);
		int count = StandInServer.state().area(MainHandlers.Acts.class).list.size();
		waitFor(() -> list.getAdapter().getCount() == count);
		// Builds row 0 straight from the adapter instead of laying the list out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新用户首单立减", ((TextView) row.findViewById(R.id.title)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("com.eltaro.app.user.activity.share.ActsActivity", open.getComponent().getClassName());
		assertEquals("https://app.example:9001/acts/1.html", open.getStringExtra("url"));

		// Broadcast code 22024 hides the activities tab and selects the service projects tab
		// again.
		BroadcastUtil.senMainBroadcast(main, "MAIN", 22024, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(acts.isHidden());
		assertTrue(main.findViewById(R.id.ib_server_project).isSelected());
		assertFalse(main.findViewById(R.id.ib_nineone_active).isSelected());
	}

	@Test
	public void timeoutForcesReloginDialog() {
		pref.putString("UID", "10001");
		// A stored UID with ISTIMEOUT set makes the main screen open the re-login dialog as it
		// starts.
		pref.putBoolean("ISTIMEOUT", true);
		MainActivity main = main();
		assertNotNull(inDialog("你的账户异地登录了,请重新登录"));
		inDialog("找回密码").performClick();
		// Choosing 找回密码 clears the stored UID and opens the password page.
		assertNull(pref.getString("UID"));
		assertEquals("com.eltaro.app.user.activity.user.ForgetpwdActivity", next(main));
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() {
		StandInServer.state().versionCode = 2;
		StandInServer.state().versionNote = "2.0";
		// the app ends itself once the installer is started: that exit is stopped here
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main();
			// Moves the main looper on 15 seconds before waiting for the update dialog.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
			waitFor(() -> inDialog("有新版本：2.0") != null);
			inDialog("更新").performClick();
			// Tapping update closes the offer and shows the download dialog instead.
			assertNull(inDialog("有新版本：2.0"));
			assertNotNull(inDialog("正在下载新版本"));
			// The condition is never true, so the wait only ends when the exit attempt throws out
			// of it.
			assertThrows(SecurityException.class, () -> waitFor(() -> false));
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The installer Intent points at the downloaded file, which must not be empty.
			assertTrue(new File(install.getData().getPath()).length() > 0);
		} finally {
			System.setSecurityManager(null);
			StandInServer.state().versionCode = 1;
		}
	}

	/**
	 * The view showing text in a dialog on screen, or null.
	 */
	private static TextView inDialog(String text) {
		// getShownDialogs also lists dialogs already dismissed, so a match counts only while its
		// dialog is still showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView v = byText(d.getWindow().getDecorView(), text);
			if (d.isShowing() && v != null) {
				return v;
			}
		}
		return null;
	}
}
