/*
 * Stand-in for the payment plug-in's server (com.zenbevio.secure): a billing service for bank-card
 * payments, part of the stand-in server (see StubServer). The plug-in POSTs the JSON text of its
 * signed parameters (values URL-encoded, plus signature and sign_type) to <travel.server>/secure/<path>;
 * the answer is computed from the request's transcode, its fields and the store (tables paypartner,
 * paybank, paywallet, paycard from stubs/server/seed/plugin.json; payorder, paysms, payrequest are
 * written here). SMS codes "sent" are kept in paysms. The pay step answers unpaid (ret_code 888888,
 * payment not completed) unless test code switches payments to paid with setPaid(true).
 * GET /secure/index.html and /secure/agreement.html serve the help and agreement pages.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PluginStub {

	/** Answered by the pay step while the billing service leaves payments unpaid. */
	static final String UNPAID = "888888";

	private static volatile boolean paid;
	private static final Random random = new Random();

	/** For test code only: let the pay step complete payments (true) or leave them unpaid (false). */
	public static void setPaid(boolean value) {
		paid = value;
	}

	static void register(StubServer s) {
		s.http().createContext("/secure/", ex -> handle(s, ex));
	}

	private static void handle(StubServer s, HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				String page = page(path);
				StubServer.send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
						(page == null ? "" : page).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> req = read(ex.getRequestBody());
			JsonObject reply;
			synchronized (s.store()) {
				reply = answer(s.store(), req);
			}
			StubServer.send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			StubServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String page(String path) {
		if (path.endsWith("/index.html")) {
			return "<html><body><h3>银行卡支付帮助</h3><p>支持借记卡和信用卡快捷支付，首次支付需填写持卡人信息并验证银行预留手机号。</p>"
					+ "<p><a href=\"about.html\">关于</a></p></body></html>";
		}
		if (path.endsWith("/about.html")) {
			return "<html><body><p>银行卡快捷支付服务</p></body></html>";
		}
		if (path.endsWith("/agreement.html")) {
			return "<html><body><h3>快捷支付服务协议</h3><p>用户同意在支付时将银行卡信息提交给发卡行验证，并授权绑定该卡用于后续支付。</p></body></html>";
		}
		return null;
	}

	/** The request's fields in the order they came, URL-decoded. */
	static Map<String, String> read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		Map<String, String> req = new LinkedHashMap<String, String>();
		JsonElement body = JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8));
		for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
			String v = e.getValue().isJsonNull() ? "" : e.getValue().getAsString();
			req.put(e.getKey(), URLDecoder.decode(v, "UTF-8"));
		}
		return req;
	}

	private static JsonObject reply(String transcode, String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("ret_code", code);
		o.addProperty("ret_msg", msg);
		o.addProperty("transcode", transcode);
		return o;
	}

	static JsonObject answer(Store store, Map<String, String> req) {
		store.rows("payrequest").add(new LinkedHashMap<String, String>(req));
		String t = p(req, "transcode");
		if (p(req, "signature").isEmpty() || !"MD5".equals(p(req, "sign_type"))) {
			return reply(t, "9901", "请求报文非法");
		}
		switch (t) {
			case "llwallet_init":
				return init(store, req);
			case "cardno_check":
				return cardnoCheck(store, req);
			case "bankcard_pay":
				return pay(store, req);
			case "bankcard_query":
			case "bankcard_unbind": {
				Map<String, String> card = card(store, req);
				if (card == null) {
					return reply(t, "700001", "银行卡不存在");
				}
				if (t.equals("bankcard_unbind")) {
					store.delete("paycard", card);
					return reply(t, "0000", "解绑成功");
				}
				JsonObject o = reply(t, "0000", "交易成功");
				o.addProperty("cardno", card.get("card_no"));
				o.addProperty("idno", wallet(store, req).get("id_no"));
				return o;
			}
			case "sms_send":
				return smsSend(store, req);
			case "sms_check": {
				Map<String, String> w = wallet(store, req);
				if (w == null || !codeMatches(store, phoneOf(store, req, w), p(req, "verify_code"))) {
					return reply(t, "800003", "短信验证码错误");
				}
				w.put("sms_ok", "1");
				return reply(t, "0000", "验证成功");
			}
			case "idcard_auth": {
				Map<String, String> w = wallet(store, req);
				if (w == null || !w.get("id_no").toUpperCase().endsWith(p(req, "short_idcard").toUpperCase())
						|| p(req, "short_idcard").length() != 4) {
					return reply(t, "800004", "身份证号码后四位不正确");
				}
				return reply(t, "0000", "验证成功");
			}
			case "paypasswd_find": {
				Map<String, String> w = wallet(store, req);
				if (w == null || !w.get("id_no").equalsIgnoreCase(p(req, "no_idcard"))) {
					return reply(t, "800005", "身份证号码与实名信息不符");
				}
				sendCode(store, w.get("phone"), w.get("oid_userno"));
				return reply(t, "0000", "短信验证码已发送");
			}
			case "paypasswd_reset": {
				Map<String, String> w = wallet(store, req);
				if (w == null || !w.get("id_no").equalsIgnoreCase(p(req, "no_idcard"))) {
					return reply(t, "800005", "身份证号码与实名信息不符");
				}
				if (!codeMatches(store, w.get("phone"), p(req, "verify_code"))) {
					return reply(t, "800003", "短信验证码错误");
				}
				setPassword(w, p(req, "pay_pwd"));
				return reply(t, "0000", "支付密码重置成功");
			}
			case "paypasswd_set": {
				Map<String, String> w = wallet(store, req);
				if (w == null || !w.get("id_no").equalsIgnoreCase(p(req, "no_idcard"))
						|| !w.get("name_user").equals(p(req, "name_user"))) {
					return reply(t, "800006", "姓名或身份证号与实名信息不符");
				}
				setPassword(w, p(req, "pay_pwd"));
				return reply(t, "0000", "设置支付密码成功");
			}
			default:
				return reply(t, "9901", "不支持的交易");
		}
	}

	private static String p(Map<String, String> req, String key) {
		String v = req.get(key);
		return v == null ? "" : v.trim();
	}

	private static Map<String, String> wallet(Store store, Map<String, String> req) {
		return store.find("paywallet", "oid_userno", p(req, "oid_userno"));
	}

	private static Map<String, String> card(Store store, Map<String, String> req) {
		Map<String, String> card = store.find("paycard", "agreementno", p(req, "no_agree"));
		return card != null && card.get("oid_userno").equals(p(req, "oid_userno")) ? card : null;
	}

	private static void setPassword(Map<String, String> w, String pwd) {
		w.put("pay_pwd", pwd);
		w.put("pwd_errors", "0");
		w.put("mod_passwd", "1");
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JsonObject init(Store store, Map<String, String> req) {
		String t = "llwallet_init";
		Map<String, String> partner = store.find("paypartner", "oid_partner", p(req, "oid_partner"));
		if (partner == null) {
			return reply(t, "3001", "非法商户");
		}
		if (p(req, "no_order").isEmpty() || p(req, "money_order").isEmpty() || p(req, "user_id").isEmpty()) {
			return reply(t, "9902", "请求参数缺失");
		}
		Map<String, String> w = store.find("paywallet", "user_id", p(req, "user_id"));
		if (w == null) {
			w = new LinkedHashMap<String, String>();
			w.put("user_id", p(req, "user_id"));
			w.put("oid_userno", "2015" + (100000000000L + store.rows("paywallet").size() + 1));
			w.put("user_login", p(req, "user_id"));
			w.put("name_user", p(req, "acct_name"));
			w.put("id_no", p(req, "id_no"));
			w.put("phone", "");
			w.put("pay_pwd", "");
			w.put("mod_passwd", "4");
			w.put("pwd_errors", "0");
			w.put("sms_ok", "0");
			store.rows("paywallet").add(w);
		}
		Map<String, String> order = store.find("payorder", "no_order", p(req, "no_order"));
		if (order == null) {
			order = new LinkedHashMap<String, String>();
			store.rows("payorder").add(order);
		}
		for (String k : new String[] { "oid_partner", "no_order", "dt_order", "name_goods", "info_order", "money_order" }) {
			order.put(k, p(req, k));
		}
		order.put("oid_userno", w.get("oid_userno"));
		if (!order.containsKey("result_pay")) {
			order.put("result_pay", "WAITING");
		}

		JsonObject o = reply(t, "0000", "交易成功");
		o.addProperty("oid_userno", w.get("oid_userno"));
		o.addProperty("user_login", w.get("user_login"));
		o.addProperty("oid_traderno", partner.get("oid_partner"));
		o.addProperty("name_trader", partner.get("name_trader"));
		o.add("bank_list", bankList(store, p(req, "bank_version")));
		JsonArray cards = new JsonArray();
		for (Map<String, String> c : store.where("paycard", "oid_userno", w.get("oid_userno"))) {
			JsonObject card = new JsonObject();
			card.addProperty("agreementno", c.get("agreementno"));
			String no = c.get("card_no");
			card.addProperty("card_no", no.substring(0, 6) + "******" + no.substring(no.length() - 4));
			card.addProperty("bank_code", c.get("bank_code"));
			card.addProperty("bank_name", bankName(store, c.get("bank_code")));
			card.addProperty("card_type", c.get("card_type"));
			card.addProperty("bind_phone", c.get("bind_phone"));
			card.addProperty("acctname", c.get("acctname"));
			String id = w.get("id_no");
			card.addProperty("id_card", id.length() == 18 ? id.substring(0, 4) + "**********" + id.substring(14) : id);
			card.addProperty("flag_vdate", expired(c.get("credit_valid")) ? "2" : "0");
			cards.add(card);
		}
		o.add("resultList", cards);
		boolean hasPwd = !w.get("pay_pwd").isEmpty();
		o.addProperty("mod_passwd", w.get("mod_passwd"));
		o.addProperty("need_paypasswd", hasPwd ? "true" : "false");
		o.addProperty("need_signcode", hasPwd ? "false" : "true");
		return o;
	}

	private static boolean expired(String validDate) {
		return validDate != null && !validDate.isEmpty() && LocalDate.parse(validDate).isBefore(LocalDate.now());
	}

	private static String bankName(Store store, String bankcode) {
		Map<String, String> bank = store.find("paybank", "bankcode", bankcode);
		return bank == null ? "" : bank.get("bankname");
	}

	/** The bank list with its version; the banks themselves only when the client's version is older. */
	private static JsonObject bankList(Store store, String clientVersion) {
		StringBuilder all = new StringBuilder();
		JsonArray banks = new JsonArray();
		JsonArray suspend = new JsonArray();
		for (Map<String, String> b : store.rows("paybank")) {
			JsonObject bank = new JsonObject();
			for (String k : new String[] { "bankcode", "bankname", "card_type", "bank_para" }) {
				bank.addProperty(k, b.get(k));
				all.append(b.get(k)).append('|');
			}
			bank.addProperty("icon_md5", "");
			bank.addProperty("logo_url", "");
			banks.add(bank);
			if ("1".equals(b.get("suspend"))) {
				JsonObject s = new JsonObject();
				s.addProperty("bankcode", b.get("bankcode"));
				s.addProperty("card_type", b.get("card_type"));
				suspend.add(s);
			}
		}
		String version = md5(all.toString()).substring(0, 8);
		JsonObject o = new JsonObject();
		o.addProperty("version", version);
		if (!version.equals(clientVersion)) {
			o.add("banks", banks);
		}
		o.add("suspend", suspend);
		return o;
	}

	private static Map<String, String> bankOf(Store store, String cardno) {
		Map<String, String> found = null;
		for (Map<String, String> b : store.rows("paybank")) {
			if (cardno.startsWith(b.get("bin")) && (found == null || b.get("bin").length() > found.get("bin").length())) {
				found = b;
			}
		}
		return found;
	}

	private static JsonObject cardnoCheck(Store store, Map<String, String> req) {
		String t = "cardno_check";
		String cardno = p(req, "cardno");
		if (!cardno.matches("\\d{15,19}")) {
			return reply(t, "601501", "银行卡号格式错误");
		}
		Map<String, String> bank = bankOf(store, cardno);
		if (bank == null) {
			return reply(t, "601502", "未能识别该卡所属银行，请选择银行");
		}
		JsonObject o = reply(t, "0000", "交易成功");
		o.addProperty("bankcode", bank.get("bankcode"));
		o.addProperty("cardtype", bank.get("card_type"));
		return o;
	}

	private static String phoneOf(Store store, Map<String, String> req, Map<String, String> w) {
		if (!p(req, "bind_mob").isEmpty()) {
			return p(req, "bind_mob");
		}
		Map<String, String> card = card(store, req);
		return card != null ? card.get("bind_phone") : w.get("phone");
	}

	private static void sendCode(Store store, String phone, String oidUserno) {
		Map<String, String> sms = new LinkedHashMap<String, String>();
		sms.put("phone", phone);
		sms.put("oid_userno", oidUserno);
		sms.put("code", String.format("%06d", random.nextInt(1000000)));
		store.rows("paysms").add(sms);
	}

	/** Whether code is the last one sent to phone. */
	private static boolean codeMatches(Store store, String phone, String code) {
		List<Map<String, String>> sent = store.where("paysms", "phone", phone);
		return !sent.isEmpty() && !code.isEmpty() && sent.get(sent.size() - 1).get("code").equals(code);
	}

	private static JsonObject smsSend(Store store, Map<String, String> req) {
		String t = "sms_send";
		Map<String, String> w = wallet(store, req);
		if (w == null) {
			return reply(t, "700003", "用户不存在");
		}
		String phone = phoneOf(store, req, w);
		if (!phone.matches("1\\d{10}")) {
			return reply(t, "700002", "手机号码有误");
		}
		sendCode(store, phone, w.get("oid_userno"));
		return reply(t, "0000", "短信验证码已发送");
	}

	private static JsonObject pay(Store store, Map<String, String> req) {
		String t = "bankcard_pay";
		Map<String, String> w = wallet(store, req);
		List<Map<String, String>> orders = w == null ? null : store.where("payorder", "oid_userno", w.get("oid_userno"));
		Map<String, String> order = orders == null || orders.isEmpty() ? null : orders.get(orders.size() - 1);
		if (order == null) {
			return reply(t, "999998", "支付已超时，请重新支付");
		}
		String phone;
		boolean needSms;
		Map<String, String> bound = null;
		if (!p(req, "no_agree").isEmpty()) {
			bound = card(store, req);
			if (bound == null) {
				return reply(t, "700001", "银行卡不存在");
			}
			if (!w.get("pay_pwd").isEmpty()) {
				if ("3".equals(w.get("mod_passwd"))) {
					JsonObject o = reply(t, "800002", "支付密码已锁定，请找回支付密码");
					o.addProperty("mod_passwd", "3");
					return o;
				}
				if (!md5(md5(w.get("pay_pwd"))).equals(p(req, "pay_passwd"))) {
					int errors = Integer.parseInt(w.get("pwd_errors")) + 1;
					w.put("pwd_errors", String.valueOf(errors));
					JsonObject o;
					if (errors >= 3) {
						w.put("mod_passwd", "3");
						o = reply(t, "800002", "支付密码已锁定，请找回支付密码");
					} else {
						o = reply(t, "800001", "支付密码错误，还可以输入" + (3 - errors) + "次");
					}
					o.addProperty("mod_passwd", w.get("mod_passwd"));
					return o;
				}
				w.put("pwd_errors", "0");
				needSms = false;
			} else {
				needSms = !"1".equals(w.get("sms_ok"));
			}
			phone = bound.get("bind_phone");
		} else {
			String error = checkNewCard(store, req);
			if (error != null) {
				return reply(t, "700002", error);
			}
			needSms = store.find("paybank", "bankcode", p(req, "bankcode")).get("bank_para").charAt(7) == '1';
			phone = p(req, "bind_mob");
		}
		if (needSms && p(req, "verify_code").isEmpty()) {
			sendCode(store, phone, w.get("oid_userno"));
			return reply(t, UNPAID, "短信验证码已发送，请输入验证码完成支付");
		}
		if (!p(req, "verify_code").isEmpty() && !codeMatches(store, phone, p(req, "verify_code"))) {
			return reply(t, "800003", "短信验证码错误");
		}
		w.put("sms_ok", "0");
		if (!paid) {
			// not completed: the bank asks for SMS verification
			if (p(req, "verify_code").isEmpty()) {
				sendCode(store, phone, w.get("oid_userno"));
			}
			order.put("result_pay", "FAILURE");
			JsonObject o = reply(t, UNPAID, "银行处理失败，支付未完成");
			addOrder(o, order);
			return o;
		}
		order.put("result_pay", "SUCCESS");
		order.put("oid_paybill", "2015" + System.currentTimeMillis());
		order.put("settle_date", new SimpleDateFormat("yyyyMMdd").format(new Date()));
		if (bound == null) {
			bind(store, req, w);
		}
		JsonObject o = reply(t, "0000", "交易成功");
		addOrder(o, order);
		o.addProperty("oid_paybill", order.get("oid_paybill"));
		o.addProperty("settle_date", order.get("settle_date"));
		o.addProperty("partner_sign_type", "MD5");
		o.addProperty("partner_sign", md5(order.get("oid_partner") + order.get("no_order") + order.get("money_order") + order.get("oid_paybill")));
		return o;
	}

	private static void addOrder(JsonObject o, Map<String, String> order) {
		for (String k : new String[] { "oid_partner", "no_order", "dt_order", "money_order", "info_order", "result_pay" }) {
			o.addProperty(k, order.get(k));
		}
	}

	/** The last day of the YYMM month. */
	private static String validUntil(String yymm) {
		return YearMonth.of(2000 + Integer.parseInt(yymm.substring(0, 2)), Integer.parseInt(yymm.substring(2))).atEndOfMonth().toString();
	}

	/** What is wrong with the new card's fields, or null. */
	private static String checkNewCard(Store store, Map<String, String> req) {
		Map<String, String> bank = store.find("paybank", "bankcode", p(req, "bankcode"));
		if (bank == null || !bank.get("card_type").equals(p(req, "cardtype"))) {
			return "请选择支付银行";
		}
		if ("1".equals(bank.get("suspend"))) {
			return "该银行暂停服务";
		}
		if (!p(req, "cardno").matches("\\d{15,19}")) {
			return "银行卡号格式错误";
		}
		if (!p(req, "idno").matches("\\d{17}[0-9Xx]")) {
			return "身份证号码有误";
		}
		if (!p(req, "bind_mob").matches("1\\d{10}")) {
			return "手机号码有误";
		}
		String para = bank.get("bank_para");
		if (para.charAt(1) == '1' && p(req, "acctname").isEmpty()) {
			return "请输入持卡人姓名";
		}
		if ("1".equals(bank.get("card_type"))) {
			if (para.charAt(5) == '1' && !p(req, "cvv2").matches("\\d{3}")) {
				return "信用卡安全码有误";
			}
			if (para.charAt(6) == '1' && (!p(req, "validate").matches("\\d{4}")
					|| YearMonth.parse(validUntil(p(req, "validate")).substring(0, 7)).isBefore(YearMonth.now()))) {
				return "信用卡有效期有误";
			}
		}
		return null;
	}

	/** A paid new card is bound to the wallet (a card already bound gets the new details). */
	private static void bind(Store store, Map<String, String> req, Map<String, String> w) {
		Map<String, String> card = null;
		for (Map<String, String> c : store.where("paycard", "oid_userno", w.get("oid_userno"))) {
			if (c.get("card_no").equals(p(req, "cardno"))) {
				card = c;
			}
		}
		if (card == null) {
			card = new LinkedHashMap<String, String>();
			store.rows("paycard").add(card);
		}
		if (!card.containsKey("agreementno")) {
			card.put("agreementno", "2015" + (100000000000L + store.rows("paycard").size() + 101));
		}
		card.put("oid_userno", w.get("oid_userno"));
		card.put("card_no", p(req, "cardno"));
		card.put("bank_code", p(req, "bankcode"));
		card.put("card_type", p(req, "cardtype"));
		card.put("bind_phone", p(req, "bind_mob"));
		card.put("acctname", p(req, "acctname"));
		card.put("credit_valid", p(req, "validate").isEmpty() ? "" : validUntil(p(req, "validate")));
		if (w.get("phone").isEmpty()) {
			w.put("phone", p(req, "bind_mob"));
		}
		if (w.get("id_no").isEmpty()) {
			w.put("id_no", p(req, "idno"));
		}
	}
}
