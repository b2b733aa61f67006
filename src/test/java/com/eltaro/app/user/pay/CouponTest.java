/*
 * Activates coupon numbers on CouponGetActivity for the user that PayTestBase signs in. A valid
 * number must add a list row worth 20 and put that coupon in the user's server-side wallet.
 * Repeating that number, or giving one too long for a long, must get a toast instead.
 */
package com.eltaro.app.user.pay;

import static com.eltaro.app.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.fragment.CouponGetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponTest extends PayTestBase {

	@Test
	public void anActivatedCouponShowsInTheList() {
		CouponGetActivity coupons = Robolectric.buildActivity(CouponGetActivity.class).setup().get();
		ListView list = (ListView) coupons.findViewById(R.id.content_view);
		((EditText) coupons.findViewById(R.id.et_couponno)).setText("880002");
		// Clicking rl_couponno submits whatever number is in et_couponno.
		coupons.findViewById(R.id.rl_couponno).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		TextView money = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_money);
		assertEquals("20", money.getText().toString());
		// The wallet is the server-side object, so the coupon is read there directly.
		assertEquals(880002L, wallet.coupons.get(0).id);

		((EditText) coupons.findViewById(R.id.et_couponno)).setText("880002");
		// The same number a second time must be answered with the already-activated toast.
		coupons.findViewById(R.id.rl_couponno).performClick();
		waitForToast("优惠券已被激活");

		// Digits past a long's range get the prompt, not a crash.
		((EditText) coupons.findViewById(R.id.et_couponno)).setText("12345678901234567890");
		// Twenty digits are one more than the 19 of Long.MAX_VALUE (9223372036854775807), so the
		// number cannot be parsed into a long.
		coupons.findViewById(R.id.rl_couponno).performClick();
		waitForToast("请输入优惠券序列号");
	}
}
