// Stand-in for the Alipay SDK's PayTask. No payment service is reached: pay() records the order
// string and answers in Alipay's result form, resultStatus={..};memo={..};result={..}, always
// 6001 (the user cancelled), so nothing is paid. Test hooks: getOrders, reset.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PayTask {
	private static final List<String> orders = new ArrayList<String>();

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			orders.add(orderInfo);
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** No Alipay account exists on this device. */
	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stand-in";
	}

	/** Test hook: the order strings given to pay(), oldest first. */
	public static synchronized List<String> getOrders() {
		return new ArrayList<String>(orders);
	}

	/** Test hook: no recorded orders. */
	public static synchronized void reset() {
		orders.clear();
	}
}
