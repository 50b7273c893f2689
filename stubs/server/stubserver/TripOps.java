/*
 * Part of the stand-in server (see StubServer): the API ops of tenant trips and of orders in
 * general (order detail, order actions, cancel with refund figures, order lists, the nightly
 * bill, the assets an order may use, payment). Payment: payType 14 pays from the user's own
 * wallet, cashback, red packet and voucher; every other channel only answers the order data
 * for its SDK and the order stays unpaid.
 *
 * Order state (od): 1 waiting for the landlord, 2 accepted / to pay, 4 paid, 7 stay over / to
 * review, 8 done, 9 refunded, 10 rejected, 11 cancelled (cancelby zk, fd or sys).
 */
package stubserver;

import static stubserver.CoreOps.day;
import static stubserver.CoreOps.house;
import static stubserver.CoreOps.num;
import static stubserver.CoreOps.user;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TripOps {

	private TripOps() {
	}

	static void register(StubServer s) {
		s.op("od", TripOps::detail);
		s.op("op", TripOps::act);
		s.op("zkqx", TripOps::cancelPreview);
		s.op("zko", TripOps::tenantOrders);
		s.op("deld", TripOps::delete);
		s.op("ol", TripOps::orderList);
		s.op("billlist", TripOps::bill);
		s.op("GetCashList", TripOps::cashList);
		s.op("apay", TripOps::pay);
	}

	// ---------------------------------------------------------------- order state in time

	/**
	 * Moves orders on with the clock: unanswered for 24 h or unpaid past the limit they are
	 * cancelled by the system; paid ones whose check-out day came wait for reviews.
	 */
	static void tick(Store s) {
		LocalDateTime now = LocalDateTime.now();
		for (Map<String, String> o : s.rows("orders")) {
			String st = o.get("state");
			if ("1".equals(st) && LocalDateTime.parse(o.get("ctime"), CoreOps.TIME).plusHours(24).isBefore(now)
					|| "2".equals(st) && !o.get("expire").isEmpty() && LocalDateTime.parse(o.get("expire"), CoreOps.TIME).isBefore(now)) {
				o.put("state", "11");
				o.put("cancelby", "sys");
			} else if ("4".equals(st) && !LocalDate.now().isBefore(day(o.get("checkout")))) {
				o.put("state", "7");
			}
		}
	}

	/** Time left to answer (state 1) or to pay (state 2) as H:m:s, else "". */
	private static String countdown(Map<String, String> o) {
		LocalDateTime end;
		if ("1".equals(o.get("state"))) {
			end = LocalDateTime.parse(o.get("ctime"), CoreOps.TIME).plusHours(24);
		} else if ("2".equals(o.get("state")) && !o.get("expire").isEmpty()) {
			end = LocalDateTime.parse(o.get("expire"), CoreOps.TIME);
		} else {
			return "";
		}
		long sec = Math.max(0, Duration.between(LocalDateTime.now(), end).getSeconds());
		return sec / 3600 + ":" + sec % 3600 / 60 + ":" + sec % 60;
	}

	/** The rent after the landlord's discount. */
	private static int price(Map<String, String> o) {
		return num(o.get("cost"), 0) - num(o.get("discount"), 0);
	}

	/** The platform's share: 10% of what is paid online. */
	private static int brokerage(int online) {
		return Math.round(online * 0.1f);
	}

	/** OrderDetail of an order; type 1 the landlord looks (the tenant's data), 2 the tenant (the landlord's). */
	static String orderDetail(Store s, Map<String, String> o, String type) {
		Map<String, String> h = house(s, o.get("houseid"));
		Map<String, String> other = user(s, "1".equals(type) ? o.get("uid") : o.get("fdid"));
		Map<String, String> tenant = user(s, o.get("uid"));
		int online = num(o.get("cashpledge"), 0);
		int clean = num(o.get("cleanprice"), 0);
		int bro = brokerage(online);
		boolean started = !LocalDate.now().isBefore(day(o.get("checkin")));
		String st = o.get("state");
		return new Xml().ok().leaf("message", "").leaf("oid", o.get("oid")).leaf("orderid", o.get("oid"))
				.leaf("state", st).leaf("ctime", o.get("ctime")).leaf("houseid", h.get("houseid"))
				.leaf("housetitle", h.get("txtHouseTitle")).leaf("housepic", CoreOps.firstPic(s, h))
				.leaf("housecity", h.get("city")).leaf("housearea", h.get("district") + h.get("area"))
				.leaf("point", CoreOps.point(h)).leaf("checkin", o.get("checkin") + " " + h.get("LiveInHouseTime") + ":00")
				.leaf("checkout", o.get("checkout") + " " + h.get("LiveOutHouseTime") + ":00")
				.leaf("countdown", countdown(o)).leaf("expirehours", "12")
				.leaf("cost", price(o)).leaf("oldprice", o.get("cost")).leaf("discount", o.get("discount"))
				.leaf("cashpledge", online).leaf("otherpay", o.get("otherpay")).leaf("margin", o.get("margin"))
				.leaf("sumprice", price(o) + clean).leaf("sumpay", online).leaf("service", "0").leaf("handlefee", "0")
				.leaf("yjmoney", bro).leaf("yjdisplay", "1").leaf("shouyi", price(o) + clean - bro)
				.leaf("xianshangshouru", online - bro).leaf("shanding", o.get("shanding"))
				.leaf("punishment", h.get("transPolicy")).leaf("punishmentdaynum", h.get("cancelDay"))
				.leaf("paymentdaynum", h.get("dingJing"))
				.leaf("iscancancel", "11".equals(st) || "10".equals(st) || "9".equals(st) || started ? "2" : "1")
				.leaf("ispingjia", "7".equals(st) && !"1".equals(o.get("1".equals(type) ? "fdpj" : "zkpj")) ? "0" : "1")
				.leaf("paystate", "4".equals(st) || "7".equals(st) || "8".equals(st) ? "1" : "0")
				.leaf("ispromocode", o.get("promocode").isEmpty() ? "0" : "1").leaf("promotiontype", h.get("promotiontype"))
				.leaf("promotiondiscount", "0").leaf("ishui", "0").leaf("remark", o.get("reason"))
				.leaf("uid", other.get("uid")).leaf("firstname", other.get("firstname")).leaf("lastname", other.get("lastname"))
				.leaf("telphone", "1".equals(type) ? o.get("telephone") : other.get("tel")).leaf("email", other.get("mail"))
				.leaf("usericon", other.get("icon")).leaf("zijin", tenant.get("money")).leaf("fanxian", tenant.get("fanxian"))
				.leaf("usedzijinzhanghu", o.get("usedmoney")).leaf("usefanxian", o.get("usedfanxian"))
				.leaf("redpacketamount", o.get("usedred")).leaf("ticketmoney", o.get("usedticket"))
				.leaf("usedthreemoney", num(o.get("usedmoney"), 0) + num(o.get("usedfanxian"), 0) + num(o.get("usedred"), 0)
						+ num(o.get("usedticket"), 0))
				.leaf("cashamount", o.get("usedmoney")).leaf("cashamount2", o.get("usedfanxian"))
				.leaf("ticketcount", AccountOps.usable(s, o.get("uid")).size()).toString();
	}

	private static String detail(Req r) {
		Store s = r.store();
		tick(s);
		Map<String, String> o = s.find("orders", "oid", r.p("oid"));
		if (o == null) {
			return Xml.fail("订单不存在");
		}
		return orderDetail(s, o, "1".equals(r.p("type")) ? "1" : "2");
	}

	// ---------------------------------------------------------------- order actions

	/**
	 * Order actions: 4 the landlord accepts (with a discount in yuan and a payment limit in
	 * hours), 1 the landlord rejects, 2 the landlord cancels (all paid goes back to the
	 * tenant's wallet), 3 the tenant cancels (paid: refund by the cancel rule, typeid 1 to the
	 * wallet).
	 */
	private static String act(Req r) {
		Store s = r.store();
		tick(s);
		Map<String, String> o = s.find("orders", "oid", r.p("oid"));
		if (user(s, r.p("uid")) == null) {
			return Xml.relogin();
		}
		if (o == null) {
			return Xml.fail("订单不存在");
		}
		String type = r.p("type");
		boolean landlord = o.get("fdid").equals(r.p("uid"));
		boolean tenant = o.get("uid").equals(r.p("uid"));
		String st = o.get("state");
		if ("4".equals(type) || "1".equals(type)) {
			if (!landlord) {
				return Xml.fail("只有房东可以处理该订单");
			}
			if (!"1".equals(st)) {
				return Xml.fail("订单状态已改变，不能处理");
			}
			if ("1".equals(type)) {
				o.put("state", "10");
				o.put("reason", r.p("reason"));
				return Xml.result("1", "已拒绝该订单");
			}
			int discount = r.p("discount").isEmpty() ? 0 : num(r.p("discount"), -1);
			if (discount < 0 || discount >= num(o.get("cost"), 0)) {
				return Xml.fail("减免金额不正确");
			}
			Map<String, String> h = house(s, o.get("houseid"));
			o.put("discount", String.valueOf(discount));
			int online = Math.round(price(o) * num(h.get("dingJing"), 100) / 100f);
			o.put("cashpledge", String.valueOf(online));
			o.put("otherpay", String.valueOf(price(o) - online + num(o.get("cleanprice"), 0)));
			int hours = r.p("expire").isEmpty() ? 12 : num(r.p("expire"), 12);
			o.put("expire", LocalDateTime.now().plusHours(hours).format(CoreOps.TIME));
			o.put("state", "2");
			return Xml.result("1", "已接受该订单，请等待租客付款");
		}
		if ("2".equals(type)) {
			if (!landlord) {
				return Xml.fail("只有房东可以取消该订单");
			}
			if (!"2".equals(st) && !"4".equals(st)) {
				return Xml.fail("该订单不能取消");
			}
			int paid = "4".equals(st) ? num(o.get("cashpledge"), 0) : 0;
			refund(s, o, paid, true);
			o.put("state", "4".equals(st) ? "9" : "11");
			o.put("cancelby", "fd");
			o.put("reason", r.p("reason"));
			return Xml.result("1", paid > 0 ? "订单已取消，" + paid + "元已退还租客" : "订单已取消");
		}
		if ("3".equals(type)) {
			if (!tenant) {
				return Xml.fail("只有租客可以取消行程");
			}
			if (!"1".equals(st) && !"2".equals(st) && !"4".equals(st)) {
				return Xml.fail("该行程不能取消");
			}
			int[] f = refundFigures(s, o);
			if ("4".equals(st)) {
				refund(s, o, f[2], "1".equals(r.p("typeid")) || r.p("typeid").isEmpty());
				o.put("state", "9");
			} else {
				o.put("state", "11");
			}
			o.put("cancelby", "zk");
			o.put("refund", String.valueOf(f[2]));
			o.put("reason", r.p("reason"));
			return Xml.result("1", "取消行程成功");
		}
		return Xml.fail("未知操作");
	}

	/**
	 * {paid, kept, refunded} for a tenant cancelling: all back up to cancelDay days before
	 * check-in; later the first night is kept.
	 */
	static int[] refundFigures(Store s, Map<String, String> o) {
		if (!"4".equals(o.get("state"))) {
			return new int[] { 0, 0, 0 };
		}
		Map<String, String> h = house(s, o.get("houseid"));
		int paid = num(o.get("cashpledge"), 0);
		LocalDate in = day(o.get("checkin"));
		long daysBefore = in.toEpochDay() - LocalDate.now().toEpochDay();
		int kept = daysBefore >= num(h.get("cancelDay"), 0) ? 0 : Math.min(paid, CoreOps.priceOn(s, h, in) * num(o.get("rooms"), 1));
		return new int[] { paid, kept, paid - kept };
	}

	/** Gives money back: to the wallet (wallet true) or by the original channel (only logged). */
	private static void refund(Store s, Map<String, String> o, int amount, boolean wallet) {
		if (amount <= 0) {
			return;
		}
		Map<String, String> u = user(s, o.get("uid"));
		if (wallet) {
			u.put("money", String.valueOf(num(u.get("money"), 0) + amount));
		}
		log(s, u.get("uid"), "1", o, "订单退款" + amount + "元" + (wallet ? "（退至账户余额）" : "（原路退回）"));
	}

	static void log(Store s, String uid, String type, Map<String, String> o, String content) {
		Map<String, String> a = new LinkedHashMap<String, String>();
		a.put("uid", uid);
		a.put("type", type);
		a.put("orderid", o.get("oid"));
		a.put("ordertype", "1");
		a.put("paycode", o.get("paycode"));
		a.put("content", content);
		a.put("datetime", CoreOps.now());
		s.rows("assetlog").add(a);
	}

	/** The figures of a tenant cancel, four lines as the cancel screen splits them. */
	private static String cancelPreview(Req r) {
		Store s = r.store();
		tick(s);
		Map<String, String> o = s.find("orders", "oid", r.p("oid"));
		if (o == null || !o.get("uid").equals(r.p("uid"))) {
			return Xml.fail("订单不存在");
		}
		if (!"1".equals(o.get("state")) && !"2".equals(o.get("state")) && !"4".equals(o.get("state"))) {
			return Xml.fail("该行程不能取消");
		}
		int[] f = refundFigures(s, o);
		return Xml.result("1", "取消行程将按以下金额退款\n已付金额:￥" + f[0] + "元\n扣除金额:￥" + f[1] + "元\n退还金额：￥" + f[2] + "元");
	}

	// ---------------------------------------------------------------- lists

	/** The tab a CustomerOrder falls in and the text it shows. */
	private static String[] stateTag(Map<String, String> o) {
		switch (o.get("state")) {
		case "1":
			return new String[] { "待接受", "待房东确认" };
		case "2":
			return new String[] { "待付款", "待付款" };
		case "4":
			return LocalDate.now().isBefore(day(o.get("checkin"))) ? new String[] { "待入住", "已付款" } : new String[] { "入住中", "入住中" };
		case "7":
			return new String[] { "待评价", "待评价" };
		case "8":
			return new String[] { "已完成", "交易成功" };
		case "9":
			return new String[] { "已退款", "已退款" };
		case "10":
			return new String[] { "已拒绝", "已拒绝" };
		default:
			return new String[] { "已取消", "已取消" };
		}
	}

	/**
	 * The order list of a tenant (zko) or landlord (fdo): ordertype all gives the first page of
	 * 10 and the order numbers in paycodestr; ordertype page gives page n of that list.
	 */
	static String customerOrders(Req r, boolean landlord) {
		Store s = r.store();
		tick(s);
		if (user(s, r.p("uid")) == null) {
			return Xml.relogin();
		}
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : s.where("orders", landlord ? "fdid" : "uid", r.p("uid"))) {
			if (!"1".equals(o.get(landlord ? "fddel" : "zkdel"))) {
				mine.add(0, o);
			}
		}
		List<String> ids = new ArrayList<String>();
		if ("page".equals(r.p("ordertype")) && !r.p("paycodestr").isEmpty()) {
			ids.addAll(Arrays.asList(r.p("paycodestr").split(",")));
		} else {
			for (Map<String, String> o : mine) {
				ids.add(o.get("oid"));
			}
		}
		int size = r.i("pagesize", 10);
		int page = "page".equals(r.p("ordertype")) ? r.i("page", 1) : 1;
		Xml x = new Xml().ok().leaf("count", ids.size()).leaf("pageindex", page).leaf("paycodestr", String.join(",", ids));
		for (String id : CoreOps.page(ids, page, size, 1)) {
			Map<String, String> o = s.find("orders", "oid", id);
			if (o == null) {
				continue;
			}
			Map<String, String> h = house(s, o.get("houseid"));
			Map<String, String> other = user(s, landlord ? o.get("uid") : o.get("fdid"));
			String[] tag = stateTag(o);
			x.open("orderinfo").leaf("orderid", o.get("oid")).leaf("paycode", o.get("paycode"))
					.leaf("housetitle", h.get("txtHouseTitle")).leaf("sumprice", price(o) + num(o.get("cleanprice"), 0))
					.leaf("orderstatetag", tag[0]).leaf("orderstate", tag[1]).leaf("rooms", o.get("rooms"))
					.leaf("days", day(o.get("checkout")).toEpochDay() - day(o.get("checkin")).toEpochDay())
					.leaf("realusername", landlord ? o.get("realusername") : CoreOps.fullName(other))
					.leaf("uimg", other.get("icon")).leaf("begintime", o.get("checkin")).leaf("endtime", o.get("checkout"))
					.leaf("ordertime", o.get("ctime").substring(0, 10)).close();
		}
		return x.toString();
	}

	private static String tenantOrders(Req r) {
		return customerOrders(r, false);
	}

	/** Hides a finished order from the tenant's list (or the landlord's, ordertype fangdong). */
	private static String delete(Req r) {
		Store s = r.store();
		Map<String, String> o = s.find("orders", "oid", r.p("orderid"));
		boolean landlord = "fangdong".equals(r.p("ordertype"));
		if (o == null || !o.get(landlord ? "fdid" : "uid").equals(r.p("uid"))) {
			return Xml.fail("订单不存在");
		}
		if (CoreOps.holds(o) || "7".equals(o.get("state"))) {
			return Xml.fail("进行中的订单不能删除");
		}
		o.put(landlord ? "fddel" : "zkdel", "1");
		return Xml.result("1", "删除成功");
	}

	/**
	 * The list code of an order: 1 waiting, 2 accepted unpaid, 3 rejected, 4 paid, 5 tenant
	 * cancelled, 6 landlord cancelled, 7 tenant reviewed, 8 landlord reviewed, 9 both,
	 * 11 system cancelled.
	 */
	private static String ostate(Map<String, String> o) {
		String st = o.get("state");
		boolean zk = "1".equals(o.get("zkpj")), fd = "1".equals(o.get("fdpj"));
		switch (st) {
		case "1":
		case "2":
			return st;
		case "10":
			return "3";
		case "9":
		case "11":
			return "zk".equals(o.get("cancelby")) ? "5" : "fd".equals(o.get("cancelby")) ? "6" : "11";
		default:
			return zk && fd ? "9" : fd ? "8" : zk ? "7" : "4";
		}
	}

	/**
	 * Orders as OrderListItem: type 1 the landlord's (selectstate ss1 waiting, ss2 accepted or
	 * paid, ss4 over); else the tenant's trips, 2 staying now, 3 to come, 4 past.
	 */
	private static String orderList(Req r) {
		Store s = r.store();
		tick(s);
		if (user(s, r.p("uid")) == null) {
			return Xml.relogin();
		}
		String type = r.p("type");
		LocalDate today = LocalDate.now();
		List<Map<String, String>> sel = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : s.where("orders", "1".equals(type) ? "fdid" : "uid", r.p("uid"))) {
			String st = o.get("state");
			LocalDate in = day(o.get("checkin")), out = day(o.get("checkout"));
			boolean keep;
			if ("1".equals(type)) {
				String ss = r.p("selectstate");
				keep = ss.isEmpty() || "ss1".equals(ss) && "1".equals(st) || "ss2".equals(ss) && ("2".equals(st) || "4".equals(st))
						|| "ss4".equals(ss) && !CoreOps.holds(o);
			} else if ("2".equals(type)) {
				keep = "4".equals(st) && !today.isBefore(in) && today.isBefore(out);
			} else if ("3".equals(type)) {
				keep = CoreOps.holds(o) && today.isBefore(in);
			} else {
				keep = !CoreOps.holds(o);
			}
			if (keep) {
				sel.add(0, o);
			}
		}
		Xml x = new Xml().ok().leaf("count", sel.size());
		for (Map<String, String> o : CoreOps.page(sel, r.i("page", 0), r.i("pagesize", 20), 0)) {
			Map<String, String> h = house(s, o.get("houseid"));
			x.open("order").leaf("oid", o.get("oid")).leaf("houseid", o.get("houseid")).leaf("housetitle", h.get("txtHouseTitle"))
					.leaf("zukename", o.get("realusername")).leaf("shanding", o.get("shanding")).leaf("paycode", o.get("paycode"))
					.leaf("begintime", o.get("checkin")).leaf("endtime", o.get("checkout"))
					.leaf("checkouttime", o.get("checkout") + " " + h.get("LiveOutHouseTime") + ":00:00")
					.leaf("sumprice", price(o) + num(o.get("cleanprice"), 0)).leaf("ostate", ostate(o))
					.leaf("ordertime", o.get("ctime")).close();
		}
		return x.toString();
	}

	// ---------------------------------------------------------------- bill, assets, payment

	/**
	 * The nightly bill of a stay: each night's price, its kind (1 house price, 2 the landlord's
	 * day price, 3 week price, 4 month price) and no promotion (0).
	 */
	private static String bill(Req r) {
		Store s = r.store();
		Map<String, String> h = house(s, r.p("houseid"));
		LocalDate in = day(r.p("begintime")), out = day(r.p("endtime"));
		if (h == null || in == null || out == null || !out.isAfter(in)) {
			return Xml.fail("参数错误");
		}
		int nights = (int) (out.toEpochDay() - in.toEpochDay());
		int rooms = Math.max(1, r.i("rooms", 1));
		List<LocalDate> days = new ArrayList<LocalDate>();
		for (LocalDate d = in; d.isBefore(out); d = d.plusDays(1)) {
			days.add(d);
		}
		Xml x = new Xml().ok();
		for (LocalDate d : CoreOps.page(days, r.i("page", 0), r.i("pagesize", 8), 0)) {
			String kind;
			int price;
			if (nights >= 30 && num(h.get("monthprice"), 0) > 0) {
				kind = "4";
				price = Math.round(num(h.get("monthprice"), 0) / 30f);
			} else if (nights >= 7 && num(h.get("weekprice"), 0) > 0) {
				kind = "3";
				price = Math.round(num(h.get("weekprice"), 0) / 7f);
			} else {
				price = CoreOps.priceOn(s, h, d);
				kind = price == num(h.get("dayprice"), 0) ? "1" : "2";
			}
			x.open("list").leaf("today", d).leaf("todayprice", price * rooms).leaf("todaytype", kind).leaf("todayprotype", "0").close();
		}
		return x.toString();
	}

	/** The red packets (type 1) and vouchers (type 2) the user may use on an order. */
	private static String cashList(Req r) {
		Store s = r.store();
		if (user(s, r.p("uid")) == null) {
			return Xml.relogin();
		}
		Map<String, String> o = s.find("orders", "oid", r.p("orderid"));
		if (o == null || !o.get("uid").equals(r.p("uid"))) {
			return Xml.fail("订单不存在");
		}
		Xml x = new Xml().ok();
		for (Map<String, String> v : AccountOps.usable(s, r.p("uid"))) {
			if (num(v.get("money"), 0) <= num(r.p("totalmoney"), Integer.MAX_VALUE)) {
				x.open("info").leaf("tid", v.get("tid")).leaf("type", "redpacket".equals(v.get("kind")) ? "1" : "2")
						.leaf("money", num(v.get("money"), 0)).leaf("finishtime", v.get("finishtime")).close();
			}
		}
		return x.toString();
	}

	/**
	 * Pays the online part of an accepted order (Pay: result 100 = done or handed on). payType
	 * 14: from the red packet (RedPaperID), voucher (ticketId), cashback (isUseCashback 1) and
	 * wallet (isUseAccount 1) of the user, in that order; paid only when they cover it.
	 * Other payTypes: the data the payment SDK needs; the order stays unpaid.
	 */
	private static String pay(Req r) {
		Store s = r.store();
		tick(s);
		String oid = r.p("orderid").isEmpty() ? r.p("oid") : r.p("orderid");
		Map<String, String> o = s.find("orders", "oid", oid);
		if (o == null) {
			return new Xml().leaf("result", "0").leaf("detail", "订单不存在").toString();
		}
		if (!"2".equals(o.get("state"))) {
			return new Xml().leaf("result", "0").leaf("detail", "该订单当前不能付款").toString();
		}
		int due = num(o.get("cashpledge"), 0);
		if (!"14".equals(r.p("payType"))) {
			return new Xml().leaf("result", "100").leaf("detail", "orderid=" + oid + "&total=" + due + "&subject=" + o.get("paycode"))
					.leaf("total", due).leaf("partenid", "").leaf("notify", r.server.url() + "/notify").leaf("reason", o.get("paycode"))
					.toString();
		}
		Map<String, String> u = user(s, o.get("uid"));
		List<Map<String, String>> used = new ArrayList<Map<String, String>>();
		int left = due, red = 0, ticket = 0;
		for (String id : new String[] { r.p("RedPaperID"), r.p("ticketId") }) {
			Map<String, String> v = id.isEmpty() ? null : s.find("vouchers", "tid", id);
			if (v != null && AccountOps.usable(s, u.get("uid")).contains(v)) {
				int m = Math.min(left, num(v.get("money"), 0));
				left -= m;
				if ("redpacket".equals(v.get("kind"))) {
					red += m;
				} else {
					ticket += m;
				}
				used.add(v);
			}
		}
		int fanxian = "1".equals(r.p("isUseCashback")) ? Math.min(left, num(u.get("fanxian"), 0)) : 0;
		left -= fanxian;
		int money = "1".equals(r.p("isUseAccount")) ? Math.min(left, num(u.get("money"), 0)) : 0;
		left -= money;
		if (left > 0) {
			return new Xml().leaf("result", "0").leaf("detail", "余额不足，还需支付" + left + "元").toString();
		}
		for (Map<String, String> v : used) {
			v.put("used", "1");
		}
		u.put("fanxian", String.valueOf(num(u.get("fanxian"), 0) - fanxian));
		u.put("money", String.valueOf(num(u.get("money"), 0) - money));
		o.put("usedred", String.valueOf(red));
		o.put("usedticket", String.valueOf(ticket));
		o.put("usedfanxian", String.valueOf(fanxian));
		o.put("usedmoney", String.valueOf(money));
		o.put("state", "4");
		log(s, u.get("uid"), "2", o, "支付订单" + o.get("paycode") + "：" + due + "元");
		return new Xml().leaf("result", "100").leaf("detail", "支付成功").leaf("total", due).toString();
	}
}
