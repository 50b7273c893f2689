/*
 * Tests the page of house 20001 against the stub server, using the EmbeddedTabs shadows so the
 * main tab screen can host its tabs. Each test gets a fresh server in setUp and has its location
 * cleared afterwards. The local open helper builds the page's intent the way a search result row
 * does and waits until the title shows. The tests follow booking through to a stored order, the
 * map and route screens with and without a location fix, and favourites from both the list and the
 * page. They also cover reviews, nearby houses, pictures, house rules, sharing, calls, chat with
 * the landlord and the price calendar.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static com.solvivo.travel.activity.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.Sift;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The house page and what it leads to: booking, the map, favourites, reviews, houses nearby. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class, shadows = { EmbeddedTabs.RealTabActivity.class, EmbeddedTabs.RealTabHost.class,
		EmbeddedTabs.RealTabSpec.class, EmbeddedTabs.TabActivityManager.class })
public class HouseDetailActivityTest {
	// The current test's stub server; the helpers below read and edit its store directly.
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	@After
	public void tearDown() {
		// Clears the location property and the app's location fields, so a fix set by one test
		// cannot carry into the next.
		located(null);
	}

	/** The page as a result row opens it: the house and the stay the search was for. */
	static HouseDetailActivity open(String houseid, LocalDate in, LocalDate out) throws Exception {
		// The dates travel as ISO strings from LocalDate.toString, the same form the stored
		// order's checkin and checkout are compared with below.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseDetailActivity.class).putExtra("houseid", houseid)
				.putExtra("intime", in.toString()).putExtra("outtime", out.toString());
		final HouseDetailActivity detail = show(HouseDetailActivity.class, intent);
		// A filled-in title marks the house data as loaded, so callers can read any field at once.
		waitUntil(() -> text(detail, R.id.housetitle).length() > 0);
		return detail;
	}

	@Test
	public void bookingTwoNightsMakesAnOrderAtTheServersPrice() throws Exception {
		// Making the tenant the app's user lets booking go ahead without the login screen and lets
		// the form show the tenant's name.
		TravelApplication.getSelf().setUserInfo(signIn(TENANT_TEL, TENANT_PW));
		LocalDate in = LocalDate.now().plusDays(2);
		HouseDetailActivity detail = open("20001", in, in.plusDays(2));
		assertEquals("三里屯精装一居室", text(detail, R.id.housetitle));
		click(detail, R.id.btn_scheduled);
		final HouseScheduledActivity form = show(HouseScheduledActivity.class, started());
		// two nights at 380 and the cleaning fee of 50; 20% of the rent online
		waitUntil(() -> text(form, R.id.zonge).equals("总价：￥810") && !text(form, R.id.tv_name).isEmpty());
		// The deposit is 20% of the rent alone: 2 × 380 = 760, and 760 × 0.2 = 152, with the
		// cleaning fee of 50 left out.
		assertEquals("￥152", text(form, R.id.dingjin));
		assertEquals("李租客", text(form, R.id.tv_name));
		click(form, R.id.btn_sub);
		waitUntil(() -> peekStarted() != null);
		Intent success = started();
		assertEquals(OrderSuccessActivity.class.getName(), success.getComponent().getClassName());
		Map<String, String> order = server.store().find("orders", "oid", success.getStringExtra("orderid"));
		assertEquals("20001", order.get("houseid"));
		assertEquals(TENANT_UID, order.get("uid"));
		assertEquals(in.toString(), order.get("checkin"));
		assertEquals(in.plusDays(2).toString(), order.get("checkout"));
		// The order's cost is the rent alone, 760, while the total shown on the form, 810,
		// includes the cleaning fee.
		assertEquals("760", order.get("cost"));
		assertEquals("1", order.get("state"));

		OrderSuccessActivity done = show(OrderSuccessActivity.class, success);
		click(done, R.id.btn_chakan);
		Intent trip = started();
		assertEquals(TravelDetailActivity.class.getName(), trip.getComponent().getClassName());
		// The trip page receives an order id that the store also knows.
		assertNotNull(server.store().find("orders", "oid", trip.getStringExtra("orderid")));
	}

	@Test
	public void theMapShowsTheHouseAndLeadsToRoutesFromThePhone() throws Exception {
		// A fix near the house lets the route screen start from the phone's position.
		located(BEIJING);
		HouseDetailActivity detail = open("20001", LocalDate.now(), LocalDate.now().plusDays(1));
		click(detail, R.id.ll_address);
		Intent where = started();
		assertEquals(MarkerActivity.class.getName(), where.getComponent().getClassName());
		assertEquals("北京", where.getStringExtra("housecity"));
		MarkerActivity map = show(MarkerActivity.class, where);
		click(map, R.id.btn_right1);
		Intent route = started();
		assertEquals(RouteListActivity.class.getName(), route.getComponent().getClassName());
		assertNotNull(route.getParcelableExtra("startpoint"));

		final RouteListActivity routes = show(RouteListActivity.class, route);
		assertEquals("我的位置", text(routes, R.id.tv_source));
		assertEquals("三里屯精装一居室", text(routes, R.id.tv_destination));
		click(routes, R.id.iv_bus);
		final ListView plans = (ListView) routes.findViewById(R.id.lv_route);
		// The bus plans arrive after the tap, so the test waits for rows before reading the
		// distance.
		waitUntil(() -> plans.getAdapter().getCount() > 0);
		assertTrue(text(routes, R.id.tv_distance).endsWith("公里"));
		plans.performItemClick(plans.getAdapter().getView(0, null, plans), 0, 0);
		Intent plan = started();
		assertEquals(RouteDetailActivity.class.getName(), plan.getComponent().getClassName());
		assertNotNull(plan.getParcelableExtra("buspath"));
		RouteDetailActivity steps = show(RouteDetailActivity.class, plan);
		click(steps, R.id.btn_right1);
		Intent navigate = started();
		assertEquals(MapNavigateActivity.class.getName(), navigate.getComponent().getClassName());
		show(MapNavigateActivity.class, navigate);

		// another start, found by name
		routes.findViewById(R.id.tv_source).performClick();
		// Tapping the start field opens the place search for a result; the test later plays that
		// result back by hand with receiveResult, because Robolectric does not pass results
		// between activities.
		ShadowActivity.IntentForResult from = shadowOf(routes).getNextStartedActivityForResult();
		PoiSearchActivity places = show(PoiSearchActivity.class, from.intent);
		type(places, R.id.et_search, "王府井");
		final ListView found = (ListView) places.findViewById(R.id.lv_history);
		// The adapter may still be null until the search answers, so the wait checks it before
		// reading any rows.
		waitUntil(() -> found.getAdapter() != null && rows(found, R.id.poiName).contains("王府井(地铁站)"));
		tapRow(found, R.id.poiName, "王府井(地铁站)");
		shadowOf(routes).receiveResult(from.intent, Activity.RESULT_OK, shadowOf(places).getResultIntent());
		assertEquals("王府井(地铁站)", text(routes, R.id.tv_source));

		click(routes, R.id.iv_walk);
		// Walking goes straight to the route detail without a plan list, and that screen may start
		// only after the tap returns.
		waitUntil(() -> peekStarted() != null);
		Intent walk = started();
		assertEquals(RouteDetailActivity.class.getName(), walk.getComponent().getClassName());
		assertNotNull(walk.getParcelableExtra("walkpath"));
	}

	@Test
	public void withoutAFixTheRoutesTakeAPickedDestination() throws Exception {
		located(null);
		HouseDetailActivity detail = open("20001", LocalDate.now(), LocalDate.now().plusDays(1));
		click(detail, R.id.ll_address);
		click(show(MarkerActivity.class, started()), R.id.btn_right1);
		RouteListActivity routes = show(RouteListActivity.class, started());
		routes.findViewById(R.id.tv_destination).performClick();
		ShadowActivity.IntentForResult to = shadowOf(routes).getNextStartedActivityForResult();
		PoiSearchActivity places = show(PoiSearchActivity.class, to.intent);
		type(places, R.id.et_search, "王府井");
		final ListView found = (ListView) places.findViewById(R.id.lv_history);
		waitUntil(() -> found.getAdapter() != null && rows(found, R.id.poiName).contains("王府井(地铁站)"));
		tapRow(found, R.id.poiName, "王府井(地铁站)");
		shadowOf(routes).receiveResult(to.intent, Activity.RESULT_OK, shadowOf(places).getResultIntent());
		// Without a fix the test picks a destination, and the picked place must replace the
		// house's name in that field.
		assertEquals("王府井(地铁站)", text(routes, R.id.tv_destination));
	}

	@Test
	public void aHouseWithoutAPlaceShowsNoMap() throws Exception {
		// An empty latitude counts as no place, and the address image must then be hidden.
		server.store().find("houses", "houseid", "20001").put("lat", "");
		HouseDetailActivity detail = open("20001", LocalDate.now(), LocalDate.now().plusDays(1));
		assertEquals(View.GONE, detail.findViewById(R.id.iv_address).getVisibility());
	}

	@Test
	public void heartsOnTheListAndThePageMakeTheFavouritesList() throws Exception {
		Sift beijing = new Sift();
		beijing.type = "1";
		beijing.city = "北京";
		final HouseSearchActivity list = show(HouseSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HouseSearchActivity.class).putExtra("SIFT", beijing));
		final ListView houses = (ListView) list.findViewById(R.id.list);
		// The list turns visible once its results have loaded, and only then can the hearts be
		// found.
		waitUntil(() -> houses.getVisibility() == View.VISIBLE);
		heart(houses, "国贸商务两居").performClick();
		// Without a signed-in user, a heart leads to the login screen instead of saving a
		// favourite.
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

		TravelApplication.getSelf().setUserInfo(signIn(TENANT_TEL, TENANT_PW));
		heart(houses, "国贸商务两居").performClick();
		waitForToast("收藏成功");
		assertTrue(favourite("20002"));

		HouseDetailActivity detail = open("20001", LocalDate.now(), LocalDate.now().plusDays(1));
		click(detail, R.id.iv_store);
		waitForToast("房源收藏成功");
		assertTrue(favourite("20001"));
		// The page reports the new favourite state to its opener as isfav "1".
		assertEquals("1", shadowOf(detail).getResultIntent().getStringExtra("isfav"));

		// Favourites are reached through the Home tab as the main tab screen hosts it, which is
		// why this class runs with the EmbeddedTabs shadows.
		RecommendActivity home = tab(RecommendActivity.class);
		click(home, R.id.tv_favorite_house);
		Intent mine = started();
		assertEquals("7", mine.getStringExtra("type"));
		HouseListActivity favourites = show(HouseListActivity.class, mine);
		final ListView rows = (ListView) favourites.findViewById(R.id.list);
		waitUntil(() -> rows(rows, R.id.tv_title).size() == 3);
		// Three rows: the two houses just hearted, plus one already among the tenant's favourites
		// in the store.
		assertTrue(rows(rows, R.id.tv_title).containsAll(Arrays.asList("陆家嘴江景房", "国贸商务两居", "三里屯精装一居室")));
		tapRow(rows, R.id.tv_title, "国贸商务两居");
		assertEquals("20002", started().getStringExtra("houseid"));
	}

	@Test
	public void thePageShowsItsReviewsAndTheHousesNearby() throws Exception {
		// two more houses in Beijing (the section shows from three neighbours on), one of them next door
		neighbour("39.9340", "116.4550", "三里屯新房");
		neighbour("39.9900", "116.3000", "海淀远房");
		HouseDetailActivity detail = open("20001", LocalDate.now(), LocalDate.now().plusDays(1));
		// The nearby section fills after its own request, so the test waits before reading it; the
		// house next door is the one it must show.
		waitUntil(() -> text(detail, R.id.nearby_title).length() > 0);
		assertEquals("三里屯新房", text(detail, R.id.nearby_title));
		// Each neighbour copies 20001's row, price included, so it shows the same 380.
		assertEquals("￥380", text(detail, R.id.nearby_price));
		click(detail, R.id.nearby_rl);
		Intent near = started();
		assertEquals(HouseDetailActivity.class.getName(), near.getComponent().getClassName());
		// Looks up the opened house id in the store to show that the tapped neighbour is the one
		// that opened.
		assertEquals("三里屯新房", server.store().find("houses", "houseid", near.getStringExtra("houseid")).get("txtHouseTitle"));

		click(detail, R.id.ll_comment);
		Intent reviews = started();
		assertEquals(CommentActivity.class.getName(), reviews.getComponent().getClassName());
		CommentActivity comments = show(CommentActivity.class, reviews);
		final ListView list = (ListView) comments.findViewById(R.id.lv_comment);
		waitUntil(() -> !rows(list, R.id.tv_comment_content).isEmpty());
		assertEquals(Arrays.asList("房间干净，位置很好，房东很热情。"), rows(list, R.id.tv_comment_content));
	}

	@Test
	public void picturesRulesSharingCallsAndChatWithTheLandlord() throws Exception {
		// the landlord left the bed type blank
		server.store().find("houses", "houseid", "20001").put("sBedType", "");
		final HouseDetailActivity detail = open("20001", LocalDate.now(), LocalDate.now().plusDays(1));
		// the landlord's acceptance rate, as on their profile
		assertEquals("98", text(detail, R.id.tv_order_manage));
		ViewPager cover = (ViewPager) detail.findViewById(R.id.vp_title_img);
		cover.getChildAt(0).findViewById(R.id.iv_title_img).performClick();
		Intent pictures = started();
		// The allpic extra is a comma-separated list; this house has two pictures, which matches
		// the "1/2" counter.
		assertEquals(2, pictures.getStringExtra("allpic").split(",").length);
		assertEquals("1/2", text(show(HouseDetailPicActivity.class, pictures), R.id.tv_header));

		click(detail, R.id.rl_cancel);
		final HouseDescribeActivity rules = show(HouseDescribeActivity.class, started());
		waitUntil(() -> text(rules, R.id.tv_policy).length() > 0);
		assertTrue(text(rules, R.id.tv_policy).contains("全额退还"));
		click(rules, R.id.detailsBtn);
		// The blank bed type shows as "--" in the details view.
		assertEquals("--", text(rules, R.id.tv_details_32));

		// sharing hands the house to a chat app (none on this phone)
		click(detail, R.id.share);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_wechat).performClick();
		assertEquals("您还没有安装该应用", ShadowToast.getTextOfLatestToast());

		// Counts the call-log rows first, so the check holds whatever rows the store already has.
		int calls = server.store().rows("calllog").size();
		click(detail, R.id.btn_call);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent dial = started();
		assertEquals("tel", dial.getData().getScheme());
		// The call is logged on the server after the dial intent goes out, so the test polls for
		// one more row and reads it at the old count's index.
		waitUntil(() -> server.store().rows("calllog").size() == calls + 1);
		assertEquals("20001", server.store().rows("calllog").get(calls).get("houseid"));

		// chatting needs a login
		click(detail, R.id.btn_contact_lessor);
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		TravelApplication.getSelf().setUserInfo(signIn(TENANT_TEL, TENANT_PW));
		click(detail, R.id.btn_contact_lessor);
		Intent chat = started();
		assertEquals(com.calderel.zxchat.activity.ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is addressed to the house's landlord by that user's id.
		assertEquals("10001", chat.getStringExtra("Id"));
		assertNotNull(chat.getSerializableExtra("chat"));
		// the chat shows the house's card, and no failure strip
		com.calderel.zxchat.activity.ChatActivity talk = show(com.calderel.zxchat.activity.ChatActivity.class, chat);
		waitUntil(() -> text(talk, R.id.house_title).length() > 0);
		assertEquals("三里屯精装一居室", text(talk, R.id.house_title));
		assertEquals(View.GONE, talk.findViewById(R.id.rl_house_no).getVisibility());
	}

	/** A listed house of the Sanlitun landlord in Beijing at this place. */
	private void neighbour(String lat, String lng, String title) {
		// Copies 20001's row so the neighbour shares its landlord, city and price, while edits to
		// the copy leave 20001's own row as it was.
		Map<String, String> h = new java.util.LinkedHashMap<String, String>(server.store().find("houses", "houseid", "20001"));
		h.put("lat", lat);
		h.put("lng", lng);
		h.put("txtHouseTitle", title);
		server.store().insert("houses", "houseid", h);
	}

	private boolean favourite(String houseid) {
		// Only the tenant's rows are scanned, so another user's favourite of the same house does
		// not count.
		for (Map<String, String> f : server.store().where("favorites", "uid", TENANT_UID)) {
			if (houseid.equals(f.get("houseid"))) {
				return true;
			}
		}
		return false;
	}

	/** The heart of the result row showing this title. */
	private static View heart(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Skips rows without a title view before comparing their text.
			if (row.findViewById(R.id.tv_title) != null && title.equals(text(row, R.id.tv_title))) {
				return row.findViewById(R.id.iv_favor);
			}
		}
		throw new AssertionError("no row " + title);
	}
	@Test
	public void theScheduleLeadsToTheMonthCalendarWithTheServersPrices() throws Exception {
		HouseDetailActivity detail = open("20001", LocalDate.now(), LocalDate.now().plusDays(1));
		// The schedule is a fragment of the page, and its "more" view opens the month calendar.
		detail.getFragmentManager().findFragmentById(R.id.HouseDetailScheduleFragment).getView().findViewById(R.id.more).performClick();
		final com.solvivo.calendar.extend.CalendarScheduleActivity calendar = show(com.solvivo.calendar.extend.CalendarScheduleActivity.class, started());
		final ListView months = (ListView) calendar.findViewById(R.id.lv_calendar);
		waitUntil(() -> months.getAdapter() != null && months.getAdapter().getCount() > 0);
		// Only the first month's grid is checked, and a single day cell showing the price is
		// enough to pass.
		android.widget.GridView days = (android.widget.GridView) months.getAdapter().getView(0, null, months).findViewById(R.id.gv_calender);
		boolean priced = false;
		for (int i = 0; i < days.getAdapter().getCount(); i++) {
			// ￥380 is the house's nightly price, the same one the booking total is built from.
			priced |= "￥380".equals(text(days.getAdapter().getView(i, null, days), R.id.tv_desc));
		}
		assertTrue(priced);
	}
}
