/*
 * Tests the "my orders" screens. Orders are built directly in StandInServer's Orders area, then
 * the order lists, details, cancel, evaluate, add-time and order-again activities are opened from
 * them. Checks cover both the shown text and the server-side order objects. signIn, order, with,
 * text and rows are static helpers that MessagesTest reuses. Every test starts from signIn, which
 * also loads the return-code and order-state texts that the screens read from Preference.
 * Asynchronous replies are awaited by polling with waitFor.
 */
package com.eltaro.app.user.orders;

import static com.eltaro.app.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.user.TestSupport;
import com.eltaro.app.user.HistoryDetalilsActivity;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.diy.dto.Status;
import com.eltaro.app.user.activity.diy.dto.StatusDao;
import com.eltaro.app.user.activity.fm.HistoryOrder;
import com.eltaro.app.user.activity.fm.YourOrder;
import com.eltaro.app.user.activity.fragment.AddTimeActivity;
import com.eltaro.app.user.activity.fragment.AgainOrderActivity;
import com.eltaro.app.user.activity.fragment.CancelOrderActivity;
import com.eltaro.app.user.activity.fragment.EvaluateActivity;
import com.eltaro.app.user.activity.fragment.MineOrderFragment;
import com.eltaro.app.user.activity.fragment.OrderDetalilsActivity;
import com.eltaro.app.user.activity.fragment.SurePayActivity;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.DbOpenHelper;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.StreamUtil;
import com.eltaro.app.user.widget.wheel.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import msg.protobuf.data.Data;
import standin.Catalog;
import standin.OrderHandlers;
import standin.Orders;
import standin.ServantData;
import standin.StandInServer;
import standin.User;

/**
 * My orders: the two lists and what their rows open, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	static User signIn() {
		// The phone is "137" followed by nanoTime modulo 100000000, at most eight digits, so each
		// run usually gets a new user.
		User user = TestSupport.signIn("137" + (System.nanoTime() % 100000000L));
		AppApplication app = AppApplication.getInstance();
		// The shared DbOpenHelper database is closed before the texts are loaded.
		DbOpenHelper.getInstance(app).closeDB();
		app.loadRcode();
		app.loadOrderState();
		// Both RECODE and ORDERSTATE must be stored before the caller goes on, because the list
		// and detail screens read them.
		waitFor(() -> Preference.instance(app).getString("RECODE") != null
				&& Preference.instance(app).getString("ORDERSTATE") != null);
		return user;
	}

	/** An order of project 1 with servant S1001 today at 10:00, gone through 5 to the state. */
	static Orders.Order order(User user, int state) {
		// Every order uses servant S1001 and that servant's item for project 1.
		Catalog.Servant servant = StandInServer.state().area(Catalog.class).servant("S1001");
		Orders.Order o = StandInServer.state().area(Orders.class).add(user.uid);
		o.servant = servant.id;
		o.items.add(new Orders.Item(servant.itemFor(1), 1, 1, 98));
		// Formatting the current time as yyyy/MM/dd keeps only today's day, and DateUtil.getTime
		// turns that back into the stored date.
		o.orderdate = DateUtil.getTime(DateUtil.parseToString(System.currentTimeMillis(), "yyyy/MM/dd"));
		o.shours = 10;
		o.duration = 11;
		o.minutes = 60;
		o.address = "幸福路" + o.id + "号";
		// Every order passes through state 5 first and then moves to the requested state. For
		// example, order(user, 13) sets 5 and then 13, while order(user, 5) sets 5 only once.
		o.setState(5);
		if (state != 5) {
			o.setState(state);
		}
		return o;
	}

	static Intent with(Class<?> cls, Orders.Order o) {
		// The screens take the server's orderInfo record for this order from the "order" extra.
		return new Intent(AppApplication.getInstance(), cls)
				.putExtra("order", OrderHandlers.orderInfo(StandInServer.state(), o));
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static Adapter rows(ListView list) {
		// A ListView with headers or footers wraps its adapter in HeaderViewListAdapter.
		// Unwrapping it makes position 0 the first data row, not a header.
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private User user;

	@Before
	public void setUp() {
		user = signIn();
	}

	@Test
	public void listsCurrentAndPastOrdersAndOpensOne() {
		// The orders in states 6 and 4 appear in the current list and the one in state 13 in
		// history, as the waits below require.
		Orders.Order paid = order(user, 6);
		order(user, 13);
		order(user, 4);
		BasicActivity host = Robolectric.buildActivity(BasicActivity.class).setup().get();
		MineOrderFragment tab = new MineOrderFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		waitFor(() -> tab.getChildFragmentManager().getFragments().size() == 2);
		YourOrder yours = (YourOrder) tab.getChildFragmentManager().getFragments().get(0);
		HistoryOrder history = (HistoryOrder) tab.getChildFragmentManager().getFragments().get(1);
		waitFor(() -> yours.list.size() == 2 && history.list.size() == 1);
		assertEquals(13, history.list.get(0).getOdif().getState());
		ListView current = yours.getView().findViewById(R.id.content_view);
		// The served order (newest first) offers a refund by phone.
		View served = rows(current).getView(0, null, current);
		// The call button opens a dialog, and its textView3 confirms. The started intent must be
		// ACTION_CALL to the fixed number.
		served.findViewById(R.id.bt_call_server).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.textView3).performClick();
		Intent call = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		// Row 1 is the state-6 order; its state and button texts are checked.
		View row = rows(current).getView(1, null, current);
		assertEquals("已支付", text(row, R.id.tv_state));
		assertEquals("等待服务", text(row, R.id.bt_pay_money));

		row.findViewById(R.id.bt_order_detail).performClick();
		// Robolectric only records started activities, so each next screen is built here from the
		// captured intent.
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(OrderDetalilsActivity.class.getName(), next.getComponent().getClassName());
		OrderDetalilsActivity details = Robolectric.buildActivity(OrderDetalilsActivity.class, next).setup().get();
		ListView log = ((PullToRefreshListView) details.findViewById(R.id.content_view)).getRefreshableView();
		// The state log loads asynchronously into the pull-to-refresh list. It must reach two
		// rows, and row 1 must show the paid state text.
		waitFor(() -> log.getAdapter() != null && rows(log).getCount() == 2);
		View state = rows(log).getView(1, null, log);
		assertEquals("已支付", text(state, R.id.tv_message));
		assertEquals(paid.address, text(details, R.id.tv_server_address));
	}

	@Test
	public void pastOrderOpensItsDetailsAndOrderAgain() throws InterruptedException {
		Orders.Order done = order(user, 13);
		HistoryDetalilsActivity details = Robolectric.buildActivity(HistoryDetalilsActivity.class,
				with(HistoryDetalilsActivity.class, done)).setup().get();
		// btn_ok on a past order's details starts AgainOrderActivity, which is built next from
		// that intent.
		details.findViewById(R.id.btn_ok).performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(AgainOrderActivity.class.getName(), next.getComponent().getClassName());

		AgainOrderActivity again;
		TextView hours;
		// The technician's free hours (53849) read the orders, so holding them holds that chain back
		// while the working hours (33061) run to their last day: the wheels wait for both.
		synchronized (StandInServer.state().area(Orders.class)) {
			again = Robolectric.buildActivity(AgainOrderActivity.class, next).setup().get();
			hours = hoursLine(again);
			// While the lock is held, the main looper is pumped every 20 ms for up to 3 s until
			// the hours line starts with the expected prefix. Once the lock is released, waitFor
			// lets the held-back chain finish.
			long end = System.currentTimeMillis() + 3000;
			while (!hours.getText().toString().startsWith("根据") && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		}
		waitFor(() -> hours.getText().toString().startsWith("根据"));
		// A zero-hour duration in the line would mean the wheels were filled before both replies
		// arrived.
		assertFalse(hours.getText().toString().contains("时长0小时"));
		// Counting beforehand lets the test check that the click adds exactly one order. The
		// newest order is the last one returned by ofUser, and it must be for project 1.
		int before = StandInServer.state().area(Orders.class).ofUser(user.uid).size();
		again.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> shadowOf(again).getNextStartedActivity() != null || again.isFinishing());
		List<Orders.Order> mine = StandInServer.state().area(Orders.class).ofUser(user.uid);
		assertEquals(before + 1, mine.size());
		Orders.Order placed = mine.get(mine.size() - 1);
		assertEquals(1, placed.items.get(0).pdid);
	}

	@Test
	public void orderAgainRefusesAFullHour() {
		// The state-5 order keeps S1001 busy from 10:00. Ordering again at that hour must be
		// refused.
		Orders.Order taken = order(user, 5);
		AgainOrderActivity again = Robolectric.buildActivity(AgainOrderActivity.class,
				with(AgainOrderActivity.class, order(user, 13))).setup().get();
		TextView hours = hoursLine(again);
		waitFor(() -> hours.getText().toString().startsWith("根据"));
		((WheelView) again.findViewById(R.id.timebucket2)).setCurrentItem(taken.shours - ServantData.WORK_START);
		int before = StandInServer.state().area(Orders.class).ofUser(user.uid).size();
		// Clearing the toasts first makes the awaited toast belong to this click. The unchanged
		// order count shows nothing was placed.
		ShadowToast.reset();
		again.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请选择时间！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, StandInServer.state().area(Orders.class).ofUser(user.uid).size());
	}

	/** The hours line is the last view under the wheels' column (the service rows have their own tv_content). */
	static TextView hoursLine(AgainOrderActivity again) {
		// timebucket1's parent's parent is the column that holds the wheels, and the hours line is
		// that column's last child.
		ViewGroup column = (ViewGroup) again.findViewById(R.id.timebucket1).getParent().getParent();
		return (TextView) column.getChildAt(column.getChildCount() - 1);
	}

	@Test
	public void cancelsAnOrderWithACause() {
		Orders.Order o = order(user, 6);
		OrderDetalilsActivity details = Robolectric.buildActivity(OrderDetalilsActivity.class,
				with(OrderDetalilsActivity.class, o)).setup().get();
		// top_view_next on the details screen opens CancelOrderActivity.
		details.findViewById(R.id.top_view_next).performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(CancelOrderActivity.class.getName(), next.getComponent().getClassName());

		CancelOrderActivity cancel = Robolectric.buildActivity(CancelOrderActivity.class, next).setup().get();
		// The label of the first cause is read before ch1 is ticked, because the server stores
		// that text in refused.
		String cause = text(cancel, R.id.tv1);
		cancel.findViewById(R.id.ch1).performClick();
		cancel.findViewById(R.id.btn_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.textView3).performClick();
		waitFor(cancel::isFinishing);
		// After confirming, the cancel screen finishes with result 300, and the order becomes
		// CANCELLED on the server.
		assertEquals(300, shadowOf(cancel).getResultCode());
		assertEquals(OrderHandlers.CANCELLED, o.state);
		assertEquals(cause, o.refused);

		// Robolectric does not route results between screens, so the details screen is handed the
		// 300 by hand and must finish on it.
		shadowOf(details).receiveResult(next, 300, null);
		assertTrue(details.isFinishing());
	}

	@Test
	public void anOrderInServiceCannotBeCancelled() {
		// The order is in state 11. The server answers the cancel with a toast, the screen stays
		// open and the state stays 11.
		Orders.Order o = order(user, 11);
		CancelOrderActivity cancel = Robolectric.buildActivity(CancelOrderActivity.class,
				with(CancelOrderActivity.class, o)).setup().get();
		((EditText) cancel.findViewById(R.id.et_content)).setText("不想要了");
		cancel.findViewById(R.id.btn_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.textView3).performClick();
		waitFor(() -> "订单当前状态不能取消".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cancel.isFinishing());
		assertEquals(11, o.state);
	}

	@Test
	public void evaluatesAServedOrder() {
		Orders.Order o = order(user, 4);
		EvaluateActivity eval = Robolectric.buildActivity(EvaluateActivity.class,
				with(EvaluateActivity.class, o)).setup().get();
		ListView list = eval.findViewById(R.id.listview);
		// Idling lays the list out: child 0 holds the comment field and child 1 the submit button.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getChildCount());
		((EditText) list.getChildAt(0).findViewById(R.id.et_content)).setText("手法很好");
		list.getChildAt(1).findViewById(R.id.btn_ok).performClick();
		waitFor(eval::isFinishing);
		// On success the order becomes COMMENTED, and the comment is the last one stored for
		// S1001.
		assertEquals(OrderHandlers.COMMENTED, o.state);
		List<Data.comment_info> comments = StandInServer.state().area(ServantData.class).comments("S1001");
		assertEquals("手法很好", comments.get(comments.size() - 1).getComment());
	}

	@Test
	public void addsTimeToAnOrderInService() {
		Orders.Order o = order(user, 11);
		// The projects tab keeps the index under 50962; AddTimeActivity reads it from there.
		final boolean[] kept = new boolean[1];
		// kept is a one-element array so the anonymous callback can set it. err does nothing, so
		// if the request fails, kept never becomes true.
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(51080, new byte[0]), new HttpUtil.CallBack() {
			public void callback(ProBuf proBuf) {
				StreamUtil.saveObject("50962", proBuf.getObj());
				kept[0] = true;
			}

			public void err(ProBuf proBuf) {
			}
		});
		waitFor(() -> kept[0]);

		AddTimeActivity add = Robolectric.buildActivity(AddTimeActivity.class, with(AddTimeActivity.class, o)).setup().get();
		ListView list = ((PullToRefreshListView) add.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() > 0);
		// Adds the first service row and then orders. The screen finishes and starts
		// SurePayActivity.
		rows(list).getView(0, null, list).findViewById(R.id.iv_shop_add).performClick();
		add.findViewById(R.id.tv_order).performClick();
		waitFor(() -> add.isFinishing());
		Intent pay = shadowOf(add).getNextStartedActivity();
		assertEquals(SurePayActivity.class.getName(), pay.getComponent().getClassName());
		List<Orders.Order> mine = StandInServer.state().area(Orders.class).ofUser(user.uid);
		Orders.Order added = mine.get(mine.size() - 1);
		// The added order is the newest of the user's orders. It keeps the original date and
		// starts at the original order's duration value (11 as order() sets it).
		assertEquals(o.orderdate, added.orderdate);
		assertEquals(o.duration, added.shours);
	}

	@Test
	public void orderStateTextsAreFetchedAndKept() {
		final Status[] got = new Status[1];
		// StatusDao.call hands the fetched Status to the callback. The test expects 31 entries and
		// a copy saved by StreamUtil under "status".
		new StatusDao().call(status -> got[0] = status);
		waitFor(() -> got[0] != null);
		assertEquals(31, got[0].getStatus().size());
		assertNotNull(StreamUtil.getObject("status", Status.class));
	}
}
