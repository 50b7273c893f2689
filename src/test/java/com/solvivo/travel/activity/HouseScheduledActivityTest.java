/*
 * Drives the booking form HouseScheduledActivity as the house page opens it, against a stub server
 * whose store the tests read back. form() goes through the house page and its book button, then
 * waits for the total to be filled. The tests cover a promo code, a stay over a closed day, an
 * unverified user, a check-in person added through LinkmanListActivity and LinkmanAddActivity, and
 * new dates from the house calendar. Refused submits are checked by the orders() count staying the
 * same and no next screen being started.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static com.solvivo.travel.activity.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.solvivo.calendar.extend.ExtendedCalendarActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The booking form: check-in persons, and its rules (the server's price check, the promo code, who may book). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class HouseScheduledActivityTest {
	/**
	 * Kept from setUp so tests can look up the rows the form's submit wrote.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	/** The booking form the house page opens for this stay, once its price has come. */
	private static HouseScheduledActivity form(String houseid, LocalDate in, LocalDate out) throws Exception {
		// Going through the house page hands the form the intent that page builds for this house
		// and these dates.
		HouseDetailActivity detail = HouseDetailActivityTest.open(houseid, in, out);
		click(detail, R.id.btn_scheduled);
		final HouseScheduledActivity form = show(HouseScheduledActivity.class, started());
		// The total stays empty until the server's price reply arrives.
		waitUntil(() -> !text(form, R.id.zonge).isEmpty());
		return form;
	}

	private int orders() {
		// Rows in the stub store's "orders" table. Tests compare it before and after a submit.
		return server.store().rows("orders").size();
	}

	@Test
	public void aPromoCodeTakesItsMoneyOffTheOrder() throws Exception {
		TravelApplication.getSelf().setUserInfo(signIn(TENANT_TEL, TENANT_PW));
		LocalDate in = LocalDate.now().plusDays(5);
		final HouseScheduledActivity form = form("20001", in, in.plusDays(2));
		// House 20001 for two nights from day 5 shows 810.
		assertEquals("总价：￥810", text(form, R.id.zonge));
		assertEquals(View.VISIBLE, form.findViewById(R.id.rl_house_generate_group1).getVisibility());
		click(form, R.id.et_promo_code_input);
		// An unknown code is answered with a toast and leaves the total at 810.
		type(form, R.id.et_promo_code_input, "NOPE");
		click(form, R.id.tv_promo_code_submit);
		waitForToast("优惠码无效或已过期");
		assertEquals("总价：￥810", text(form, R.id.zonge));

		type(form, R.id.et_promo_code_input, "TRIP100");
		click(form, R.id.tv_promo_code_submit);
		// TRIP100 takes the total from 810 to 710, which the promo line also shows.
		waitUntil(() -> text(form, R.id.zonge).equals("总价：￥710"));
		assertEquals("￥710", text(form, R.id.tv_price_total_promo));
		assertEquals("￥132", text(form, R.id.dingjin));
		click(form, R.id.btn_sub);
		// Submitting is asynchronous. Its next screen's "orderid" extra is the key to the stored
		// order.
		waitUntil(() -> peekStarted() != null);
		Map<String, String> order = server.store().find("orders", "oid", started().getStringExtra("orderid"));
		// The stored order keeps the code it was made with.
		assertEquals("660", order.get("cost"));
		assertEquals("TRIP100", order.get("promocode"));
	}

	@Test
	public void aStayTheHouseCannotTakeIsRefusedBeforeSubmitting() throws Exception {
		TravelApplication.getSelf().setUserInfo(signIn(TENANT_TEL, TENANT_PW));
		int before = orders();
		// the landlord closed the house on day 30
		LocalDate in = LocalDate.now().plusDays(29);
		HouseScheduledActivity form = form("20001", in, in.plusDays(2));
		// With no price for the stay, the total shows "--".
		assertEquals("总价：--", text(form, R.id.zonge));
		String reason = ShadowToast.getTextOfLatestToast();
		assertEquals(in.plusDays(1) + "房源已订满", reason);
		click(form, R.id.btn_sub);
		// Submitting repeats the same toast, starts nothing and writes no order.
		assertEquals(reason, ShadowToast.getTextOfLatestToast());
		assertNull(peekStarted());
		assertEquals(before, orders());
	}

	@Test
	public void onlyARealNameAndPhoneVerifiedUserMayBook() throws Exception {
		// the new user has verified neither
		TravelApplication.getSelf().setUserInfo(signIn("newbie@example.com", "newbie123"));
		// This user is refused at submit with the verification toast. No screen starts and the
		// order count is unchanged.
		int before = orders();
		HouseScheduledActivity form = form("20001", LocalDate.now().plusDays(3), LocalDate.now().plusDays(4));
		click(form, R.id.btn_sub);
		assertEquals("请实名认证后下订单", ShadowToast.getTextOfLatestToast());
		assertNull(peekStarted());
		assertEquals(before, orders());
	}

	@Test
	public void aCheckInPersonAddedFromTheFormGoesWithTheOrder() throws Exception {
		TravelApplication.getSelf().setUserInfo(signIn(TENANT_TEL, TENANT_PW));
		LocalDate in = LocalDate.now().plusDays(6);
		click(HouseDetailActivityTest.open("20001", in, in.plusDays(1)), R.id.btn_scheduled);
		// Built through a controller rather than show(), so the test can pause and resume this
		// same form later.
		ActivityController<HouseScheduledActivity> controller = Robolectric.buildActivity(HouseScheduledActivity.class, started())
				.setup().visible();
		final HouseScheduledActivity form = controller.get();
		// The check-in name starts as the signed-in tenant's.
		waitUntil(() -> "李租客".equals(text(form, R.id.tv_name)));
		click(form, R.id.tv_check_man);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_check_order_edit).performClick();
		final LinkmanListActivity guests = show(LinkmanListActivity.class, started());
		final ListView known = (ListView) guests.findViewById(R.id.lv_list);
		// The tenant has one known guest before the new one is added.
		waitUntil(() -> known.getAdapter().getCount() == 1);
		click(guests, R.id.img_right2);
		LinkmanAddActivity add = show(LinkmanAddActivity.class, started());
		type(add, R.id.et_cuname, "王小明");
		type(add, R.id.et_ctelephone, "13911112222");
		click(add, R.id.bt_add);
		// Saving without an ID number is refused with a toast.
		assertEquals("请填写证件号", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_cidname, "110101199001011234");
		click(add, R.id.bt_add);
		waitForToast("保存成功");
		// The stored row gets cncode "86" although the test never typed one.
		assertEquals("86", server.store().find("linkmen", "cuname", "王小明").get("cncode"));

		// back on the form, which fetches its guests again
		controller.pause().resume();
		// The dialog must now list two guests, the new one included.
		click(form, R.id.tv_check_man);
		final ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_check_order);
		waitUntil(() -> rows(choices, R.id.tv_check_item_name).size() == 2);
		// The choice is made by clicking the row's rl_check_item view, found through the row index
		// of the new name.
		View row = choices.getAdapter().getView(rows(choices, R.id.tv_check_item_name).indexOf("王小明"), null, choices);
		row.findViewById(R.id.rl_check_item).performClick();
		assertEquals("王小明", text(form, R.id.tv_name));
		waitUntil(() -> text(form, R.id.zonge).startsWith("总价：￥"));
		click(form, R.id.btn_sub);
		waitUntil(() -> peekStarted() != null);
		Map<String, String> order = server.store().find("orders", "oid", started().getStringExtra("orderid"));
		// The order stores the chosen check-in person's name.
		assertEquals("王小明", order.get("realusername"));
	}

	@Test
	public void newDatesFromTheHouseCalendarMayEndOnAClosedDayButNotPassIt() throws Exception {
		TravelApplication.getSelf().setUserInfo(signIn(TENANT_TEL, TENANT_PW));
		final HouseScheduledActivity form = form("20001", LocalDate.now().plusDays(3), LocalDate.now().plusDays(4));
		click(form, R.id.rl_inttime);
		// Clicking the check-in row starts the calendar for a result, with the house id so it can
		// mark that house's days.
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		assertEquals("20001", pick.intent.getStringExtra("houseid"));
		final ExtendedCalendarActivity calendar = show(ExtendedCalendarActivity.class, pick.intent);
		final ListView months = (ListView) calendar.findViewById(R.id.lv_calendar);
		// The calendar is used once more than one month row is loaded.
		waitUntil(() -> months.getAdapter() != null && months.getAdapter().getCount() > 1);
		// the landlord closed day 30: a stay from day 28 can end there, not after it
		LocalDate in = LocalDate.now().plusDays(28);
		// Check-in day 28. Day 31 (in+3) would pass closed day 30 and is refused with a toast. Day
		// 30 (in+2) is taken as the end.
		day(calendar, in);
		day(calendar, in.plusDays(3));
		assertEquals("该日期不可选", ShadowToast.getTextOfLatestToast());
		day(calendar, in.plusDays(2));
		// The calendar's result is handed to the form by hand, as the test gets no automatic
		// delivery between the two activities.
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
		assertEquals("共2天", text(form, R.id.tv_dayCount));
		// Two days again give the 810 total of the first test.
		waitUntil(() -> text(form, R.id.zonge).equals("总价：￥810"));
	}
}
