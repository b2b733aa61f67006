// Stand-in for the app's server: the messages of the push socket. The server sends a user order
// notices, chat lines from the servant and system notices (sc_notifymsg, 1002); those for a user
// who is not signed in wait and go out as one 1004 list at the next sign-in. A chat line the app
// sends (1002, cs_msgtolist) is kept for the servant (ServantHandlers.chat) and answered with 1006.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import msg.protobuf.chat.Msg;
import msg.protobuf.im.Packet;

public class MsgHandlers {

	/** Push codes: one message, the waiting messages, the answer to a chat line sent. */
	public static final int MSG = 1002, MSG_LIST = 1004, SENT = 1006;
	/** sc_notifymsg.msgtype, as MsgService.messageReceiver reads it. */
	public static final int ORDER = 0, CHAT = 1, SYSTEM = 2;
	/** The sender of system notices. */
	public static final String SYSTEM_SENDER = "system";

	/**
	 * The messages waiting for users who are not signed in.
	 */
	public static class Messages {
		final Map<String, List<Msg.sc_notifymsg>> waiting = new ConcurrentHashMap<String, List<Msg.sc_notifymsg>>();
		private long nextId = 1;

		synchronized long nextId() {
			return nextId++;
		}
	}

	public static void register(Dispatcher d) {
		final State state = d.state();
		d.push().on(PushServer.LOGIN, (conn, body) -> signedIn(state, conn));
		d.push().on(MSG, (conn, body) -> chatSent(state, conn, body));
	}

	/**
	 * 1001 (after the sign-in): the messages that waited for the user, as one 1004 list.
	 */
	static void signedIn(State state, PushServer.Conn conn) throws IOException {
		List<Msg.sc_notifymsg> list = state.area(Messages.class).waiting.remove(conn.uid);
		if (list != null && !list.isEmpty()) {
			conn.send(MSG_LIST, Msg.sc_notiflylist.newBuilder().addAllMsglist(list).build().toByteArray());
		}
	}

	/**
	 * 1002 from the app: the chat lines are kept for the servants, and the app is answered with an
	 * sc_msg.
	 */
	static void chatSent(State state, PushServer.Conn conn, byte[] body) throws Exception {
		ServantHandlers.chat(state, body);
		conn.send(SENT, Packet.sc_msg.getDefaultInstance().toByteArray());
	}

	/**
	 * Sends the message to the user now (1002), or keeps it for the next sign-in when the user has
	 * no working connection.
	 */
	public static void send(State state, String uid, Msg.sc_notifymsg.Builder msg) {
		Messages messages = state.area(Messages.class);
		Msg.sc_notifymsg m = msg.setId(messages.nextId()).setTimesstamp(System.currentTimeMillis() / 1000).build();
		try {
			if (StandInServer.pushServer().push(uid, MSG, m)) {
				return;
			}
		} catch (IOException e) {
			StandInServer.log("push to " + uid + ": " + e);
		}
		List<Msg.sc_notifymsg> list = new ArrayList<Msg.sc_notifymsg>();
		List<Msg.sc_notifymsg> had = messages.waiting.putIfAbsent(uid, list);
		(had != null ? had : list).add(m);
	}

	/**
	 * Tells the order's user its new state.
	 */
	public static void orderNotice(State state, Orders.Order order) {
		send(state, order.uid, Msg.sc_notifymsg.newBuilder().setMsgtype(ORDER).setOrderid(order.id)
				.setSenduid(order.servant).setOrderoptype(order.state).setOrdertimes(order.orderdate)
				.setMsgcontext(OrderStates.text(order.state)));
	}

	/**
	 * A chat line from the order's servant to its user (the servant's app is not stood in for).
	 */
	public static void fromServant(State state, long orderid, String text) {
		Orders.Order order = state.area(Orders.class).get(orderid);
		send(state, order.uid, Msg.sc_notifymsg.newBuilder().setMsgtype(CHAT).setOrderid(orderid)
				.setSenduid(order.servant).setOrdertimes(order.orderdate).setMsgcontext(text));
	}

	/**
	 * A system notice to one user.
	 */
	public static void system(State state, String uid, String text) {
		send(state, uid, Msg.sc_notifymsg.newBuilder().setMsgtype(SYSTEM).setSenduid(SYSTEM_SENDER)
				.setMsgcontext(text));
	}
}
