// Stand-in for the app's server (which can't be had): HTTPS on port 9001 for /reg, /servant,
// /order, /msg, /pdt and /pay (protobuf requests by code, see Dispatcher), the JSON files the app
// fetches (JsonFiles, on the HTTPS port and on plain HTTP port 80 for api.example), the
// activities' pages, the update file that version.json offers, and the push socket on port 2000
// (PushServer). Host names reach it through stubs/hosts
// (-Djdk.net.hosts.file); the JVM trusts its key through stubs/truststore.p12.
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StandInServer {

	public static final int HTTPS_PORT = 9001;
	public static final int HTTP_PORT = 80;
	public static final int PUSH_PORT = 2000;

	static final String[] PATHS = {"/reg", "/servant", "/order", "/msg", "/pdt", "/pay"};

	/**
	 * The area classes; each has a static register(Dispatcher). One not written yet is skipped.
	 */
	static final String[] AREAS = {"standin.RegHandlers", "standin.ServantHandlers",
			"standin.OrderHandlers", "standin.MsgHandlers", "standin.PdtHandlers", "standin.PayHandlers",
			"standin.MainHandlers"};

	/**
	 * The server key (stubs/server-key.p12, password changeit); -Dstandin.keystore=... reads
	 * another file.
	 */
	static final String KEYSTORE = System.getProperty("standin.keystore", "stubs/server-key.p12");
	static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

	private static final String KEEPER = "standin-keeper";

	private static final State state = new State();
	private static final PushServer push = new PushServer();
	private static final Dispatcher dispatcher = new Dispatcher(state, push);
	private static HttpsServer https;
	private static HttpServer http;
	private static boolean running;
	private static boolean registered;

	public static State state() {
		return state;
	}

	public static PushServer pushServer() {
		return push;
	}

	/**
	 * Sends one push frame to a signed-in user; false when the user has no connection.
	 */
	public static boolean push(String uid, int code, byte[] body) throws IOException {
		return push.push(uid, code, body);
	}

	public static void log(String line) {
		System.out.println("[stand-in] " + line);
	}

	/**
	 * Starts the servers once for the tests, on daemon threads. A stand-in started by another
	 * class loader of this JVM (another Robolectric sandbox) is stopped first; when the ports are
	 * held by another process, nothing is started (state() is then not that server's state).
	 */
	public static synchronized void ensureRunning() {
		if (running) {
			return;
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (KEEPER.equals(t.getName())) {
				t.interrupt();
				try {
					t.join(5000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		final Exception[] failure = new Exception[1];
		Thread starter = new Thread(new Runnable() {
			public void run() {
				try {
					start(true);
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		}, "standin-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (failure[0] instanceof BindException) {
			log("ports in use, a stand-in already runs: " + failure[0].getMessage());
			return;
		}
		if (failure[0] != null) {
			throw new IllegalStateException("stand-in server did not start", failure[0]);
		}
		Thread keeper = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {
					stop();
				}
			}
		}, KEEPER);
		keeper.setDaemon(true);
		keeper.start();
	}

	public static void main(String[] args) throws Exception {
		start(false);
	}

	private static void start(final boolean daemon) throws Exception {
		if (!registered) {
			for (String area : AREAS) {
				try {
					Class.forName(area).getMethod("register", Dispatcher.class).invoke(null, dispatcher);
				} catch (ClassNotFoundException e) {
					// area not written yet
				}
			}
			registered = true;
		}
		InetAddress loopback = InetAddress.getLoopbackAddress();
		https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", exchange -> serve(exchange, true));
		https.setExecutor(pool(daemon));
		try {
			push.start(PUSH_PORT, daemon);
		} catch (IOException e) {
			https.stop(0);
			throw e;
		}
		try {
			http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
			http.createContext("/", exchange -> serve(exchange, false));
			http.setExecutor(pool(daemon));
			http.start();
		} catch (IOException e) {
			http = null;
			log("plain HTTP on port " + HTTP_PORT + " not started (api.example's JSON files): " + e);
		}
		https.start();
		running = true;
		log("HTTPS on " + HTTPS_PORT + ", push socket on " + PUSH_PORT
				+ (http != null ? ", HTTP on " + HTTP_PORT : ""));
	}

	static synchronized void stop() {
		if (!running) {
			return;
		}
		https.stop(0);
		if (http != null) {
			http.stop(0);
		}
		push.stop();
		running = false;
		log("stopped");
	}

	private static ExecutorService pool(final boolean daemon) {
		return Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(daemon);
			return t;
		});
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(KEYSTORE);
		try {
			ks.load(in, KEYSTORE_PASSWORD);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private static boolean isApiPath(String path) {
		for (String p : PATHS) {
			if (p.equals(path)) {
				return true;
			}
		}
		return false;
	}

	private static void serve(HttpExchange exchange, boolean secure) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = "application/json; charset=utf-8";
			byte[] out = JsonFiles.file(path, state);
			if (out == null && !secure && RegHandlers.plainHttp(exchange, body, state)) {
				return;
			}
			if (out == null && path.startsWith("/acts/")) {
				type = "text/html; charset=utf-8";
				out = MainHandlers.page(path, state);
			}
			if (out == null && path.equals(URI.create(state.versionUrl).getPath())) {
				// the update file that version.json offers
				type = "application/vnd.android.package-archive";
				out = ("update to version " + state.versionCode + " " + state.versionNote).getBytes(StandardCharsets.UTF_8);
			}
			if (out == null && secure && isApiPath(path)) {
				type = "application/octet-stream";
				out = dispatcher.dispatch(path, body, exchange.getRequestHeaders().getFirst("TOKEN"));
			}
			if (out == null) {
				log(exchange.getRequestMethod() + " " + path + ": 404");
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
		} catch (Throwable e) {
			log("error on " + exchange.getRequestURI() + ": " + e);
			e.printStackTrace(System.out);
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}
}
