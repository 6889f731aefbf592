/*
 * Stand-in for the shop's server: an HTTP server on 127.0.0.1 answering the app's
 * /app/<name>!<method>.action calls with JSON {status, message}, and serving the
 * placeholder pictures (/img/<name>.png), uploads (/upload/..) and the update file
 * (/files/update.apk). Data: seed.json, then memory (ShopServer.shop).
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ShopServer {
	/** Path of the seed; the system property shop.seed overrides it. */
	public static final String SEED = "stubs/server/seed.json";
	static final String TOKEN_KEY = "LoginKey", LOGIN_SALT = "SeLoginTokenKey";

	public final Shop shop;
	final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/** Paths (e.g. "first!type") that a test makes the server refuse: each answers {status: error, message: 服务器繁忙}. */
	public final Set<String> refused = Collections.synchronizedSet(new HashSet<String>());

	interface Handler {
		/** Answers a JSONObject (sent as JSON) or a String (sent as HTML). */
		Object handle(Req q) throws Exception;
	}

	/** A refusal: answered as {status, message}. */
	static class Fail extends RuntimeException {
		final String status;

		Fail(String status, String message) {
			super(message);
			this.status = status;
		}
	}

	static Fail fail(String message) {
		return new Fail("error", message);
	}

	/** One request: its parameters (query, urlencoded or multipart body), files and session. */
	class Req {
		final Map<String, String> p = new LinkedHashMap<String, String>();
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		String session = "", setCookie;

		String get(String name) {
			String v = p.get(name);
			return v == null ? "" : v.trim();
		}

		int num(String name, int otherwise) {
			try {
				return Integer.parseInt(get(name));
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}

		/** The member whose token came with the call; refused ("请先登录") without a valid one. */
		Shop.Member member() {
			Shop.Member m = memberOrNull();
			if (m == null) {
				throw fail("请先登录");
			}
			return m;
		}

		/** The member of a valid token, or null. */
		Shop.Member memberOrNull() {
			String token = get("token").replace(' ', '+');
			if (token.isEmpty()) {
				return null;
			}
			try {
				Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
						.generateSecret(new DESKeySpec(TOKEN_KEY.getBytes(StandardCharsets.UTF_8))));
				String plain = new String(cipher.doFinal(Base64.getDecoder().decode(token)), StandardCharsets.UTF_8);
				int amp = plain.lastIndexOf('&');
				Shop.Member m = shop.members.get(plain.substring(0, amp));
				boolean sameName = get("username").isEmpty() || get("username").equals(plain.substring(0, amp));
				return m != null && sameName && m.passwordMd5.equals(plain.substring(amp + 1)) ? m : null;
			} catch (Exception e) {
				return null;
			}
		}
	}

	private ShopServer(int port, Shop shop) throws IOException {
		this.shop = shop;
		new CatalogApi(this);
		new MemberApi(this);
		new OrderApi(this);
		new DistributionApi(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ex -> {
			try {
				serve(ex);
			} catch (Throwable t) {
				t.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server with fresh state from the seed; port 0 takes a free port. */
	public static ShopServer start(int port) {
		try {
			return new ShopServer(port, Shop.load(System.getProperty("shop.seed", SEED)));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The address to put in Url.HTTP. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** From now on the path (e.g. "member!reg") answers this JSON, as another version of the server might. */
	public void answer(String name, String json) {
		routes.put(name, q -> new JSONObject(json));
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Runs the server on port args[0] (default 8080) until killed. */
	public static void main(String[] args) throws InterruptedException {
		ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Shop server at " + server.url() + " (set Url.HTTP to it)");
		Thread.currentThread().join();
	}

	private void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/img/") && path.endsWith(".png")) {
			send(ex, 200, "image/png", picture(path.substring(5, path.length() - 4)));
			return;
		}
		if (path.equals("/files/update.apk")) {
			String apk = "placeholder update package, version " + shop.appVersion;
			send(ex, 200, "application/vnd.android.package-archive", apk.getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] upload;
		synchronized (shop) {
			upload = path.startsWith("/upload/") ? shop.uploads.get(path.substring(8)) : null;
		}
		if (upload != null) {
			send(ex, 200, "image/png", upload);
			return;
		}
		Handler handler = null;
		if (path.startsWith("/app/") && path.endsWith(".action")) {
			handler = routes.get(path.substring(5, path.length() - 7));
		}
		if (handler == null) {
			send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Req q = read(ex);
		Object answer;
		try {
			if (refused.contains(path.substring(5, path.length() - 7))) {
				throw fail("服务器繁忙");
			}
			synchronized (shop) {
				answer = handler.handle(q);
			}
		} catch (Fail f) {
			answer = obj("status", f.status, "message", f.getMessage());
		}
		if (q.setCookie != null) {
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + q.setCookie + "; Path=/");
		}
		boolean html = answer instanceof String;
		send(ex, 200, html ? "text/html;charset=UTF-8" : "application/json;charset=UTF-8",
				answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private Req read(HttpExchange ex) throws IOException {
		Req q = new Req();
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		for (String c : cookies == null ? new String[0] : cookies.split(";")) {
			if (c.trim().startsWith("JSESSIONID=")) {
				q.session = c.trim().substring(11);
			}
		}
		form(ex.getRequestURI().getRawQuery(), q.p);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			multipart(body, type.replaceAll("^.*boundary=\"?([^\";]*).*$", "$1"), q);
		} else {
			form(new String(body, StandardCharsets.UTF_8), q.p);
		}
		return q;
	}

	private static void form(String text, Map<String, String> into) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void multipart(byte[] body, String boundary, Req q) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			String name = attribute(head, "name");
			if (name == null) {
				continue;
			}
			if (attribute(head, "filename") != null) {
				q.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				q.p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String head, String name) {
		int at = head.indexOf(" " + name + "=\"");
		if (at < 0) {
			at = head.indexOf(";" + name + "=\"");
		}
		return at < 0 ? null : head.substring(at + name.length() + 3, head.indexOf('"', at + name.length() + 3));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	/** A placeholder picture: a 240x240 PNG of one solid colour, chosen from the name. */
	private synchronized byte[] picture(String name) throws IOException {
		byte[] png = pictures.get(name);
		if (png == null) {
			int[] palette = { 0xE57373, 0xF06292, 0xBA68C8, 0x9575CD, 0x7986CB, 0x64B5F6, 0x4DD0E1, 0x4DB6AC, 0x81C784,
					0xDCE775, 0xFFD54F, 0xFFB74D, 0xA1887F, 0x90A4AE };
			int rgb = palette[(name.hashCode() & 0x7fffffff) % palette.length], size = 240;
			ByteArrayOutputStream rows = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(rows)) {
				for (int y = 0; y < size; y++) {
					z.write(0);
					for (int x = 0; x < size; x++) {
						z.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			chunk(out, "IDAT", rows.toByteArray());
			chunk(out, "IEND", new byte[0]);
			pictures.put(name, png = out.toByteArray());
		}
		return png;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---------------------------------------------------------------- JSON helpers

	/** The absolute address of a picture named in the seed (or an upload / absolute URL as is). */
	String img(String name) {
		if (name == null || name.isEmpty() || name.startsWith("http")) {
			return name == null ? "" : name;
		}
		return url() + (name.startsWith("/") ? name : "/img/" + name + ".png");
	}

	static JSONObject ok(Object message) {
		return obj("status", "success", "message", message);
	}

	/** A JSON object from name/value pairs (null values become JSON null). */
	static JSONObject obj(Object... pairs) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				o.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	/** A copy of seed JSON in which every picture name (keys image, img, rollpic, good, logo) is made an address. */
	Object expand(Object seed) {
		if (seed instanceof JSONArray) {
			JSONArray out = new JSONArray();
			for (int i = 0; i < ((JSONArray) seed).length(); i++) {
				out.put(expand(((JSONArray) seed).opt(i)));
			}
			return out;
		}
		if (!(seed instanceof JSONObject)) {
			return seed;
		}
		JSONObject in = (JSONObject) seed, out = new JSONObject();
		for (Iterator<String> keys = in.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = in.opt(key);
			boolean picture = value instanceof String && key.matches("image|img|rollpic|good|logo");
			try {
				out.put(key, picture ? img((String) value) : expand(value));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return out;
	}
}
