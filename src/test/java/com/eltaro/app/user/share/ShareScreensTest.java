/*
 * Runs each SMS share screen through its activity lifecycle. On the application's shadow, it
 * checks that a receiver for the sent-SMS action is held while the screen lives and is gone after
 * destroy.
 */
package com.eltaro.app.user.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.fav.FavActivity;
import com.eltaro.app.user.activity.share.ShareSmsActivity;
import com.eltaro.app.user.util.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The two share-by-SMS screens: the user's short link in the message, and the send-result receiver let go of when the
 * screen goes. Their short-link service is not in stubs/hosts, so it answers nothing here.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {

	/**
	 * Returns true when any receiver registered on the application matches the sent-SMS action;
	 * both tests read it before and after destroy.
	 */
	private static boolean sentReceiverRegistered() {
		return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("android.intent.action.SENT_SMS_ACTION"));
	}

	@Test
	public void smsShareSendsTheUsersShortLinkAndLetsGoOfItsReceiver() {
		// The short link comes from the HASHIDURL preference, so the test seeds it before the
		// screen starts.
		Preference.instance(RuntimeEnvironment.getApplication()).putString("HASHIDURL", "http://t.example/u42");
		ActivityController<ShareSmsActivity> share = Robolectric.buildActivity(ShareSmsActivity.class).setup();
		((EditText) share.get().findViewById(R.id.et_phone)).setText("13800000000");
		// The top-bar next button sends the SMS; Robolectric's shadow SmsManager records the text
		// instead of sending it.
		share.get().findViewById(R.id.top_view_next).performClick();
		String text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		assertTrue(text, text.contains("http://t.example/u42"));
		assertTrue(sentReceiverRegistered());
		// destroy runs the full teardown, and the assertion after it checks that the receiver was
		// released.
		share.destroy();
		assertFalse(sentReceiverRegistered());
	}

	@Test
	public void favScreenLetsGoOfItsReceiver() {
		ActivityController<FavActivity> fav = Robolectric.buildActivity(FavActivity.class).setup();
		assertTrue(sentReceiverRegistered());
		fav.destroy();
		assertFalse(sentReceiverRegistered());
	}
}
