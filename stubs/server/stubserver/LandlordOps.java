/*
 * Part of the stand-in server (see StubServer): the API ops of the landlord part (orders and
 * discounts, payout accounts and banks, publishing and editing houses, pictures, prices,
 * house list, schedules and day prices, places for the publish screens).
 */
package stubserver;

import static stubserver.CoreOps.day;
import static stubserver.CoreOps.house;
import static stubserver.CoreOps.num;
import static stubserver.CoreOps.user;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LandlordOps {

	/** Request values that are not house fields. */
	private static final List<String> NOT_FIELDS = Arrays.asList("messagename", "userid", "uid", "houseid", "iphone",
			"PublishSources", "housepublish", "HouseAreaType", "apptype");

	private static final String[][] HOUSE_TYPES = { { "1", "公寓" }, { "2", "别墅" }, { "13", "民宿" }, { "14", "四合院" },
			{ "16", "旅馆" }, { "36", "活动场地" }, { "37", "农家院" }, { "38", "客栈" }, { "19", "其他" } };
	private static final String[][] ROOM_TYPES = { { "3", "整套出租" }, { "1", "单间出租" }, { "2", "床位出租" }, { "4", "客厅沙发" } };
	private static final String[][] BED_TYPES = { { "1", "双人床" }, { "2", "单人床" }, { "3", "双层床" }, { "4", "沙发床" },
			{ "5", "折叠床" }, { "6", "榻榻米" }, { "7", "气垫床" }, { "8", "水床" }, { "9", "无" } };
	private static final String[][] WC_TYPES = { { "1", "公共卫生间" }, { "2", "独立卫生间" }, { "0", "无卫生间" } };
	private static final String[][] POLICIES = { { "5", "灵活的" }, { "6", "中等的" }, { "7", "严格的" }, { "4", "极严的" } };

	private LandlordOps() {
	}

	static void register(StubServer s) {
		s.op("fdo", LandlordOps::landlordOrders);
		s.op("oc", LandlordOps::discount);
		s.op("account", LandlordOps::account);
		s.op("appcity", LandlordOps::appcity);
		s.op("location", LandlordOps::location);
		s.op("districtbycityid", LandlordOps::districts);
		s.op("hlist", LandlordOps::houseList);
		s.op("hdnew", LandlordOps::houseInfo);
		s.op("housenew", LandlordOps::saveHouse);
		s.op("pricenew", LandlordOps::savePrice);
		s.op("pic", LandlordOps::savePictures);
		s.op("paiqilist", LandlordOps::scheduleList);
		s.op("SetPQ", LandlordOps::setSchedule);
		s.op("setpqnew", LandlordOps::setRoomSchedule);
		s.op("SetPrice", LandlordOps::setPrice);
		s.op("IsCuxiao", LandlordOps::inPromotion);
		s.op("roomspq", LandlordOps::roomWeek);
	}

	// ---------------------------------------------------------------- orders

	private static String landlordOrders(Req r) {
		return TripOps.customerOrders(r, true);
	}

	/** The figures of a waiting order if the landlord takes discount yuan off the rent. */
	private static String discount(Req r) {
		Store s = r.store();
		Map<String, String> o = s.find("orders", "oid", r.p("oid"));
		if (o == null || !o.get("fdid").equals(r.p("uid"))) {
			return Xml.fail("订单不存在");
		}
		int discount = num(r.p("discount"), -1);
		int cost = num(o.get("cost"), 0);
		if (discount < 0 || discount >= cost) {
			return Xml.fail("减免金额不正确");
		}
		Map<String, String> h = house(s, o.get("houseid"));
		int price = cost - discount;
		int online = Math.round(price * num(h.get("dingJing"), 100) / 100f);
		int clean = num(o.get("cleanprice"), 0);
		int bro = Math.round(online * 0.1f);
		return new Xml().ok().leaf("price", price).leaf("cashpledge", online).leaf("xianshang", online).leaf("sumpay", online)
				.leaf("otherpay", price - online + clean).leaf("deposit", o.get("margin")).leaf("servicecharge", "0")
				.leaf("brokerage", bro).leaf("shouyi", price + clean - bro).toString();
	}

	// ---------------------------------------------------------------- payout accounts

	/** Payout accounts (selaccount, addaccount, setdeftype, delaccount) and the bank lists. */
	private static String account(Req r) {
		Store s = r.store();
		String uid = r.p("userid");
		if (user(s, uid) == null) {
			return Xml.relogin();
		}
		switch (r.p("caozuotype")) {
		case "selaccount": {
			List<Map<String, String>> mine = s.where("accounts", "uid", uid);
			Xml x = new Xml().open("wapaccount").ok().leaf("totalcount", mine.size()).close();
			for (Map<String, String> a : mine) {
				x.item("accountinfo", a, "recAccountID", "paytype", "paytypename", "isself", "bankaccount", "bankname", "province",
						"city", "subbranch", "username", "defaultType");
			}
			return x.toString();
		}
		case "addaccount":
			return addAccount(r, s, uid);
		case "setdeftype":
		case "delaccount": {
			Map<String, String> a = s.find("accounts", "recAccountID", r.p("DefTypeRecAccountID"));
			if (a == null || !uid.equals(a.get("uid"))) {
				return Xml.fail("账户不存在");
			}
			if ("delaccount".equals(r.p("caozuotype"))) {
				if ("1".equals(a.get("defaultType"))) {
					return Xml.fail("默认账户不能删除");
				}
				s.delete("accounts", a);
				return Xml.result("1", "删除成功");
			}
			boolean set = "1".equals(r.p("DefTypeID"));
			for (Map<String, String> other : s.where("accounts", "uid", uid)) {
				other.put("defaultType", set && other == a ? "1" : other == a ? "0" : set ? "0" : other.get("defaultType"));
			}
			return Xml.result("1", set ? "已设为默认账户" : "已取消默认账户");
		}
		case "seldzbank": {
			Xml x = new Xml().open("housepage").ok().close();
			for (Map<String, String> b : s.rows("banks")) {
				x.open("dzbankinfo").leaf("bankname", b.get("bankname")).close();
			}
			return x.toString();
		}
		case "selsubbranch": {
			Xml x = new Xml().open("wapaccount").ok().close();
			for (Map<String, String> b : s.where("subbranches", "bank", r.p("bank"))) {
				if (b.get("province").equals(r.p("province")) && b.get("city").equals(r.p("city"))) {
					x.open("subbranchinfo").leaf("subbranchname", b.get("subbranchname")).close();
				}
			}
			return x.toString();
		}
		default:
			return Xml.fail("未知操作");
		}
	}

	/** A new (recAccountID 0) or changed account: Alipay (PayType 2) or bank card (3). */
	private static String addAccount(Req r, Store s, String uid) {
		Map<String, String> a;
		if ("0".equals(r.p("recAccountID")) || r.p("recAccountID").isEmpty()) {
			a = new LinkedHashMap<String, String>();
			a.put("uid", uid);
		} else {
			a = s.find("accounts", "recAccountID", r.p("recAccountID"));
			if (a == null || !uid.equals(a.get("uid"))) {
				return Xml.fail("账户不存在");
			}
		}
		if ("2".equals(r.p("PayType"))) {
			if (r.p("ZFBAccount").isEmpty() || r.p("ZFBName").isEmpty()) {
				return Xml.fail("请填写支付宝账号和姓名");
			}
			a.put("paytype", "2");
			a.put("paytypename", "支付宝");
			a.put("bankaccount", r.p("ZFBAccount"));
			a.put("username", r.p("ZFBName"));
			a.put("bankname", "支付宝");
			a.put("isself", "1");
		} else if ("3".equals(r.p("PayType"))) {
			if (!r.p("BankAccount").matches("\\d{12,19}")) {
				return Xml.fail("请输入正确的银行卡号");
			}
			if (r.p("BankName").isEmpty() || r.p("UserName").isEmpty()) {
				return Xml.fail("请填写开户银行和开户人");
			}
			a.put("paytype", "3");
			a.put("paytypename", "银行卡");
			a.put("bankaccount", r.p("BankAccount"));
			a.put("bankname", r.p("BankName"));
			a.put("province", r.p("Province"));
			a.put("city", r.p("City"));
			a.put("subbranch", r.p("SubBranch"));
			a.put("username", r.p("UserName"));
			a.put("isself", r.p("IsSelf"));
		} else {
			return Xml.fail("请选择收款方式");
		}
		boolean def = "1".equals(r.p("DefTypeID"));
		if (def) {
			for (Map<String, String> other : s.where("accounts", "uid", uid)) {
				other.put("defaultType", "0");
			}
		}
		a.put("defaultType", def ? "1" : a.getOrDefault("defaultType", "0"));
		if (a.get("recAccountID") == null) {
			s.insert("accounts", "recAccountID", a);
		}
		return Xml.result("1", "保存成功");
	}

	// ---------------------------------------------------------------- places

	/** Provinces and their cities (bank forms), hot cities and cities by first letter with 市 (publish). */
	private static String appcity(Req r) {
		Store s = r.store();
		switch (r.p("caozuotype")) {
		case "hotcity": {
			Xml x = new Xml().ok();
			for (Map<String, String> c : s.rows("cities")) {
				if ("1".equals(c.get("hot"))) {
					x.open("hotcityinfo").leaf("hotcityname", c.get("city") + "市").close();
				}
			}
			return x.toString();
		}
		case "thelettercity": {
			Xml x = new Xml().ok();
			for (Map<String, String> c : s.where("cities", "letter", r.p("theletter").toUpperCase())) {
				x.open("thelettercityinfo").leaf("lettercity", c.get("city") + "市").close();
			}
			return x.toString();
		}
		case "selprovinces": {
			Xml x = new Xml().open("housepage").ok().close();
			List<String> seen = new ArrayList<String>();
			for (Map<String, String> c : s.rows("cities")) {
				if (!seen.contains(c.get("province"))) {
					seen.add(c.get("province"));
					x.open("provincesinfo").leaf("provincesname", c.get("province")).close();
				}
			}
			return x.toString();
		}
		case "selcitybyprovince": {
			Xml x = new Xml().open("housepage").ok().close();
			for (Map<String, String> c : s.where("cities", "province", r.p("province"))) {
				x.open("cityinfo").leaf("cityname", c.get("city")).close();
			}
			return x.toString();
		}
		default:
			return Xml.fail("未知操作");
		}
	}

	/**
	 * seldisarealist: havaDistinct 2 the communities of a city whose name holds MoreValue
	 * (topnum at most); havaDistinct 1 the areas of the district whereValue.
	 */
	private static String location(Req r) {
		Store s = r.store();
		String city = r.p("city").replaceAll("市$", "");
		if ("2".equals(r.p("havaDistinct"))) {
			Xml x = new Xml().ok();
			int n = 0;
			for (Map<String, String> c : s.where("communities", "city", city)) {
				if (c.get("xiaoqu").contains(r.p("MoreValue")) && n++ < r.i("topnum", 10)) {
					x.item("locationinfo", c, "xiaoqu", "newcode", "district", "area", "province", "address", "city");
				}
			}
			return x.toString();
		}
		Xml x = new Xml().open("locationlist").ok().close();
		for (Map<String, String> a : s.where("areas", "city", city)) {
			if (a.get("district").equals(r.p("whereValue"))) {
				Map<String, String> c = s.find("cities", "city", city);
				x.open("locationinfo").leaf("area", a.get("area")).leaf("province", c.get("province")).close();
			}
		}
		return x.toString();
	}

	private static String districts(Req r) {
		Store s = r.store();
		String city = r.p("cityname").replaceAll("市$", "");
		Map<String, String> c = s.find("cities", "city", city);
		if (c == null) {
			return Xml.fail("暂无该城市数据");
		}
		Xml x = new Xml().open("cityinfo").ok().leaf("province", c.get("province")).close();
		for (Map<String, String> d : s.where("districts", "city", city)) {
			x.open("list").leaf("districtname", d.get("district")).close();
		}
		return x.toString();
	}

	// ---------------------------------------------------------------- houses

	/** The landlord's own house, or null. */
	private static Map<String, String> own(Req r) {
		Map<String, String> h = house(r.store(), r.p("houseid"));
		String uid = r.p("userid").isEmpty() ? r.p("uid") : r.p("userid");
		return h != null && h.get("userid").equals(uid) ? h : null;
	}

	/** houselist: a page of the landlord's houses; isdel / up / down change one. */
	private static String houseList(Req r) {
		Store s = r.store();
		String uid = r.p("userid");
		if (user(s, uid) == null) {
			return Xml.relogin();
		}
		String op = r.p("idoSchedual");
		if (!"houselist".equals(op)) {
			Map<String, String> h = own(r);
			if (h == null) {
				return Xml.fail("房源不存在");
			}
			if ("isdel".equals(op)) {
				for (Map<String, String> o : s.where("orders", "houseid", h.get("houseid"))) {
					if (CoreOps.holds(o)) {
						return Xml.fail("该房源有未完成的订单，不能删除");
					}
				}
				s.delete("houses", h);
				return Xml.result("1", "删除成功");
			}
			if (!"4".equals(h.get("housepublishplan"))) {
				return Xml.fail("房源尚未发布");
			}
			h.put("isshelves", "up".equals(op) ? "0" : "1");
			return Xml.result("1", "up".equals(op) ? "上架成功" : "下架成功");
		}
		List<Map<String, String>> mine = s.where("houses", "userid", uid);
		int size = r.i("pagesize", 10);
		Xml x = new Xml().open("housepage").ok().leaf("totalcount", mine.size()).leaf("pagecount", CoreOps.pageCount(mine.size(), size))
				.close();
		for (Map<String, String> h : CoreOps.page(mine, r.i("pageindex", 1), size, 1)) {
			String state = num(h.get("housepublishplan"), 0) < 4 ? "" : HomeOps.isOnline(h) ? "上架中" : "已下架";
			x.open("houselist").leaf("houseid", h.get("houseid")).leaf("housetitle", h.get("txtHouseTitle"))
					.leaf("housepic", CoreOps.firstPic(s, h)).leaf("housestate", state)
					.leaf("housepublishplan", h.get("housepublishplan")).leaf("publishtime", h.get("publishtime"))
					.leaf("xiaoqu", h.get("community")).leaf("city", h.get("city")).leaf("bedroomnum", h.get("sroomNum"))
					.leaf("sBedRoomNum", h.get("sBedRoomNum")).leaf("rooms", h.get("taoshu")).leaf("dayprice", h.get("dayprice"))
					.leaf("isshelves", h.get("isshelves")).leaf("ischeck", HomeOps.isOnline(h) ? "1" : "0").close();
		}
		return x.toString();
	}

	/** Every field of the landlord's house as HouseDetailInfo, with the names of its codes and its pictures. */
	private static String houseInfo(Req r) {
		Map<String, String> h = own(r);
		if (h == null) {
			return Xml.fail("房源不存在");
		}
		List<String> pairs = new ArrayList<String>();
		for (Map<String, String> p : r.store().where("pictures", "houseid", h.get("houseid"))) {
			pairs.add(p.get("picID") + "|" + p.get("url"));
		}
		Map<String, String> all = new LinkedHashMap<String, String>(h);
		all.remove("userid");
		all.remove("result");
		all.remove("message");
		return new Xml().ok().leaf("message", "").fields(all).leaf("firsthousepic", CoreOps.firstPic(r.store(), h))
				.leaf("housepicarrary", String.join(",", pairs)).leaf("housestate", HomeOps.isOnline(h) ? "上架中" : "").toString();
	}

	/**
	 * Saves any house fields sent; houseid 0 makes a new house. housepublish 4 submits it: with
	 * title, location, type, price, rules, contact time and a picture it goes on the shelf.
	 */
	private static String saveHouse(Req r) {
		Store s = r.store();
		String uid = r.p("userid");
		if (user(s, uid) == null) {
			return Xml.relogin();
		}
		Map<String, String> h;
		if ("0".equals(r.p("houseid")) || r.p("houseid").isEmpty()) {
			if (r.p("community").isEmpty() && r.p("address").isEmpty()) {
				return Xml.fail("请填写小区或地址");
			}
			h = newHouse(uid);
			s.insert("houses", "houseid", h);
		} else {
			h = own(r);
			if (h == null) {
				return Xml.fail("房源不存在");
			}
		}
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			if (!NOT_FIELDS.contains(e.getKey())) {
				h.put(e.getKey(), e.getValue().trim());
			}
		}
		h.put("city", h.get("city").replaceAll("市$", ""));
		h.put("housetypeName", name(HOUSE_TYPES, h.get("housetype")));
		h.put("roomtypeName", name(ROOM_TYPES, h.get("roomtype")));
		h.put("sBedTypeName", name(BED_TYPES, h.get("sBedType")));
		h.put("wcTypeName", name(WC_TYPES, h.get("wcType")));
		if ("4".equals(r.p("housepublish"))) {
			String missing = missing(s, h);
			if (missing != null) {
				return Xml.fail("请先完善" + missing);
			}
			h.put("housepublishplan", "4");
			h.put("isshelves", "0");
			h.put("publishtime", LocalDate.now().toString());
		}
		return new Xml().ok().leaf("message", "保存成功").leaf("houseid", h.get("houseid")).toString();
	}

	private static Map<String, String> newHouse(String uid) {
		Map<String, String> h = new LinkedHashMap<String, String>();
		h.put("userid", uid);
		for (String k : new String[] { "province", "city", "district", "area", "community", "newcode", "address", "detaileaddress",
				"lat", "lng", "txtHouseTitle", "txtRoomdescription", "housetype", "housetypeName", "roomtype", "roomtypeName",
				"sroomNum", "sBedRoomNum", "sBedNum", "sBedType", "sBedTypeName", "wcType", "wcTypeName", "sLiveManNum",
				"txthouserarea", "live", "dayprice", "weekprice", "monthprice", "transPolicy", "transPolicyName", "FLBegin", "FLEnd",
				"HouseRule", "Traffic", "arroundFacility", "attractions", "LandlordTag", "cardpic", "publishtime" }) {
			h.put(k, "");
		}
		h.put("taoshu", "1");
		h.put("dingJing", "100");
		h.put("cancelDay", "1");
		h.put("CleanAccount", "0");
		h.put("YajinAccount", "0");
		h.put("LiveMinDayNum", "1");
		h.put("LiveMaxDayNum", "0");
		h.put("LiveInHouseTime", "14");
		h.put("LiveInHouseTimeOut", "22");
		h.put("LiveOutHouseTime", "12");
		h.put("IsForeigner", "1");
		h.put("housepublishplan", "1");
		h.put("isshelves", "1");
		for (String k : new String[] { "isshan", "isphoto", "isapprove", "freezestate", "promotiontype", "xingji" }) {
			h.put(k, "0");
		}
		h.put("promotionprice", "");
		h.put("promotiontext", "");
		return h;
	}

	private static String missing(Store s, Map<String, String> h) {
		String[][] need = { { "city", "房源位置" }, { "lat", "房源位置" }, { "housetype", "房源详情" }, { "txtHouseTitle", "标题描述" },
				{ "dayprice", "价格规则" }, { "transPolicy", "价格规则" }, { "FLBegin", "联系方式" } };
		for (String[] n : need) {
			if (h.get(n[0]) == null || h.get(n[0]).isEmpty()) {
				return n[1];
			}
		}
		return CoreOps.pics(s, h).isEmpty() ? "房源照片" : null;
	}

	private static String name(String[][] table, String code) {
		for (String[] t : table) {
			if (t[0].equals(code)) {
				return t[1];
			}
		}
		return "";
	}

	/** Prices and rules: day price, week and month totals, trade policy, deposit share, cancel day. */
	private static String savePrice(Req r) {
		Map<String, String> h = own(r);
		if (h == null) {
			return Xml.fail("房源不存在");
		}
		int day = num(r.p("DayPrice"), 0);
		if (day <= 0) {
			return Xml.fail("请输入正确的日价");
		}
		String policy = name(POLICIES, r.p("TransPolicy"));
		if (policy.isEmpty()) {
			return Xml.fail("请选择交易规则");
		}
		h.put("dayprice", String.valueOf(day));
		h.put("weekprice", r.p("WeekPrice"));
		h.put("monthprice", r.p("MonthPrice"));
		h.put("transPolicy", r.p("TransPolicy"));
		h.put("transPolicyName", policy);
		if (!r.p("dingJing").isEmpty()) {
			h.put("dingJing", r.p("dingJing"));
		}
		if (!r.p("cancelDay").isEmpty()) {
			h.put("cancelDay", r.p("cancelDay"));
		}
		return Xml.result("1", "保存成功");
	}

	/** Replaces the house's pictures with picstrarray ("picID|url,..."); the first is the cover. */
	private static String savePictures(Req r) {
		Store s = r.store();
		Map<String, String> h = own(r);
		if (h == null) {
			return Xml.fail("房源不存在");
		}
		List<Map<String, String>> keep = new ArrayList<Map<String, String>>();
		for (String pair : r.p("picstrarray").split(",")) {
			String[] p = pair.split("\\|", 2);
			if (p.length == 2 && !p[1].isEmpty()) {
				Map<String, String> pic = new LinkedHashMap<String, String>();
				pic.put("houseid", h.get("houseid"));
				pic.put("picID", p[0]);
				pic.put("url", p[1]);
				pic.put("isCover", keep.isEmpty() ? "1" : "0");
				keep.add(pic);
			}
		}
		if (keep.isEmpty()) {
			return Xml.fail("请上传房源照片");
		}
		s.rows("pictures").removeAll(s.where("pictures", "houseid", h.get("houseid")));
		for (Map<String, String> pic : keep) {
			if (pic.get("picID").isEmpty() || "null".equals(pic.get("picID"))) {
				s.insert("pictures", "picID", pic);
			} else {
				s.rows("pictures").add(pic);
			}
		}
		return new Xml().ok().leaf("message", "保存成功").leaf("houseid", h.get("houseid")).toString();
	}

	// ---------------------------------------------------------------- schedules and day prices

	/** The landlord's houses of the schedule and price lists: type 0 published, type 1 drafts. */
	private static String scheduleList(Req r) {
		Store s = r.store();
		if (user(s, r.p("userid")) == null) {
			return Xml.relogin();
		}
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		boolean drafts = "1".equals(r.p("type"));
		for (Map<String, String> h : s.where("houses", "userid", r.p("userid"))) {
			if ("4".equals(h.get("housepublishplan")) != drafts) {
				mine.add(h);
			}
		}
		Xml x = new Xml().ok().leaf("message", "").leaf("rowscount", mine.size());
		for (Map<String, String> h : CoreOps.page(mine, r.i("page", 1), r.i("pagesize", 20), 1)) {
			x.open("house").leaf("houseid", h.get("houseid")).leaf("housetitle", h.get("txtHouseTitle"))
					.leaf("housepic", CoreOps.firstPic(s, h)).leaf("housecount", h.get("taoshu")).leaf("houseprice", h.get("dayprice"))
					.close();
		}
		return x.toString();
	}

	/** The landlord's day setting row for a house and day (made on first use). */
	private static Map<String, String> setting(Store s, Map<String, String> h, LocalDate d) {
		Map<String, String> set = CoreOps.daySetting(s, h, d);
		if (set == null) {
			set = new LinkedHashMap<String, String>();
			set.put("houseid", h.get("houseid"));
			set.put("date", d.toString());
			set.put("closed", "0");
			set.put("price", "");
			set.put("closedrooms", "");
			s.rows("days").add(set);
		}
		return set;
	}

	/** Days stime..jtime (both included), or null when they are not a range from today on. */
	private static List<LocalDate> range(Req r) {
		LocalDate a = day(r.p("stime")), b = day(r.p("jtime"));
		if (a == null || b == null || b.isBefore(a) || a.isBefore(LocalDate.now())) {
			return null;
		}
		List<LocalDate> out = new ArrayList<LocalDate>();
		for (LocalDate d = a; !d.isAfter(b); d = d.plusDays(1)) {
			out.add(d);
		}
		return out;
	}

	/** Closes (type 0) or opens (type 1) the whole house for stime..jtime; booked days stay. Answers the month. */
	private static String setSchedule(Req r) {
		Store s = r.store();
		Map<String, String> h = house(s, r.p("houseid"));
		List<LocalDate> days = range(r);
		if (h == null) {
			return Xml.fail("房源不存在");
		}
		if (days == null) {
			return Xml.fail("请选择今天以后的日期");
		}
		int skipped = 0;
		for (LocalDate d : days) {
			if ("0".equals(r.p("type")) && CoreOps.bookedRooms(s, h, d) > 0) {
				skipped++;
				continue;
			}
			setting(s, h, d).put("closed", "0".equals(r.p("type")) ? "1" : "0");
		}
		Xml x = new Xml().leaf("result", skipped == 0 ? "1" : "2").leaf("message", skipped == 0 ? "设置成功" : skipped + "天已有订单，未关闭");
		LocalDate first = days.get(0);
		for (int i = 1; i <= first.lengthOfMonth(); i++) {
			HomeOps.czDate(x, s, h, first.withDayOfMonth(i));
		}
		return x.toString();
	}

	/** Closes (type 0) or opens (type 1) one room (roomids) for stime..jtime: 1 done, 3 a day is booked. */
	private static String setRoomSchedule(Req r) {
		Store s = r.store();
		Map<String, String> h = house(s, r.p("houseid"));
		List<LocalDate> days = range(r);
		if (h == null || days == null) {
			return Xml.fail("参数错误");
		}
		String room = r.p("roomids");
		int index = rooms(h).indexOf(room);
		if (index < 0) {
			return Xml.fail("房间不存在");
		}
		for (LocalDate d : days) {
			if ("0".equals(r.p("type")) && index < CoreOps.bookedRooms(s, h, d)) {
				return Xml.result("3", "所选日期已有订单");
			}
		}
		for (LocalDate d : days) {
			Map<String, String> set = setting(s, h, d);
			List<String> closed = new ArrayList<String>(Arrays.asList(set.getOrDefault("closedrooms", "").split(",")));
			closed.remove("");
			closed.remove(room);
			if ("0".equals(r.p("type"))) {
				closed.add(room);
			}
			set.put("closedrooms", String.join(",", closed));
			set.put("closed", closed.size() >= rooms(h).size() ? "1" : "0");
		}
		return Xml.result("1", "设置成功");
	}

	/** The room ids of a house: <houseid>-1 .. <houseid>-<taoshu>. */
	private static List<String> rooms(Map<String, String> h) {
		List<String> out = new ArrayList<String>();
		for (int i = 1; i <= Math.max(1, num(h.get("taoshu"), 1)); i++) {
			out.add(h.get("houseid") + "-" + i);
		}
		return out;
	}

	private static String setPrice(Req r) {
		Store s = r.store();
		Map<String, String> h = house(s, r.p("houseid"));
		List<LocalDate> days = range(r);
		if (h == null || days == null) {
			return Xml.fail("请选择今天以后的日期");
		}
		int price = num(r.p("price"), 0);
		if (price <= 0) {
			return Xml.fail("请输入正确的价格");
		}
		for (LocalDate d : days) {
			setting(s, h, d).put("price", String.valueOf(price));
		}
		return Xml.result("1", "价格设置成功");
	}

	/** 1 when the house's promotion runs on a day of stime..jtime, else 0. */
	private static String inPromotion(Req r) {
		Map<String, String> h = house(r.store(), r.p("houseid"));
		List<LocalDate> days = range(r);
		if (h == null || days == null) {
			return Xml.fail("参数错误");
		}
		LocalDate a = day(h.get("promotionbegintime")), b = day(h.get("promotionendtime"));
		boolean in = false;
		if (!"0".equals(h.get("promotiontype")) && a != null && b != null) {
			for (LocalDate d : days) {
				in |= !d.isBefore(a) && !d.isAfter(b);
			}
		}
		return in ? Xml.result("1", "所选日期正在参加促销活动，确定修改价格吗？") : Xml.result("0", "");
	}

	/**
	 * The week from date for each room: free counts and booked flags per day, then per room
	 * (childid, roomtitle first) seven <weekpq> days: state 1 free, 2 closed, 3 booked.
	 */
	private static String roomWeek(Req r) {
		Store s = r.store();
		Map<String, String> h = house(s, r.p("houseid"));
		LocalDate from = day(r.p("date"));
		if (h == null || from == null) {
			return Xml.fail("参数错误");
		}
		String[] weeks = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
		List<String> free = new ArrayList<String>(), booked = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			LocalDate d = from.plusDays(i);
			free.add(String.valueOf(CoreOps.freeRooms(s, h, d)));
			booked.add(CoreOps.bookedRooms(s, h, d) > 0 ? "1" : "0");
		}
		Xml x = new Xml().ok().leaf("taoshu", String.join(",", free)).leaf("isyuding", String.join(",", booked));
		List<String> rooms = rooms(h);
		for (int n = 0; n < rooms.size(); n++) {
			x.open("rooms").leaf("childid", rooms.get(n)).leaf("roomtitle", "房间" + (n + 1));
			for (int i = 0; i < 7; i++) {
				LocalDate d = from.plusDays(i);
				Map<String, String> set = CoreOps.daySetting(s, h, d);
				boolean closed = set != null && ("1".equals(set.get("closed"))
						|| Arrays.asList(set.getOrDefault("closedrooms", "").split(",")).contains(rooms.get(n)));
				String state = n < CoreOps.bookedRooms(s, h, d) ? "3" : closed ? "2" : "1";
				x.open("weekpq").leaf("date", String.format("%02d.%02d", d.getMonthValue(), d.getDayOfMonth()))
						.leaf("week", weeks[d.getDayOfWeek().getValue() - 1]).leaf("state", state)
						.leaf("price", CoreOps.priceOn(s, h, d)).close();
			}
			x.close();
		}
		return x.toString();
	}
}
