/*
 * Part of the stand-in server (see StubServer): the API ops of the app frame (upgrade check,
 * activity pushes, call log, chat messages sent over HTTP, uploads of pictures) and the helpers
 * the other ops files share (users, houses, days, prices, paging). checklf and UnReadMailMsg
 * are the chat server's (ChatStub).
 */
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CoreOps {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private CoreOps() {
	}

	static void register(StubServer s) {
		s.op("NewClientUpdate", CoreOps::upgrade);
		s.op("getpush", CoreOps::getpush);
		s.op("AddCallLog", CoreOps::callLog);
		s.op("lf", CoreOps::lf);
		s.op("updategonetime", CoreOps::goneTime);
		s.op("apphouse", CoreOps::apphouse);
		s.op("UpdateUserIcon", CoreOps::userIcon);
		s.op("updatepic", CoreOps::upload);
		s.op("updatemydreamicon", CoreOps::upload);
	}

	// ---------------------------------------------------------------- ops

	/** The newest version; code 1 when it differs from the version the client sends (header "version"). */
	private static String upgrade(Req r) {
		Map<String, String> latest = null;
		for (Map<String, String> v : r.store().rows("versions")) {
			if (latest == null || num(v.get("versioncode"), 0) > num(latest.get("versioncode"), 0)) {
				latest = v;
			}
		}
		if (latest == null || latest.get("newversion").equals(r.header("version"))) {
			return new Xml().leaf("code", "0").leaf("message", "已是最新版本").toString();
		}
		return new Xml().leaf("code", "1").fields(latest, "newversion", "describe", "size", "isupdate")
				.leaf("url", r.server.url() + "/download/" + latest.get("file")).toString();
	}

	/** The pushes due after lasttime and by now. */
	private static String getpush(Req r) {
		LocalDateTime last;
		try {
			last = LocalDateTime.parse(r.p("lasttime"), TIME);
		} catch (Exception e) {
			return Xml.fail("lasttime格式错误");
		}
		Xml x = new Xml();
		int n = 0;
		for (Map<String, String> p : r.store().rows("pushes")) {
			LocalDateTime at = LocalDateTime.parse(p.get("time"), TIME);
			if (at.isAfter(last) && !at.isAfter(LocalDateTime.now())) {
				x.item("list", p, "typeid", "url", "pushmessage", "pushtaskid");
				n++;
			}
		}
		return x.leaf("result", "1").leaf("message", n > 0 ? "" : "暂无新活动").toString();
	}

	private static String callLog(Req r) {
		if (house(r.store(), r.p("houseid")) == null) {
			return Xml.fail("房源不存在");
		}
		Map<String, String> row = new LinkedHashMap<String, String>(r.params);
		row.remove("messagename");
		row.put("time", LocalDateTime.now().format(TIME));
		r.store().rows("calllog").add(row);
		return new Xml().ok().toString();
	}

	/** Why fromuid may not write to touid, or null. */
	private static String chatRefusal(Req r) {
		if (user(r.store(), r.p("fromuid")) == null) {
			return "请先登录";
		}
		if (user(r.store(), r.p("touid")) == null) {
			return "对方用户不存在";
		}
		if (r.p("fromuid").equals(r.p("touid"))) {
			return "不能给自己发消息";
		}
		return null;
	}

	/** Keeps a message from fromuid to touid; -1 when the sender may not write. */
	private static String lf(Req r) {
		String why = chatRefusal(r);
		if (why != null) {
			return Xml.result("-1", why);
		}
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String k : new String[] { "houseid", "fromuid", "touid", "messagetype", "content" }) {
			m.put(k, r.p(k));
		}
		m.put("time", LocalDateTime.now().format(TIME));
		m.put("isread", "0");
		r.store().insert("messages", "mid", m);
		return new Xml().ok().leaf("message", "发送成功").toString();
	}

	/** Heartbeat of a connected user: the time OnLine reads. */
	private static String goneTime(Req r) {
		Map<String, String> u = user(r.store(), r.p("uid"));
		if (u == null) {
			return Xml.fail("用户不存在");
		}
		u.put("lastseen", LocalDateTime.now().format(TIME));
		return new Xml().ok().toString();
	}

	private static String apphouse(Req r) {
		Map<String, String> h = house(r.store(), r.p("hid"));
		if (h == null) {
			return Xml.fail("房源不存在");
		}
		Map<String, String> landlord = user(r.store(), h.get("userid"));
		return new Xml().ok().leaf("houseid", h.get("houseid")).leaf("fduserid", h.get("userid"))
				.leaf("dayprice", h.get("dayprice")).leaf("callnum", landlord == null ? "" : landlord.get("callnum"))
				.leaf("housepic", firstPic(r.store(), h)).leaf("housetitle", h.get("txtHouseTitle")).toString();
	}

	/** A new avatar for uid (multipart part "photo"). */
	private static String userIcon(Req r) {
		Map<String, String> u = user(r.store(), r.p("uid"));
		if (u == null) {
			return Xml.relogin();
		}
		if (r.file("photo") == null) {
			return Xml.fail("请选择图片");
		}
		u.put("icon", r.server.saveFile(r.file("photo")));
		return new Xml().ok().leaf("message", "上传成功").leaf("usericon", u.get("icon")).toString();
	}

	/** A picture (house, review, dream icon) kept for a logged-in user: its URL. */
	private static String upload(Req r) {
		if (user(r.store(), r.p("uid")) == null) {
			return Xml.relogin();
		}
		if (r.file("photo") == null) {
			return Xml.fail("请选择图片");
		}
		return new Xml().ok().leaf("message", "上传成功").leaf("usericon", r.server.saveFile(r.file("photo"))).toString();
	}

	// ---------------------------------------------------------------- shared helpers

	static int num(String v, int def) {
		try {
			return (int) Math.round(Double.parseDouble(v.trim()));
		} catch (Exception e) {
			return def;
		}
	}

	/** A date in one of the forms the app sends (yyyy-MM-dd, yyyy-M-d, with or without a time); null if none. */
	static LocalDate day(String v) {
		if (v == null) {
			return null;
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{4})[-/.](\\d{1,2})[-/.](\\d{1,2})").matcher(v);
		if (!m.find()) {
			return null;
		}
		try {
			return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		} catch (Exception e) {
			return null;
		}
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static Map<String, String> user(Store s, String uid) {
		return uid == null || uid.isEmpty() ? null : s.find("users", "uid", uid);
	}

	static Map<String, String> house(Store s, String id) {
		return id == null || id.isEmpty() ? null : s.find("houses", "houseid", id);
	}

	static String fullName(Map<String, String> u) {
		return u == null ? "" : u.get("firstname") + u.get("lastname");
	}

	/** The house's pictures, cover first. */
	static List<String> pics(Store s, Map<String, String> h) {
		List<String> out = new ArrayList<String>();
		for (Map<String, String> p : s.where("pictures", "houseid", h.get("houseid"))) {
			if ("1".equals(p.get("isCover"))) {
				out.add(0, p.get("url"));
			} else {
				out.add(p.get("url"));
			}
		}
		return out;
	}

	static String firstPic(Store s, Map<String, String> h) {
		List<String> p = pics(s, h);
		return p.isEmpty() ? "" : p.get(0);
	}

	/** "lat,lng" of a house, "" when it has no place on the map. */
	static String point(Map<String, String> h) {
		return h.get("lat") == null || h.get("lat").isEmpty() ? "" : h.get("lat") + "," + h.get("lng");
	}

	/** The landlord's own settings for one day of a house (closed, price), or null. */
	static Map<String, String> daySetting(Store s, Map<String, String> h, LocalDate d) {
		for (Map<String, String> row : s.where("days", "houseid", h.get("houseid"))) {
			if (d.toString().equals(row.get("date"))) {
				return row;
			}
		}
		return null;
	}

	/** The night price of a house on a day: the landlord's day price, else the house price. */
	static int priceOn(Store s, Map<String, String> h, LocalDate d) {
		Map<String, String> set = daySetting(s, h, d);
		if (set != null && set.get("price") != null && !set.get("price").isEmpty()) {
			return num(set.get("price"), 0);
		}
		return num(h.get("dayprice"), 0);
	}

	/** Rooms (套) of the house the orders hold on a day. */
	static int bookedRooms(Store s, Map<String, String> h, LocalDate d) {
		int n = 0;
		for (Map<String, String> o : s.where("orders", "houseid", h.get("houseid"))) {
			if (holds(o) && !d.isBefore(day(o.get("checkin"))) && d.isBefore(day(o.get("checkout")))) {
				n += num(o.get("rooms"), 1);
			}
		}
		return n;
	}

	/** An order that keeps its rooms: submitted, accepted or paid. */
	static boolean holds(Map<String, String> o) {
		String st = o.get("state");
		return "1".equals(st) || "2".equals(st) || "4".equals(st);
	}

	/** A paid order (reviewed or not). */
	static boolean paid(Map<String, String> o) {
		String st = o.get("state");
		return "4".equals(st) || "7".equals(st) || "8".equals(st) || "9".equals(st);
	}

	static boolean closed(Store s, Map<String, String> h, LocalDate d) {
		Map<String, String> set = daySetting(s, h, d);
		return set != null && "1".equals(set.get("closed"));
	}

	/** Rooms still free on a day: none when closed, listed off or in the past. */
	static int freeRooms(Store s, Map<String, String> h, LocalDate d) {
		if (closed(s, h, d) || d.isBefore(LocalDate.now()) || !"0".equals(h.get("isshelves"))) {
			return 0;
		}
		Map<String, String> set = daySetting(s, h, d);
		int shut = set == null || set.getOrDefault("closedrooms", "").isEmpty() ? 0 : set.get("closedrooms").split(",").length;
		return Math.max(0, num(h.get("taoshu"), 1) - bookedRooms(s, h, d) - shut);
	}

	/**
	 * The rent of a stay: the sum of the night prices; from 7 nights on the week price per
	 * night, from 30 nights the month price per night, where the house has them.
	 */
	static int rent(Store s, Map<String, String> h, LocalDate in, LocalDate out, int rooms) {
		int nights = (int) (out.toEpochDay() - in.toEpochDay());
		int sum = 0;
		for (LocalDate d = in; d.isBefore(out); d = d.plusDays(1)) {
			sum += priceOn(s, h, d);
		}
		if (nights >= 30 && num(h.get("monthprice"), 0) > 0) {
			sum = Math.min(sum, Math.round(num(h.get("monthprice"), 0) / 30f * nights));
		} else if (nights >= 7 && num(h.get("weekprice"), 0) > 0) {
			sum = Math.min(sum, Math.round(num(h.get("weekprice"), 0) / 7f * nights));
		}
		return sum * rooms;
	}

	/** One page of a list; page counts from first (0 or 1). */
	static <T> List<T> page(List<T> all, int page, int size, int first) {
		int from = Math.max(0, (page - first) * size);
		if (size <= 0 || from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static int pageCount(int total, int size) {
		return size <= 0 ? 1 : (total + size - 1) / size;
	}
}
