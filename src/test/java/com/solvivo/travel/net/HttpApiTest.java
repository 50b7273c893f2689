/*
 * Calls HttpApi, NetManager and XmlParserManager against a StubServer made before each test, and
 * checks the parsed beans, lists and nested shapes. Requests are plain parameter maps built by op,
 * whose messagename picks the server operation. Tests that change data then read the server's
 * store directly, so a booking's state can be followed from request to acceptance to payment, and
 * a form post or a file upload is checked through the stored row.
 */
package com.solvivo.travel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solvivo.travel.entity.CzDate;
import com.solvivo.travel.entity.HouseDetail;
import com.solvivo.travel.entity.HouseList;
import com.solvivo.travel.entity.KeyWord;
import com.solvivo.travel.entity.KeyWordGroup;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.entity.Prompt;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.entity.QueryListArray;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.entity.RoomPQ;
import com.solvivo.travel.entity.ShopAroundResult;
import com.solvivo.travel.util.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The app's request layer (HttpApi over HttpCache/NetManager, and XmlParserManager) against the
 * stand-in server: each reply shape the screens read, and calls that change the server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {

	/**
	 * Set in startServer before each test; tests read its store() to see what the requests
	 * changed.
	 */
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.forTests();
	}

	/**
	 * Builds a request map in which kv is read as key, value pairs, so op("hd", "houseid",
	 * "20001") gives {messagename=hd, houseid=20001}. An odd number of kv values throws
	 * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
	 */
	private static Map<String, String> op(String name, String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("messagename", name);
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void loginAnswersTheMemberOrTheErrorCodes() throws Exception {
		// One operation gives three outcomes through result: the member's uid on success, "-1" for
		// a wrong password on a known phone, and "0" for an unknown account.
		Member m = HttpApi.getBeanByPullXml(op("yl", "mail", "tenant@example.com", "pw", "tenant123", "telcode", "44_86"), Member.class);
		assertEquals("10002", m.result);
		assertEquals("13900000002", m.tel);
		assertEquals("-1", HttpApi.getBeanByPullXml(op("yl", "mail", "13900000002", "pw", "wrong"), Member.class).result);
		assertEquals("0", HttpApi.getBeanByPullXml(op("yl", "mail", "nobody@example.com", "pw", "x"), Member.class).result);
	}

	@Test
	public void searchGivesCountersAndHouses() throws Exception {
		// Counters such as result, rowscount and qcity come from the top of the reply, and each
		// houseinfo element becomes one HouseList in the order the server sends them, here price
		// 380 before 560 for this sort.
		QueryResult<HouseList> qr = HttpApi.getQueryResultByPullXml(op("so", "type", "1", "city", "北京", "path", "d:朝阳区",
				"sort", "2", "page", "0", "pagesize", "20"), "houseinfo", HouseList.class);
		assertEquals("1", qr.result);
		assertEquals("2", qr.rowscount);
		assertEquals("北京市", qr.qcity);
		List<HouseList> houses = qr.getList();
		assertEquals("三里屯精装一居室", houses.get(0).housetitle);
		assertEquals("380", houses.get(0).price);
		assertEquals("560", houses.get(1).price);
		assertEquals("39.9335,116.4545", houses.get(0).point);
	}

	@Test
	public void houseDetailIsBeanAndDays() throws Exception {
		// The housedetail element is read as the bean and each threedays element as a CzDate; the
		// seven days start today, so the first riqi equals LocalDate.now().
		Query<HouseDetail, CzDate> q = HttpApi.getQueryBeanAndList(op("hd", "houseid", "20001", "uid", "10002"), CzDate.class,
				"threedays", HouseDetail.class, "housedetail");
		HouseDetail d = q.getBean();
		assertEquals("1", d.result);
		assertEquals("三里屯精装一居室", d.title);
		assertEquals(2, d.allpic.split(",").length);
		assertEquals(7, q.getList().size());
		assertEquals(LocalDate.now().toString(), q.getList().get(0).riqi);
	}

	@Test
	public void calendarShapesMonthsRoomsAndKeywordGroups() throws Exception {
		LocalDate now = LocalDate.now();
		// Asks for the current month's calendar and gets six month lists of CzDate. The first
		// holds one entry per day of this month, so for a 30-day month it has 30.
		QueryListArray<CzDate> months = HttpApi.getQueryBeanAndListArray(op("pq", "houseid", "20001", "type", "1", "year",
				String.valueOf(now.getYear()), "month", String.valueOf(now.getMonthValue())), "month", CzDate.class, "threedays",
				ResultMessage.class, "threedayslist");
		assertEquals("1", ((ResultMessage) months.getBean()).result);
		assertEquals(6, months.getAllList().size());
		assertEquals(now.lengthOfMonth(), months.getAllList().get(0).size());

		// Ten days ahead, the week reply has seven comma-separated values in taoshu and two rooms
		// in map; getHouseID(1) gives the second room's id "20001-2".
		RoomPQ week = HttpApi.getRoomPQByPullXml(op("roomspq", "houseid", "20001", "date", now.plusDays(10).toString()), "rooms",
				"weekpq");
		assertEquals(7, week.taoshu.split(",").length);
		assertEquals(2, week.map.size());
		assertEquals("20001-2", week.getHouseID(1));
		// order 30001 holds one of the two rooms on its first night
		assertEquals("3", week.getFirstList().get(0).state);

		// With an empty type the reply holds three groups; the third is subway, and its first
		// keyword carries path 101.
		List<Query<KeyWordGroup, KeyWord>> groups = HttpApi.getKeyWords(op("districtlist", "city", "北京", "type", ""));
		assertEquals(3, groups.size());
		assertEquals("subway", groups.get(2).getBean().type);
		assertEquals("101", groups.get(2).getList().get(0).path);

		ShopAroundResult around = HttpApi.getShopAroundDetailByPullXml(op("mallNearby", "mallcode", "M10001"), "mallnearby");
		assertEquals("1", around.result);
		assertEquals("三里屯小吃", around.foods.get(0).title);
	}

	@Test
	public void bookingReachesTheLandlordWhoAcceptsAndTheWalletPays() throws Exception {
		// Check-in three days and check-out five days from today keep the stay in the future
		// whenever the test runs.
		String in = LocalDate.now().plusDays(3).toString(), out = LocalDate.now().plusDays(5).toString();
		Member booked = HttpApi.getBeanByPullXml(op("ab", "houseid", "20003", "intime", in, "outtime", out, "mannum", "2", "rooms", "1",
				"uid", "10002", "isnew", "1"), Member.class);
		assertEquals("1", booked.result);
		// The order row is the store's live map, so later asserts on it see the state changes made
		// by the following requests without looking it up again.
		Map<String, String> order = server.store().find("orders", "oid", booked.orderid);
		assertEquals("1", order.get("state"));

		// Landlord 10001 accepts with type 4; the order moves from state 1 to 2 and the cash
		// pledge becomes 1600.
		String accepted = HttpApi.getString(op("op", "oid", booked.orderid, "type", "4", "expire", "12", "discount", "160", "uid", "10001"));
		assertEquals("1", Common.getRegText(accepted, "result"));
		assertEquals("2", order.get("state"));
		assertEquals("1600", order.get("cashpledge"));

		// Paying with isUseAccount=1 draws on the tenant's wallet: the reply's result is 100, the
		// order reaches state 4 and the balance left is 400.
		String paid = HttpApi.getString(op("apay", "orderid", booked.orderid, "uid", "10002", "payType", "14", "isUseAccount", "1"));
		assertEquals("100", Common.getRegText(paid, "result"));
		assertEquals("4", order.get("state"));
		assertEquals("400", server.store().find("users", "uid", "10002").get("money"));
		// another stay on the same night is refused with the message the screen shows
		Member full = HttpApi.getBeanByPullXml(op("ab", "houseid", "20003", "intime", in, "outtime", out, "uid", "10004"), Member.class);
		assertEquals("0", full.result);
		assertTrue(full.message.contains("订满"));
	}

	@Test
	public void formPostAndUploadChangeTheServerData() throws Exception {
		// Both requests below go to URL_HEAD plus the query that buildUrl makes from op, and their
		// replies are parsed with XmlParserManager.getBean.
		NetManager net = new NetManager();
		Map<String, String> form = new HashMap<String, String>();
		form.put("houseid", "20001");
		form.put("userid", "10001");
		form.put("txtHouseTitle", "三里屯新装修一居");
		ResultMessage saved = XmlParserManager.getBean(net.createPostRequest(NetConstant.URL_HEAD
				+ net.buildUrl(op("housenew", "iphone", "phone")), form), ResultMessage.class);
		assertEquals("1", saved.result);
		assertEquals("三里屯新装修一居", server.store().find("houses", "houseid", "20001").get("txtHouseTitle"));

		// A temp file with known bytes lets the test read the uploaded icon back from the URL the
		// server returns and compare the content.
		File photo = File.createTempFile("icon", ".png");
		try (FileOutputStream os = new FileOutputStream(photo)) {
			os.write("icon-bytes".getBytes("UTF-8"));
		}
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("photo", photo);
		Prompt p = XmlParserManager.getBean(NetManager.uploadPostFile(NetConstant.URL_HEAD + net.buildUrl(op("UpdateUserIcon", "uid",
				"10002")), post), Prompt.class);
		assertEquals("1", p.result);
		// The reply's usericon must be the same URL the server saved in the user's icon field.
		assertEquals(p.usericon, server.store().find("users", "uid", "10002").get("icon"));
		assertNotNull(p.usericon);
		assertEquals("icon-bytes", NetManager.readString(new URL(p.usericon).openStream()));
	}
}
