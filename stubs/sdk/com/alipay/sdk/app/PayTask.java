// Stand-in for the Alipay SDK's PayTask. No payment service is reached: pay() records the order
// string and answers in Alipay's result form, resultStatus={..};memo={..};result={..}, by default
// 6001 (the user cancelled), so nothing is paid. Test hooks: setResultStatus, getOrders, reset.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PayTask {
	private static final List<String> orders = new ArrayList<String>();
	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		String status;
		synchronized (PayTask.class) {
			orders.add(orderInfo);
			status = resultStatus;
		}
		String memo;
		if ("9000".equals(status)) {
			memo = "";
		} else if ("8000".equals(status)) {
			memo = "正在处理中";
		} else if ("6001".equals(status)) {
			memo = "用户中途取消";
		} else {
			memo = "订单支付失败";
		}
		String result = "9000".equals(status) ? orderInfo : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}

	/** No Alipay account exists on this device. */
	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stand-in";
	}

	/** Test hook: the status later pay() calls answer with, e.g. "9000" paid, "4000" failed. */
	public static synchronized void setResultStatus(String status) {
		resultStatus = status;
	}

	/** Test hook: the order strings given to pay(), oldest first. */
	public static synchronized List<String> getOrders() {
		return new ArrayList<String>(orders);
	}

	/** Test hook: back to answering 6001 and no recorded orders. */
	public static synchronized void reset() {
		orders.clear();
		resultStatus = "6001";
	}
}
