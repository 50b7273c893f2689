/*
 * Part of the stand-in server (see StubServer): a small writer for the XML replies. Tag names
 * are the entity field names the app's parsers copy; nothing is written between tags.
 */
package stubserver;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

public class Xml {

	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	private final Deque<String> open = new ArrayDeque<String>();

	/** A reply that starts with the element root. */
	public Xml() {
		open("root");
	}

	public Xml open(String tag) {
		sb.append('<').append(tag).append('>');
		open.push(tag);
		return this;
	}

	public Xml close() {
		sb.append("</").append(open.pop()).append('>');
		return this;
	}

	/** A leaf element; null values are left out. */
	public Xml leaf(String tag, Object value) {
		if (value != null) {
			sb.append('<').append(tag).append('>').append(esc(String.valueOf(value))).append("</").append(tag).append('>');
		}
		return this;
	}

	/** The named fields of a row as leaf elements (all of them when no name is given). */
	public Xml fields(Map<String, String> row, String... names) {
		if (names.length == 0) {
			for (Map.Entry<String, String> e : row.entrySet()) {
				leaf(e.getKey(), e.getValue());
			}
		}
		for (String n : names) {
			leaf(n, row.get(n));
		}
		return this;
	}

	/** One item element holding the named fields of a row. */
	public Xml item(String tag, Map<String, String> row, String... names) {
		return open(tag).fields(row, names).close();
	}

	public Xml ok() {
		return leaf("result", "1");
	}

	@Override
	public String toString() {
		while (!open.isEmpty()) {
			close();
		}
		return sb.toString();
	}

	/** The reply for wrong input: result 0 and the message the app shows. */
	public static String fail(String message) {
		return new Xml().leaf("result", "0").leaf("message", message).toString();
	}

	/** The reply that sends the user back to the login screen. */
	public static String relogin() {
		return new Xml().leaf("result", "-1").leaf("message", "请重新登录").toString();
	}

	public static String result(String result, String message) {
		return new Xml().leaf("result", result).leaf("message", message).toString();
	}

	static String esc(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&':
				b.append("&amp;");
				break;
			case '<':
				b.append("&lt;");
				break;
			case '>':
				b.append("&gt;");
				break;
			default:
				b.append(c);
			}
		}
		return b.toString();
	}
}
