/*
 * Part of the stand-in server (see StubServer): the API ops of tenant trips and of orders in
 * general (order detail, order actions, cancel with refund figures, order lists, the nightly
 * bill, the assets an order may use, payment). Payment: payType 14 pays from the user's own
 * red packet, cashback and wallet; every other channel only answers the order data for its
 * SDK and the order stays unpaid.
 *
 * Order state: 1 submitted, 2 accepted / to pay, 3 refused by the landlord, 4 paid, 5 cancelled
 * by the tenant, 6 cancelled by the landlord, 7 tenant reviewed, 8 landlord reviewed, 9 both
 * reviewed, 10 not paid in time, 11 not answered in time (cancelled by the system).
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

	/** Moves orders on with the clock: unanswered for 24 h → 11, unpaid past the limit → 10. */
	static void tick(Store s) {
		LocalDateTime now = LocalDateTime.now();
		for (Map<String, String> o : s.rows("orders")) {
			String st = o.get("state");
			if ("1".equals(st) && LocalDateTime.parse(o.get("ctime"), CoreOps.TIME).plusHours(24).isBefore(now)) {
				o.put("state", "11");
			} else if ("2".equals(st) && !o.get("expire").isEmpty() && LocalDateTime.parse(o.get("expire"), CoreOps.TIME).isBefore(now)) {
				o.put("state", "10");
			}
		}
	}

	/** May this side (landlord or tenant) review the order now? Paid, stay over, not yet done by it. */
	static boolean reviewable(Map<String, String> o, boolean landlord) {
		String st = o.get("state");
		boolean open = "4".equals(st) || (landlord ? "7" : "8").equals(st);
		return open && !LocalDate.now().isBefore(day(o.get("checkout")));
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
		Map<String, String> policy = s.find("policies", "pid", h.get("transPolicy"));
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
				.leaf("punishment", h.get("transPolicy")).leaf("paymentdaynum", h.get("cancelDay"))
				.leaf("punishmentdaynum", policy == null ? "1" : policy.get("nights"))
				.leaf("iscancancel", CoreOps.holds(o) && !started ? "1" : "2")
				.leaf("ispingjia", reviewable(o, "1".equals(type)) ? "0" : "1")
				.leaf("paystate", CoreOps.paid(o) ? "1" : "0")
				.leaf("ispromocode", o.get("promocode").isEmpty() ? "0" : "1").leaf("promotiontype", h.get("promotiontype"))
				.leaf("promotiondiscount", "0").leaf("ishui", "0").leaf("remark", o.get("reason"))
				.leaf("uid", other.get("uid")).leaf("firstname", other.get("firstname")).leaf("lastname", other.get("lastname"))
				.leaf("telphone", "1".equals(type) ? o.get("telephone") : other.get("tel")).leaf("email", other.get("mail"))
				.leaf("usericon", other.get("icon")).leaf("zijin", tenant.get("money")).leaf("fanxian", tenant.get("fanxian"))
				.leaf("usedzijinzhanghu", o.get("usedmoney")).leaf("usefanxian", o.get("usedfanxian"))
				.leaf("redpacketamount", o.get("usedred")).leaf("ticket", o.get("usedticket")).leaf("ticketmoney", o.get("usedticket"))
				.leaf("ticketID", o.get("ticketid")).leaf("usedthreemoney", num(o.get("usedthird"), 0))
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
	 * hours), 1 the landlord refuses (3), 2 the landlord cancels (6; what was paid goes back to
	 * the tenant's wallet), 3 the tenant cancels (5; paid: refund by the cancel rule, to the
	 * wallet for typeid 1 or when the wallet paid).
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
				o.put("state", "3");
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
			if (!"2".equals(st) && !"4".equals(st) || !LocalDate.now().isBefore(day(o.get("checkin")))) {
				return Xml.fail("该订单不能取消");
			}
			int paid = "4".equals(st) ? num(o.get("cashpledge"), 0) : 0;
			refund(s, o, paid, true);
			o.put("state", "6");
			o.put("refund", String.valueOf(paid));
			o.put("reason", r.p("reason"));
			return Xml.result("1", paid > 0 ? "订单已取消，" + paid + "元已退还租客" : "订单已取消");
		}
		if ("3".equals(type)) {
			if (!tenant) {
				return Xml.fail("只有租客可以取消行程");
			}
			if (!CoreOps.holds(o) || !LocalDate.now().isBefore(day(o.get("checkin")))) {
				return Xml.fail("该行程不能取消");
			}
			int[] f = refundFigures(s, o);
			refund(s, o, f[2], "1".equals(r.p("typeid")) || num(o.get("usedmoney"), 0) > 0);
			o.put("state", "5");
			o.put("refund", String.valueOf(f[2]));
			o.put("reason", r.p("reason"));
			return Xml.result("1", f[2] > 0 ? "取消行程成功，退还" + f[2] + "元" : "取消行程成功");
		}
		return Xml.fail("未知操作");
	}

	/**
	 * {paid, kept, refunded} for a tenant cancelling a paid order: nothing kept up to
	 * paymentdaynum (the house's cancel day) days before check-in, later punishmentdaynum
	 * (the policy's nights) nights of the check-in price, at most what was paid.
	 */
	static int[] refundFigures(Store s, Map<String, String> o) {
		if (!"4".equals(o.get("state"))) {
			return new int[] { 0, 0, 0 };
		}
		Map<String, String> h = house(s, o.get("houseid"));
		Map<String, String> policy = s.find("policies", "pid", h.get("transPolicy"));
		int paid = num(o.get("cashpledge"), 0);
		LocalDate in = day(o.get("checkin"));
		long daysBefore = in.toEpochDay() - LocalDate.now().toEpochDay();
		int nights = policy == null ? 1 : num(policy.get("nights"), 1);
		int kept = daysBefore >= num(h.get("cancelDay"), 0) ? 0
				: Math.min(paid, nights * CoreOps.priceOn(s, h, in) * num(o.get("rooms"), 1));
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
		if (!CoreOps.holds(o) || !LocalDate.now().isBefore(day(o.get("checkin")))) {
			return Xml.fail("该行程不能取消");
		}
		int[] f = refundFigures(s, o);
		return Xml.result("1", "取消行程退款明细\n已付订金:￥" + f[0] + "元\n扣除违约金:￥" + f[1] + "元\n退还金额：￥" + f[2] + "元");
	}

	// ---------------------------------------------------------------- lists

	/** The tab a CustomerOrder falls in (seen by the landlord or the tenant) and the text it shows. */
	private static String[] stateTag(Map<String, String> o, boolean landlord) {
		switch (o.get("state")) {
		case "1":
			return new String[] { "待接受", "待房东确认" };
		case "2":
			return new String[] { "待付款", "待付款" };
		case "3":
			return new String[] { "已拒绝", "房东已拒绝" };
		case "5":
		case "6":
			return new String[] { "已取消", "5".equals(o.get("state")) ? "租客已取消" : "房东已取消" };
		case "10":
			return new String[] { "已过期", "付款已过期" };
		case "11":
			return new String[] { "已取消", "系统取消" };
		default:
			if (reviewable(o, landlord)) {
				return new String[] { "待评价", "待评价" };
			}
			if ("4".equals(o.get("state"))) {
				return LocalDate.now().isBefore(day(o.get("checkin"))) ? new String[] { "待入住", "已付款" } : new String[] { "入住中", "入住中" };
			}
			return new String[] { "已完成", "交易成功" };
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
			if (o == null || !mine.contains(o)) {
				continue;
			}
			Map<String, String> h = house(s, o.get("houseid"));
			Map<String, String> other = user(s, landlord ? o.get("uid") : o.get("fdid"));
			String[] tag = stateTag(o, landlord);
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

	/** Hides an order that no longer runs (3, 5, 6, 9, 10, 11) from the tenant's list (or the landlord's, ordertype fangdong). */
	private static String delete(Req r) {
		Store s = r.store();
		tick(s);
		Map<String, String> o = s.find("orders", "oid", r.p("orderid"));
		boolean landlord = "fangdong".equals(r.p("ordertype"));
		if (o == null || !o.get(landlord ? "fdid" : "uid").equals(r.p("uid"))) {
			return Xml.fail("订单不存在");
		}
		if (!Arrays.asList("3", "5", "6", "9", "10", "11").contains(o.get("state"))) {
			return Xml.fail("进行中的订单不能删除");
		}
		o.put(landlord ? "fddel" : "zkdel", "1");
		return Xml.result("1", "删除成功");
	}

	/**
	 * Orders as OrderListItem (ostate = the order state): type 1 the landlord's (selectstate
	 * ss1 submitted, ss2 accepted or paid, ss4 the rest); else the tenant's trips, 2 staying
	 * now, 3 to come, 4 past.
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
						|| "ss4".equals(ss) && !"1".equals(st) && !"2".equals(st) && !"4".equals(st);
			} else if ("2".equals(type)) {
				keep = "4".equals(st) && !today.isBefore(in) && today.isBefore(out);
			} else if ("3".equals(type)) {
				keep = CoreOps.holds(o) && today.isBefore(in);
			} else {
				keep = !CoreOps.holds(o) || !today.isBefore(out);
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
					.leaf("sumprice", price(o) + num(o.get("cleanprice"), 0)).leaf("ostate", o.get("state"))
					.leaf("ordertime", o.get("ctime")).close();
		}
		return x.toString();
	}

	// ---------------------------------------------------------------- bill, assets, payment

	/**
	 * The nightly bill of a stay, every night: its price, its kind (1 house price, 2 the
	 * landlord's day price, 3 week price, 4 month price) and the house's promotion type (0 none).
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
		Xml x = new Xml().ok();
		for (LocalDate d = in; d.isBefore(out); d = d.plusDays(1)) {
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
			x.open("list").leaf("today", d).leaf("todayprice", price * rooms).leaf("todaytype", kind)
					.leaf("todayprotype", num(h.get("promotiontype"), 0)).close();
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
						.leaf("money", num(v.get("money"), 0)).leaf("finishtime", v.get("finishtime").substring(0, 10)).close();
			}
		}
		return x.toString();
	}

	/**
	 * Pays the online part (cashpledge) of an accepted order of uid. Pay: result 100 + detail,
	 * or 0 + the message. The chosen red packet (RedPaperID), then the cashback (isUseCashback
	 * 1) then the wallet (isUseAccount 1) are taken first. payType 14: they must cover it all;
	 * then they are taken off and the order is paid (4). payTypes 5, 19, 20: the order string
	 * of that channel for what is left; nothing changes (the channel answers unpaid).
	 */
	private static String pay(Req r) throws Exception {
		Store s = r.store();
		tick(s);
		Map<String, String> o = s.find("orders", "oid", r.p("orderid"));
		if (o == null || !r.p("uid").isEmpty() && !o.get("uid").equals(r.p("uid"))) {
			return payFail("订单不存在");
		}
		if (!"2".equals(o.get("state"))) {
			return payFail("该订单当前不能付款");
		}
		Map<String, String> u = user(s, o.get("uid"));
		Map<String, String> h = house(s, o.get("houseid"));
		int due = num(o.get("cashpledge"), 0);
		Map<String, String> red = s.find("vouchers", "tid", r.p("RedPaperID"));
		if (red != null && (!"redpacket".equals(red.get("kind")) || !AccountOps.usable(s, u.get("uid")).contains(red))) {
			return payFail("红包不可用");
		}
		Map<String, String> ticket = s.find("vouchers", "tid", r.p("ticketId"));
		if (ticket != null && (!"ticket".equals(ticket.get("kind")) || !AccountOps.usable(s, u.get("uid")).contains(ticket))) {
			return payFail("代金券不可用");
		}
		int left = due;
		int byRed = red == null ? 0 : Math.min(left, num(red.get("money"), 0));
		left -= byRed;
		int byCashback = "1".equals(r.p("isUseCashback")) ? Math.min(left, num(u.get("fanxian"), 0)) : 0;
		left -= byCashback;
		int byWallet = "1".equals(r.p("isUseAccount")) ? Math.min(left, num(u.get("money"), 0)) : 0;
		left -= byWallet;
		Map<String, String> cfg = s.rows("payconfig").get(0);
		String now = LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
		switch (r.p("payType")) {
		case "14":
			if (left > 0) {
				return payFail("余额不足，请选择其他支付方式");
			}
			if (red != null) {
				red.put("used", "1");
			}
			u.put("fanxian", String.valueOf(num(u.get("fanxian"), 0) - byCashback));
			u.put("money", String.valueOf(num(u.get("money"), 0) - byWallet));
			o.put("usedred", String.valueOf(byRed));
			o.put("usedfanxian", String.valueOf(byCashback));
			o.put("usedmoney", String.valueOf(byWallet));
			o.put("usedticket", ticket == null ? "0" : ticket.get("money"));
			o.put("ticketid", ticket == null ? "" : ticket.get("tid"));
			o.put("usedthird", "0");
			o.put("state", "4");
			log(s, u.get("uid"), "2", o, "支付订单" + o.get("paycode") + "：" + due + "元");
			return new Xml().leaf("result", "100").leaf("detail", "支付成功").leaf("total", due).toString();
		case "5":
			return payInfo(left, "partner=" + cfg.get("alipay_partner") + "&out_trade_no=" + o.get("oid") + "&subject="
					+ h.get("txtHouseTitle") + "&total_fee=" + left + "&notify_url=" + r.server.url() + "/pay/notify");
		case "19": {
			String pairs = "appid=" + cfg.get("wx_appid") + "&partnerid=" + cfg.get("wx_partnerid") + "&prepayid=wx" + now + o.get("oid")
					+ "&package=Sign=WXPay&noncestr=" + Long.toHexString(Double.doubleToLongBits(Math.random()))
					+ "&timestamp=" + System.currentTimeMillis() / 1000;
			return payInfo(left, pairs + "&sign=" + md5(pairs));
		}
		case "20": {
			com.google.gson.JsonObject j = new com.google.gson.JsonObject();
			j.addProperty("oid_partner", cfg.get("plugin_oid_partner"));
			j.addProperty("user_id", u.get("uid"));
			j.addProperty("busi_partner", cfg.get("plugin_busi_partner"));
			j.addProperty("no_order", o.get("oid"));
			j.addProperty("dt_order", now);
			j.addProperty("name_goods", h.get("txtHouseTitle"));
			j.addProperty("money_order", left + ".00");
			j.addProperty("notify_url", r.server.url() + "/pay/notify");
			j.addProperty("acct_name", u.getOrDefault("realname", ""));
			j.addProperty("id_no", u.getOrDefault("idcode", ""));
			j.addProperty("flag_modify", u.getOrDefault("idcode", "").isEmpty() ? "0" : "1");
			j.addProperty("sign_type", "MD5");
			j.addProperty("sign", md5(j.toString()));
			return payInfo(left, j.toString());
		}
		default:
			return payFail("不支持的支付方式");
		}
	}

	private static String payFail(String message) {
		return new Xml().leaf("result", "0").leaf("detail", message).toString();
	}

	private static String payInfo(int total, String detail) {
		return new Xml().leaf("result", "100").leaf("detail", detail).leaf("total", total).toString();
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
