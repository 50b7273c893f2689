/*
 * Part of the stand-in server (see StubServer): one request with its parameters from the query,
 * a urlencoded form body or a multipart body (fields and files).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {

	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, Store.Upload> files = new LinkedHashMap<String, Store.Upload>();
	/** The request headers (first value of each). */
	public final Map<String, String> headers = new LinkedHashMap<String, String>();
	public final StubServer server;
	public final byte[] body;

	Req(StubServer server, byte[] body) {
		this.server = server;
		this.body = body;
	}

	/** A parameter, "" when it is absent. */
	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v.trim();
	}

	/** A parameter as a number, def when absent or not a number. */
	public int i(String name, int def) {
		try {
			return Integer.parseInt(p(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A request header, "" when absent. */
	public String header(String name) {
		String v = headers.get(name.toLowerCase());
		return v == null ? "" : v.trim();
	}

	public Store.Upload file(String name) {
		return files.get(name);
	}

	/** The store of the server this request came to. */
	public Store store() {
		return server.store();
	}

	static Req read(HttpExchange ex, StubServer server) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		Req r = new Req(server, body);
		for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
			r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
		}
		form(r.params, ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null) {
			type = "";
		}
		if (type.startsWith("multipart/")) {
			int b = type.indexOf("boundary=");
			if (b > 0) {
				String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
				multipart(r, body, boundary);
			}
		} else if (body.length > 0) {
			form(r.params, new String(body, StandardCharsets.UTF_8));
		}
		return r;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void form(Map<String, String> into, String raw) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart/form-data body into fields and files. */
	private static void multipart(Req r, byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = next - 2; // CRLF before the next delimiter
			byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
			String name = attr(head, "name");
			String filename = attr(head, "filename");
			if (filename != null) {
				r.files.put(name, new Store.Upload(filename, data));
			} else if (name != null) {
				r.params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
