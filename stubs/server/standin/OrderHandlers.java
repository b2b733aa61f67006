// Stand-in for the app's server: the my-orders codes. The user's current orders (62784, paged)
// and past orders (16136), an order's state log (51731), cancelling (52671) and commenting
// (56420) an order, from Orders; servants and projects from Catalog and ServantData, and the
// servants an added-time order looks up (13095). Each state change is told to the user as an
// order notice (MsgHandlers).
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class OrderHandlers {

	public static final int CANNOT_CANCEL = 80;
	public static final int CANNOT_COMMENT = 81;

	/** Orders in these states are past orders (16136); the rest are current (62784). */
	static final int[] PAST = { 2, 7, 9, 13, 16, 23 };
	/** States an order can be cancelled in: not yet served. */
	static final int[] CANCELLABLE = { 1, 3, 5, 6, 8, 18, 19, 20 };
	/** States an order can be commented in: served. */
	static final int[] SERVED = { 4, 17 };
	/** The state of an order the user cancelled (the app's OrderType.CANCEL_ORDER). */
	public static final int CANCELLED = 23;
	/** The state of an order the user commented (OrderType.YIJINGPINGLUN). */
	public static final int COMMENTED = 13;
	/** Past orders per page. */
	static final int PAGE = 10;

	public static void register(Dispatcher d) {
		d.register("/servant", 62784, OrderHandlers::currentOrders);
		d.register("/servant", 16136, OrderHandlers::pastOrders);
		d.register("/order", 51731, OrderHandlers::log);
		d.register("/servant", 52671, OrderHandlers::cancel);
		d.register("/pdt", 56420, OrderHandlers::comment);
		d.register("/servant", 13095, OrderHandlers::servants);
		Codes.define(CANNOT_CANCEL, "订单当前状态不能取消");
		Codes.define(CANNOT_COMMENT, "订单当前状态不能评价");
	}

	static boolean in(int[] states, int state) {
		for (int s : states) {
			if (s == state) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The user's current or past orders, newest first.
	 */
	static List<Orders.Order> orders(Request rq, String uid, boolean past) {
		List<Orders.Order> list = new ArrayList<Orders.Order>();
		for (Orders.Order order : rq.state.area(Orders.class).ofUser(uid)) {
			if (in(PAST, order.state) == past) {
				list.add(order);
			}
		}
		Collections.reverse(list);
		return list;
	}

	/**
	 * 62784: the signed-in user's current orders from index start to index count (both included,
	 * as YourOrder pages them).
	 */
	static Reply currentOrders(Request rq) throws Exception {
		Op.cs_getorders q = rq.parse(Op.cs_getorders.parser());
		User user = rq.user();
		if (user == null) {
			return Reply.returncode(Codes.NOT_SIGNED_IN);
		}
		List<Orders.Order> list = orders(rq, user.uid, false);
		Op.sc_orders.Builder reply = Op.sc_orders.newBuilder();
		for (int i = Math.max(0, q.getStart()); i <= q.getCount() && i < list.size(); i++) {
			reply.addLists(orderInfo(rq.state, list.get(i)));
		}
		return Reply.of(62784, reply.build());
	}

	/**
	 * 16136: one page (1, 2...) of the signed-in user's past orders.
	 */
	static Reply pastOrders(Request rq) throws Exception {
		Op.cs_getorders q = rq.parse(Op.cs_getorders.parser());
		User user = rq.user();
		if (user == null) {
			return Reply.returncode(Codes.NOT_SIGNED_IN);
		}
		List<Orders.Order> list = orders(rq, user.uid, true);
		int page = Math.max(1, Integer.parseInt(q.getPage().trim()));
		Op.sc_orders.Builder reply = Op.sc_orders.newBuilder();
		for (int i = (page - 1) * PAGE; i < page * PAGE && i < list.size(); i++) {
			reply.addLists(orderInfo(rq.state, list.get(i)));
		}
		return Reply.of(16136, reply.build());
	}

	/**
	 * 51731: the states the order went through, oldest first, each with its text.
	 */
	static Reply log(Request rq) throws Exception {
		Op.cs_orders_log q = rq.parse(Op.cs_orders_log.parser());
		Orders.Order order = rq.state.area(Orders.class).get(q.getOid());
		if (order == null || !order.uid.equals(q.getUid())) {
			return Reply.returncode(Codes.ORDER_NOT_EXIST);
		}
		Op.sc_order_log.Builder reply = Op.sc_order_log.newBuilder();
		synchronized (order) {
			for (Data.order_state_info s : order.log) {
				reply.addLists(Op.cs_sc_order_state_list_info.newBuilder().setOrderstate(s)
						.setDesc(OrderStates.text(s.getState())));
			}
		}
		return Reply.of(51731, reply.build());
	}

	/**
	 * 52671: the user cancels an order not yet served, giving a cause (kept as refused).
	 */
	static Reply cancel(Request rq) throws Exception {
		Op.cs_order_op q = rq.parse(Op.cs_order_op.parser());
		Orders.Order order = rq.state.area(Orders.class).get(q.getId());
		if (order == null || !order.uid.equals(q.getUid())) {
			return Reply.returncode(Codes.ORDER_NOT_EXIST);
		}
		synchronized (order) {
			if (!in(CANCELLABLE, order.state)) {
				return Reply.returncode(CANNOT_CANCEL);
			}
			order.refused = q.getMsg();
			order.setState(CANCELLED);
		}
		MsgHandlers.orderNotice(rq.state, order);
		return Reply.returncode(Codes.OK);
	}

	/**
	 * 56420: the user comments a served order, one score and text per project; the comments go to
	 * the servant and the order keeps their mean score.
	 */
	static Reply comment(Request rq) throws Exception {
		Op.cs_cmtcommentmutil q = rq.parse(Op.cs_cmtcommentmutil.parser());
		User user = rq.user();
		Orders.Order order = rq.state.area(Orders.class).get(q.getOid());
		if (order == null || user == null || !order.uid.equals(user.uid)) {
			return Reply.returncode(Codes.ORDER_NOT_EXIST);
		}
		synchronized (order) {
			if (!in(SERVED, order.state) || q.getCmtCount() == 0) {
				return Reply.returncode(CANNOT_COMMENT);
			}
			float sum = 0;
			for (Data.comment_info c : q.getCmtList()) {
				sum += c.getScore();
				rq.state.area(ServantData.class).comment(order.servant, user.uid, c.getScore(), c.getComment());
			}
			order.score = sum / q.getCmtCount();
			order.setState(COMMENTED);
		}
		MsgHandlers.orderNotice(rq.state, order);
		return Reply.returncode(Codes.OK);
	}

	/**
	 * 13095: the servants named, each with the items he or she serves.
	 */
	static Reply servants(Request rq) throws Exception {
		Op.sc_servants q = rq.parse(Op.sc_servants.parser());
		Op.sc_servant.Builder reply = Op.sc_servant.newBuilder();
		for (String id : q.getIdlistsList()) {
			Catalog.Servant s = rq.state.area(Catalog.class).servant(id);
			if (s != null) {
				reply.addLists(rq.state.area(ServantData.class).full(s, s.latitude, s.longitude));
			}
		}
		return Reply.of(13095, reply.build());
	}

	/**
	 * The order as the lists show it: the order, its servant, its projects and counts.
	 */
	public static Op.sc_order_info orderInfo(State state, Orders.Order order) {
		Catalog catalog = state.area(Catalog.class);
		Catalog.Servant s = catalog.servant(order.servant);
		Op.sc_order_info.Builder b = Op.sc_order_info.newBuilder().setOdif(order.info())
				.setStif(s.info(s.latitude, s.longitude)).setName(order.name).setGender(order.gender);
		for (Orders.Item item : order.items) {
			Catalog.Project p = catalog.project(item.pdid);
			if (p != null) {
				b.addSrPd(Op.sc_srpb_info.newBuilder().setSrInfo(p.info()).setNum(item.num));
			}
		}
		return b.build();
	}
}
