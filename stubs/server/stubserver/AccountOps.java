/*
 * Part of the stand-in server (see StubServer): the API ops of the account part (login,
 * registration, SMS codes, profile, identity check, assets and vouchers, reviews, help,
 * feedback, travel dreams, social sign-in binding). SMS codes are not sent anywhere: each is
 * kept in the table "codes" (tel, code) where a test or a person reads it.
 */
package stubserver;

import static stubserver.CoreOps.day;
import static stubserver.CoreOps.house;
import static stubserver.CoreOps.num;
import static stubserver.CoreOps.user;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class AccountOps {

	private static final Random RANDOM = new Random();

	private AccountOps() {
	}

	static void register(StubServer s) {
		s.op("yl", AccountOps::login);
		s.op("yr", AccountOps::registerUser);
		s.op("sendcode", AccountOps::sendCode);
		s.op("ac", AccountOps::sendCode);
		s.op("vm", AccountOps::verifyCode);
		s.op("verifytelephone", AccountOps::verifyTelephone);
		s.op("checktelephone", AccountOps::checkTelephone);
		s.op("changepwd", AccountOps::changePassword);
		s.op("UpdatePassword", AccountOps::updatePassword);
		s.op("loginout", AccountOps::logout);
		s.op("my", AccountOps::accountHome);
		s.op("ad", AccountOps::ads);
		s.op("uinew", AccountOps::myInfo);
		s.op("ui", AccountOps::userInfo);
		s.op("verifycodeid", AccountOps::verifyId);
		s.op("zhimami", AccountOps::zhimaParams);
		s.op("bdzm", AccountOps::zhimaBind);
		s.op("ZJList", AccountOps::assetLog);
		s.op("cashback", AccountOps::cashback);
		s.op("jflist", AccountOps::points);
		s.op("zijin", AccountOps::wallet);
		s.op("jifen", AccountOps::wallet);
		s.op("redpager", AccountOps::vouchers);
		s.op("ticketlist", AccountOps::vouchers);
		s.op("yh", AccountOps::help);
		s.op("sh", AccountOps::feedback);
		s.op("tjdown", AccountOps::downloads);
		s.op("pjdai", AccountOps::toReview);
		s.op("pjlist", AccountOps::reviews);
		s.op("pjfangdong", AccountOps::reviewLandlord);
		s.op("pjzuke", AccountOps::reviewTenant);
		s.op("mydreamguize", AccountOps::dreamRules);
		s.op("mydreamlist", AccountOps::dreamList);
		s.op("mydream", AccountOps::dream);
		s.op("mydreamdetail", AccountOps::dreamRecords);
		s.op("addmydream", AccountOps::addDream);
		s.op("CheckBind", AccountOps::checkBind);
		s.op("loginopenid", AccountOps::loginOpenid);
		s.op("BindNew", AccountOps::bindNew);
		s.op("OpenIDBind", AccountOps::openIdBind);
	}

	// ---------------------------------------------------------------- login and registration

	/** A user as Member, result = uid. */
	static String member(Map<String, String> u, String message) {
		return new Xml().leaf("result", u.get("uid")).leaf("uid", u.get("uid")).leaf("message", message)
				.fields(u, "mail", "tel", "icon", "firstname", "lastname", "ctime", "papercheck", "mailcheck", "telephonecheck",
						"acceptrate", "replyrate", "callnum", "isshanding", "nationname", "mxfdmedal", "mobiletalentmedal")
				.leaf("telephone", u.get("tel")).leaf("email", u.get("mail")).leaf("verify", u.get("uid")).toString();
	}

	/** Login by mail or phone and password: -1 wrong password, 0 unknown user. */
	private static String login(Req r) {
		Map<String, String> u = byName(r.store(), r.p("mail"));
		if (u == null) {
			return Xml.fail("用户不存在");
		}
		if (!u.get("pw").equals(r.p("pw"))) {
			return Xml.result("-1", "用户名或密码错误");
		}
		u.put("lastseen", CoreOps.now());
		return member(u, "登录成功");
	}

	static Map<String, String> byName(Store s, String name) {
		if (name.isEmpty()) {
			return null;
		}
		Map<String, String> u = s.find("users", "mail", name);
		return u != null ? u : byPhone(s, name);
	}

	static Map<String, String> byPhone(Store s, String tel) {
		return tel == null || tel.isEmpty() ? null : s.find("users", "tel", tel);
	}

	/** A new user with a phone (checked) or a mail; answers the row. */
	static Map<String, String> newUser(Store s, String tel, String mail, String telcode) {
		Map<String, String> u = new LinkedHashMap<String, String>();
		u.put("mail", mail);
		u.put("tel", tel);
		u.put("telcode", telcode.isEmpty() ? "44_86" : telcode);
		u.put("pw", "");
		u.put("firstname", "");
		u.put("lastname", tel.isEmpty() ? mail.replaceAll("@.*", "") : "用户" + tel.substring(Math.max(0, tel.length() - 4)));
		u.put("icon", "");
		u.put("ctime", LocalDate.now().toString());
		u.put("papercheck", "0");
		u.put("mailcheck", "0");
		u.put("telephonecheck", tel.isEmpty() ? "0" : "1");
		u.put("money", "0");
		u.put("fanxian", "0");
		u.put("jifen", "0");
		u.put("acceptrate", "0");
		u.put("replyrate", "0");
		u.put("callnum", "");
		u.put("nationname", "86");
		return s.insert("users", "uid", u);
	}

	/** Registration by phone (with its SMS code) or by mail and name. */
	private static String registerUser(Req r) {
		Store s = r.store();
		if (r.p("pw").length() < 5) {
			return Xml.fail("密码不能少于5位");
		}
		Map<String, String> u;
		if (!r.p("tel").isEmpty()) {
			if (byPhone(s, r.p("tel")) != null) {
				return Xml.fail("该手机号已注册");
			}
			if (!codeOk(s, r.p("tel"), r.p("code"))) {
				return Xml.fail("验证码错误");
			}
			u = newUser(s, r.p("tel"), "", r.p("telcode"));
		} else {
			if (!r.p("mail").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return Xml.fail("请输入正确的邮箱");
			}
			if (s.find("users", "mail", r.p("mail")) != null) {
				return Xml.fail("该邮箱已注册");
			}
			u = newUser(s, "", r.p("mail"), "");
			u.put("firstname", r.p("fn"));
			u.put("lastname", r.p("ln"));
		}
		u.put("pw", r.p("pw"));
		return member(u, "注册成功");
	}

	/**
	 * Makes an SMS code for a phone. verifytype 2 (forgot password) needs a registered phone;
	 * ac with type 1 (registration) needs a free one; ac for a logged-in uid checks that user's phone.
	 */
	private static String sendCode(Req r) {
		Store s = r.store();
		String tel = r.p("telephone").isEmpty() ? r.p("tel") : r.p("telephone");
		if (!tel.matches("\\d{5,15}")) {
			return Xml.fail("请输入正确的手机号");
		}
		if ("2".equals(r.p("verifytype")) && byPhone(s, tel) == null) {
			return Xml.fail("该手机号未注册");
		}
		if ("ac".equals(r.p("messagename")) && "1".equals(r.p("type")) && user(s, r.p("uid")) == null && byPhone(s, tel) != null) {
			return Xml.fail("该手机号已注册");
		}
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("tel", tel);
		c.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
		c.put("time", CoreOps.now());
		s.rows("codes").remove(s.find("codes", "tel", tel));
		s.rows("codes").add(c);
		return Xml.result("1", "验证码已发送至" + tel);
	}

	/** Is code the last one made for tel, within 10 minutes? */
	static boolean codeOk(Store s, String tel, String code) {
		Map<String, String> c = s.find("codes", "tel", tel);
		return c != null && c.get("code").equals(code)
				&& LocalDateTime.parse(c.get("time"), CoreOps.TIME).isAfter(LocalDateTime.now().minusMinutes(10));
	}

	/** Checks a code; for a logged-in uid the phone then becomes that user's checked phone. */
	private static String verifyCode(Req r) {
		Store s = r.store();
		if (!codeOk(s, r.p("tel"), r.p("code"))) {
			return Xml.fail("验证码错误");
		}
		Map<String, String> u = user(s, r.p("uid"));
		if (u != null) {
			Map<String, String> other = byPhone(s, r.p("tel"));
			if (other != null && other != u) {
				return Xml.fail("该手机号已被其他账号使用");
			}
			u.put("tel", r.p("tel"));
			u.put("telephonecheck", "1");
		}
		return Xml.result("1", "验证成功");
	}

	/** Login with a phone and its SMS code; a new phone gets a new user. */
	private static String verifyTelephone(Req r) {
		Store s = r.store();
		String tel = r.p("cellphonenumber");
		if (!codeOk(s, tel, r.p("yanzhengma"))) {
			return Xml.fail("验证码错误");
		}
		Map<String, String> u = byPhone(s, tel);
		if (u == null) {
			u = newUser(s, tel, "", r.p("telcode"));
			if (!r.p("username").isEmpty()) {
				u.put("lastname", r.p("username"));
			}
		}
		u.put("telephonecheck", "1");
		u.put("lastseen", CoreOps.now());
		String xml = member(u, "验证成功");
		return xml.replace("<result>" + u.get("uid") + "</result>", "<result>1</result>");
	}

	/** result 0: the phone is free; 1: taken. */
	private static String checkTelephone(Req r) {
		return byPhone(r.store(), r.p("telephone")) == null ? Xml.result("0", "可以注册") : Xml.result("1", "该手机号已注册");
	}

	private static String changePassword(Req r) {
		Store s = r.store();
		Map<String, String> u = byPhone(s, r.p("telphone"));
		if (u == null) {
			return Xml.fail("该手机号未注册");
		}
		if (!codeOk(s, r.p("telphone"), r.p("telvnum"))) {
			return Xml.fail("验证码错误");
		}
		if (r.p("psw").length() < 5) {
			return Xml.fail("密码不能少于5位");
		}
		u.put("pw", r.p("psw"));
		s.delete("codes", s.find("codes", "tel", r.p("telphone")));
		return Xml.result("1", "密码修改成功");
	}

	/** A logged-in user changes the password, giving the old one. */
	private static String updatePassword(Req r) {
		Map<String, String> u = user(r.store(), r.p("uid"));
		if (u == null) {
			return Xml.relogin();
		}
		if (!u.get("pw").equals(r.p("oldpassword"))) {
			return Xml.fail("原密码错误");
		}
		if (r.p("newpassword").length() < 5) {
			return Xml.fail("密码不能少于5位");
		}
		u.put("pw", r.p("newpassword"));
		return Xml.result("1", "密码修改成功");
	}

	private static String logout(Req r) {
		Map<String, String> u = user(r.store(), r.p("userid"));
		if (u == null) {
			return Xml.fail("用户不存在");
		}
		u.put("lastseen", "");
		return Xml.result("1", "已退出");
	}

	// ---------------------------------------------------------------- account pages

	/**
	 * The account page: wallet, cashback, red packets, vouchers, the landlord's orders waiting
	 * for acceptance and the tenant's orders waiting for payment.
	 */
	private static String accountHome(Req r) {
		Store s = r.store();
		Map<String, String> u = user(s, r.p("uid"));
		if (u == null) {
			return Xml.fail("用户不存在");
		}
		TripOps.tick(s);
		int fd = 0, zk = 0;
		for (Map<String, String> o : s.rows("orders")) {
			fd += "1".equals(o.get("state")) && u.get("uid").equals(o.get("fdid")) ? 1 : 0;
			zk += "2".equals(o.get("state")) && u.get("uid").equals(o.get("uid")) ? 1 : 0;
		}
		int red = 0, tickets = 0;
		for (Map<String, String> v : usable(s, u.get("uid"))) {
			if ("redpacket".equals(v.get("kind"))) {
				red += num(v.get("money"), 0);
			} else {
				tickets++;
			}
		}
		return new Xml().ok().leaf("money", u.get("money")).leaf("fxmoney", u.get("fanxian")).leaf("redmoney", red)
				.leaf("djqcount", tickets).leaf("fdordercount", fd).leaf("zukordercount", zk).leaf("usericon", u.get("icon"))
				.toString();
	}

	private static String ads(Req r) {
		Xml x = new Xml().ok();
		for (Map<String, String> a : r.store().rows("aditems")) {
			x.item("item", a, "adid", "adname", "adimg", "isshow", "adurl", "adcontent");
		}
		return x.toString();
	}

	private static String myInfo(Req r) {
		Map<String, String> u = user(r.store(), r.p("uid"));
		if (u == null) {
			return Xml.relogin();
		}
		return new Xml().ok().leaf("username", CoreOps.fullName(u)).leaf("telephone", u.get("tel"))
				.fields(u, "mail", "icon", "papercheck", "acceptrate", "replyrate", "zmlevelmedal", "mobiletalentmedal", "address",
						"openid", "oauthid")
				.toString();
	}

	/** A user's public page: checks, rates, medals, newest house, review and recommendation. */
	private static String userInfo(Req r) {
		Store s = r.store();
		Map<String, String> u = user(s, r.p("uid"));
		if (u == null) {
			return Xml.fail("用户不存在");
		}
		Xml x = new Xml().ok().fields(u, "telephonecheck", "mailcheck", "papercheck", "icon", "firstname", "lastname",
				"acceptrate", "replyrate", "callnum", "mxfdmedal", "mobiletalentmedal", "zmlevelmedal")
				.leaf("ctime", u.get("ctime").replace('-', '/') + " 00:00:00");
		List<Map<String, String>> houses = new ArrayList<Map<String, String>>();
		for (Map<String, String> h : s.where("houses", "userid", u.get("uid"))) {
			if (HomeOps.isOnline(h)) {
				houses.add(h);
			}
		}
		x.leaf("housecount", houses.size());
		if (!houses.isEmpty()) {
			Map<String, String> h = houses.get(houses.size() - 1);
			x.leaf("newhouseid", h.get("houseid")).leaf("newhousetitle", h.get("txtHouseTitle"))
					.leaf("newhousepic", CoreOps.firstPic(s, h)).leaf("newhousearea", h.get("district") + h.get("area"));
		}
		List<Map<String, String>> about = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : s.where("comments", "touid", u.get("uid"))) {
			about.add(c);
		}
		x.leaf("commentcount", about.size());
		if (!about.isEmpty()) {
			Map<String, String> c = about.get(about.size() - 1);
			Map<String, String> w = user(s, c.get("uid"));
			x.leaf("newcommentuid", w.get("uid")).leaf("newcommenticon", w.get("icon")).leaf("newcommentctime", c.get("ctime"))
					.leaf("newcommentcontent", c.get("content")).leaf("newcommentfirstname", w.get("firstname"))
					.leaf("newcommentlastname", w.get("lastname"));
		}
		List<Map<String, String>> fr = s.where("friends", "uid", u.get("uid"));
		x.leaf("friendcount", fr.size());
		if (!fr.isEmpty()) {
			Map<String, String> f = fr.get(fr.size() - 1);
			Map<String, String> w = user(s, f.get("fid"));
			x.leaf("newfrienduid", w.get("uid")).leaf("newfriendicon", w.get("icon")).leaf("newfriendctime", f.get("ctime"))
					.leaf("newfriendcontent", f.get("content")).leaf("newfriendfirstname", w.get("firstname"))
					.leaf("newfriendlastname", w.get("lastname"));
		}
		return x.toString();
	}

	/**
	 * Identity check: a name of 2 or more characters without digits; a mainland ID card
	 * (papertype 111) must be 18 characters with a right check digit and a real birth date;
	 * other papers need 5 or more letters or digits. 1 ok, -1 wrong, 2 after 3 wrong tries.
	 */
	private static String verifyId(Req r) {
		Map<String, String> u = user(r.store(), r.p("uid"));
		if (u == null) {
			return Xml.relogin();
		}
		int tries = num(u.get("idtries"), 0);
		if (tries >= 3) {
			return Xml.result("2", "今日验证次数已用完");
		}
		String id = r.p("idcode").toUpperCase();
		boolean ok = r.p("realusername").length() >= 2 && !r.p("realusername").matches(".*\\d.*")
				&& ("111".equals(r.p("papertype")) ? idCardOk(id) : id.matches("[A-Z0-9]{5,20}"));
		if (!ok) {
			u.put("idtries", String.valueOf(tries + 1));
			return Xml.result("-1", "姓名与证件号不符");
		}
		u.put("papercheck", "1");
		u.put("realname", r.p("realusername"));
		u.put("idcode", id);
		u.put("papertype", r.p("papertype"));
		return new Xml().ok().leaf("message", "认证成功").leaf("uid", u.get("uid")).leaf("realusername", r.p("realusername"))
				.leaf("idcode", id).leaf("papertype", r.p("papertype")).leaf("nationalities", r.p("nationalities"))
				.leaf("countryid2", r.p("countryid2")).toString();
	}

	static boolean idCardOk(String id) {
		if (!id.matches("\\d{17}[\\dX]")) {
			return false;
		}
		try {
			LocalDate.parse(id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14));
		} catch (Exception e) {
			return false;
		}
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * w[i];
		}
		return "10X98765432".charAt(sum % 11) == id.charAt(17);
	}

	/**
	 * The request values for the credit check: para = this request's number with certno and
	 * name, sign = its SHA-1; the pair is kept so that bdzm can tell it was issued here.
	 */
	private static String zhimaParams(Req r) throws Exception {
		if (r.p("certno").isEmpty() || r.p("name").isEmpty()) {
			return Xml.fail("请填写姓名和身份证号");
		}
		Map<String, String> z = new LinkedHashMap<String, String>();
		z.put("certno", r.p("certno"));
		z.put("name", r.p("name"));
		r.store().insert("zhima", "zid", z);
		String para = "req=" + z.get("zid") + "&certno=" + URLEncoder.encode(r.p("certno"), StandardCharsets.UTF_8) + "&name="
				+ URLEncoder.encode(r.p("name"), StandardCharsets.UTF_8);
		z.put("para", para);
		z.put("sign", sha1(para));
		return new Xml().ok().leaf("para", para).leaf("sign", z.get("sign")).toString();
	}

	private static String sha1(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * Binds a credit answer to the user when params/sign is a pair zhimami issued: the score
	 * is the one held for that user, the medal level (uinew) its hundreds above 500.
	 */
	private static String zhimaBind(Req r) {
		Map<String, String> u = user(r.store(), r.p("Userid"));
		if (u == null) {
			return Xml.relogin();
		}
		Map<String, String> z = r.store().find("zhima", "para", r.p("params"));
		if (z == null || !z.get("sign").equals(r.p("sign"))) {
			return Xml.fail("授权失败");
		}
		z.put("uid", u.get("uid"));
		int score = num(u.get("zmscore"), 0);
		u.put("zmlevelmedal", String.valueOf(Math.max(1, (score - 500) / 100)));
		return new Xml().ok().leaf("score", score).toString();
	}

	// ---------------------------------------------------------------- assets

	/** Wallet records: type 1 income (top-ups, refunds), 2 spending. */
	private static String assetLog(Req r) {
		if (user(r.store(), r.p("uid")) == null) {
			return Xml.relogin();
		}
		List<Map<String, String>> sel = new ArrayList<Map<String, String>>();
		for (Map<String, String> a : r.store().where("assetlog", "uid", r.p("uid"))) {
			if (a.get("type").equals(r.p("type"))) {
				sel.add(0, a);
			}
		}
		Xml x = new Xml().ok().leaf("rowscount", sel.size());
		for (Map<String, String> a : CoreOps.page(sel, r.i("page", 1), r.i("pagesize", 20), 1)) {
			x.item("info", a, "orderid", "ordertype", "paycode", "content", "datetime");
		}
		return x.toString();
	}

	/** Cashback records (cashtype fanxian/xiaofei/tixian, empty = all); the list page asks with pageindex. */
	private static String cashback(Req r) {
		Map<String, String> u = user(r.store(), r.p("userid"));
		if (u == null) {
			return Xml.relogin();
		}
		List<Map<String, String>> sel = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : r.store().where("cashback", "uid", u.get("uid"))) {
			String type = r.p("cashtype");
			if (type.isEmpty() || "null".equals(type) || type.equals(c.get("cashtype"))) {
				sel.add(0, c);
			}
		}
		boolean listPage = r.params.containsKey("pageindex");
		int page = listPage ? r.i("pageindex", 1) : r.i("page", 1);
		Xml x = new Xml().ok().leaf("totalcount", sel.size()).leaf("fanxiancashcount", u.get("fanxian") + ".00");
		for (Map<String, String> c : CoreOps.page(sel, page, r.i("pagesize", 10), 1)) {
			x.open(listPage ? "mxdetail" : "cashback").leaf("userid", u.get("uid"))
					.fields(c, "money", "date", "orderid", "paycode", "state", "protypeid", "bankname", "cardaccount", "yue")
					.leaf("cashtype", "fanxian".equals(c.get("cashtype")) ? "返现" : "xiaofei".equals(c.get("cashtype")) ? "消费" : "提现").close();
		}
		return x.toString();
	}

	/** Points records: type 1 earned, 2 spent. */
	private static String points(Req r) {
		if (user(r.store(), r.p("uid")) == null) {
			return Xml.relogin();
		}
		List<Map<String, String>> sel = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : r.store().where("points", "uid", r.p("uid"))) {
			if (p.get("type").equals(r.p("type"))) {
				sel.add(0, p);
			}
		}
		int size = r.i("pagesize", 10);
		Xml x = new Xml().ok().leaf("pagecount", CoreOps.pageCount(sel.size(), size));
		for (Map<String, String> p : CoreOps.page(sel, r.i("page", 1), size, 1)) {
			x.item("info", p, "datetime", "yue", "fangshi", "jifen", "content");
		}
		return x.toString();
	}

	/** The balance line of the wallet (zijin) or of the points (jifen). */
	private static String wallet(Req r) {
		Map<String, String> u = user(r.store(), r.p("uid"));
		if (u == null) {
			return Xml.relogin();
		}
		boolean money = "zijin".equals(r.p("messagename"));
		String tag = money ? "detail" : "order";
		Xml x = new Xml().ok().leaf("message", money ? "可用余额：￥" + u.get("money") + "元" : "可用积分：" + u.get("jifen"));
		for (Map<String, String> a : r.store().where(money ? "assetlog" : "points", "uid", u.get("uid"))) {
			x.open(tag).leaf("content", a.get("content")).close();
		}
		return x.toString();
	}

	/** The user's usable (unused, not expired) red packets and vouchers. */
	static List<Map<String, String>> usable(Store s, String uid) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> v : s.where("vouchers", "uid", uid)) {
			if (!"1".equals(v.get("used")) && !LocalDate.now().isAfter(day(v.get("finishtime")))) {
				out.add(v);
			}
		}
		return out;
	}

	/** Red packets (redpager, items <redpacket>) or vouchers (ticketlist, items <info>). */
	private static String vouchers(Req r) {
		if (user(r.store(), r.p("uid")) == null) {
			return Xml.relogin();
		}
		boolean red = "redpager".equals(r.p("messagename"));
		List<Map<String, String>> sel = new ArrayList<Map<String, String>>();
		int total = 0;
		for (Map<String, String> v : usable(r.store(), r.p("uid"))) {
			if ("redpacket".equals(v.get("kind")) == red) {
				sel.add(v);
				total += num(v.get("money"), 0);
			}
		}
		int size = r.i("pagesize", 10);
		Xml x = new Xml().ok().leaf(red ? "totalcount" : "ticketcount", sel.size()).leaf("totalmoney", total)
				.leaf("pagecount", CoreOps.pageCount(sel.size(), size));
		for (Map<String, String> v : CoreOps.page(sel, r.i("page", 1), size, 1)) {
			x.open(red ? "redpacket" : "info").fields(v, "tid", "money", "code", "source", "begintime", "finishtime", "createtime")
					.leaf("type", red ? "红包" : "代金券").close();
		}
		return x.toString();
	}

	private static String help(Req r) {
		List<Map<String, String>> sel = r.store().where("help", "type", r.p("type"));
		if (sel.isEmpty()) {
			return Xml.fail("暂无帮助内容");
		}
		Xml x = new Xml().ok().leaf("count", sel.size());
		for (Map<String, String> h : sel) {
			x.item("detail", h, "title", "content");
		}
		return x.toString();
	}

	private static String feedback(Req r) {
		if (r.p("content").isEmpty()) {
			return Xml.fail("请填写反馈内容");
		}
		Map<String, String> f = new LinkedHashMap<String, String>();
		for (String k : new String[] { "tel", "lnkman", "mail", "content" }) {
			f.put(k, r.p(k));
		}
		f.put("time", CoreOps.now());
		r.store().rows("feedback").add(f);
		return Xml.result("1", "感谢您的反馈");
	}

	private static String downloads(Req r) {
		Xml x = new Xml().ok();
		for (Map<String, String> d : r.store().where("downloads", "baoming", r.p("baoming"))) {
			x.item("tjlist", d, "name", "tubiao", "miaoshu", "downurl");
		}
		return x.toString();
	}

	// ---------------------------------------------------------------- reviews

	/** Orders the user still has to review: jumptype 0 as tenant (landlords), 1 as landlord (tenants). */
	private static List<Map<String, String>> pending(Store s, String uid, boolean asLandlord) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : s.where("orders", asLandlord ? "fdid" : "uid", uid)) {
			if (TripOps.reviewable(o, asLandlord)) {
				out.add(o);
			}
		}
		return out;
	}

	/**
	 * The bean of the review lists: result 1 when there are items, weicount = orders waiting for
	 * this user's review, weitype 0 both kinds waiting, 1 only as landlord, 2 only as tenant, 3 none.
	 */
	private static Xml reviewHead(Store s, String uid, String tag, int items) {
		TripOps.tick(s);
		int zk = pending(s, uid, false).size(), fd = pending(s, uid, true).size();
		String weitype = zk == 0 && fd == 0 ? "3" : zk > 0 && fd > 0 ? "0" : fd > 0 ? "1" : "2";
		Map<String, String> act = s.rows("activities").isEmpty() ? new LinkedHashMap<String, String>() : s.rows("activities").get(0);
		return new Xml().open(tag).leaf("result", items > 0 ? "1" : "0").leaf("message", items > 0 ? "" : "暂无评价")
				.leaf("weitype", weitype).leaf("weicount", zk + fd)
				.leaf("huodongname", act.get("name")).leaf("huodongurl", act.get("url"));
	}

	private static String toReview(Req r) {
		Store s = r.store();
		if (user(s, r.p("userid")) == null) {
			return Xml.relogin();
		}
		boolean asLandlord = "1".equals(r.p("jumptype"));
		List<Map<String, String>> list = pending(s, r.p("userid"), asLandlord);
		Xml x = reviewHead(s, r.p("userid"), "pjdai", list.size()).leaf("totalcount", list.size()).close();
		for (Map<String, String> o : list) {
			Map<String, String> other = user(s, asLandlord ? o.get("uid") : o.get("fdid"));
			Map<String, String> h = house(s, o.get("houseid"));
			x.open("dpj").leaf("orderid", o.get("oid")).leaf("houseid", o.get("houseid")).leaf("housetitle", h.get("txtHouseTitle"))
					.leaf("endtime", o.get("checkout") + " " + h.get("LiveOutHouseTime") + ":00:00")
					.leaf("userid", r.p("userid")).leaf("touserid", other.get("uid"))
					.leaf("username", CoreOps.fullName(other)).leaf("usericon", other.get("icon")).close();
		}
		return x.toString();
	}

	/**
	 * Reviews the user wrote (pjtype 0) or received (1). username is the other party, and jumptype
	 * his role in that review: 0 the tenant, 1 the landlord (a tenant writes kind "fd").
	 */
	private static String reviews(Req r) {
		Store s = r.store();
		String uid = r.p("userid");
		if (user(s, uid) == null) {
			return Xml.relogin();
		}
		List<Map<String, String>> sel = s.where("comments", "1".equals(r.p("pjtype")) ? "touid" : "uid", uid);
		Xml x = reviewHead(s, uid, "pjlist", sel.size()).leaf("totalcount", sel.size()).close();
		for (Map<String, String> c : CoreOps.page(sel, r.i("page", 1), r.i("pagesize", 20), 1)) {
			Map<String, String> other = user(s, "1".equals(r.p("pjtype")) ? c.get("uid") : c.get("touid"));
			Map<String, String> h = house(s, c.get("houseid"));
			boolean tenantShown = "fd".equals(c.get("kind")) == "1".equals(r.p("pjtype"));
			x.open("comment").leaf("jumptype", tenantShown ? "0" : "1").leaf("star", c.get("grade") + ".0")
					.leaf("grade", c.get("grade")).leaf("content", c.get("content")).leaf("replytime", c.get("ctime"))
					.leaf("houseid", c.get("houseid")).leaf("housetitle", h == null ? "" : h.get("txtHouseTitle"))
					.leaf("username", CoreOps.fullName(other)).leaf("usericon", other.get("icon")).close();
		}
		return x.toString();
	}

	/** The tenant reviews the landlord and house after the stay: order 4 → 7, 8 → 9. */
	private static String reviewLandlord(Req r) {
		Store s = r.store();
		Map<String, String> o = s.find("orders", "oid", r.p("orderid"));
		if (user(s, r.p("userid")) == null) {
			return Xml.relogin();
		}
		if (o == null || !o.get("uid").equals(r.p("userid")) || !TripOps.reviewable(o, false)) {
			return Xml.fail("该订单不能评价或已评价");
		}
		if (!o.get("fdid").equals(r.p("touserid"))) {
			return Xml.fail("评价对象不是该订单的房东");
		}
		int grade = 0;
		for (String k : new String[] { "ztmyd", "fhms", "zjcd", "rzsc", "gtyk", "zwhj", "wysz" }) {
			int v = r.i(k, 0);
			if (v < 1 || v > 5) {
				return Xml.fail("请为每一项打分");
			}
			grade += v;
		}
		Map<String, String> c = comment(o, r.p("userid"), o.get("fdid"), "fd", Math.round(grade / 7f), r.p("talktomastercanlook"));
		c.put("commentpic", r.p("commentpic"));
		c.put("tripreasontxt", r.p("tripreasontxt"));
		c.put("tripreasontype", r.p("tripreasontype"));
		s.insert("comments", "cid", c);
		if ("true".equals(r.p("isrecommend"))) {
			Map<String, String> f = new LinkedHashMap<String, String>();
			f.put("uid", o.get("fdid"));
			f.put("fid", r.p("userid"));
			f.put("content", r.p("talktomastercanlook"));
			f.put("ctime", CoreOps.now());
			s.rows("friends").add(f);
		}
		o.put("state", "4".equals(o.get("state")) ? "7" : "9");
		return Xml.result("1", "评价成功");
	}

	/** The landlord reviews the tenant after the stay: order 4 → 8, 7 → 9. */
	private static String reviewTenant(Req r) {
		Store s = r.store();
		Map<String, String> o = s.find("orders", "oid", r.p("orderid"));
		if (user(s, r.p("userid")) == null) {
			return Xml.relogin();
		}
		if (o == null || !o.get("fdid").equals(r.p("userid")) || !TripOps.reviewable(o, true)) {
			return Xml.fail("该订单不能评价或已评价");
		}
		int grade = 0;
		for (String k : new String[] { "qjd", "jltcd", "zsgzd" }) {
			int v = r.i(k, 0);
			if (v < 1 || v > 5) {
				return Xml.fail("请为每一项打分");
			}
			grade += v;
		}
		s.insert("comments", "cid", comment(o, r.p("userid"), o.get("uid"), "zk", Math.round(grade / 3f), r.p("talktomastercanlook")));
		o.put("state", "4".equals(o.get("state")) ? "8" : "9");
		return Xml.result("1", "评价成功");
	}

	private static Map<String, String> comment(Map<String, String> o, String from, String to, String kind, int grade, String text) {
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("houseid", o.get("houseid"));
		c.put("orderid", o.get("oid"));
		c.put("uid", from);
		c.put("touid", to);
		c.put("fdid", o.get("fdid"));
		c.put("kind", kind);
		c.put("grade", String.valueOf(grade));
		c.put("content", text);
		c.put("ctime", CoreOps.now());
		c.put("reply", "");
		c.put("replytime", "");
		return c;
	}

	// ---------------------------------------------------------------- travel dreams

	private static String dreamRules(Req r) {
		List<Map<String, String>> rules = r.store().rows("dreamrules");
		return rules.isEmpty() ? Xml.fail("暂无规则") : new Xml().ok().leaf("content", rules.get(0).get("content")).toString();
	}

	/** The user's dreams; isshowbutton 1 when none is still running (state 0 or 1). */
	private static String dreamList(Req r) {
		if (user(r.store(), r.p("userid")) == null) {
			return Xml.relogin();
		}
		List<Map<String, String>> mine = r.store().where("dreams", "userid", r.p("userid"));
		boolean running = false;
		for (Map<String, String> d : mine) {
			running |= "0".equals(d.get("state")) || "1".equals(d.get("state"));
		}
		Xml x = new Xml().open("mydreamlist").ok().leaf("message", "").leaf("isshowbutton", running ? "0" : "1").close();
		for (Map<String, String> d : mine) {
			x.open("dreamlist").fields(d, "mydreamid", "cost", "state", "mydreamname", "plans")
					.leaf("allreadypercent", percent(r.store(), d)).close();
		}
		return x.toString();
	}

	private static int raised(Store s, Map<String, String> d) {
		int sum = 0;
		for (Map<String, String> rec : s.where("dreamrecords", "mydreamid", d.get("mydreamid"))) {
			sum += num(rec.get("cost"), 0);
		}
		return sum;
	}

	private static int percent(Store s, Map<String, String> d) {
		return Math.min(100, raised(s, d) * 100 / Math.max(1, num(d.get("cost"), 1)));
	}

	private static String dream(Req r) {
		Store s = r.store();
		Map<String, String> d = s.find("dreams", "mydreamid", r.p("ytxmydreamid"));
		if (d == null) {
			return Xml.fail("梦想不存在");
		}
		int[] by = new int[4];
		for (Map<String, String> rec : s.where("dreamrecords", "mydreamid", d.get("mydreamid"))) {
			by[num(rec.get("sourcetype"), 1)] += num(rec.get("cost"), 0);
		}
		LocalDate end = day(d.get("endtime"));
		long left = end == null ? 0 : Math.max(0, end.toEpochDay() - LocalDate.now().toEpochDay());
		return new Xml().ok().fields(d, "mydreamid", "mydreamname", "cost", "begintime", "endtime", "usericon", "fullname",
				"plans", "state", "declaration", "reason", "upperlimitmoney", "upperlimitpercent")
				.leaf("allreadycost", raised(s, d)).leaf("allreadypercent", percent(s, d)).leaf("leavetime", left + "天")
				.leaf("regaccount2", by[1]).leaf("regaccount", by[2]).leaf("account", by[3])
				.leaf("upperlimitstate", by[1] + by[2] >= num(d.get("upperlimitmoney"), Integer.MAX_VALUE) ? "1" : "0")
				.leaf("sharetitle", "帮我实现旅行梦想：" + d.get("mydreamname"))
				.leaf("shareurl", r.server.url() + "/dream/" + d.get("mydreamid")).leaf("isshowbutton", "0").toString();
	}

	/** Who gave to a dream, by source (1, 2, 3). */
	private static String dreamRecords(Req r) {
		Xml x = new Xml().ok();
		for (Map<String, String> rec : r.store().where("dreamrecords", "mydreamid", r.p("ytxmydreamid"))) {
			if (rec.get("sourcetype").equals(r.p("sourcetype"))) {
				x.item("list", rec, "name", "cost", "time");
			}
		}
		return x.toString();
	}

	/** A new dream (state 0, waiting for review; none may be running) or changes to one waiting or refused (back to 0). */
	private static String addDream(Req r) {
		Store s = r.store();
		if (user(s, r.p("userid")) == null) {
			return Xml.relogin();
		}
		if (r.p("mydream").isEmpty() || num(r.p("cost"), 0) <= 0 || day(r.p("begintime")) == null || day(r.p("endtime")) == null) {
			return Xml.fail("请填写完整的梦想信息");
		}
		Map<String, String> d;
		if (!r.p("dreamid").isEmpty()) {
			d = s.find("dreams", "mydreamid", r.p("dreamid"));
			if (d == null || !d.get("userid").equals(r.p("userid")) || !"0".equals(d.get("state")) && !"2".equals(d.get("state"))) {
				return Xml.fail("该梦想不能修改");
			}
			d.put("state", "0");
		} else {
			for (Map<String, String> other : s.where("dreams", "userid", r.p("userid"))) {
				if ("0".equals(other.get("state")) || "1".equals(other.get("state"))) {
					return Xml.fail("您已有进行中的梦想");
				}
			}
			d = new LinkedHashMap<String, String>();
			d.put("userid", r.p("userid"));
			d.put("state", "0");
			d.put("upperlimitmoney", String.valueOf(num(r.p("cost"), 0) / 2));
			d.put("upperlimitpercent", "50");
			s.insert("dreams", "mydreamid", d);
		}
		d.put("mydreamname", r.p("mydream"));
		d.put("fullname", r.p("fullname"));
		d.put("usericon", r.p("usericon"));
		d.put("begintime", r.p("begintime"));
		d.put("endtime", r.p("endtime"));
		d.put("cost", r.p("cost"));
		d.put("plans", r.p("plan"));
		return new Xml().ok().leaf("message", "提交成功，等待审核").leaf("content", d.get("mydreamid")).toString();
	}

	// ---------------------------------------------------------------- social sign-in

	/** The sign-in account (opentype 1 QQ, 2 Weibo, 3 WeChat) of an open id, made on first sight. */
	private static Map<String, String> oauth(Store s, String type, String openid) {
		for (Map<String, String> o : s.rows("oauth")) {
			if (o.get("opentype").equals(type) && o.get("openid").equals(openid)) {
				return o;
			}
		}
		Map<String, String> o = new LinkedHashMap<String, String>();
		o.put("opentype", type);
		o.put("openid", openid);
		o.put("token", "");
		o.put("nickname", "");
		o.put("headimgurl", "");
		o.put("uid", "");
		return s.insert("oauth", "oauthid", o);
	}

	/** A bound open id gives its user; else result 0 and the sign-in account's oauthid to bind. */
	private static String checkBind(Req r) {
		Store s = r.store();
		if (r.p("openid").isEmpty()) {
			return Xml.fail("授权失败");
		}
		Map<String, String> o = oauth(s, r.p("opentype"), r.p("openid"));
		Map<String, String> u = user(s, o.get("uid"));
		if (u != null) {
			u.put("lastseen", CoreOps.now());
			return member(u, "登录成功");
		}
		return new Xml().leaf("result", "0").leaf("message", "未绑定").leaf("oauthid", o.get("oauthid")).toString();
	}

	/** A Weibo token (o=sina: uid = the open id) or a WeChat code (o=weixin) known to the seed gives its account. */
	private static String loginOpenid(Req r) {
		Store s = r.store();
		String type = "weixin".equals(r.p("o")) ? "3" : "2";
		String token = "3".equals(type) ? r.p("code") : r.p("access_token");
		// Neither Weibo nor WeChat is asked: the token or code only has to equal the token stored
		// in an oauth row of the same opentype (for Weibo, that row's openid must also equal uid),
		// and an empty one never matches. This differs from WeChat's public OAuth, where a code is
		// exchanged with WeChat's server and works only once; here the same code signs in again
		// each time it is sent.
		for (Map<String, String> o : s.where("oauth", "opentype", type)) {
			if (!token.isEmpty() && token.equals(o.get("token")) && ("3".equals(type) || o.get("openid").equals(r.p("uid")))) {
				return new Xml().ok().leaf("openid", o.get("openid")).leaf("nickname", o.get("nickname"))
						.leaf("headimgurl", o.get("headimgurl")).toString();
			}
		}
		return Xml.fail("授权已失效，请重新登录");
	}

	/** Binds a sign-in account to the phone (new user if the phone is new), checked by its SMS code. */
	private static String bindNew(Req r) {
		Store s = r.store();
		Map<String, String> o = s.find("oauth", "oauthid", r.p("oauthid"));
		if (o == null || !o.get("uid").isEmpty()) {
			return Xml.fail("授权已失效或已绑定");
		}
		String tel = r.p("cellphonenumber");
		if (!codeOk(s, tel, r.p("yanzhengma"))) {
			return Xml.fail("验证码错误");
		}
		Map<String, String> u = byPhone(s, tel);
		if (u == null) {
			u = newUser(s, tel, "", r.p("telcode"));
			u.put("lastname", r.p("nickname"));
			u.put("icon", r.p("photo"));
		}
		o.put("uid", u.get("uid"));
		String xml = member(u, "绑定成功");
		return xml.replace("<result>" + u.get("uid") + "</result>", "<result>1</result>");
	}

	/** Binds a sign-in account to an existing account given its name and password (-1 when wrong). */
	private static String openIdBind(Req r) {
		Store s = r.store();
		Map<String, String> o = s.find("oauth", "oauthid", r.p("oauthid"));
		if (o == null || !o.get("uid").isEmpty()) {
			return Xml.fail("授权已失效或已绑定");
		}
		Map<String, String> u = byName(s, r.p("username"));
		if (u == null || !u.get("pw").equals(r.p("password"))) {
			return Xml.result("-1", "用户名或密码错误");
		}
		o.put("uid", u.get("uid"));
		return member(u, "绑定成功");
	}
}
