/*
 * Tests topping up the wallet and buying a recharge card, each answered as unpaid by the payment
 * SDK layer, plus the paging of the recharge history. The user and server-side wallet come from
 * PayTestBase. Checks read the wallet's history and balance, the requests recorded by WXAPIFactory
 * and PayTask, and the toasts. The screens are built from the intents the previous screens start.
 */
package com.eltaro.app.user.pay;

import static com.eltaro.app.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.pay.BalExplainActivity;
import com.eltaro.app.user.activity.pay.PayMoneyActivity;
import com.eltaro.app.user.activity.pay.TopupActivity;
import com.eltaro.app.user.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import msg.protobuf.data.Data;
import standin.PayData;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends PayTestBase {

	@Test
	public void topUpByWechatIsRecordedAndAnsweredUnpaid() {
		TopupActivity topup = Robolectric.buildActivity(TopupActivity.class,
				new Intent().putExtra("money", "0.00")).setup().get();
		((EditText) topup.findViewById(R.id.et_money)).setText(".");
		topup.findViewById(R.id.btn_ok).performClick();
		waitForToast("请输入充值金额");
		((EditText) topup.findViewById(R.id.et_money)).setText("50");
		((View) topup.findViewById(R.id.radiowx).getParent()).performClick();
		topup.findViewById(R.id.btn_ok).performClick();
		// Waits until the WeChat request has been handed to the SDK, which comes after the server
		// records the top-up.
		waitFor(() -> !WXAPIFactory.getSentReqs().isEmpty());

		Data.recharge_info recharge = wallet.history.get(0);
		assertEquals(50f, recharge.getRmb(), 0);
		assertEquals(0, recharge.getState());
		// The recharge is kept at state 0, meaning unpaid, and its prepayId is "wx" followed by
		// the recharge's order id.
		assertEquals("wx" + recharge.getOrderid(), ((PayReq) WXAPIFactory.getSentReqs().get(0)).prepayId);
		Intent back = shadowOf(topup).getNextStartedActivity();
		// The entry screen is built from the intent TopupActivity started. It reports the
		// user-cancel toast, finishes, and leaves the balance at 0.
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, back).setup().get();
		waitForToast("用户取消!");
		assertTrue(entry.isFinishing());
		assertEquals(0f, wallet.balance, 0);
	}

	@Test
	public void rechargeCardByAlipayIsAnsweredUnpaid() {
		// Buys the first card the server offers.
		Data.tb_rechargeable_card_info card = StandInServer.state().area(PayData.class).cards.get(0);
		wallet.balance = 12.5f;
		wallet.recharbalance = 3f;
		PayMoneyActivity pay = Robolectric.buildActivity(PayMoneyActivity.class,
				new Intent().putExtra("data", card)).setup().get();
		((View) pay.findViewById(R.id.radioalipay).getParent()).performClick();
		TextView balance = (TextView) pay.findViewById(R.id.tv_balance);
		// The balance line shows the two fields summed, 12.5 + 3 = 15.50, with the yuan suffix.
		waitFor(() -> "15.50元".equals(balance.getText().toString()));
		pay.findViewById(R.id.btn_ok).performClick();
		waitForToast("支付宝支付失败");
		// The order string handed to PayTask carries a total_fee of 100.00. The recharge stays at
		// state 0 and the balance is unchanged.
		assertTrue(PayTask.getOrders().get(0).contains("total_fee=\"100.00\""));
		assertEquals(0, wallet.history.get(0).getState());
		assertEquals(12.5f, wallet.balance, 0);
	}

	@Test
	public void rechargeHistoryComesPageByPage() {
		// Twelve paid records with order id and amount from 1 to 12.
		for (int i = 1; i <= 12; i++) {
			wallet.history.add(Data.recharge_info.newBuilder().setOrderid(i).setRmb(i).setState(1)
					.setBank("支付宝支付").setRechgedate(PayData.now()).build());
		}
		BalExplainActivity history = Robolectric.buildActivity(BalExplainActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.content_view);
		// The first page shows 10 records, newest first, so item 0 is the one worth 12.
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals(12f, ((Data.recharge_info) list.getAdapter().getItem(0)).getRmb(), 0);
		// Loading more appends the last two, so item 11 is the one worth 1.
		history.onLoadMore(null);
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals(1f, ((Data.recharge_info) list.getAdapter().getItem(11)).getRmb(), 0);
	}
}
