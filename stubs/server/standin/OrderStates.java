// Stand-in for the app's server: the order states it uses and their texts, served as
// /orderstate.json (the app's ORDERSTATE table; StatusDao reads keys "0" to "30"). The numbers
// follow ContantsUtil.OrderType.
package standin;

import java.util.Map;
import java.util.TreeMap;

public class OrderStates {

	private static final Map<Integer, String> TEXTS = new TreeMap<Integer, String>();

	static {
		TEXTS.put(0, "订单操作");
		TEXTS.put(1, "技师已接单");
		TEXTS.put(2, "技师已拒单");
		TEXTS.put(3, "技师已抢单");
		TEXTS.put(4, "服务已完成");
		TEXTS.put(5, "等待技师接单");
		TEXTS.put(6, "已支付");
		TEXTS.put(7, "订单已取消");
		TEXTS.put(8, "用户已确认");
		TEXTS.put(9, "用户已拒绝");
		TEXTS.put(10, "技师加价");
		TEXTS.put(11, "服务中");
		TEXTS.put(12, "加钟");
		TEXTS.put(13, "已评价");
		TEXTS.put(14, "未用状态");
		TEXTS.put(15, "技师迟到");
		TEXTS.put(16, "订单被拒绝");
		TEXTS.put(17, "异常结束");
		TEXTS.put(18, "等待服务");
		TEXTS.put(19, "即将服务");
		TEXTS.put(20, "已接单");
		TEXTS.put(21, "订单改派");
		TEXTS.put(22, "已过期");
		TEXTS.put(23, "已取消");
		for (int i = 24; i <= 32; i++) {
			TEXTS.put(i, "状态" + i);
		}
	}

	public static synchronized String text(int state) {
		return TEXTS.get(state);
	}

	public static synchronized Map<Integer, String> texts() {
		return new TreeMap<Integer, String>(TEXTS);
	}
}
