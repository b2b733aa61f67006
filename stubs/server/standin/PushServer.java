// Stand-in for the app's server: the push socket (port 2000). Frames are a 4-byte big-endian
// frame length (header included), a 2-byte code and a protobuf body, as
// ProtoBufUtil.byteMerger_push writes them. The app signs in with 1001 (cs_login, answered with
// sc_logined; a user's older connection gets the 1003 logout) and answers each 1005 heartbeat the
// server sends; other client codes go to handlers registered with on().
package standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.google.protobuf.MessageLite;

import msg.protobuf.im.Packet;

public class PushServer {

	public static final int LOGIN = 1001;
	public static final int LOGOUT = 1003;
	public static final int HEARTBEAT = 1005;
	static final int HEARTBEAT_SECONDS = 30;

	public interface FrameHandler {
		void handle(Conn conn, byte[] body) throws Exception;
	}

	/**
	 * One app connection; uid is set by its 1001 sign-in.
	 */
	public class Conn {
		final Socket socket;
		public volatile String uid;

		Conn(Socket socket) {
			this.socket = socket;
		}

		/**
		 * The app reads each chunk of the stream as one whole frame, so frames go out one write
		 * each with a short pause after.
		 */
		public synchronized void send(int code, byte[] body) throws IOException {
			int length = 6 + body.length;
			byte[] frame = new byte[length];
			frame[0] = (byte) (length >> 24);
			frame[1] = (byte) (length >> 16);
			frame[2] = (byte) (length >> 8);
			frame[3] = (byte) length;
			frame[4] = (byte) (code >> 8);
			frame[5] = (byte) code;
			System.arraycopy(body, 0, frame, 6, body.length);
			OutputStream out = socket.getOutputStream();
			out.write(frame);
			out.flush();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private final Map<String, Conn> byUid = new ConcurrentHashMap<String, Conn>();
	private final Map<Integer, FrameHandler> handlers = new ConcurrentHashMap<Integer, FrameHandler>();
	private ServerSocket server;
	private ScheduledExecutorService heartbeat;

	/**
	 * A handler for a code the app sends on the socket (other than 1005); one for 1001 runs after
	 * the sign-in.
	 */
	public void on(int code, FrameHandler handler) {
		handlers.put(code, handler);
	}

	void start(int port, final boolean daemon) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread accept = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "standin-push-accept");
		accept.setDaemon(daemon);
		accept.start();
		heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "standin-push-heartbeat");
			t.setDaemon(daemon);
			return t;
		});
		heartbeat.scheduleAtFixedRate(this::beat, HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
	}

	void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		heartbeat.shutdownNow();
		for (Conn c : byUid.values()) {
			try {
				c.socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				socket.setTcpNoDelay(true);
				Thread reader = new Thread(new Runnable() {
					public void run() {
						readLoop(new Conn(socket));
					}
				}, "standin-push-conn");
				reader.setDaemon(Thread.currentThread().isDaemon());
				reader.start();
			} catch (IOException e) {
				if (!server.isClosed()) {
					StandInServer.log("push accept: " + e);
				}
			}
		}
	}

	private void readLoop(Conn conn) {
		try {
			DataInputStream in = new DataInputStream(conn.socket.getInputStream());
			while (true) {
				int length = in.readInt();
				int code = in.readUnsignedShort();
				if (length < 6) {
					throw new IOException("frame length " + length);
				}
				byte[] body = new byte[length - 6];
				in.readFully(body);
				frame(conn, code, body);
			}
		} catch (EOFException e) {
			// the app closed the socket
		} catch (Exception e) {
			StandInServer.log("push connection " + conn.uid + ": " + e);
		} finally {
			if (conn.uid != null) {
				byUid.remove(conn.uid, conn);
			}
			try {
				conn.socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void frame(Conn conn, int code, byte[] body) throws Exception {
		if (code == LOGIN) {
			Packet.cs_login login = Packet.cs_login.parseFrom(body);
			conn.uid = login.getUid();
			Conn older = byUid.put(conn.uid, conn);
			StandInServer.log("push: " + conn.uid + " signed in");
			conn.send(LOGIN, Packet.sc_logined.newBuilder().setCodestate(200).build().toByteArray());
			if (older != null && older != conn) {
				// the account signed in elsewhere: the older connection is logged out
				older.send(LOGOUT, Packet.cs_sc_logout.getDefaultInstance().toByteArray());
			}
			if (handlers.containsKey(LOGIN)) {
				handlers.get(LOGIN).handle(conn, body);
			}
		} else if (code == HEARTBEAT) {
			Packet.cs_sc_heartbeat.parseFrom(body);
		} else if (handlers.containsKey(code)) {
			handlers.get(code).handle(conn, body);
		} else {
			StandInServer.log("push: no handler for code " + code + " from " + conn.uid);
		}
	}

	private void beat() {
		for (Conn c : byUid.values()) {
			try {
				c.send(HEARTBEAT, Packet.cs_sc_heartbeat.newBuilder().setUid(c.uid)
						.setTimestamp((int) (System.currentTimeMillis() / 1000)).build().toByteArray());
			} catch (IOException e) {
				StandInServer.log("push heartbeat to " + c.uid + ": " + e);
			}
		}
	}

	public boolean isSignedIn(String uid) {
		return byUid.containsKey(uid);
	}

	/**
	 * Sends one frame to the signed-in user; false when the user has no connection.
	 */
	public boolean push(String uid, int code, byte[] body) throws IOException {
		Conn conn = byUid.get(uid);
		if (conn == null) {
			return false;
		}
		conn.send(code, body);
		return true;
	}

	public boolean push(String uid, int code, MessageLite msg) throws IOException {
		return push(uid, code, msg.toByteArray());
	}
}
