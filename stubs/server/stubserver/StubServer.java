// Stands in for the app's own backend (JSON batch API, uploads, images, clips, update APK), which cannot be had here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

/**
 * HTTP side: POST/GET /api (the Request envelope as raw body or query parameter "json"),
 * POST /upload (multipart), GET|HEAD /files/&lt;name&gt;, GET|HEAD /video/&lt;vid&gt;.
 */
public class StubServer {
	private static final String JSON = "application/json; charset=UTF-8";
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
	private final Store store;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		store = new Store("http://127.0.0.1:" + port() + "/");
		http.createContext("/api", ex -> {
			String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8).trim(), json = body.isEmpty() ? form(ex.getRequestURI().getRawQuery()).get("json") : body;
			send(ex, 200, JSON, store.api(json).getBytes(StandardCharsets.UTF_8));
		});
		http.createContext("/upload", ex -> {
			Map<String, String> fields = new HashMap<>();
			List<Object[]> parts = new ArrayList<>();
			multipart(read(ex.getRequestBody()), String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), fields, parts);
			send(ex, 200, JSON, store.upload(fields, parts).getBytes(StandardCharsets.UTF_8));
		});
		http.createContext("/files/", ex -> file(ex, store.files.get(ex.getRequestURI().getPath().substring(7))));
		http.createContext("/video/", ex -> file(ex, store.video(ex.getRequestURI().getPath().substring(7))));
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server on 127.0.0.1; port 0 takes any free port. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() { return http.getAddress().getPort(); }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Test hook: the user has bought the course, so its isbuy is 1 for them. */
	public void buyCourse(String uid, String courseId) { store.buy(uid, courseId); }

	/** Test hook: an APK of this version is served and the update check offers it (updatetype 0 optional, 1 forced). */
	public void publishUpdate(String version, int updatetype) { store.publish(version, updatetype); }

	/** Test hook: the feedback received, each {userid, content, time}; no call reads it back. */
	public List<String[]> feedback() { synchronized (store) { return new ArrayList<>(store.feedback); } }

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("stubserver listening on http://127.0.0.1:" + s.port() + "/");
	}

	private static void file(HttpExchange ex, byte[] b) throws IOException {
		String p = ex.getRequestURI().getPath().toLowerCase();
		if (b == null) send(ex, 404, "text/plain", new byte[0]);
		else send(ex, 200, p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : p.endsWith(".apk") ? "application/vnd.android.package-archive"
				: p.endsWith(".mp4") || p.startsWith("/video/") ? "video/mp4" : "application/octet-stream", b);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
		}
		ex.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static Map<String, String> form(String s) throws UnsupportedEncodingException {
		Map<String, String> m = new HashMap<>();
		if (s != null) for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	/** Splits a multipart/form-data body into text fields and {filename, bytes} file parts. */
	private static void multipart(byte[] b, String type, Map<String, String> fields, List<Object[]> files) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!m.find()) return;
		byte[] dash = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		for (int i = indexOf(b, dash, 0); i >= 0; ) {
			int h = indexOf(b, gap, i), e = h < 0 ? -1 : indexOf(b, dash, h);
			if (e < 0) return;
			String head = new String(b, i + dash.length, h - i - dash.length, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, h + 4, Math.max(h + 4, e - 2));
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (filename != null) files.add(new Object[]{filename, data});
			else if (name != null) fields.put(name, new String(data, StandardCharsets.UTF_8));
			i = e;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] x, int from) {
		outer:
		for (int i = from; i <= b.length - x.length; i++) {
			for (int j = 0; j < x.length; j++) if (b[i + j] != x[j]) continue outer;
			return i;
		}
		return -1;
	}
}
