// Stand-in for the app's server: the main screen's codes (42523, the running activities).
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import msg.protobuf.data.Op;

public class MainHandlers {

	public static final String PATH = "/order";

	/**
	 * The running activities, in the order the app lists them; a test may clear or add to them.
	 */
	public static class Acts {
		public final List<Op.sc_activtys.act_info> list = new CopyOnWriteArrayList<Op.sc_activtys.act_info>();

		public Acts() {
			add("新用户首单立减", "https://app.example:9001/acts/1.html");
			add("充值送券", "https://app.example:9001/acts/2.html");
		}

		public void add(String title, String url) {
			list.add(Op.sc_activtys.act_info.newBuilder().setTitle(title).setUrl(url).build());
		}
	}

	public static void register(Dispatcher d) {
		d.register(PATH, 42523, MainHandlers::getActs);
	}

	/**
	 * 42523: the running activities.
	 */
	static Reply getActs(Request rq) throws Exception {
		return Reply.of(42523, Op.sc_activtys.newBuilder().addAllList(rq.state.area(Acts.class).list).build());
	}
}
