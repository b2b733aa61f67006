// Stand-in for the app's server: maps each request code to its handler. Each area class
// (RegHandlers, OrderHandlers...) registers its codes in a static register(Dispatcher).
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Dispatcher {

	private static class Entry {
		final String path;
		final Handler handler;

		Entry(String path, Handler handler) {
			this.path = path;
			this.handler = handler;
		}
	}

	private final Map<Integer, Entry> handlers = new ConcurrentHashMap<Integer, Entry>();
	private final State state;
	private final PushServer push;

	Dispatcher(State state, PushServer push) {
		this.state = state;
		this.push = push;
	}

	public State state() {
		return state;
	}

	public PushServer push() {
		return push;
	}

	/**
	 * path is the one the app posts the code to ("/reg", "/order"...).
	 */
	public void register(String path, int code, Handler handler) {
		if (handlers.put(code, new Entry(path, handler)) != null) {
			throw new IllegalStateException("request code " + code + " registered twice");
		}
	}

	/**
	 * The reply bytes, or null when no handler has the code.
	 */
	byte[] dispatch(String path, byte[] body, String token) throws Exception {
		if (body.length < 2) {
			StandInServer.log(path + ": body shorter than a request code");
			return null;
		}
		int code = ((body[0] & 0xff) << 8) | (body[1] & 0xff);
		Entry entry = handlers.get(code);
		if (entry == null) {
			StandInServer.log(path + ": no handler for request code " + code);
			return null;
		}
		if (!entry.path.equals(path)) {
			StandInServer.log("request code " + code + " came on " + path + ", registered on " + entry.path);
		}
		byte[] message = new byte[body.length - 2];
		System.arraycopy(body, 2, message, 0, message.length);
		Reply reply = entry.handler.handle(new Request(message, token, state));
		StandInServer.log(path + " " + code + " -> " + reply.code);
		return reply.toBytes();
	}
}
