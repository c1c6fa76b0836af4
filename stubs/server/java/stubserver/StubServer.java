// The project's stand-in for the app's backend (not the real server): HTTP :80, HTTPS :443 and the MINA IM link, state in memory.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Starts the stand-in backend. Each area of endpoints is one class that adds its routes in routes();
 * a new area is one field and one line in start().
 */
public class StubServer {

	/** The hosts the app names; the certificate covers each of them. */
	static final String[] HOSTS = { "api.service.example", "api.backend.example", "api.tracker.example",
			"api.app-host.example", "api.voiceboard.example", "api.app.example", "localhost" };

	static final String STORE_PASSWORD = "changeit";

	/** One endpoint: reads the call, returns the JSON reply (or writes its own reply and returns null). */
	public interface Route {
		Object answer(Call call) throws Exception;
	}

	final Map<String, Route> routes = new HashMap<String, Route>();
	/** Replies a test puts in place of a path's route, as a gateway may answer: status and HTML body. */
	final Map<String, Object[]> replaced = new ConcurrentHashMap<String, Object[]>();
	JSONObject data = new JSONObject();

	final AccountApi account = new AccountApi(this);
	final DeviceApi device = new DeviceApi(this);
	final MediaApi media = new MediaApi(this);
	final InfoApi info = new InfoApi(this);
	final PositionApi position = new PositionApi(this);
	public final HomeApi home = new HomeApi(this);
	final RemindApi remind = new RemindApi(this);
	final ImServer im = new ImServer(this);

	private HttpServer http;
	private HttpsServer https;
	private ExecutorService pool;

	public static void main(String[] args) throws Exception {
		final StubServer server = new StubServer();
		server.start(new File(args.length > 0 ? args[0] : "stubs/server/data.json"));
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				server.stop();
			}
		}));
		System.out.println("stub server: http 127.0.0.1:80, https 127.0.0.1:443, im 127.0.0.1:" + server.im.port
				+ ", trust store " + keyStoreFile());
		Thread.currentThread().join();
	}

	public synchronized void start(File dataFile) throws Exception {
		data = JSON.parseObject(new String(readAll(new FileInputStream(dataFile)), "UTF-8"));
		routes.clear();
		account.routes();
		device.routes();
		media.routes();
		info.routes();
		position.routes();
		home.routes();
		remind.routes();
		account.seed();
		device.seed();

		try {
			im.start();
			pool = Executors.newCachedThreadPool();
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", this::handle);
			http.setExecutor(pool);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", this::handle);
			https.setExecutor(pool);
			http.start();
			https.start();
		} catch (Exception e) {
			stop();
			throw e;
		}
	}

	/** Stops what start() opened; safe to call twice. */
	public synchronized void stop() {
		for (HttpServer part : new HttpServer[] { http, https }) {
			if (part != null) {
				try {
					part.start(); // a server never started keeps its port until its dispatcher has run once
				} catch (IllegalStateException started) {
				}
				part.stop(0);
			}
		}
		http = null;
		https = null;
		if (pool != null) {
			pool.shutdownNow();
			pool = null;
		}
		im.stop();
	}

	/** Adds an endpoint; the path is written with single slashes ("/user/login.php"), or a folder ending "/". */
	void route(String path, Route route) {
		routes.put(path, route);
	}

	/** A gateway's error page, as a test may have a path answer with replace(). */
	public static final String ERROR_PAGE = "<html><body><h1>502 Bad Gateway</h1></body></html>";

	/** From now on the path ("/api/gklist.php") answers this status and body (an error page, a refusal, or "") instead of its route. */
	public void replace(String path, int status, String body) {
		replaced.put(path, new Object[] { status, body });
	}

	/** The path answers from its route again. */
	public void restore(String path) {
		replaced.remove(path);
	}

	public JSONObject data() {
		return data;
	}

	public AccountApi account() {
		return account;
	}

	public DeviceApi device() {
		return device;
	}

	public MediaApi media() {
		return media;
	}

	public ImServer im() {
		return im;
	}

	/** The last IM command of this kind (setsys, setphone, sos, alarm, groupchat) sent for the watch, or null. */
	public String lastCommand(String imei, String command) {
		return im.lastCommand(imei, command);
	}

	private void handle(HttpExchange exchange) {
		try {
			Call call = new Call(exchange);
			Route route = routes.get(call.path);
			if (route == null) {
				route = routes.get(call.path.substring(0, call.path.lastIndexOf('/') + 1));
			}
			System.out.println("stub server: " + call.method + " " + call.path + " " + call.params.keySet());
			Object[] replacement = replaced.get(call.path);
			if (replacement != null) {
				call.reply((Integer) replacement[0], "text/html; charset=utf-8", ((String) replacement[1]).getBytes("UTF-8"));
				return;
			}
			if (route == null) {
				call.reply(404, "text/plain", ("no such path " + call.path).getBytes("UTF-8"));
				return;
			}
			Object answer;
			synchronized (this) {
				answer = route.answer(call);
			}
			if (answer != null) {
				call.reply(200, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	static File keyStoreFile() {
		return new File(System.getProperty("javax.net.ssl.trustStore", "target/stub-tls.jks"));
	}

	/** The certificate is made once with keytool and kept in the build dir, so a JVM that already trusts it keeps working. */
	private static SSLContext sslContext() throws Exception {
		File file = keyStoreFile();
		KeyStore store = KeyStore.getInstance("JKS");
		if (!file.isFile() || !loads(store, file)) {
			file.delete();
			if (file.getAbsoluteFile().getParentFile() != null) {
				file.getAbsoluteFile().getParentFile().mkdirs();
			}
			StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
			for (String host : HOSTS) {
				san.append(",dns:").append(host);
			}
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOSTS[0], "-ext", san.toString(),
					"-storetype", "JKS", "-keystore", file.getPath(), "-storepass", STORE_PASSWORD, "-keypass",
					STORE_PASSWORD).inheritIO().start();
			if (process.waitFor() != 0 || !loads(store, file)) {
				throw new IllegalStateException("keytool could not make " + file);
			}
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, STORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	private static boolean loads(KeyStore store, File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				store.load(in, STORE_PASSWORD.toCharArray());
			} finally {
				in.close();
			}
			return store.isKeyEntry("stub");
		} catch (Exception e) {
			return false;
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
