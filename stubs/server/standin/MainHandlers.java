// Stand-in for the app's server: the main screen's codes (42523, the running activities) and
// each activity's page.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import msg.protobuf.data.Op;

public class MainHandlers {

	public static final String PATH = "/order";

	/**
	 * The running activities, in the order the app lists them, each with the text of its page
	 * (by the page's url); a test may clear or add to them.
	 */
	public static class Acts {
		public final List<Op.sc_activtys.act_info> list = new CopyOnWriteArrayList<Op.sc_activtys.act_info>();
		public final Map<String, String> texts = new ConcurrentHashMap<String, String>();

		public Acts() {
			add("新用户首单立减", "新注册用户首次下单立减20元。");
			add("充值送券", "钱包充值满200元送50元优惠券。");
		}

		public void add(String title, String text) {
			String url = "https://app.example:9001/acts/" + (list.size() + 1) + ".html";
			list.add(Op.sc_activtys.act_info.newBuilder().setTitle(title).setUrl(url).build());
			texts.put(url, text);
		}
	}

	/**
	 * /acts/N.html: the page of the activity at that address, from its title and text; null for
	 * none.
	 */
	static byte[] page(String path, State state) {
		Acts acts = state.area(Acts.class);
		for (Op.sc_activtys.act_info act : acts.list) {
			if (act.getUrl().endsWith(path)) {
				return ("<html><head><meta charset=\"utf-8\"><title>" + act.getTitle() + "</title></head><body><h1>"
						+ act.getTitle() + "</h1><p>" + acts.texts.get(act.getUrl()) + "</p></body></html>")
						.getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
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
