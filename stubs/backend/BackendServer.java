/**
 * A small working replacement for the app's backend server, which cannot be had: an in-process
 * HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) over an in-memory Store seeded from
 * stubs/backend/seed.json.
 *
 * Protocol (the one UserDaoImpl speaks): a form POST, or a GET with a query, to
 * SERVER_IP + ANDROID_REQUEST_URL + method; "//" counts as "/". The reply is JSON with "status"
 * "true" or "false" and, on "false", "msg". Calls are found by the last path segment (the method
 * name) or, for the Google-shaped and Twitter calls, by the whole path. Images are served from
 * SERVER_IP + their path (/images/...).
 *
 * Each group of calls registers its handlers with register(); DealsCalls holds those of the deals
 * and account data path, and a new group is one more line in registerCalls().
 */
package backend;

import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class BackendServer {

	/** One server call; params hold the query and form fields together. */
	public interface Handler {
		/** Returns a JSONObject (sent as JSON; "status" "true" is added when absent), a String
		 * (sent as text) or a byte[] (sent as an image). Throws Fail for a status "false". */
		Object handle(Request request) throws Exception;
	}

	/** A refusal: the reply is {"status":"false","msg":message}. */
	public static class Fail extends Exception {
		public Fail(String message) {
			super(message);
		}
	}

	public static class Request {
		public final String contentType;
		public final byte[] body;
		public final Map<String, String> params = new HashMap<String, String>();
		/** The Authorization header, or null. */
		public String authorization;

		Request(String contentType, byte[] body) {
			this.contentType = contentType;
			this.body = body;
		}

		/** The field's value, or "" when it is missing. */
		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value.trim();
		}

		public int getInt(String name, int fallback) {
			try {
				return Integer.parseInt(get(name));
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		public double getDouble(String name, double fallback) {
			try {
				return Double.parseDouble(get(name));
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		/** Fails with "<name> is missing" when the field is empty. */
		public String require(String name) throws Fail {
			String value = get(name);
			if (value.length() == 0) {
				throw new Fail(name + " is missing");
			}
			return value;
		}
	}

	private static final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
	private static HttpServer server;
	private static String baseUrl;
	private static Store store;

	/** Adds a call: a method name, or a whole path beginning with "/"; returns the one it replaces. */
	public static Handler register(String name, Handler handler) {
		return handlers.put(name, handler);
	}

	private static void registerCalls() {
		DealsCalls.register();
		MerchantCalls.register();
		TwitterCalls.register();
		StaticMapCalls.register();
	}

	/**
	 * Starts the server once (later calls return the same base URL), points the settings at it
	 * and returns its base URL, such as "http://127.0.0.1:40123".
	 */
	public static synchronized String start() {
		if (server == null) {
			try {
				store();
				registerCalls();
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				s.createContext("/", BackendServer::serve);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}));
				s.start();
				server = s;
				baseUrl = "http://127.0.0.1:" + s.getAddress().getPort();
			} catch (Exception e) {
				throw new IllegalStateException("backend server did not start", e);
			}
		}
		pointSettings(baseUrl);
		return baseUrl;
	}

	/** Stops the server; the settings keep pointing at its closed port, so calls fail. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Puts the store back to the seed. */
	public static synchronized void reset() {
		store = null;
		store();
	}

	public static synchronized Store store() {
		if (store == null) {
			store = Store.fromSeed();
		}
		return store;
	}

	private static void pointSettings(String base) {
		DealsLocatorSettings.SERVER_IP = base;
		DealsLocatorSettings.PLACES_AUTOCOMPLETE_URL = base + "/maps/api/place/autocomplete/json?";
		DealsLocatorSettings.PLACES_DETAILS_URL = base + "/maps/api/place/details/json?";
		DealsLocatorSettings.GEOCODE_URL = base + "/maps/api/geocode/json?";
		String twitter = base + "/twitter/";
		System.setProperty("twitter4j.http.useSSL", "false");
		System.setProperty("twitter4j.restBaseURL", twitter + "1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", twitter + "oauth/request_token");
		System.setProperty("twitter4j.oauth.accessTokenURL", twitter + "oauth/access_token");
		System.setProperty("twitter4j.oauth.authenticationURL", twitter + "oauth/authenticate");
	}

	private static void serve(HttpExchange exchange) {
		int code = 200;
		String type = "application/json";
		byte[] out;
		try {
			String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			Request request = new Request(exchange.getRequestHeaders().getFirst("Content-Type"),
					readAll(exchange.getRequestBody()));
			request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
			parse(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, request.params);
			if (request.contentType == null
					|| request.contentType.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(request.body, StandardCharsets.ISO_8859_1), charsetOf(request.contentType),
						request.params);
			}
			Handler handler = handlers.get(path);
			if (handler == null) {
				handler = handlers.get(path.substring(path.lastIndexOf('/') + 1));
			}
			Object reply;
			if (handler != null) {
				try {
					synchronized (store()) {
						reply = handler.handle(request);
					}
				} catch (Fail f) {
					reply = new JSONObject().put("status", "false").put("msg", f.getMessage());
				}
			} else if (store().images.containsKey(path)) {
				reply = store().images.get(path);
			} else {
				code = 404;
				reply = new JSONObject().put("status", "false").put("msg", "No such call: " + path);
			}
			if (reply instanceof byte[]) {
				type = "image/png";
				out = (byte[]) reply;
			} else if (reply instanceof JSONObject) {
				JSONObject json = (JSONObject) reply;
				if (!json.has("status")) {
					json.put("status", "true");
				}
				out = json.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				type = "text/plain";
				out = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			out = ("{\"status\":\"false\",\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}")
					.getBytes(StandardCharsets.UTF_8);
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=UTF-8"));
			exchange.sendResponseHeaders(code, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception ignored) {
			exchange.close();
		}
	}

	private static java.nio.charset.Charset charsetOf(String contentType) {
		if (contentType != null && contentType.contains("charset=")) {
			return java.nio.charset.Charset.forName(contentType.substring(contentType.indexOf("charset=") + 8).trim());
		}
		return StandardCharsets.ISO_8859_1;
	}

	private static void parse(String text, java.nio.charset.Charset charset, Map<String, String> into) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() > 0) {
				into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
