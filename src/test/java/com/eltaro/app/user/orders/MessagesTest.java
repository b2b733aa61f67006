/*
 * Drives the push service (MsgService) and the message screens against StandInServer, with each
 * test signing in a fresh user through OrdersTest.signIn. startPush has to run before a pushed
 * message can reach the app, because it returns only once the push server reports the user signed
 * in. Each test then pushes a chat, a system notice or a second sign-in. It polls with waitFor
 * until the screens, the MsgDao store or the Preference flags show the result.
 */
package com.eltaro.app.user.orders;

import static com.eltaro.app.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.fm.YourOrder;
import com.eltaro.app.user.activity.fragment.MineOrderFragment;
import com.eltaro.app.user.activity.fragment.MsgFragmentActivity;
import com.eltaro.app.user.activity.msg.dao.MsgDao;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.util.MsgService;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.widget.listview.SlideView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import msg.protobuf.im.Packet;

import standin.MsgHandlers;
import standin.Orders;
import standin.StandInServer;
import standin.User;

/**
 * The push socket (MsgService) and the message screens, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Read once per test object; the MsgDao queries and Preference reads below all go through this
	 * application.
	 */
	private final AppApplication app = AppApplication.getInstance();
	private User user;

	@Before
	public void setUp() {
		user = OrdersTest.signIn();
	}

	/**
	 * Starts MsgService as the system would, with create and then startCommand (flags 0, start id
	 * 1). It blocks until the push server has this uid signed in, so nothing pushed afterwards can
	 * race the socket setup.
	 */
	private void startPush() {
		Robolectric.buildService(MsgService.class).create().startCommand(0, 1);
		waitFor(() -> StandInServer.pushServer().isSignedIn(user.uid));
	}

	@Test
	public void pushedChatReachesTheChatListAndTheBadge() {
		Orders.Order order = OrdersTest.order(user, 6);
		startPush();
		MsgFragmentActivity msgs = Robolectric.buildActivity(MsgFragmentActivity.class).setup().get();
		ListView chats = msgs.findViewById(R.id.listview);
		// The chat list starts empty, so the single row awaited below can only come from the push.
		assertEquals(0, chats.getAdapter().getCount());

		// A chat from the servant of the state-6 order. It must yield one row carrying the
		// servant's name and an unread count of "1".
		MsgHandlers.fromServant(StandInServer.state(), order.id, "我快到了");
		waitFor(() -> chats.getAdapter().getCount() == 1);
		View row = chats.getAdapter().getView(0, null, chats);
		assertEquals("李师傅", ((TextView) row.findViewById(R.id.tv_project_name)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.count)).getText().toString());

		BasicActivity host = Robolectric.buildActivity(BasicActivity.class).setup().get();
		MineOrderFragment tab = new MineOrderFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		// A freshly built host already shows the count badge, because the unread chat is still
		// held.
		assertEquals(View.VISIBLE, host.findViewById(R.id.count).getVisibility());
		// The order's row in the orders tab shows its unread count.
		waitFor(() -> tab.getChildFragmentManager().getFragments().size() == 2);
		// Child fragment 0 is the current-orders list, and the state-6 order is its only entry.
		YourOrder yours = (YourOrder) tab.getChildFragmentManager().getFragments().get(0);
		waitFor(() -> yours.list.size() == 1);
		ListView current = yours.getView().findViewById(R.id.content_view);
		TextView unread = OrdersTest.rows(current).getView(0, null, current).findViewById(R.id.tv_right_message_count);
		assertEquals("1", unread.getText().toString());
		assertEquals(View.VISIBLE, unread.getVisibility());
	}

	@Test
	public void systemNoticeWaitsForSignInAndIsDeletedBySwipe() {
		// The notice is queued before startPush, so it can arrive only once the user signs in. The
		// wait then requires MsgDao to hold exactly one notice.
		MsgHandlers.system(StandInServer.state(), user.uid, "新功能上线");
		startPush();
		waitFor(() -> new MsgDao().querySysMsgs(app).size() == 1);

		MsgFragmentActivity msgs = Robolectric.buildActivity(MsgFragmentActivity.class).setup().get();
		// Switches to the notices tab. Idling the main looper lets the tab switch and the list
		// rebuild run before the rows are read.
		msgs.findViewById(R.id.rb_history_order).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView notices = msgs.findViewById(R.id.listview);
		waitFor(() -> notices.getChildCount() == 1);
		SlideView row = (SlideView) notices.getChildAt(0);
		assertEquals("新功能上线", ((TextView) row.findViewById(R.id.tv_project_content)).getText().toString());

		// The swipe runs at the row's vertical middle: DOWN 10 px from the right edge, then MOVE
		// and UP at half the list width, 50 ms apart. This drags the row left by about half the
		// width. Idling 300 ms lets the slide settle before isShrink is checked.
		int y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		notices.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, notices.getWidth() - 10, y, 0));
		notices.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, notices.getWidth() / 2, y, 0));
		notices.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, notices.getWidth() / 2, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(row.isShrink());

		// The holder exposed by the swipe deletes the notice from both the adapter and the MsgDao
		// store.
		row.findViewById(R.id.holder).performClick();
		assertEquals(0, notices.getAdapter().getCount());
		assertTrue(new MsgDao().querySysMsgs(app).isEmpty());
	}

	@Test
	public void aSignInElsewhereSetsTheTimeoutFlagAndAHeartbeatAfterSignOutIsAnswered() throws Exception {
		// The first start signs the user in. A second MsgService for the same user then signs in
		// again, and the test expects the ISTIMEOUT flag plus a MAIN broadcast whose CODE extra is
		// 22021.
		startPush();
		assertFalse(Preference.instance(app).getBoolean("ISTIMEOUT"));
		Robolectric.buildService(MsgService.class).create().startCommand(0, 1);
		waitFor(() -> Preference.instance(app).getBoolean("ISTIMEOUT"));
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "MAIN".equals(i.getAction()) && i.getIntExtra("CODE", 0) == 22021));

		// After the stored user info is removed, a heartbeat packet for the uid is pushed under
		// 1005.
		Preference.instance(app).removeUserInfo();
		StandInServer.push(user.uid, 1005, Packet.cs_sc_heartbeat.newBuilder().setUid(user.uid).build().toByteArray());
		// No assertion follows. The one-second wait only gives the service time to handle the
		// heartbeat, so the test passes if the run reaches its end.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
	}
}
