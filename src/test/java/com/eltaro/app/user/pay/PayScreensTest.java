/*
 * Tests the wallet screen and the payment of an order through SurePayActivity and the pay-password
 * screen, using the user and wallet from PayTestBase. Orders are added straight to StandInServer's
 * Orders area with a price of 120. Each test sets the wallet's balance and password first, then
 * checks the toasts, the order's paid flag and the balance that remains. Balance, wrong-password
 * and low-balance cases, plus an Alipay try, are covered.
 */
package com.eltaro.app.user.pay;

import static com.eltaro.app.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.user.MainActivity;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.fragment.MineOrderFragment;
import com.eltaro.app.user.activity.fragment.SurePayActivity;
import com.eltaro.app.user.activity.pay.WalletActivity;
import com.eltaro.app.user.activity.paypwd.PayConmmandHaveActivity;
import com.eltaro.app.user.activity.paypwd.PayPhonePasswordActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import standin.Orders;
import standin.StandInServer;

/**
 * The screens that reach MainActivity: the wallet, and paying an order of 120 (made in the
 * stand-in's orders, as the booking screens leave it).
 */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest extends PayTestBase {

	private Orders.Order order() {
		// The servant is left empty and only the price is set; no booking screen is involved.
		Orders.Order order = StandInServer.state().area(Orders.class).add(user.uid);
		order.servant = "";
		order.totalprice = 120;
		return order;
	}

	private SurePayActivity surePay(Orders.Order order) {
		Bundle bundle = new Bundle();
		// SurePayActivity reads the order's info record from the "order" extra.
		bundle.putSerializable("order", order.info());
		return Robolectric.buildActivity(SurePayActivity.class, new Intent().putExtras(bundle)).setup().get();
	}

	/** PayConmmandHaveActivity as SurePayActivity starts it, no coupons chosen. */
	private PayConmmandHaveActivity passwordScreen(Orders.Order order) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order.info());
		// An empty "poscount" list means no coupon positions are passed.
		bundle.putSerializable("poscount", new ArrayList<Integer>());
		return Robolectric.buildActivity(PayConmmandHaveActivity.class, new Intent().putExtras(bundle)).setup().get();
	}

	@Test
	public void theWalletShowsBalanceAndCardsAndSendsAFirstPayPasswordToBeSet() {
		// The two fields are shown summed to two decimals: 12.5 + 3 = 15.50.
		wallet.balance = 12.5f;
		wallet.recharbalance = 3f;
		WalletActivity screen = Robolectric.buildActivity(WalletActivity.class).setup().get();
		TextView money = (TextView) screen.findViewById(R.id.tv_money);
		waitFor(() -> "15.50".equals(money.getText().toString()));
		ListView cards = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> cards.getAdapter() != null);
		// The pull-to-refresh header and footer rows are subtracted, so 3 counts only the cards.
		assertEquals(3, cards.getCount() - cards.getHeaderViewsCount() - cards.getFooterViewsCount());
		// This wallet has no payPwd, so top_view_next must lead to the SMS check with returncode
		// "no".
		screen.findViewById(R.id.top_view_next).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(PayPhonePasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("no", next.getStringExtra("returncode"));
	}

	@Test
	public void anOrderIsPaidFromTheBalanceWithThePayPassword() {
		wallet.balance = 200;
		wallet.payPwd = "147258";
		Orders.Order order = order();
		SurePayActivity pay = surePay(order);
		TextView balance = (TextView) pay.findViewById(R.id.tv_balance);
		waitFor(() -> "200.00".equals(balance.getText().toString()));
		// rl_balance selects payment from the balance before btn_ok is pressed.
		pay.findViewById(R.id.rl_balance).performClick();
		pay.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);

		PayConmmandHaveActivity password = Robolectric.buildActivity(PayConmmandHaveActivity.class,
				shadowOf(pay).getNextStartedActivity()).setup().get();
		typePassword(password.findViewById(R.id.securityPasswordEditText), "147258");
		waitForToast("支付成功");
		// A paid order ends the password screen with result 250. It also charges the price,
		// leaving 200 - 120 = 80.
		assertEquals(250, shadowOf(password).getResultCode());
		assertTrue(order.paid);
		assertEquals(80f, wallet.balance, 0);
		// The main screen opens on the orders tab alone.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(password).getNextStartedActivity()).setup().get();
		// Each tab fragment must be shown exactly when it is the orders tab.
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			assertEquals(tab instanceof MineOrderFragment, !tab.isHidden());
		}
	}

	@Test
	public void aWrongPayPasswordPaysNothing() {
		wallet.balance = 200;
		wallet.payPwd = "147258";
		Orders.Order order = order();
		// The password differs only in its last digit, so neither the order nor the balance may
		// change.
		typePassword(passwordScreen(order).findViewById(R.id.securityPasswordEditText), "147259");
		waitForToast("支付口令错误");
		assertFalse(order.paid);
		assertEquals(200f, wallet.balance, 0);
	}

	@Test
	public void aBalanceTooLowPaysNothing() {
		// A balance of 100 is below the price of 120.
		wallet.balance = 100;
		wallet.payPwd = "147258";
		Orders.Order order = order();
		typePassword(passwordScreen(order).findViewById(R.id.securityPasswordEditText), "147258");
		waitForToast("余额不足");
		assertFalse(order.paid);
	}

	@Test
	public void anAlipayTryIsAnsweredUnpaid() {
		Orders.Order order = order();
		SurePayActivity pay = surePay(order);
		// The Alipay row is chosen. PayTask was reset in setUp, and the attempt must end with the
		// Alipay failure toast and the order unpaid.
		pay.findViewById(R.id.ll_alipay).performClick();
		pay.findViewById(R.id.btn_ok).performClick();
		waitForToast("支付宝支付失败");
		assertFalse(order.paid);
	}
}
