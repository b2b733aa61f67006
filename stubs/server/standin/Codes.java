// Stand-in for the app's server: its return codes and their texts, served as /recode.json (the
// app's RECODE table, read by ToastTool). Handler classes add their own codes with define().
package standin;

import java.util.Map;
import java.util.TreeMap;

public class Codes {

	public static final int OK = 1;
	public static final int SMS_CODE_WRONG = 2;
	public static final int ORDER_NOT_EXIST = 15;
	public static final int NOT_SIGNED_IN = 18;
	public static final int NO_PAY_PASSWORD = 26;
	public static final int INNER_ERROR = 20000;
	public static final int NETWORK_ERROR = -20001;
	public static final int EMPTY_REPLY = -20002;

	private static final Map<Integer, String> TEXTS = new TreeMap<Integer, String>();

	static {
		define(OK, "操作成功");
		define(SMS_CODE_WRONG, "验证码错误");
		define(ORDER_NOT_EXIST, "订单不存在");
		define(NOT_SIGNED_IN, "登录已失效，请重新登录");
		define(NO_PAY_PASSWORD, "未设置支付密码");
		define(INNER_ERROR, "服务器内部错误");
		define(NETWORK_ERROR, "网络异常，请检查网络");
		define(EMPTY_REPLY, "服务器无返回");
	}

	public static synchronized void define(int code, String text) {
		TEXTS.put(code, text);
	}

	public static synchronized Map<Integer, String> texts() {
		return new TreeMap<Integer, String>(TEXTS);
	}
}
