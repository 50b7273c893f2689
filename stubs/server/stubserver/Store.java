/*
 * Part of the stand-in server (see StubServer): the data in memory. Tables are lists of rows
 * (field -> text), loaded at start from every *.json file in stubs/server/seed (each file maps
 * table names to lists of rows; files add to the same tables). Uploaded files are kept here too.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	/** A file sent to the server. */
	public static class Upload {
		public final String name;
		public final byte[] bytes;

		public Upload(String name, byte[] bytes) {
			this.name = name;
			this.bytes = bytes;
		}

		String type() {
			String n = name.toLowerCase();
			if (n.endsWith(".png")) {
				return "image/png";
			}
			if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
				return "image/jpeg";
			}
			return "application/octet-stream";
		}
	}

	public static final File SEED = new File("stubs/server/seed");

	private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();
	private final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

	/**
	 * (Re)loads every table from the seed; uploads are dropped. "{server}" in a seed value
	 * becomes base, the URL the server answers under.
	 */
	public synchronized void load(String base) throws IOException {
		tables.clear();
		files.clear();
		File[] seeds = SEED.listFiles((d, n) -> n.endsWith(".json"));
		if (seeds == null) {
			throw new IOException("no seed in " + SEED.getAbsolutePath());
		}
		Arrays.sort(seeds);
		for (File f : seeds) {
			try (Reader in = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
				Map<String, List<Map<String, String>>> data = new Gson().fromJson(in,
						new TypeToken<Map<String, List<LinkedHashMap<String, String>>>>() {
						}.getType());
				for (Map.Entry<String, List<Map<String, String>>> e : data.entrySet()) {
					for (Map<String, String> row : e.getValue()) {
						Map<String, String> copy = new LinkedHashMap<String, String>();
						for (Map.Entry<String, String> v : row.entrySet()) {
							copy.put(v.getKey(), v.getValue() == null ? "" : dated(v.getValue()).replace("{server}", base));
						}
						rows(e.getKey()).add(copy);
					}
				}
			}
		}
	}

	/**
	 * A seed value "{today+N}" / "{today-N}" (optionally followed by a time) is the date N days
	 * from the day the seed is loaded, so the seeded orders keep their place in time.
	 */
	static String dated(String v) {
		if (v == null) {
			return null;
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{today([+-]\\d+)?\\}").matcher(v);
		if (!m.find()) {
			return v;
		}
		int n = m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""));
		return v.substring(0, m.start()) + java.time.LocalDate.now().plusDays(n) + v.substring(m.end());
	}

	/** The rows of a table (an empty table is made on first use). */
	public synchronized List<Map<String, String>> rows(String table) {
		List<Map<String, String>> t = tables.get(table);
		if (t == null) {
			t = new ArrayList<Map<String, String>>();
			tables.put(table, t);
		}
		return t;
	}

	/** The first row of any table with a field holding value, or null. */
	public synchronized Map<String, String> anyWith(String value) {
		for (List<Map<String, String>> t : tables.values()) {
			for (Map<String, String> row : t) {
				if (row.containsValue(value)) {
					return row;
				}
			}
		}
		return null;
	}

	/** The first row whose field holds value, or null. */
	public synchronized Map<String, String> find(String table, String field, String value) {
		for (Map<String, String> row : rows(table)) {
			if (value != null && value.equals(row.get(field))) {
				return row;
			}
		}
		return null;
	}

	/** Every row whose field holds value. */
	public synchronized List<Map<String, String>> where(String table, String field, String value) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows(table)) {
			if (value != null && value.equals(row.get(field))) {
				out.add(row);
			}
		}
		return out;
	}

	/** Adds a row, giving it the next number in idField; answers the row. */
	public synchronized Map<String, String> insert(String table, String idField, Map<String, String> row) {
		int max = 0;
		for (Map<String, String> r : rows(table)) {
			try {
				max = Math.max(max, Integer.parseInt(r.get(idField)));
			} catch (NumberFormatException e) {
				// not a number: not counted
			}
		}
		row.put(idField, String.valueOf(max + 1));
		rows(table).add(row);
		return row;
	}

	public synchronized void delete(String table, Map<String, String> row) {
		rows(table).remove(row);
	}

	synchronized String putFile(Upload f) {
		String ext = f.name.contains(".") ? f.name.substring(f.name.lastIndexOf('.')) : "";
		String name = (files.size() + 1) + ext;
		files.put(name, f);
		return name;
	}

	/** An uploaded file by the name in its URL, or null. */
	public synchronized Upload file(String name) {
		return files.get(name);
	}
}
