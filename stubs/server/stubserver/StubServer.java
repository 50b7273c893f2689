/*
 * Stand-in for the servers the app calls (its API, file upload, static map images, upgrade
 * download; chat and the payment plug-in hook in through ChatStub and PluginStub). One JDK
 * HttpServer on 127.0.0.1 serves every path; the data lives in memory (Store), loaded from the
 * seed in stubs/server/seed. The app reaches it through the system property travel.server.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

	/** The app's API endpoint (the code's own path). */
	public static final String API_PATH = "/ytx/ytxservice.jsp";

	/** One op of the API: computes the XML reply from the request and the store. */
	public interface Op {
		String run(Req r) throws Exception;
	}

	private static StubServer shared;

	private final HttpServer http;
	private final Store store = new Store();
	private final Map<String, Op> ops = new HashMap<String, Op>();
	private final Map<String, String> queries = new java.util.concurrent.ConcurrentHashMap<String, String>();

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::handle);
		store.load(url());
		CoreOps.register(this);
		HomeOps.register(this);
		AccountOps.register(this);
		TripOps.register(this);
		LandlordOps.register(this);
		ChatStub.register(this);
		PluginStub.register(this);
	}

	/** Starts a server on 127.0.0.1 (port 0 = a free port). */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.http.start();
		return s;
	}

	/**
	 * For tests: one running server, on the port travel.server names when it is set (else a
	 * free port, and travel.server is set to it), with the data reloaded from the seed on every
	 * call.
	 */
	public static synchronized StubServer forTests() throws IOException {
		if (shared == null) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("^http://127\\.0\\.0\\.1:(\\d+)$")
					.matcher(System.getProperty("travel.server", ""));
			try {
				shared = start(m.matches() ? Integer.parseInt(m.group(1)) : 0);
			} catch (java.net.BindException e) {
				shared = start(0);
			}
			System.setProperty("travel.server", shared.url());
		}
		shared.store.load(shared.url());
		return shared;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		if (shared == this) {
			shared = null;
		}
	}

	public Store store() {
		return store;
	}

	/** For ChatStub and PluginStub: their own paths on the same server. */
	public HttpServer http() {
		return http;
	}

	/** For tests: the URL query of the last API request of this messagename ("" when it had none). */
	public String lastQuery(String messagename) {
		return queries.get(messagename);
	}

	/** Registers an API op under its messagename. */
	public void op(String name, Op op) {
		ops.put(name, op);
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("stub server on " + s.url());
	}

	// ---------------------------------------------------------------- routing

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req r = Req.read(ex, this);
			String path = ex.getRequestURI().getPath();
			String html;
			if (path.equals(API_PATH)) {
				api(ex, r);
			} else if (path.startsWith("/http/") && !r.files.isEmpty()) {
				// uploads under UPLOAD_URL (chat photos, voice, video: part "data"): the answer is the stored file's URL
				Store.Upload f = r.file("data") != null ? r.file("data") : r.files.values().iterator().next();
				send(ex, 200, "text/plain; charset=utf-8", saveFile(f).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/files/")) {
				Store.Upload f = store.file(path.substring("/files/".length()));
				if (f == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, f.type(), f.bytes);
				}
			} else if (path.startsWith("/img/") || path.equals("/v3/staticmap")) {
				send(ex, 200, "image/png", image(path + "?" + ex.getRequestURI().getRawQuery(), r));
			} else if ((html = page(path)) != null) {
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/download/") && path.endsWith(".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk(path));
			} else {
				send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void api(HttpExchange ex, Req r) throws Exception {
		String name = r.p("messagename");
		String query = ex.getRequestURI().getRawQuery();
		queries.put(name, query == null ? "" : query);
		Op op = ops.get(name);
		String xml;
		if (op == null) {
			xml = Xml.fail("不支持的接口：" + name);
		} else {
			synchronized (store) {
				xml = op.run(r);
			}
		}
		send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/**
	 * The web page of a link the server hands out: /room/<houseid> (a house's share page), or
	 * any URL a row of the data links to (ads, promotions, activities): its title and text.
	 */
	private String page(String path) {
		Map<String, String> row;
		if (path.startsWith("/room/")) {
			row = store.find("houses", "houseid", path.substring("/room/".length()));
		} else {
			row = store.anyWith(url() + path);
		}
		if (row == null) {
			return null;
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		for (String f : new String[] { "txtHouseTitle", "adtitle", "adname", "name", "dayprice", "address", "adcontent", "content" }) {
			if (row.get(f) != null && !row.get(f).isEmpty()) {
				html.append("<p>").append(Xml.esc(row.get(f))).append("</p>");
			}
		}
		return html.append("</body></html>").toString();
	}

	/** Keeps an uploaded file and answers the URL it is served under. */
	public String saveFile(Store.Upload f) {
		return url() + "/files/" + store.putFile(f);
	}

	// ---------------------------------------------------------------- generated media

	/**
	 * A PNG for a picture URL or the static map: its size from the request (w and h, size=WxH,
	 * or a WxH in the path, else 320x240), its colour from the path and location, with a
	 * marker square where the map places its marker.
	 */
	private static byte[] image(String key, Req r) throws IOException {
		int w = 320, h = 240;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{2,4})[x*_](\\d{2,4})")
				.matcher(r.p("size").isEmpty() ? key : r.p("size"));
		if (r.i("w", 0) > 0 && r.i("h", 0) > 0) {
			w = Math.min(1024, r.i("w", 0));
			h = Math.min(1024, r.i("h", 0));
		} else if (m.find()) {
			w = Math.min(1024, Integer.parseInt(m.group(1)));
			h = Math.min(1024, Integer.parseInt(m.group(2)));
		}
		int hash = (r.p("location").isEmpty() ? key.replaceAll("\\?.*", "") : r.p("location")).hashCode();
		int bg = 0x808080 | (hash & 0x7f7f7f);
		boolean marker = !r.p("markers").isEmpty();
		return png(w, h, bg, marker ? 0xd02020 : bg);
	}

	private static byte[] png(int w, int h, int bg, int mark) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				boolean in = Math.abs(x - w / 2) < 6 && Math.abs(y - h / 2) < 6;
				int c = in ? mark : bg;
				raw.write(c >> 16);
				raw.write(c >> 8);
				raw.write(c);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		int32(ihdr, w);
		int32(ihdr, h);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int32(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** The upgrade package named in the path: a zip that holds the version it was asked for. */
	private byte[] apk(String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		String version = "";
		for (Map<String, String> v : store.rows("versions")) {
			if (name.equals(v.get("file"))) {
				version = v.get("newversion");
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(b)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write((name + " " + version + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return b.toByteArray();
	}
}
