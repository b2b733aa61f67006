// Stand-in for the app's server: what it keeps about the technicians besides the catalogue
// (Catalog.servants): their work history, working hours, the comments users left and the chat
// messages users sent them; seeded plainly on first use. Reached with state.area(ServantData.class).
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import msg.protobuf.chat.Msg;
import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class ServantData {

	/** Working hours each day, [start, end). */
	public static final int WORK_START = 8, WORK_END = 20;

	public final Map<String, List<Data.worksrd_info>> works = new ConcurrentHashMap<String, List<Data.worksrd_info>>();
	/** Each servant's comments, oldest first. */
	public final Map<String, List<Data.comment_info>> comments = new ConcurrentHashMap<String, List<Data.comment_info>>();
	/** Chat messages the app sent on the push socket (1002), in arrival order. */
	public final List<Msg.cs_msgtomsg> chats = new CopyOnWriteArrayList<Msg.cs_msgtomsg>();
	private long nextCommentId = 1;

	public ServantData() {
		long year = 365 * 86400L, now = System.currentTimeMillis() / 1000;
		work("S1001", "推拿师", "康乐养生会所", now - 10 * year, now - 4 * year);
		work("S1001", "高级推拿师", "上门推拿工作室", now - 4 * year, now);
		work("S1002", "足疗师", "悦足坊", now - 5 * year, now);
		work("S1003", "理疗师", "中医推拿馆", now - 18 * year, now);
		for (int i = 1; i <= 12; i++) {
			comment("S1001", "u" + i, i % 3 == 0 ? 4 : 5, "第" + i + "次预约，手法专业。");
		}
		comment("S1002", "u1", 5, "很准时，服务细致。");
		comment("S1003", "u2", 4, "经验丰富，力度合适。");
	}

	private void work(String servant, String post, String workname, long start, long end) {
		list(works, servant).add(Data.worksrd_info.newBuilder().setPost(post).setWorkname(workname)
				.setWorktime((int) start).setWorktimeend((int) end).build());
	}

	public synchronized Data.comment_info comment(String servant, String uid, float score, String text) {
		Data.comment_info c = Data.comment_info.newBuilder().setId(nextCommentId++).setUid(uid)
				.setScore(score).setComment(text).setSid(servant)
				.setDetime(System.currentTimeMillis() / 1000).build();
		list(comments, servant).add(c);
		return c;
	}

	private static <T> List<T> list(Map<String, List<T>> map, String servant) {
		List<T> l = map.get(servant);
		if (l == null) {
			map.putIfAbsent(servant, new CopyOnWriteArrayList<T>());
			l = map.get(servant);
		}
		return l;
	}

	public List<Data.worksrd_info> works(String servant) {
		return list(works, servant);
	}

	public List<Data.comment_info> comments(String servant) {
		return list(comments, servant);
	}

	/**
	 * The hours (0 to 23) of the day starting at dayStart (seconds) that the servant's open orders
	 * take (PdtHandlers.busy, the rule the order submit keeps).
	 */
	public static boolean[] booked(State state, String servant, long dayStart) {
		boolean[] taken = new boolean[24];
		for (int h = 0; h < 24; h++) {
			taken[h] = PdtHandlers.busy(state.area(Orders.class), servant, dayStart + h * 3600L, dayStart + (h + 1) * 3600L);
		}
		return taken;
	}

	/**
	 * The servant as the app lists it: the catalogue's entry with its work history.
	 */
	public Op.sc_servant_info full(Catalog.Servant s, double fromLatitude, double fromLongitude) {
		return s.full(fromLatitude, fromLongitude).toBuilder().addAllWklist(works(s.id)).build();
	}
}
