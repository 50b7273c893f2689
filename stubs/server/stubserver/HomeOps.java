/*
 * Part of the stand-in server (see StubServer): the API ops of the home part (home page,
 * cities and keywords, search, house detail, favourites, comments, calendar, booking).
 * Keyword paths made here and read back by "so": d:<district>, a:<area>, c:<community>,
 * s:<lineid>:<station>, and a bare metro line id.
 */
package stubserver;

import static stubserver.CoreOps.day;
import static stubserver.CoreOps.house;
import static stubserver.CoreOps.num;
import static stubserver.CoreOps.user;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HomeOps {

	private HomeOps() {
	}

	static void register(StubServer s) {
		s.op("hotcitybydefault", HomeOps::hotCity);
		s.op("appgg", HomeOps::appgg);
		s.op("tjztnew", HomeOps::tjztnew);
		s.op("SearchKeyWords", HomeOps::searchKeyWords);
		s.op("districtlist", HomeOps::districtList);
		s.op("getsubwaybyid", HomeOps::subway);
		s.op("CityAreaList", HomeOps::cityAreas);
		s.op("sx", HomeOps::screen);
		s.op("so", HomeOps::so);
		s.op("OnLine", HomeOps::online);
		s.op("fv", HomeOps::favourite);
		s.op("hd", HomeOps::hd);
		s.op("nearhouse", HomeOps::nearHouse);
		s.op("cl", HomeOps::comments);
		s.op("fl", HomeOps::friends);
		s.op("cp", HomeOps::policy);
		s.op("cpnew", HomeOps::policy);
		s.op("rp", HomeOps::refundPolicy);
		s.op("pq", HomeOps::pq);
		s.op("yb", HomeOps::yb);
		s.op("checkpromocode", HomeOps::promoCode);
		s.op("ab", HomeOps::book);
		s.op("abnew", HomeOps::book);
		s.op("ckuser", HomeOps::ckuser);
		s.op("hdts", HomeOps::hdts);
		s.op("mallBaseInfo", HomeOps::mallBaseInfo);
		s.op("mallAssess", HomeOps::mallAssess);
		s.op("mallComment", HomeOps::mallComment);
		s.op("mallNearby", HomeOps::mallNearby);
		s.http().createContext("/v3/place/text", ex -> {
			Req r = Req.read(ex, s);
			String json;
			synchronized (s.store()) {
				json = places(r);
			}
			StubServer.send(ex, 200, "application/json; charset=utf-8", json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		});
	}

	/**
	 * The map's place search (GET /v3/place/text: keywords, city, page from 0, offset = page
	 * size): JSON {"pois":[{name, address, location "lng,lat"}]} of the houses, communities,
	 * areas, districts and stations whose name or address holds the keywords.
	 */
	static String places(Req r) {
		Store s = r.store();
		// Only keywords, city, page and offset are read. The key and the other query parameters of
		// the public place search this stub imitates are ignored, so no request is refused for a
		// missing or bad key.
		String kw = r.p("keywords");
		String city = r.p("city").replaceAll("市$", "");
		com.google.gson.JsonArray all = new com.google.gson.JsonArray();
		for (Map<String, String> h : online(s)) {
			poi(all, kw, city, h.get("city"), h.get("txtHouseTitle"), h.get("address"), h.get("lng") + "," + h.get("lat"));
		}
		for (Map<String, String> a : s.rows("areas")) {
			poi(all, kw, city, a.get("city"), a.get("area"), a.get("city") + a.get("district") + a.get("area"), a.get("lng") + "," + a.get("lat"));
		}
		for (Map<String, String> d : s.rows("districts")) {
			poi(all, kw, city, d.get("city"), d.get("district"), d.get("city") + d.get("district"), d.get("lng") + "," + d.get("lat"));
		}
		for (Map<String, String> st : s.rows("stations")) {
			Map<String, String> line = s.find("metro", "lineid", st.get("lineid"));
			poi(all, kw, city, line.get("city"), st.get("name") + "(地铁站)", line.get("city") + line.get("name"),
					st.get("lng") + "," + st.get("lat"));
		}
		for (Map<String, String> c : s.rows("communities")) {
			Map<String, String> a = null;
			for (Map<String, String> area : s.where("areas", "area", c.get("area"))) {
				a = area;
			}
			if (a != null) {
				poi(all, kw, city, c.get("city"), c.get("xiaoqu"), c.get("city") + c.get("district") + c.get("address"),
						a.get("lng") + "," + a.get("lat"));
			}
		}
		// The page counts from 0 here, so page=1 skips the first offset places. The real place
		// search counts its pages from 1.
		int size = r.i("offset", 20);
		int from = Math.max(0, r.i("page", 0) * size);
		com.google.gson.JsonArray page = new com.google.gson.JsonArray();
		for (int i = from; i < Math.min(all.size(), from + size); i++) {
			page.add(all.get(i));
		}
		// The reply holds only the pois array. The real service also sends status, info and count
		// fields.
		com.google.gson.JsonObject out = new com.google.gson.JsonObject();
		out.add("pois", page);
		return out.toString();
	}

	private static void poi(com.google.gson.JsonArray into, String kw, String city, String placeCity, String name, String address,
			String location) {
		// A place must hold the keywords as one exact substring of its name or address. An empty
		// keywords value therefore matches every place. The city must also match exactly, after a
		// trailing 市 is stripped from the request. The real service instead runs a ranked text
		// search, and by default treats city as a preference rather than a hard filter.
		if (!city.isEmpty() && !city.equals(placeCity) || !name.contains(kw) && !address.contains(kw)) {
			return;
		}
		com.google.gson.JsonObject p = new com.google.gson.JsonObject();
		p.addProperty("name", name);
		p.addProperty("address", address);
		p.addProperty("location", location);
		into.add(p);
	}

	// ---------------------------------------------------------------- home page

	/** The first hot city. */
	private static String hotCity(Req r) {
		for (Map<String, String> c : r.store().rows("cities")) {
			if ("1".equals(c.get("hot"))) {
				return new Xml().ok().leaf("name", c.get("city")).toString();
			}
		}
		return Xml.fail("暂无热门城市");
	}

	/** The home ads; an ad that links a house carries its title, address and price. */
	private static String appgg(Req r) {
		Xml x = new Xml().ok();
		for (Map<String, String> ad : r.store().rows("ads")) {
			x.open("gginfo").fields(ad, "typeid", "piclinkurl", "picurl", "adtitle");
			Map<String, String> h = house(r.store(), ad.get("houseid"));
			if (h != null) {
				x.leaf("housetitle", h.get("txtHouseTitle")).leaf("address", h.get("district") + h.get("area"))
						.leaf("dayprice", h.get("dayprice"));
			}
			x.close();
		}
		return x.toString();
	}

	/**
	 * The home list for a city: themes (zttype 1, with the count and lowest price of the houses
	 * carrying the theme tag), the houses nearest to point1 (zttype 2) and the landlords of the
	 * city (zttype 3).
	 */
	private static String tjztnew(Req r) {
		String city = r.p("city");
		List<Map<String, String>> houses = new ArrayList<Map<String, String>>();
		for (Map<String, String> h : online(r.store())) {
			if (city.isEmpty() || city.equals(h.get("city"))) {
				houses.add(h);
			}
		}
		double[] here = latLng(r.p("point1"));
		Xml x = new Xml().ok();
		for (Map<String, String> t : r.store().rows("themes")) {
			if (!city.isEmpty() && !city.equals(t.get("city"))) {
				continue;
			}
			int count = 0, min = 0;
			for (Map<String, String> h : houses) {
				if (tags(h).contains(t.get("ztkeyword"))) {
					count++;
					min = min == 0 ? num(h.get("dayprice"), 0) : Math.min(min, num(h.get("dayprice"), 0));
				}
			}
			x.open("ztinfo").leaf("zttype", "1").fields(t, "ztid", "ztname", "ztkeyword", "ztpics", "city", "discription")
					.leaf("zthousecount", count).leaf("zthouseprice", min).close();
		}
		if (here != null) {
			houses.sort(Comparator.comparingDouble(h -> km(here, h)));
		}
		List<String> landlords = new ArrayList<String>();
		for (Map<String, String> h : houses) {
			x.open("ztinfo").leaf("zttype", "2").leaf("ztid", h.get("houseid")).leaf("ztname", h.get("txtHouseTitle"))
					.leaf("ztpics", String.join(";", CoreOps.pics(r.store(), h))).leaf("zthouseprice", h.get("dayprice"))
					.leaf("ztaddress", h.get("district") + h.get("area")).leaf("city", h.get("city"))
					.leaf("ztkeyword", here == null ? "" : String.format("%.1f", km(here, h))).close();
			if (!landlords.contains(h.get("userid"))) {
				landlords.add(h.get("userid"));
			}
		}
		for (String uid : landlords) {
			Map<String, String> u = user(r.store(), uid);
			x.open("ztinfo").leaf("zttype", "3").leaf("ztid", uid).leaf("ztname", CoreOps.fullName(u))
					.leaf("ztaddress", u.get("icon")).leaf("ztkeyword", u.get("intro")).leaf("city", city).close();
		}
		return x.toString();
	}

	// ---------------------------------------------------------------- places and keywords

	/** Cities, districts, areas, communities, stations and house titles that hold the keyword. */
	private static String searchKeyWords(Req r) {
		String kw = r.p("keyword");
		String city = r.p("city");
		if (kw.isEmpty()) {
			return Xml.fail("请输入关键字");
		}
		Xml x = new Xml().ok();
		int n = 0;
		for (Map<String, String> c : r.store().rows("cities")) {
			if (c.get("city").contains(kw) && (city.isEmpty() || city.equals(c.get("city")))) {
				x.open("location").leaf("city", c.get("city")).leaf("path", "").leaf("displaypath", c.get("city")).close();
				n++;
			}
		}
		for (Map<String, String> d : r.store().rows("districts")) {
			if (d.get("district").contains(kw) && (city.isEmpty() || city.equals(d.get("city")))) {
				x.open("location").leaf("city", d.get("city")).leaf("path", "d:" + d.get("district"))
						.leaf("displaypath", d.get("city") + " " + d.get("district")).close();
				n++;
			}
		}
		for (Map<String, String> a : r.store().rows("areas")) {
			if (a.get("area").contains(kw) && (city.isEmpty() || city.equals(a.get("city")))) {
				x.open("location").leaf("city", a.get("city")).leaf("path", "a:" + a.get("area"))
						.leaf("displaypath", a.get("city") + " " + a.get("district") + " " + a.get("area")).close();
				n++;
			}
		}
		for (Map<String, String> c : r.store().rows("communities")) {
			if (c.get("xiaoqu").contains(kw) && (city.isEmpty() || city.equals(c.get("city")))) {
				x.open("location").leaf("city", c.get("city")).leaf("path", "c:" + c.get("xiaoqu"))
						.leaf("displaypath", c.get("city") + " " + c.get("district") + " " + c.get("xiaoqu")).close();
				n++;
			}
		}
		for (Map<String, String> st : r.store().rows("stations")) {
			Map<String, String> line = r.store().find("metro", "lineid", st.get("lineid"));
			if (st.get("name").contains(kw) && (city.isEmpty() || city.equals(line.get("city")))) {
				x.open("location").leaf("city", line.get("city")).leaf("path", "s:" + st.get("lineid") + ":" + st.get("name"))
						.leaf("displaypath", line.get("city") + " " + line.get("name") + " " + st.get("name")).close();
				n++;
			}
		}
		return x.leaf("count", n).toString();
	}

	/** Keyword groups of a city for the DOM reader: districts, areas and metro lines. */
	private static String districtList(Req r) {
		String city = r.p("city");
		if (r.store().find("cities", "city", city) == null) {
			return Xml.fail("暂无该城市数据");
		}
		Xml x = new Xml();
		x.open("district").leaf("titlename", "行政区");
		for (Map<String, String> d : r.store().where("districts", "city", city)) {
			x.open("list").leaf("name", d.get("district")).leaf("path", "d:" + d.get("district")).close();
		}
		x.close().open("area").leaf("titlename", "商圈");
		for (Map<String, String> a : r.store().where("areas", "city", city)) {
			x.open("list").leaf("name", a.get("area")).leaf("path", "a:" + a.get("area")).close();
		}
		x.close().open("subway").leaf("titlename", "地铁");
		for (Map<String, String> l : r.store().where("metro", "city", city)) {
			x.open("list").leaf("name", l.get("name")).leaf("path", l.get("lineid")).close();
		}
		return x.close().toString();
	}

	/** The stations of a metro line. */
	private static String subway(Req r) {
		Xml x = new Xml();
		List<Map<String, String>> st = r.store().where("stations", "lineid", r.p("subwaylineid"));
		for (Map<String, String> s : st) {
			x.open("list").leaf("name", s.get("name")).leaf("path", "s:" + s.get("lineid") + ":" + s.get("name")).close();
		}
		return st.isEmpty() ? Xml.fail("暂无站点") : x.ok().toString();
	}

	private static String cityAreas(Req r) {
		List<Map<String, String>> ds = r.store().where("districts", "city", r.p("city"));
		if (ds.isEmpty()) {
			return Xml.fail("暂无该城市区域");
		}
		Xml x = new Xml().ok();
		for (Map<String, String> d : ds) {
			x.open("arealist").leaf("areaname", d.get("district")).leaf("arealat", d.get("lat")).leaf("arealng", d.get("lng")).close();
		}
		return x.toString();
	}

	/** The house types and tags found among the houses of a city ("name|code" and names). */
	private static String screen(Req r) {
		String city = r.p("qcity").replaceAll("市$", "");
		List<String> types = new ArrayList<String>();
		List<String> tagNames = new ArrayList<String>();
		for (Map<String, String> h : online(r.store())) {
			if (!city.equals(h.get("city"))) {
				continue;
			}
			String t = h.get("housetypeName") + "|" + h.get("housetype");
			if (!types.contains(t)) {
				types.add(t);
			}
			for (String tag : tags(h)) {
				if (!tagNames.contains(tag)) {
					tagNames.add(tag);
				}
			}
		}
		if (types.isEmpty()) {
			return Xml.fail("该城市暂无房源");
		}
		return new Xml().ok().leaf("housetype", String.join(",", types)).leaf("tagname", String.join(",", tagNames)).toString();
	}

	// ---------------------------------------------------------------- search

	/**
	 * Search. With uid and type 7 the user's favourites, 6 the user's listed houses, 5 the user's
	 * houses not listed; type 8 the houses of a theme tag; type 2 near point1 within distance km;
	 * type 3 inside the rectangle point1..point2 ("lng,lat" corners); else by city, path and tag.
	 * Type 8 keeps to the city of the theme tsid when it is given.
	 * Then the filters, the sort (2 price up, 3 price down, 4 most reviews, 7 nearest) and the page.
	 */
	private static String so(Req r) {
		Store s = r.store();
		String type = r.p("type");
		String uid = r.p("uid");
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		String qcity = r.p("city"), qdistrict = "";
		if ("7".equals(type) || "6".equals(type) || "5".equals(type)) {
			if (user(s, uid) == null) {
				return Xml.relogin();
			}
			if ("7".equals(type)) {
				for (Map<String, String> f : s.where("favorites", "uid", uid)) {
					Map<String, String> h = house(s, f.get("houseid"));
					if (h != null) {
						found.add(h);
					}
				}
			} else {
				for (Map<String, String> h : s.where("houses", "userid", uid)) {
					if (isOnline(h) == "6".equals(type)) {
						found.add(h);
					}
				}
			}
		} else {
			double[] here = latLng(r.p("point1"));
			double[] far = latLng(r.p("point2"));
			String path = r.p("path");
			String tag = r.p("tag");
			for (Map<String, String> h : online(s)) {
				if ("8".equals(type)) {
					Map<String, String> theme = s.find("themes", "ztid", r.p("tsid"));
					if (!tags(h).contains(tag) || theme != null && !theme.get("city").equals(h.get("city"))) {
						continue;
					}
				} else if ("2".equals(type)) {
					if (here == null || km(here, h) > distance(r)) {
						continue;
					}
				} else if ("3".equals(type)) {
					if (here == null || far == null || !inside(here, far, h)) {
						continue;
					}
				} else {
					if (!qcity.isEmpty() && !qcity.equals(h.get("city"))) {
						continue;
					}
					if (!path.isEmpty() && !onPath(s, path, h)) {
						continue;
					}
					if (path.isEmpty() && !tag.isEmpty() && !mentions(h, tag) && !tags(h).contains(tag)) {
						continue;
					}
				}
				if (filtered(r, h)) {
					found.add(h);
				}
			}
			if (qcity.isEmpty() && !found.isEmpty()) {
				qcity = found.get(0).get("city");
				qdistrict = path.startsWith("d:") ? path.substring(2) : found.get(0).get("district");
			}
			final double[] at = here;
			String sort = r.p("sort");
			if ("2".equals(sort)) {
				found.sort(Comparator.comparingInt(h -> num(h.get("dayprice"), 0)));
			} else if ("3".equals(sort)) {
				found.sort(Comparator.comparingInt(h -> -num(h.get("dayprice"), 0)));
			} else if ("4".equals(sort)) {
				found.sort(Comparator.comparingInt(h -> -s.where("comments", "houseid", h.get("houseid")).size()));
			} else if ("7".equals(sort) && at != null && "2".equals(type)) {
				found.sort(Comparator.comparingDouble(h -> km(at, h)));
			}
		}
		int size = r.i("pagesize", 20);
		Xml x = new Xml().ok().leaf("rowscount", found.size());
		if (!qcity.isEmpty()) {
			Map<String, String> c = s.find("cities", "city", qcity);
			x.leaf("qcity", qcity + "市").leaf("qdistrict", qdistrict);
			if (c != null) {
				x.leaf("cp", c.get("lat") + "," + c.get("lng")).leaf("zoom", c.get("zoom"));
			}
		}
		double[] here = latLng(r.p("point1"));
		for (Map<String, String> h : CoreOps.page(found, r.i("page", 0), size, 0)) {
			houseListItem(r, x, h, here, "5".equals(type));
		}
		return x.toString();
	}

	/** One <houseinfo> of a search list. */
	static void houseListItem(Req r, Xml x, Map<String, String> h, double[] here, boolean draft) {
		Store s = r.store();
		int comments = s.where("comments", "houseid", h.get("houseid")).size();
		int nights = 0;
		for (Map<String, String> o : s.where("orders", "houseid", h.get("houseid"))) {
			if (CoreOps.paid(o)) {
				nights += (int) (day(o.get("checkout")).toEpochDay() - day(o.get("checkin")).toEpochDay());
			}
		}
		boolean fav = false;
		for (Map<String, String> f : s.where("favorites", "houseid", h.get("houseid"))) {
			fav |= f.get("uid").equals(r.p("uid"));
		}
		x.open("houseinfo").leaf("houseid", h.get("houseid")).leaf("housetitle", h.get("txtHouseTitle"))
				.leaf("pics", CoreOps.firstPic(s, h)).leaf("city", h.get("city")).leaf("district", h.get("district"))
				.leaf("area", h.get("area")).leaf("point", CoreOps.point(h)).leaf("price", h.get("dayprice"))
				.leaf("dayprice", h.get("dayprice")).leaf("lastprice", h.get("dayprice")).leaf("weekprice", h.get("weekprice"))
				.leaf("monthprice", h.get("monthprice")).leaf("housetype", h.get("housetypeName"))
				.leaf("roomtype", h.get("roomtypeName")).leaf("rooms", h.get("sroomNum") + "居")
				.leaf("bedroomnum", h.get("sroomNum")).leaf("livemannum", h.get("sLiveManNum"))
				.leaf("commentcount", comments).leaf("evaluatenum", comments).leaf("bookingdays", nights)
				.leaf("isfavourite", fav ? "1" : "0").leaf("userid", h.get("userid"))
				.fields(h, "isphoto", "isapprove", "freezestate", "promotiontype", "promotionprice", "promotiontext", "xingji")
				.leaf("isshanding", h.get("isshan")).leaf("isphoto140", h.get("isphoto")).leaf("zhekou", "")
				.leaf("distance", here == null ? "" : String.format("%.1f", km(here, h)))
				.leaf("housestate", draft ? draftState(h) : "").leaf("onlinestate", isLive(user(s, h.get("userid"))) ? "1" : "0")
				.close();
	}

	/** State code of a house not listed: 0 being created, 1 waiting for review, 2 taken down. */
	static String draftState(Map<String, String> h) {
		return num(h.get("housepublishplan"), 0) < 4 ? "0" : "1".equals(h.get("isshelves")) ? "2" : "1";
	}

	private static boolean filtered(Req r, Map<String, String> h) {
		String price = r.p("price");
		if (price.contains("-")) {
			String[] mm = price.split("-", -1);
			int p = num(h.get("dayprice"), 0);
			if (!mm[0].isEmpty() && p < num(mm[0], 0) || !mm[1].isEmpty() && p > num(mm[1], Integer.MAX_VALUE)) {
				return false;
			}
		}
		if (!r.p("mannum").isEmpty() && num(h.get("sLiveManNum"), 0) * num(h.get("taoshu"), 1) < r.i("mannum", 0)) {
			return false;
		}
		if (!anyOf(r.p("rtype"), h.get("roomtype")) || !anyOf(r.p("roomtype"), h.get("roomtype"))
				|| !anyOf(r.p("htype"), h.get("housetype")) || !anyOf(r.p("housetype"), h.get("housetype"))) {
			return false;
		}
		if (!r.p("rctype").isEmpty()) {
			int rooms = Math.min(5, num(h.get("sroomNum"), 0));
			if (!anyOf(r.p("rctype"), String.valueOf(rooms))) {
				return false;
			}
		}
		if (!r.p("bednum").isEmpty() && num(h.get("sBedNum"), 0) < r.i("bednum", 0)
				|| !r.p("roomnum").isEmpty() && num(h.get("sroomNum"), 0) < r.i("roomnum", 0)
				|| !r.p("bathnum").isEmpty() && num(h.get("sBedRoomNum"), 0) < r.i("bathnum", 0)) {
			return false;
		}
		if (!r.p("mtag").isEmpty() && !tags(h).contains(r.p("mtag"))) {
			return false;
		}
		String[][] flags = { { "isshan", "isshan" }, { "isphoto", "isphoto" }, { "isapprove", "isapprove" },
				{ "isktiao", "ckbAirCondtioning" }, { "isbath", "ckbCanShower" }, { "iswifi", "ckbWirelessInternet" },
				{ "islongrent", "islongrent" }, { "isboutique", "isboutique" } };
		for (String[] f : flags) {
			if ("1".equals(r.p(f[0])) && !"1".equals(h.get(f[1]))) {
				return false;
			}
		}
		if (!r.p("promotype").isEmpty() && !r.p("promotype").equals(h.get("promotiontype"))) {
			return false;
		}
		if ("1".equals(r.p("ishui")) && "0".equals(h.get("promotiontype"))) {
			return false;
		}
		LocalDate in = day(r.p("intime")), out = day(r.p("outtime"));
		if (in != null && out != null && out.isAfter(in)) {
			for (LocalDate d = in; d.isBefore(out); d = d.plusDays(1)) {
				if (CoreOps.freeRooms(r.store(), h, d) == 0) {
					return false;
				}
			}
		}
		return true;
	}

	/** An empty filter takes all; else the value must be one of the comma list. */
	private static boolean anyOf(String list, String value) {
		if (list.isEmpty()) {
			return true;
		}
		for (String v : list.split(",")) {
			if (v.trim().equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static boolean onPath(Store s, String path, Map<String, String> h) {
		if (path.startsWith("d:")) {
			return path.substring(2).equals(h.get("district"));
		}
		if (path.startsWith("a:")) {
			return path.substring(2).equals(h.get("area"));
		}
		if (path.startsWith("c:")) {
			return path.substring(2).equals(h.get("community"));
		}
		List<Map<String, String>> stations = new ArrayList<Map<String, String>>();
		if (path.startsWith("s:")) {
			String[] p = path.split(":", 3);
			for (Map<String, String> st : s.where("stations", "lineid", p[1])) {
				if (p.length > 2 && p[2].equals(st.get("name"))) {
					stations.add(st);
				}
			}
		} else {
			stations = s.where("stations", "lineid", path);
		}
		for (Map<String, String> st : stations) {
			if (km(new double[] { Double.parseDouble(st.get("lat")), Double.parseDouble(st.get("lng")) }, h) <= 2) {
				return true;
			}
		}
		return false;
	}

	private static boolean mentions(Map<String, String> h, String tag) {
		for (String f : new String[] { "district", "area", "community", "txtHouseTitle", "address", "city" }) {
			if (h.get(f) != null && h.get(f).contains(tag)) {
				return true;
			}
		}
		return false;
	}

	/** Which of the users (y:<uid>, comma list) were seen in the last 3 minutes, in order. */
	private static String online(Req r) {
		List<String> flags = new ArrayList<String>();
		for (String name : r.p("username").split(",")) {
			flags.add(isLive(user(r.store(), name.replace("y:", "").trim())) ? "1" : "0");
		}
		return new Xml().leaf("result", String.join(",", flags)).toString();
	}

	static boolean isLive(Map<String, String> u) {
		if (u == null || u.get("lastseen") == null || u.get("lastseen").isEmpty()) {
			return false;
		}
		return LocalDateTime.parse(u.get("lastseen"), CoreOps.TIME).isAfter(LocalDateTime.now().minusMinutes(3));
	}

	/** Adds (type 1) or removes (type 0) a favourite. */
	private static String favourite(Req r) {
		Store s = r.store();
		if (user(s, r.p("uid")) == null) {
			return Xml.relogin();
		}
		if (house(s, r.p("houseid")) == null) {
			return Xml.fail("房源不存在");
		}
		Map<String, String> has = null;
		for (Map<String, String> f : s.where("favorites", "uid", r.p("uid"))) {
			if (f.get("houseid").equals(r.p("houseid"))) {
				has = f;
			}
		}
		if ("1".equals(r.p("type"))) {
			if (has != null) {
				return Xml.fail("已收藏过该房源");
			}
			Map<String, String> f = new LinkedHashMap<String, String>();
			f.put("uid", r.p("uid"));
			f.put("houseid", r.p("houseid"));
			s.rows("favorites").add(f);
			return Xml.result("1", "收藏成功");
		}
		if (has == null) {
			return Xml.fail("未收藏该房源");
		}
		s.delete("favorites", has);
		return Xml.result("1", "已取消收藏");
	}

	// ---------------------------------------------------------------- house detail

	/** The house detail with one <threedays> day for today and the 6 days after. */
	private static String hd(Req r) {
		Store s = r.store();
		Map<String, String> h = house(s, r.p("houseid"));
		if (h == null) {
			return Xml.fail("房源不存在");
		}
		boolean own = h.get("userid").equals(r.p("uid"));
		if (!isOnline(h) && !own) {
			return Xml.fail("该房源已下架");
		}
		Map<String, String> fd = user(s, h.get("userid"));
		List<Map<String, String>> comments = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : s.where("comments", "houseid", h.get("houseid"))) {
			if ("fd".equals(c.get("kind"))) {
				comments.add(c);
			}
		}
		Map<String, String> last = comments.isEmpty() ? new LinkedHashMap<String, String>() : comments.get(comments.size() - 1);
		Map<String, String> writer = user(s, last.get("uid"));
		boolean fav = false;
		for (Map<String, String> f : s.where("favorites", "uid", r.p("uid"))) {
			fav |= f.get("houseid").equals(h.get("houseid"));
		}
		int orders = 0;
		for (Map<String, String> o : s.where("orders", "houseid", h.get("houseid"))) {
			orders += CoreOps.holds(o) || CoreOps.paid(o) ? 1 : 0;
		}
		int day = num(h.get("dayprice"), 0);
		List<String> pics = CoreOps.pics(s, h);
		Map<String, String> policy = s.find("policies", "pid", h.get("transPolicy"));
		Map<String, String> mall = s.find("malls", "userid", h.get("userid"));
		Map<String, String> promo = null;
		for (Map<String, String> c : s.rows("promocodes")) {
			if (!LocalDate.now().isBefore(day(c.get("begin"))) && !LocalDate.now().isAfter(day(c.get("end")))) {
				promo = c;
			}
		}
		Xml x = new Xml().open("housedetail").ok().leaf("message", "")
				.leaf("houseid", h.get("houseid")).leaf("title", h.get("txtHouseTitle")).leaf("city", h.get("city"))
				.leaf("area", h.get("district") + h.get("area")).leaf("community", h.get("community"))
				.leaf("geographicalposition", h.get("address")).leaf("point", CoreOps.point(h))
				.leaf("housearea", h.get("txthouserarea")).leaf("allpic", String.join(",", pics))
				.leaf("toppic", pics.isEmpty() ? "" : pics.get(0)).leaf("housetype", h.get("housetypeName"))
				.leaf("roomtype", h.get("roomtype")).leaf("roomnum", h.get("sroomNum")).leaf("rooms", h.get("taoshu"))
				.leaf("bednum", h.get("sBedNum")).leaf("bedtype", h.get("sBedType")).leaf("bathnum", h.get("sBedRoomNum"))
				.leaf("tolietcount", h.get("sBedRoomNum")).leaf("toliettype", h.get("wcType"))
				.leaf("livemannum", h.get("sLiveManNum")).leaf("mannum", h.get("sLiveManNum")).leaf("moremannum", "0")
				.leaf("description", h.get("txtRoomdescription")).leaf("otherdescription", h.get("HouseRule"))
				.leaf("aroundsupport", h.get("arroundFacility")).leaf("scenicspotsaround", h.get("attractions"))
				.leaf("transportation", h.get("Traffic")).leaf("dayprice", day).leaf("tongjia", day).leaf("lastprice", day)
				.leaf("weekprice", num(h.get("weekprice"), 0) > 0 ? h.get("weekprice") : String.valueOf(day * 7))
				.leaf("monthprice", num(h.get("monthprice"), 0) > 0 ? h.get("monthprice") : String.valueOf(day * 30))
				.leaf("cleanprice", num(h.get("CleanAccount"), 0)).leaf("margin", num(h.get("YajinAccount"), 0))
				.leaf("isdeposit", num(h.get("YajinAccount"), 0) > 0 ? "1" : "0").leaf("increase", "0")
				.leaf("punishment", h.get("transPolicy")).leaf("paymentdaynum", h.get("cancelDay"))
				.leaf("punishmentdaynum", policy == null ? "1" : policy.get("nights")).leaf("minday", h.get("LiveMinDayNum"))
				.leaf("intime", h.get("LiveInHouseTime") + ":00").leaf("outtime", h.get("LiveOutHouseTime") + ":00")
				.leaf("isfav", fav ? "1" : "0").leaf("isshan", h.get("isshan")).leaf("isshelves", h.get("isshelves"))
				.fields(h, "isphoto", "isapprove", "freezestate", "xingji", "promotiontype", "promotionprice", "promotiontext",
						"promotionbegintime", "promotionendtime", "sbtime", "setime", "spaytime")
				.leaf("bianli", facilities(h, "1")).leaf("bianlino", facilities(h, "0"))
				.leaf("ispromocode", promo == null ? "0" : "1").leaf("promocodebegintime", promo == null ? "" : promo.get("begin"))
				.leaf("promocodeendtime", promo == null ? "" : promo.get("end")).leaf("guide", "").leaf("haveinvoice", "0").leaf("pet", h.get("ckbpet"))
				.leaf("ordercount", orders).leaf("commentcount", comments.size()).leaf("commentcountall", comments.size())
				.leaf("pingcount", comments.size()).leaf("commentid", last.get("cid")).leaf("commentcontent", last.get("content"))
				.leaf("commenttime", last.get("ctime")).leaf("commenticon", writer == null ? "" : writer.get("icon"))
				.leaf("commentfirstname", writer == null ? "" : writer.get("firstname"))
				.leaf("commentlastname", writer == null ? "" : writer.get("lastname"))
				.leaf("fdid", fd.get("uid")).leaf("fdicon", fd.get("icon")).leaf("fdfirstname", fd.get("firstname"))
				.leaf("fdlastname", fd.get("lastname")).leaf("fdctime", fd.get("ctime")).leaf("fdstar", fd.get("star"))
				.leaf("papercheck", fd.get("papercheck")).leaf("replyrate", fd.get("replyrate")).leaf("bookingrate", fd.get("acceptrate"))
				.leaf("shopcode", mall == null ? "" : mall.get("mallcode")).leaf("shopname", mall == null ? "" : mall.get("mallname"))
				.leaf("callnum", fd.get("callnum")).leaf("calltime", h.get("FLBegin") + ":00-" + h.get("FLEnd") + ":00")
				.leaf("wapurl", r.server.url() + "/room/" + h.get("houseid")).close();
		for (int i = 0; i < 7; i++) {
			czDate(x, s, h, LocalDate.now().plusDays(i));
		}
		return x.toString();
	}

	/** The house's facility flags (ckb*) and the names the detail page shows for them. */
	private static final String[][] FACILITIES = { { "ckbAllDayHotWater", "24小时热水" }, { "ckbHotTub", "热水浴缸" },
			{ "ckbCanShower", "淋浴" }, { "ckbTv", "电视" }, { "ckbWasher", "洗衣机" }, { "ckbAirCondtioning", "空调" },
			{ "ckbHeating", "暖气" }, { "ckbInternet", "有线网络" }, { "ckbWirelessInternet", "无线网络" },
			{ "ckbElevatorinBuilding", "电梯" }, { "ckbHandicapAccessible", "无障碍设施" }, { "ckbDoorman", "保安" },
			{ "ckbParkingIncluded", "停车位" }, { "ckbBuzzer", "对讲门禁系统" }, { "ckbGym", "免费健身房" }, { "ckbPool", "免费游泳池" },
			{ "ckbBreakfast", "免费早餐" }, { "ckbSuitableForEvents", "适合举办活动" }, { "ckbKitchen", "可用厨房" },
			{ "ckbpet", "可以携带宠物" } };

	/** Comma list of the facility names whose flag is on ("1") or off (anything else, for "0"). */
	private static String facilities(Map<String, String> h, String on) {
		List<String> names = new ArrayList<String>();
		for (String[] f : FACILITIES) {
			if ("1".equals(h.get(f[0])) == "1".equals(on)) {
				names.add(f[1]);
			}
		}
		return String.join(",", names);
	}

	/** One <threedays> CzDate: state 1 out of service (past), 2 for rent, 3 locked by the landlord, 4 booked out. */
	static void czDate(Xml x, Store s, Map<String, String> h, LocalDate d) {
		int free = CoreOps.freeRooms(s, h, d);
		int booked = CoreOps.bookedRooms(s, h, d);
		String state = d.isBefore(LocalDate.now()) ? "1" : CoreOps.closed(s, h, d) ? "3" : free == 0 ? "4" : "2";
		x.open("threedays").leaf("riqi", d.toString()).leaf("state", state).leaf("taoshu", free)
				.leaf("mytaoshu", h.get("taoshu")).leaf("yudingcount", booked).leaf("pqprice", CoreOps.priceOn(s, h, d))
				.leaf("youhuitype", h.get("promotiontype"))
				.leaf("youhuiname", h.get("promotiontext")).close();
	}

	/** Other listed houses of the same city, nearest first. */
	private static String nearHouse(Req r) {
		Map<String, String> h = house(r.store(), r.p("houseid"));
		if (h == null) {
			return Xml.fail("房源不存在");
		}
		double[] here = latLng(CoreOps.point(h));
		List<Map<String, String>> near = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : online(r.store())) {
			if (!o.get("houseid").equals(h.get("houseid")) && o.get("city").equals(h.get("city"))) {
				near.add(o);
			}
		}
		near.sort(Comparator.comparingDouble(o -> km(here, o)));
		Xml x = new Xml().ok();
		for (Map<String, String> o : near) {
			x.open("nearhouseinfo").leaf("houseid", o.get("houseid")).leaf("housetitle", o.get("txtHouseTitle"))
					.leaf("housepic", CoreOps.firstPic(r.store(), o)).leaf("houseprice", o.get("dayprice"))
					.leaf("housedistance", String.format("%.1f", km(here, o))).close();
		}
		return x.toString();
	}

	/** Reviews of a house (or of all the landlord's houses when houseid is empty). */
	private static String comments(Req r) {
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : r.store().where("comments", "kind", "fd")) {
			if (r.p("houseid").isEmpty() ? c.get("fdid").equals(r.p("fdid")) : c.get("houseid").equals(r.p("houseid"))) {
				all.add(c);
			}
		}
		Xml x = new Xml().ok().leaf("count", all.size());
		for (Map<String, String> c : CoreOps.page(all, r.i("page", 0), r.i("pagesize", 20), 0)) {
			Map<String, String> u = user(r.store(), c.get("uid"));
			x.open("comment").leaf("content", c.get("content")).leaf("grade", c.get("grade")).leaf("ctime", c.get("ctime"))
					.leaf("firstname", u.get("firstname")).leaf("lastname", u.get("lastname")).leaf("ficon", u.get("icon"))
					.leaf("fid", u.get("uid")).close();
		}
		return x.toString();
	}

	/** Recommendations others wrote about a landlord. */
	private static String friends(Req r) {
		List<Map<String, String>> all = r.store().where("friends", "uid", r.p("uid"));
		Xml x = new Xml().ok().leaf("count", all.size());
		for (Map<String, String> f : CoreOps.page(all, r.i("page", 0), r.i("pagesize", 20), 0)) {
			Map<String, String> u = user(r.store(), f.get("fid"));
			x.open("friend").leaf("content", f.get("content")).leaf("ctime", f.get("ctime"))
					.leaf("firstname", u.get("firstname")).leaf("lastname", u.get("lastname")).leaf("ficon", u.get("icon"))
					.leaf("fid", u.get("uid")).close();
		}
		return x.toString();
	}

	// ---------------------------------------------------------------- policies

	/**
	 * A cancel policy (pid) in lines: paymentdaynum = days before check-in that cancel free,
	 * punishmentdaynum = nights kept after that; with checkin the last free day is named.
	 */
	private static String policy(Req r) {
		Map<String, String> p = r.store().find("policies", "pid", r.p("pid"));
		if (p == null) {
			return Xml.fail("取消政策不存在");
		}
		String days = r.p("paymentdaynum").isEmpty() ? p.get("days") : r.p("paymentdaynum");
		String nights = r.p("punishmentdaynum").isEmpty() ? p.get("nights") : r.p("punishmentdaynum");
		String content = p.get("content").replace("{days}", days).replace("{nights}", nights);
		LocalDate in = day(r.p("checkin"));
		if (in != null) {
			content += "\n" + in.minusDays(num(days, 0)) + "（含）前取消可全额退款。";
		}
		return new Xml().ok().leaf("title", p.get("title")).leaf("policy", p.get("title")).leaf("content", content)
				.leaf("desc", p.get("title")).toString();
	}

	private static String refundPolicy(Req r) {
		String days = r.p("punishmentdaynum");
		if (days.isEmpty()) {
			return Xml.fail("缺少退款天数");
		}
		return new Xml().ok().leaf("title", "退款政策")
				.leaf("policy", "入住前" + days + "天（含）以上取消，全额退还已付款项；不足" + days + "天取消，扣除首晚房费后退还其余款项。")
				.toString();
	}

	// ---------------------------------------------------------------- calendar

	/**
	 * Day states of a house. type 1: <month> groups from year/month on (6 months), each one
	 * <threedays> per day; else the days of year/month in a plain list.
	 */
	private static String pq(Req r) {
		Map<String, String> h = house(r.store(), r.p("houseid"));
		if (h == null) {
			return Xml.fail("房源不存在");
		}
		YearMonth ym;
		try {
			ym = YearMonth.of(r.i("year", 0), r.i("month", 0));
		} catch (Exception e) {
			return Xml.fail("日期错误");
		}
		Xml x = new Xml();
		if ("1".equals(r.p("type"))) {
			x.open("threedayslist").ok().leaf("message", "").close();
			for (int m = 0; m < 6; m++) {
				YearMonth cur = ym.plusMonths(m);
				x.open("month");
				for (int d = 1; d <= cur.lengthOfMonth(); d++) {
					czDate(x, r.store(), h, cur.atDay(d));
				}
				x.close();
			}
			return x.toString();
		}
		x.ok();
		for (int d = 1; d <= ym.lengthOfMonth(); d++) {
			czDate(x, r.store(), h, ym.atDay(d));
		}
		return x.toString();
	}

	// ---------------------------------------------------------------- booking

	/** Price of a stay (rooms × nights), what is paid online (the deposit share) and offline. */
	private static String yb(Req r) {
		Store s = r.store();
		Map<String, String> u = user(s, r.p("uid"));
		if (u == null) {
			return Xml.relogin();
		}
		Map<String, String> h = house(s, r.p("houseid"));
		String why = stayRefusal(r, h);
		if (why != null) {
			return Xml.fail(why);
		}
		LocalDate in = day(r.p("intime")), out = day(r.p("outtime"));
		int rooms = Math.max(1, r.i("rooms", 1));
		int free = Integer.MAX_VALUE;
		for (LocalDate d = in; d.isBefore(out); d = d.plusDays(1)) {
			free = Math.min(free, CoreOps.freeRooms(s, h, d));
		}
		int[] p = prices(s, h, in, out, rooms);
		int nights = (int) (out.toEpochDay() - in.toEpochDay());
		return new Xml().ok().leaf("houseid", h.get("houseid")).leaf("intime", in).leaf("outtime", out)
				.leaf("cost", p[0]).leaf("cleanprice", p[1]).leaf("orderfee", p[0] + p[1]).leaf("cashpledge", p[2])
				.leaf("otherpay", p[3]).leaf("margin", p[4]).leaf("increase", "0").leaf("specialprice", "0")
				.leaf("dayprice", h.get("dayprice")).leaf("weekprice", h.get("weekprice"))
				.leaf("weekcost", nights >= 7 ? p[0] : 0).leaf("weekcashpledge", nights >= 7 ? p[2] : 0)
				.leaf("taoshu", free).leaf("punishment", h.get("transPolicy")).leaf("punishmentnew", h.get("cancelDay"))
				.leaf("promotiontypeid", "-1").leaf("fanpromotionprice", "0").leaf("username", CoreOps.fullName(u))
				.leaf("telephone", u.get("tel")).leaf("telephonecheck", u.get("telephonecheck"))
				.leaf("mailcheck", u.get("mailcheck")).leaf("guide", "").toString();
	}

	/**
	 * {rent, cleaning, online share (the house's dingJing percent of the rent), offline rest
	 * (rent - online + cleaning), deposit}.
	 */
	static int[] prices(Store s, Map<String, String> h, LocalDate in, LocalDate out, int rooms) {
		int cost = CoreOps.rent(s, h, in, out, rooms);
		int clean = num(h.get("CleanAccount"), 0) * rooms;
		int online = Math.round(cost * num(h.get("dingJing"), 100) / 100f);
		return new int[] { cost, clean, online, cost - online + clean, num(h.get("YajinAccount"), 0) * rooms };
	}

	/** Why this stay can't be booked, or null. */
	private static String stayRefusal(Req r, Map<String, String> h) {
		if (h == null || !isOnline(h)) {
			return "房源不存在或已下架";
		}
		LocalDate in = day(r.p("intime")), out = day(r.p("outtime"));
		if (in == null || out == null || !out.isAfter(in)) {
			return "请选择正确的入住和退房日期";
		}
		if (in.isBefore(LocalDate.now())) {
			return "入住日期不能早于今天";
		}
		int nights = (int) (out.toEpochDay() - in.toEpochDay());
		if (nights < num(h.get("LiveMinDayNum"), 1)) {
			return "该房源最少入住" + h.get("LiveMinDayNum") + "晚";
		}
		if (num(h.get("LiveMaxDayNum"), 0) > 0 && nights > num(h.get("LiveMaxDayNum"), 0)) {
			return "该房源最多入住" + h.get("LiveMaxDayNum") + "晚";
		}
		int rooms = Math.max(1, r.i("rooms", 1));
		for (LocalDate d = in; d.isBefore(out); d = d.plusDays(1)) {
			if (CoreOps.freeRooms(r.store(), h, d) < rooms) {
				return d + "房源已订满";
			}
		}
		if (h.get("userid").equals(r.p("uid"))) {
			return "不能预订自己的房源";
		}
		return null;
	}

	/** A promo code for a stay: its discount taken off the rent; -1 for a wrong or expired code. */
	private static String promoCode(Req r) {
		Store s = r.store();
		Map<String, String> h = house(s, r.p("houseid"));
		String why = stayRefusal(r, h);
		if (why != null) {
			return Xml.fail(why);
		}
		Map<String, String> code = s.find("promocodes", "code", r.p("promocode"));
		LocalDate today = LocalDate.now();
		if (code == null || today.isBefore(day(code.get("begin"))) || today.isAfter(day(code.get("end")))) {
			return Xml.result("-1", "优惠码无效或已过期");
		}
		int[] p = prices(s, h, day(r.p("intime")), day(r.p("outtime")), 1);
		int cost = Math.max(0, p[0] - num(code.get("money"), 0));
		int online = Math.round(cost * num(h.get("dingJing"), 100) / 100f);
		return new Xml().ok().leaf("cost", cost).leaf("orderfee", cost + p[1]).leaf("cashpledge", online)
				.leaf("otherpay", cost - online + p[1]).leaf("codepricestart", code.get("begin"))
				.leaf("codepriceend", code.get("end")).leaf("count", code.get("money")).toString();
	}

	/**
	 * Books a stay: a new order the landlord sees, state 1 (waiting for the landlord) or, for
	 * a flash-booking house, 2 (accepted, to pay); a running promo code takes its money off the
	 * rent. Not logged in (abnew) needs the SMS code.
	 */
	private static String book(Req r) {
		Store s = r.store();
		Map<String, String> u = user(s, r.p("uid"));
		if (u == null && "abnew".equals(r.p("messagename"))) {
			u = AccountOps.byPhone(s, r.p("cellphonenumber"));
			if (!AccountOps.codeOk(s, r.p("cellphonenumber"), r.p("yanzhengma"))) {
				return Xml.fail("验证码错误");
			}
			if (u == null) {
				u = AccountOps.newUser(s, r.p("cellphonenumber"), "", r.p("telcode"));
			}
		}
		if (u == null) {
			return Xml.relogin();
		}
		r.params.put("uid", u.get("uid"));
		Map<String, String> h = house(s, r.p("houseid"));
		String why = stayRefusal(r, h);
		if (why != null) {
			return Xml.fail(why);
		}
		LocalDate in = day(r.p("intime")), out = day(r.p("outtime"));
		int rooms = Math.max(1, r.i("rooms", 1));
		int[] p = prices(s, h, in, out, rooms);
		Map<String, String> code = s.find("promocodes", "code", r.p("promocode"));
		if (code != null && !LocalDate.now().isBefore(day(code.get("begin"))) && !LocalDate.now().isAfter(day(code.get("end")))) {
			int cost = Math.max(0, p[0] - num(code.get("money"), 0));
			int online = Math.round(cost * num(h.get("dingJing"), 100) / 100f);
			p = new int[] { cost, p[1], online, cost - online + p[1], p[4] };
		}
		Map<String, String> o = new LinkedHashMap<String, String>();
		o.put("houseid", h.get("houseid"));
		o.put("uid", u.get("uid"));
		o.put("fdid", h.get("userid"));
		o.put("checkin", in.toString());
		o.put("checkout", out.toString());
		o.put("mannum", String.valueOf(Math.max(1, r.i("mannum", 1))));
		o.put("rooms", String.valueOf(rooms));
		boolean flash = "1".equals(h.get("isshan"));
		o.put("state", flash ? "2" : "1");
		o.put("ctime", CoreOps.now());
		o.put("expire", flash ? LocalDateTime.now().plusHours(12).format(CoreOps.TIME) : "");
		o.put("cost", String.valueOf(p[0]));
		o.put("cleanprice", String.valueOf(p[1]));
		o.put("cashpledge", String.valueOf(p[2]));
		o.put("otherpay", String.valueOf(p[3]));
		o.put("margin", String.valueOf(p[4]));
		o.put("discount", "0");
		o.put("shanding", flash ? "1" : "0");
		o.put("realusername", r.p("realusername2").isEmpty() ? CoreOps.fullName(u) : r.p("realusername2"));
		o.put("telephone", r.p("cellphonenumber").isEmpty() ? u.get("tel") : r.p("cellphonenumber"));
		o.put("checkinname", r.p("checkinname"));
		o.put("checkintel", r.p("checkintel"));
		o.put("idcode", r.p("idcode2"));
		o.put("ReturnCashID", r.p("ReturnCashID"));
		o.put("promocode", r.p("promocode"));
		o.put("tsid", r.p("tsid"));
		s.insert("orders", "oid", o);
		o.put("paycode", "Y" + o.get("oid"));
		return new Xml().ok().leaf("message", flash ? "预订成功，请尽快付款" : "预订成功，等待房东确认").leaf("orderid", o.get("oid"))
				.leaf("uid", u.get("uid")).leaf("tel", u.get("tel")).leaf("timelimit", flash ? "12" : "24")
				.leaf("isshanding", o.get("shanding")).toString();
	}

	/** The guests a user keeps for bookings: list, add, delete. */
	private static String ckuser(Req r) {
		Store s = r.store();
		String uid = r.p("ytxuserid");
		if (user(s, uid) == null) {
			return Xml.relogin();
		}
		String op = r.p("caozuotype");
		if ("addcheckuser".equals(op)) {
			if (r.p("cuname").isEmpty() || r.p("ctelephone").isEmpty()) {
				return Xml.fail("请填写入住人姓名和手机号");
			}
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("uid", uid);
			for (String k : new String[] { "cuname", "cncode", "ctelephone", "ccountryid", "ccountry", "cusersex", "cnation",
					"cidtype", "cidname", "cisshelf" }) {
				m.put(k, r.p(k));
			}
			m.put("cnationID", r.p("cnationid"));
			m.put("caddtime", CoreOps.now());
			s.insert("linkmen", "checkID", m);
			return Xml.result("1", "添加成功");
		}
		if ("delcheckuser".equals(op)) {
			Map<String, String> m = s.find("linkmen", "checkID", r.p("checkuserid"));
			if (m == null || !uid.equals(m.get("uid"))) {
				return Xml.fail("入住人不存在");
			}
			s.delete("linkmen", m);
		} else if (!"checkuserlist".equals(op)) {
			return Xml.fail("未知操作");
		}
		List<Map<String, String>> mine = s.where("linkmen", "uid", uid);
		Xml x = new Xml().open("ckuser").ok().leaf("message", "").leaf("usercount", mine.size()).close();
		for (Map<String, String> m : mine) {
			x.item("checkuserinfo", m, "checkID", "cuname", "cnation", "ccountry", "cidtype", "cidname", "ctelephone",
					"caddtime", "cisshelf", "cusersex", "cnationID", "ccountryid", "cncode");
		}
		return x.toString();
	}

	/** Running promotions, newest first. */
	private static String hdts(Req r) {
		List<Map<String, String>> live = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : r.store().rows("promotions")) {
			if (!LocalDate.now().isAfter(day(p.get("expiretime")))) {
				live.add(0, p);
			}
		}
		Xml x = new Xml().ok().leaf("totalcount", live.size());
		for (Map<String, String> p : CoreOps.page(live, r.i("page", 0), r.i("pagesize", 20), 0)) {
			x.item("list", p, "name", "type", "redirecturl", "expiretime", "createtime", "pushtaskid");
		}
		return x.toString();
	}

	// ---------------------------------------------------------------- landlord shop

	private static String mallBaseInfo(Req r) {
		Map<String, String> m = r.store().find("malls", "mallcode", r.p("mallcode"));
		if (m == null) {
			return new Xml().open("mallbaseinfo").leaf("result", "0").leaf("message", "该房东暂未开店").close().toString();
		}
		Map<String, String> fd = user(r.store(), m.get("userid"));
		Xml x = new Xml().open("mallbaseinfo").ok().fields(m, "malllogo", "mallname", "mallstarlevel", "mallinfo",
				"mallpic", "mallpostion", "mallservers", "malladdress")
				.leaf("fdid", fd.get("uid")).leaf("fdicon", fd.get("icon")).leaf("fdname", CoreOps.fullName(fd))
				.leaf("fd400call", fd.get("callnum")).leaf("mallassesscount", mallReviews(r.store(), m).size()).close();
		for (Map<String, String> h : r.store().where("houses", "userid", m.get("userid"))) {
			if (isOnline(h)) {
				x.open("mallhouse").leaf("mallhouseid", h.get("houseid")).leaf("mallhousepic", CoreOps.firstPic(r.store(), h))
						.leaf("mallhouseprice", h.get("dayprice")).leaf("mallhousetitle", h.get("txtHouseTitle"))
						.leaf("mallhousecity", h.get("city")).leaf("mallhousearea", h.get("area")).close();
			}
		}
		return x.toString();
	}

	private static List<Map<String, String>> mallReviews(Store s, Map<String, String> m) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : s.where("comments", "fdid", m.get("userid"))) {
			if ("fd".equals(c.get("kind"))) {
				out.add(c);
			}
		}
		return out;
	}

	/** The shop's review summary: average grades and the good reviews (4 and 5). */
	private static String mallAssess(Req r) {
		Map<String, String> m = r.store().find("malls", "mallcode", r.p("mallcode"));
		if (m == null) {
			return new Xml().open("mallassess").leaf("result", "0").leaf("message", "该房东暂未开店").close().toString();
		}
		Map<String, String> fd = user(r.store(), m.get("userid"));
		List<Map<String, String>> all = mallReviews(r.store(), m);
		int high = 0, mid = 0, low = 0;
		double sum = 0;
		for (Map<String, String> c : all) {
			int g = num(c.get("grade"), 0);
			sum += g;
			high += g >= 4 ? 1 : 0;
			mid += g == 3 ? 1 : 0;
			low += g <= 2 ? 1 : 0;
		}
		String avg = all.isEmpty() ? "0" : String.format("%.1f", sum / all.size());
		Xml x = new Xml().open("mallassess").ok().leaf("assesscount", all.size()).leaf("allassesslevel", avg)
				.leaf("wyszlevel", avg).leaf("gtyylevel", avg).leaf("zjcdlevel", avg).leaf("fhmslevel", avg)
				.leaf("rzlclevel", avg).leaf("zbhjlevel", avg).leaf("fdicon", fd.get("icon")).leaf("fdname", CoreOps.fullName(fd))
				.leaf("fd400call", fd.get("callnum")).fields(m, "malllogo", "mallname", "mallpic", "mallstarlevel")
				.leaf("mallassesscount", all.size()).leaf("highcount", high).leaf("midcount", mid).leaf("lowcount", low).close();
		for (Map<String, String> c : all) {
			if (num(c.get("grade"), 0) >= 4) {
				assess(r, x, "high", c);
			}
		}
		return x.toString();
	}

	private static void assess(Req r, Xml x, String tag, Map<String, String> c) {
		Map<String, String> u = user(r.store(), c.get("uid"));
		Map<String, String> h = house(r.store(), c.get("houseid"));
		x.open(tag).leaf("houseid", c.get("houseid")).leaf("zkid", u.get("uid")).leaf("zkname", CoreOps.fullName(u))
				.leaf("zkicon", u.get("icon")).leaf("zklevel", c.get("grade")).leaf("pjcontext", c.get("content"))
				.leaf("pjtime", c.get("ctime")).leaf("replycontext", c.get("reply")).leaf("replytime", c.get("replytime"))
				.leaf("pjhousetitle", h == null ? "" : h.get("txtHouseTitle")).close();
	}

	/** Reviews of a shop by grade (type 1 good, 2 middle, 3 poor) or, without type, recommendations. */
	private static String mallComment(Req r) {
		Map<String, String> m = r.store().find("malls", "mallcode", r.p("mallcode"));
		if (m == null) {
			return Xml.fail("该房东暂未开店");
		}
		String type = r.p("type");
		Xml x = new Xml().ok();
		if (type.isEmpty()) {
			List<Map<String, String>> fs = r.store().where("friends", "uid", m.get("userid"));
			for (Map<String, String> f : CoreOps.page(fs, r.i("page", 1), r.i("pagesize", 10), 1)) {
				Map<String, String> u = user(r.store(), f.get("fid"));
				x.open("friend").leaf("zkid", u.get("uid")).leaf("name", CoreOps.fullName(u)).leaf("icon", u.get("icon"))
						.leaf("context", f.get("content")).leaf("time", f.get("ctime")).leaf("zklevel", "5").close();
			}
			return x.toString();
		}
		List<Map<String, String>> sel = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : mallReviews(r.store(), m)) {
			int g = num(c.get("grade"), 0);
			if ("1".equals(type) && g >= 4 || "2".equals(type) && g == 3 || "3".equals(type) && g <= 2) {
				sel.add(c);
			}
		}
		for (Map<String, String> c : CoreOps.page(sel, r.i("page", 1), r.i("pagesize", 10), 1)) {
			assess(r, x, "comment", c);
		}
		return x.toString();
	}

	/** Food, shops and leisure around a shop. */
	private static String mallNearby(Req r) {
		Map<String, String> m = r.store().find("malls", "mallcode", r.p("mallcode"));
		if (m == null) {
			return Xml.fail("该房东暂未开店");
		}
		Xml x = new Xml().open("mallnearby").ok().leaf("message", "");
		for (Map<String, String> n : r.store().where("nearby", "mallcode", m.get("mallcode"))) {
			x.item(n.get("kind"), n, "pic", "title", "tel", "address");
		}
		return x.toString();
	}

	// ---------------------------------------------------------------- helpers

	/** Houses on the shelf: submitted (plan 4) and not taken down. */
	static List<Map<String, String>> online(Store s) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> h : s.rows("houses")) {
			if (isOnline(h)) {
				out.add(h);
			}
		}
		return out;
	}

	static boolean isOnline(Map<String, String> h) {
		return "4".equals(h.get("housepublishplan")) && "0".equals(h.get("isshelves"));
	}

	static List<String> tags(Map<String, String> h) {
		List<String> out = new ArrayList<String>();
		String t = h.get("LandlordTag");
		if (t != null) {
			for (String s : t.split("\\|")) {
				if (!s.isEmpty()) {
					out.add(s);
				}
			}
		}
		return out;
	}

	/** The search radius in km, 3 when not given. */
	private static double distance(Req r) {
		try {
			return Double.parseDouble(r.p("distance"));
		} catch (NumberFormatException e) {
			return 3;
		}
	}

	/** "a,b" as two numbers, or null. */
	static double[] latLng(String v) {
		String[] p = v == null ? new String[0] : v.split(",");
		if (p.length != 2) {
			return null;
		}
		try {
			return new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Distance in km from "lat,lng" to a house. */
	static double km(double[] here, Map<String, String> h) {
		double lat1 = Math.toRadians(here[0]), lat2 = Math.toRadians(Double.parseDouble(h.get("lat")));
		double dLat = lat2 - lat1, dLng = Math.toRadians(Double.parseDouble(h.get("lng")) - here[1]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Is the house inside the rectangle of two "lng,lat" corners? */
	private static boolean inside(double[] a, double[] b, Map<String, String> h) {
		double lat = Double.parseDouble(h.get("lat")), lng = Double.parseDouble(h.get("lng"));
		return lng >= Math.min(a[0], b[0]) && lng <= Math.max(a[0], b[0]) && lat >= Math.min(a[1], b[1]) && lat <= Math.max(a[1], b[1]);
	}
}
