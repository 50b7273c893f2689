/*
 * Opens the tenant's trip screen for seeded orders in different states and checks what it shows
 * and where its taps lead. setUp reseeds the server and logs the tenant in for each test. open
 * then waits until the order number text is filled, which shows that the async order fetch has
 * been applied. Started intents are read through next, which removes each one from the queue, so
 * each tap's intent is taken before the next tap. The tests use 30002 unpaid, 30003 paid, 30007
 * refused and 30004 open for a landlord review.
 */
package com.solvivo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.OrderDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import stubserver.StubServer;

/** A tenant's trip: countdown, pay, cancel with a reason, policy, review the landlord, contact, map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class TravelDetailActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TripFixture.start();
	}

	private TravelDetailActivity open(String orderid) throws Exception {
		final TravelDetailActivity trip = Robolectric.buildActivity(TravelDetailActivity.class,
				new Intent().putExtra("orderid", orderid)).setup().get();
		TripFixture.waitUntil(() -> ((TextView) trip.findViewById(R.id.tv_order_number)).getText().length() > 0);
		return trip;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Removes the intent from the shadow's queue; a second call returns the following intent or
	 * null.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void unpaidTripCountsDownAndOpensPayment() throws Exception {
		// Expiry is set two hours ahead, so the countdown stays under a day and its text parses as
		// a LocalTime.
		TripFixture.row(server, "orders", "oid", "30002").put("expire",
				LocalDateTime.now().plusHours(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		TravelDetailActivity trip = open("30002");
		assertEquals("30002", text(trip, R.id.tv_order_number));
		assertTrue(text(trip, R.id.tv_scrollview).contains("支付订金"));
		String first = text(trip, R.id.tv_time_remain).replace("剩余时间：", "");
		// Advancing the main looper by one second runs one countdown tick, so for example 01:59:59
		// becomes 01:59:58.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String second = text(trip, R.id.tv_time_remain).replace("剩余时间：", "");
		assertEquals(LocalTime.parse(first).minusSeconds(1), LocalTime.parse(second));

		assertEquals(View.VISIBLE, trip.findViewById(R.id.tv_accept_order).getVisibility());
		trip.findViewById(R.id.tv_accept_order).performClick();
		Intent pay = next(trip);
		assertEquals(TravelDetailPayActivity.class.getName(), pay.getComponent().getClassName());
		// The pay screen receives the order object itself; its from field of 1 and its 840 deposit
		// are checked as delivered.
		OrderDetail detail = (OrderDetail) pay.getSerializableExtra(OrderDetail.class.getName());
		assertEquals("1", detail.from);
		assertEquals("840", detail.cashpledge);
	}

	@Test
	public void unpaidTripIsCancelledWithAReason() throws Exception {
		final TravelDetailActivity trip = open("30002");
		trip.findViewById(R.id.rl_cancel_order).performClick();
		Dialog reasons = ShadowDialog.getLatestDialog();
		// Confirming with no reason chosen is refused with a toast, and the same dialog stays in
		// use.
		reasons.findViewById(R.id.negativeButton).performClick();
		assertEquals("请选择原因！", ShadowToast.getTextOfLatestToast());
		((RadioButton) reasons.findViewById(R.id.rb_cancel_reason_2)).setChecked(true);
		reasons.findViewById(R.id.negativeButton).performClick();

		// A second dialog asks for confirmation, and its own negativeButton is the one that
		// confirms here.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定取消此订单吗？", ((TextView) confirm.findViewById(R.id.tv_dialog_message)).getText().toString());
		confirm.findViewById(R.id.negativeButton).performClick();
		// Waits for the toast first and then for the refreshed status text, since the cancel
		// request and the reload both answer on the main looper.
		TripFixture.waitUntil(() -> "取消行程成功".equals(ShadowToast.getTextOfLatestToast()));
		TripFixture.waitUntil(() -> text(trip, R.id.tv_scrollview).contains("租客取消"));
		// The order is stored with state 5 and the text of the chosen reason, and the trip screen
		// sets RESULT_OK for its caller.
		assertEquals("5", TripFixture.row(server, "orders", "oid", "30002").get("state"));
		assertEquals("房费比其他地方贵", TripFixture.row(server, "orders", "oid", "30002").get("reason"));
		assertEquals(Activity.RESULT_OK, shadowOf(trip).getResultCode());
	}

	@Test
	public void paidTripIsCancelledOnTheRefundScreen() throws Exception {
		TravelDetailActivity trip = open("30003");
		trip.findViewById(R.id.rl_cancel_order).performClick();
		Dialog reasons = ShadowDialog.getLatestDialog();
		((RadioButton) reasons.findViewById(R.id.rb_cancel_reason_1)).setChecked(true);
		reasons.findViewById(R.id.negativeButton).performClick();
		// A paid order is not cancelled on this screen. The reason and the order go to the refund
		// screen, and the stored state stays 4.
		Intent cancel = next(trip);
		assertEquals(CancelTravelActivity.class.getName(), cancel.getComponent().getClassName());
		assertEquals("我的行程有变化", cancel.getStringExtra("reason"));
		assertEquals("30003", ((OrderDetail) cancel.getSerializableExtra("orderDetail")).orderid);
		assertEquals("4", TripFixture.row(server, "orders", "oid", "30003").get("state"));
	}

	@Test
	public void refusedTripShowsThePolicy() throws Exception {
		TravelDetailActivity trip = open("30007");
		assertTrue(text(trip, R.id.tv_scrollview).contains("房东拒绝"));
		// A refused trip hides the cancel row and still offers the policy.
		assertEquals(View.GONE, trip.findViewById(R.id.rl_cancel_order).getVisibility());
		trip.findViewById(R.id.rl_cancel_policy).performClick();
		Intent policy = next(trip);
		assertEquals(CancelPolicyActivity.class.getName(), policy.getComponent().getClassName());
		assertEquals("30007", ((OrderDetail) policy.getSerializableExtra("orderDetail")).orderid);
	}

	@Test
	public void stayOverOffersReviewContactAndMap() throws Exception {
		TravelDetailActivity trip = open("30004");
		assertEquals("评价房东", text(trip, R.id.tv_assess));
		trip.findViewById(R.id.rl_assess).performClick();
		Intent review = next(trip);
		assertEquals(HouseAssessActivity.class.getName(), review.getComponent().getClassName());
		// touserid carries the landlord's uid 10001, which also appears in the chat intent's form
		// extra.
		assertEquals("10001", review.getStringExtra("touserid"));
		assertEquals("30004", review.getStringExtra("orderid"));

		trip.findViewById(R.id.tv_house_member).performClick();
		Dialog contact = ShadowDialog.getLatestDialog();
		// The contact dialog shows its second option, and tapping the first one starts the chat
		// screen.
		assertEquals(View.VISIBLE, contact.findViewById(R.id.ll_dialog_contact_view_group2).getVisibility());
		contact.findViewById(R.id.ll_dialog_contact_view_group1).performClick();
		Intent chat = next(trip);
		assertEquals(com.calderel.zxchat.activity.ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("y:10001", chat.getStringExtra("form"));
		assertNotNull(chat.getSerializableExtra("chat"));

		// Tapping the address starts the map screen with lat and lng passed as string extras.
		trip.findViewById(R.id.tv_house_address).performClick();
		Intent map = next(trip);
		assertEquals(MarkerActivity.class.getName(), map.getComponent().getClassName());
		assertNotNull(map.getStringExtra("lat"));
		assertNotNull(map.getStringExtra("lng"));
	}
}
