package com.eltaro.app.user.booking;

import static com.eltaro.app.user.TestSupport.signIn;
import static com.eltaro.app.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.diy.dto.TbProduct;
import com.eltaro.app.user.activity.fragment.AddressActivity;
import com.eltaro.app.user.activity.fragment.AddressChangeActivity;
import com.eltaro.app.user.activity.fragment.BookOrderActivity;
import com.eltaro.app.user.activity.fragment.MyLocActivity;
import com.eltaro.app.user.activity.fragment.ProjectDetalilsActivity;
import com.eltaro.app.user.activity.fragment.ServerProjectFragment;
import com.eltaro.app.user.activity.fragment.SureAddressActivity;
import com.eltaro.app.user.activity.fragment.SureOrderActivity;
import com.eltaro.app.user.activity.fragment.SurePayActivity;
import com.eltaro.app.user.activity.msg.dao.MsgDao;
import com.eltaro.app.user.activity.msg.dto.ChatMsg;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.util.BroadcastUtil;
import com.eltaro.app.user.util.DbOpenHelper;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.wheel.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import msg.protobuf.data.Data;
import standin.Catalog;
import standin.Contacts;
import standin.Orders;
import standin.StandInServer;
import standin.User;

/**
 * The service projects tab and booking an order, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandInServer.ensureRunning();
		// Closes the database the helper's shared instance holds, so the test does not start on a
		// connection from an earlier test.
		DbOpenHelper.getInstance(app).closeDB();
		HttpUtil.initData(null, null);
		shadowOf(Looper.getMainLooper()).idle(); // the first location fix
	}

	private static Intent next(Activity a) {
		// Robolectric removes the Intent from the queue, so a second call returns the next start
		// or null.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the catalog entries in the order of the ids given, as the ArrayList that the booking
	 * screens read from their "data" extra.
	 */
	private static ArrayList<Data.tb_products_info> projects(long... ids) {
		ArrayList<Data.tb_products_info> list = new ArrayList<Data.tb_products_info>();
		for (long id : ids) {
			list.add(StandInServer.state().area(Catalog.class).project(id).info());
		}
		return list;
	}

	@Test
	public void indexCartNoticeAndProject() {
		ChatMsg notice = new ChatMsg();
		// A message of type 4 is stored as a notice, which the tab later shows after the 22020
		// broadcast.
		notice.msgtype = 4;
		notice.msgContent = "新店开业";
		BasicActivity host = Robolectric.buildActivity(BasicActivity.class).setup().get();
		ServerProjectFragment fragment = new ServerProjectFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		View v = fragment.getView();
		ListView list = ((PullToRefreshListView) v.findViewById(R.id.lv_project)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		assertEquals("北京市", ((TextView) v.findViewById(R.id.tv_city)).getText().toString());
		new MsgDao().addChatMsg(app, notice);
		// Code 22020 on the MAIN broadcast makes the fragment read the stored notice into its
		// header line.
		BroadcastUtil.senMainBroadcast(host, "MAIN", 22020, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((TextView) v.findViewById(R.id.TextViewNotice)).getText().toString().startsWith("新店开业"));

		v.findViewById(R.id.tv_order).performClick();
		assertEquals("您还没有选择服务", ShadowToast.getTextOfLatestToast());
		// populateItems lays the rows out as real children, so getChildAt can reach them; it is
		// repeated after each toggle because a click can rebuild them.
		shadowOf(list).populateItems();
		// an activity's tag reads along its line, beside the row's toggle, across the row
		View tag = list.getChildAt(2).findViewById(R.id.lv_list).findViewById(R.id.tv_content);
		// The message carries both widths, so a failure shows how far short the tag fell.
		assertTrue(tag.getWidth() + " of " + list.getWidth(), tag.getWidth() > list.getWidth() / 2);
		list.getChildAt(1).findViewById(R.id.cb_choose).performClick();
		shadowOf(list).populateItems();
		list.getChildAt(2).findViewById(R.id.cb_choose).performClick();
		shadowOf(list).populateItems();
		// Two rows checked give 166 in all; the row opened below costs ￥98, so the other checked
		// row adds ￥68.
		assertEquals("已选2项：  总计： ￥166", ((TextView) v.findViewById(R.id.rl_bottom).findViewById(R.id.tv_content)).getText().toString());
		v.findViewById(R.id.iv_shopping_car).performClick();
		// The cart opens in the fragment's defaultView and lists exactly the two checked items.
		assertEquals(2, ((ListView) fragment.defaultView.findViewById(R.id.lv_shopping)).getAdapter().getCount());
		fragment.defaultView.findViewById(R.id.tv_order).performClick();
		Intent order = next(host);
		assertEquals(SureOrderActivity.class.getName(), order.getComponent().getClassName());
		// Ordering from the cart starts SureOrderActivity with both items in its "data" list.
		assertEquals(2, ((List<?>) order.getSerializableExtra("data")).size());

		// Clicking row 1 opens its project page, which is built from the recorded Intent so its
		// price and text can be read.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent open = next(host);
		Activity details = Robolectric.buildActivity(ProjectDetalilsActivity.class, open).setup().get();
		assertEquals("￥98", text(details, R.id.tv_price));
		assertEquals("经络推拿，舒缓全身肌肉疲劳。", text(details, R.id.tv_content));
	}

	@Test
	public void pickCityShowsItInTheHeader() {
		BasicActivity host = Robolectric.buildActivity(BasicActivity.class).setup().get();
		ServerProjectFragment fragment = new ServerProjectFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		TextView city = fragment.getView().findViewById(R.id.tv_city);
		city.performClick();
		Intent pick = next(host);
		MyLocActivity a = Robolectric.buildActivity(MyLocActivity.class, pick).setup().get();
		ListView list = a.findViewById(R.id.list);
		shadowOf(list).populateItems();
		// Row 2 of the city list is 上海市, which is saved under the SELlOCATION key before the
		// picker finishes.
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals("上海市", Preference.instance(app).getString("SELlOCATION"));
		assertTrue(a.isFinishing());
		// The picker's own result code is handed back rather than a fixed one, so the header
		// update follows whatever it set.
		shadowOf(host).receiveResult(pick, shadowOf(a).getResultCode(), null);
		assertEquals("上海市", city.getText().toString());
	}

	@Test
	public void addAndDeleteContact() {
		User user = signIn("13900000001");
		Contacts contacts = StandInServer.state().area(Contacts.class);
		AddressActivity list = Robolectric.buildActivity(AddressActivity.class).setup().get();
		list.findViewById(R.id.rl_address).performClick();
		Intent add = next(list);
		AddressChangeActivity form = Robolectric.buildActivity(AddressChangeActivity.class, add).setup().get();
		((EditText) form.findViewById(R.id.et_name)).setText("赵先生");
		((EditText) form.findViewById(R.id.et_phone)).setText("13900000002");
		// Saving without an address is refused with a toast and leaves the form open.
		form.findViewById(R.id.btn_ok).performClick();
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.tv_address_c).performClick();
		// Feeds the picker's answer in directly: code 300 and the address under "address", as
		// SureAddressActivity returns it.
		shadowOf(form).receiveResult(next(form), 300, new Intent().putExtra("address", "北京市朝阳区三里屯路19号"));
		form.findViewById(R.id.btn_ok).performClick();
		waitFor(form::isFinishing);
		assertEquals(300, shadowOf(form).getResultCode());
		assertEquals("北京市朝阳区三里屯路19号", contacts.of(user.uid).get(0).getAddress());

		shadowOf(list).receiveResult(add, 300, null);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_contain)).getRefreshableView();
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3); // with the header and footer rows
		shadowOf(rows).populateItems();
		// Row 1 is the first contact, just below the header row; a long click opens the dialog
		// whose textView3 deletes it.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.textView3).performClick();
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertTrue(contacts.of(user.uid).isEmpty());

		// A pull from the top reloads the list.
		contacts.add(user.uid, Data.tb_contactman_info.newBuilder().setName("钱女士").build());
		((PullToRefreshListView) list.findViewById(R.id.lv_contain)).pullToRefresh(true);
		waitFor(() -> rows.getAdapter().getCount() == 3);
	}

	@Test
	public void pickAddressOnMap() {
		SureAddressActivity a = Robolectric.buildActivity(SureAddressActivity.class).setup().get();
		a.findViewById(R.id.tv_sure).performClick();
		// The address must be chosen on the map first, so confirming at once gives a toast.
		assertEquals("地址不能为空！", ShadowToast.getTextOfLatestToast());
		MapView map = a.findViewById(R.id.id_bmapView);
		long t = SystemClock.uptimeMillis();
		// A drag from (100, 100) to (407, 1249) moves the map; all three events share one time, t.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 407, 1249, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 407, 1249, 0));
		// Running the main looper lets the address for the new point reach the text view.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京市朝阳区三里屯路19号", text(a, R.id.tv_address));
		a.findViewById(R.id.tv_address).performClick();
		a.findViewById(R.id.tv_sure).performClick();
		// Confirming returns 300 with the shown address under "address", the pair the forms in
		// this class expect.
		assertEquals(300, shadowOf(a).getResultCode());
		assertEquals("北京市朝阳区三里屯路19号", shadowOf(a).getResultIntent().getStringExtra("address"));
	}

	@Test
	public void bookSignedIn() {
		User user = signIn("13900000003");
		// Marked as default (isdefault 1), this contact is the one the order form fills in on its
		// own.
		StandInServer.state().area(Contacts.class).add(user.uid, Data.tb_contactman_info.newBuilder()
				.setName("钱女士").setPhone("13900000003").setAddress("北京市朝阳区望京街9号").setIsdefault(1).build());
		Intent intent = new Intent(app, SureOrderActivity.class).putExtra("data", projects(1, 2));
		SureOrderActivity a = Robolectric.buildActivity(SureOrderActivity.class, intent).setup().get();
		// Waits until the default contact's address has been loaded into the form.
		waitFor(() -> text(a, R.id.tv_address_c).length() > 0);
		((WheelView) a.findViewById(R.id.timebucket1)).setCurrentItem(1);
		a.findViewById(R.id.btn_ok).performClick();
		// A one-slot array lets the lambda keep the Intent it took off the queue, since each
		// next() call removes it.
		Intent[] pay = new Intent[1];
		waitFor(() -> (pay[0] = next(a)) != null);
		assertEquals(SurePayActivity.class.getName(), pay[0].getComponent().getClassName());
		Data.orders_info order = (Data.orders_info) pay[0].getSerializableExtra("order");
		// Projects 1 and 2 together cost 166, the same total as the two rows checked on the
		// projects tab.
		assertEquals(166, order.getTotalprice(), 0.01);
		// 60 + 45 minutes end in the second hour after the start
		assertEquals(order.getShours() + 2, order.getDuration());
		Orders.Order kept = StandInServer.state().area(Orders.class).get(order.getId());
		assertEquals(user.uid, kept.uid);
		assertEquals("北京市朝阳区望京街9号", kept.address);
		assertEquals(2, kept.items.size());
	}

	@Test
	public void bookAsGuest() {
		Intent intent = new Intent(app, SureOrderActivity.class).putExtra("data", projects(3));
		SureOrderActivity a = Robolectric.buildActivity(SureOrderActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.et_phone)).setText("13900000004");
		a.findViewById(R.id.tv_aquiure).performClick();
		waitFor(() -> StandInServer.state().smsCode("13900000004") != null);
		((EditText) a.findViewById(R.id.et_code)).setText(StandInServer.state().smsCode("13900000004"));
		a.findViewById(R.id.rl_address).performClick();
		// Supplies the address as the map page would, with code 300.
		shadowOf(a).receiveResult(next(a), 300, new Intent().putExtra("address", "北京市海淀区中关村大街27号"));
		((WheelView) a.findViewById(R.id.timebucket1)).setCurrentItem(2);
		a.findViewById(R.id.btn_ok).performClick();
		Intent[] pay = new Intent[1];
		waitFor(() -> (pay[0] = next(a)) != null);
		Data.orders_info order = (Data.orders_info) pay[0].getSerializableExtra("order");
		// Booking as a guest with a valid code creates the user; its uid is then stored locally
		// and owns the order.
		User user = StandInServer.state().userByPhone("13900000004");
		assertEquals(user.uid, Preference.instance(app).getString("UID"));
		assertEquals(user.uid, StandInServer.state().area(Orders.class).get(order.getId()).uid);
	}

	/** BookOrderActivity as the technician page opens it: without a time nothing is sent; without an address the server refuses. */
	@Test
	public void bookOrderNeedsTimeAndAddress() {
		User user = signIn("13900000005");
		ToastTool.orderstatejson = null;
		((AppApplication) app).loadRcode();
		waitFor(() -> Preference.instance(app).getString("RECODE") != null);
		Catalog.Servant servant = StandInServer.state().area(Catalog.class).servant("S1002");
		Data.tb_products_info p = projects(2).get(0);
		TbProduct tb = new TbProduct();
		tb.setId(p.getId());
		tb.setName(p.getName());
		tb.setPrice(p.getPrice());
		tb.setPricingbase(p.getPricingbase());
		tb.setNum(1);
		// The technician's details and id travel with the product, as the technician page passes
		// them.
		tb.setTbInfo(servant.full(0, 0).getNewsrvdsList());
		tb.setTechnicianId(servant.id);
		ArrayList<TbProduct> product = new ArrayList<TbProduct>();
		product.add(tb);
		Bundle b = new Bundle();
		b.putSerializable("product", product);
		BookOrderActivity noTime = Robolectric.buildActivity(BookOrderActivity.class,
				new Intent(app, BookOrderActivity.class).putExtras(b)).setup().get();
		// Without a "date" extra, tapping ok and the address row starts nothing, which the null
		// from next() checks.
		noTime.findViewById(R.id.btn_ok).performClick();
		noTime.findViewById(R.id.rl_address).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, next(noTime));

		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		// Builds tomorrow as year/month月day日10; month gets 1 added because Calendar.MONTH counts
		// from 0.
		String date = c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日10";
		BookOrderActivity a = Robolectric.buildActivity(BookOrderActivity.class,
				new Intent(app, BookOrderActivity.class).putExtras(b).putExtra("date", date)).setup().get();
		a.findViewById(R.id.btn_ok).performClick();
		// With a time but no address the request reaches the server, whose refusal appears as this
		// toast.
		waitFor(() -> "请填写服务地址".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal stores no order for the user.
		assertTrue(StandInServer.state().area(Orders.class).ofUser(user.uid).isEmpty());
	}
}
