// Stand-in for the app's server: the technicians' codes (lists by place, search, comments,
// working hours, an order with its servant), answered from Catalog, Orders and ServantData, and
// the keeping of the chat messages the app sends on the push socket (for MsgHandlers).
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import msg.protobuf.chat.Msg;
import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class ServantHandlers {

	/** Sort types of 7298 (Data.location_info.sorttype). */
	public static final int NEAR = 0, MOST_ORDERS = 1, TOP_RATED = 2;
	/** "Nearby" reaches this far. */
	public static final int NEARBY_METRES = 20000;
	/** Comments per page, as the app's ContantsUtil.page. */
	public static final int PAGE = 10;

	public static void register(Dispatcher d) {
		d.register("/pdt", 7298, ServantHandlers::servantsByPlace);
		d.register("/servant", 15261, ServantHandlers::search);
		d.register("/servant", 9900, ServantHandlers::comments);
		d.register("/pdt", 53849, ServantHandlers::freeHours);
		d.register("/pdt", 33061, ServantHandlers::workHours);
		d.register("/order", 41780, ServantHandlers::order);
	}

	static ServantData data(Request rq) {
		return rq.state.area(ServantData.class);
	}

	/**
	 * 7298: the servants nearest first (within NEARBY_METRES), most orders first or best score
	 * first, each with its distance from the given place. None found answers an empty sc_servant,
	 * an empty body.
	 */
	static Reply servantsByPlace(Request rq) throws Exception {
		final Data.location_info loc = rq.parse(Data.location_info.parser());
		List<Catalog.Servant> list = new ArrayList<Catalog.Servant>();
		for (Catalog.Servant s : rq.state.area(Catalog.class).servants) {
			if (loc.getSorttype() != NEAR || metres(s, loc) <= NEARBY_METRES) {
				list.add(s);
			}
		}
		Comparator<Catalog.Servant> order;
		if (loc.getSorttype() == MOST_ORDERS) {
			order = (a, b) -> Integer.compare(b.volume, a.volume);
		} else if (loc.getSorttype() == TOP_RATED) {
			order = (a, b) -> Float.compare(b.score, a.score);
		} else {
			order = Comparator.comparingDouble(s -> metres(s, loc));
		}
		Collections.sort(list, order);
		Op.sc_servant.Builder reply = Op.sc_servant.newBuilder();
		for (Catalog.Servant s : list) {
			reply.addLists(data(rq).full(s, loc.getNAngle(), loc.getEAngle()));
		}
		return Reply.of(7298, reply.build());
	}

	static double metres(Catalog.Servant s, Data.location_info loc) {
		return Catalog.distance(loc.getNAngle(), loc.getEAngle(), s.latitude, s.longitude);
	}

	/**
	 * 15261: the servants whose name holds the text the user typed (Data.servant_info.name), each
	 * with its distance from the user's position (lon the latitude, lot the longitude).
	 */
	static Reply search(Request rq) throws Exception {
		Data.servant_info q = rq.parse(Data.servant_info.parser());
		String text = q.getName().trim();
		Op.sc_servant.Builder reply = Op.sc_servant.newBuilder();
		for (Catalog.Servant s : rq.state.area(Catalog.class).servants) {
			if (!text.isEmpty() && s.name.contains(text)) {
				reply.addLists(data(rq).full(s, q.getLon(), q.getLot()));
			}
		}
		return Reply.of(15261, reply.build());
	}

	/**
	 * 9900: one page (1, 2...) of a servant's comments, newest first, with the commenting user.
	 */
	static Reply comments(Request rq) throws Exception {
		Op.cs_getcomments rqc = rq.parse(Op.cs_getcomments.parser());
		List<Data.comment_info> all = new ArrayList<Data.comment_info>(data(rq).comments(rqc.getUid()));
		Collections.reverse(all);
		int page = Math.max(1, Integer.parseInt(rqc.getPage().trim()));
		Op.sc_comments.Builder reply = Op.sc_comments.newBuilder();
		for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
			Data.comment_info c = all.get(i);
			User user = rq.state.userByUid(c.getUid());
			reply.addCmlists(Op.sc_commentinfo.newBuilder().setCminfo(c)
					.setUsinfo(user != null ? user.info() : Data.user_info.newBuilder().setUid(c.getUid()).build()));
		}
		return Reply.of(9900, reply.build());
	}

	/**
	 * 33061: the servant's working hours on the day asked (cs_action_get: servant id, start of
	 * the day in seconds).
	 */
	static Reply workHours(Request rq) throws Exception {
		Op.cs_action_get get = rq.parse(Op.cs_action_get.parser());
		Op.sc_areadlytime.Builder reply = Op.sc_areadlytime.newBuilder();
		if (rq.state.area(Catalog.class).servant(get.getId()) != null) {
			reply.addMlist(Op.sc_setime.newBuilder().setXstart(ServantData.WORK_START).setXend(ServantData.WORK_END));
		}
		return Reply.of(33061, reply.build());
	}

	/**
	 * 53849: the working hours of that day the servant can still take, as runs of whole hours:
	 * those the servant's orders do not take.
	 */
	static Reply freeHours(Request rq) throws Exception {
		Op.cs_action_get get = rq.parse(Op.cs_action_get.parser());
		Op.sc_areadlytime.Builder reply = Op.sc_areadlytime.newBuilder();
		if (rq.state.area(Catalog.class).servant(get.getId()) != null) {
			boolean[] taken = ServantData.booked(rq.state, get.getId(), get.getWorktime());
			int start = -1;
			for (int h = ServantData.WORK_START; h <= ServantData.WORK_END; h++) {
				boolean free = h < ServantData.WORK_END && !taken[h];
				if (free && start < 0) {
					start = h;
				} else if (!free && start >= 0) {
					reply.addMlist(Op.sc_setime.newBuilder().setXstart(start).setXend(h));
					start = -1;
				}
			}
		}
		return Reply.of(53849, reply.build());
	}

	/**
	 * 41780: one order as the chat and order screens show it, with its servant and its user.
	 */
	static Reply order(Request rq) throws Exception {
		Orders.Order o = rq.state.area(Orders.class).get(rq.parse(Op.get_action.parser()).getId());
		if (o == null) {
			return Reply.returncode(Codes.ORDER_NOT_EXIST);
		}
		Op.sc_orderinfo.Builder reply = Op.sc_orderinfo.newBuilder().setOinfo(o.info());
		Catalog.Servant s = o.servant == null ? null : rq.state.area(Catalog.class).servant(o.servant);
		if (s != null) {
			reply.setSvinfo(data(rq).full(s, o.lon, o.lot));
		}
		User user = rq.state.userByUid(o.uid);
		if (user != null) {
			reply.setSinfo(user.info());
		}
		return Reply.of(41780, reply.build());
	}

	/**
	 * 1002 on the push socket: the chat messages a user sends a servant (Msg.cs_msgtolist), kept
	 * in ServantData.chats.
	 */
	static void chat(State state, byte[] body) throws Exception {
		for (Msg.cs_msgtomsg m : Msg.cs_msgtolist.parseFrom(body).getListList()) {
			state.area(ServantData.class).chats.add(m);
			StandInServer.log("push: chat from " + m.getSid() + " to " + m.getUid() + " on order " + m.getOrderid());
		}
	}
}
