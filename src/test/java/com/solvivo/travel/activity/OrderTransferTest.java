/*
 * Checks that OrderTransfer routes an order id to the right detail screen, for the tenant (type
 * "2") or the landlord (type "1"). Each screen then shows that state's actions. setUp starts the
 * trip fixture's stub server and a bare host activity. transfer runs DealState on it, waits for
 * the screen it starts for a result, and returns that intent, which each test uses to build and
 * inspect the target activity. The landlord test also checks the stored order row after a refusal.
 */
package com.solvivo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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

import stubserver.StubServer;

/** OrderTransfer opens the detail screen that matches the order's state, for the tenant (2) or the landlord (1). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class OrderTransferTest {
	/**
	 * Returned by TripFixture.start and used to read order rows after the landlord acts.
	 */
	private StubServer server;
	/**
	 * A plain activity that only receives the intent OrderTransfer starts.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = TripFixture.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Intent transfer(String oid, String type) throws Exception {
		new OrderTransfer(host, oid, type).DealState();
		// DealState looks the order up asynchronously. peek waits without consuming the intent;
		// the next line consumes it.
		TripFixture.waitUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
		return shadowOf(host).getNextStartedActivityForResult().intent;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void unpaidTripOffersPayment() throws Exception {
		// Order 30002 as tenant is unpaid: the unpay screen, with type "2" passed on and a pay
		// action.
		Intent intent = transfer("30002", "2");
		assertEquals(OrderDetailUnpayNewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("type"));
		OrderDetailUnpayNewActivity unpaid = Robolectric.buildActivity(OrderDetailUnpayNewActivity.class, intent).setup().get();
		assertEquals("联系房东", text(unpaid, R.id.contact));
		assertTrue(text(unpaid, R.id.tv_order_detail_wait_onlineprice).contains("￥840"));
		unpaid.findViewById(R.id.btn_order_detail_wait_accept).performClick();
		// Paying hands the whole order to the pay screen, keyed by the OrderDetail class name, and
		// closes the unpaid screen.
		Intent pay = shadowOf(unpaid).getNextStartedActivity();
		assertEquals(TravelDetailPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("30002", ((OrderDetail) pay.getSerializableExtra(OrderDetail.class.getName())).orderid);
		assertTrue(unpaid.isFinishing());
		unpaid.onBackPressed();
	}

	@Test
	public void submittedTripWaitsForTheLandlord() throws Exception {
		// Order 30001 as tenant opens the same unpay screen, but with the pay button and the
		// cancel row hidden.
		Intent intent = transfer("30001", "2");
		assertEquals(OrderDetailUnpayNewActivity.class.getName(), intent.getComponent().getClassName());
		OrderDetailUnpayNewActivity waiting = Robolectric.buildActivity(OrderDetailUnpayNewActivity.class, intent).setup().get();
		assertEquals(View.GONE, waiting.findViewById(R.id.btn_order_detail_wait_accept).getVisibility());
		assertEquals(View.GONE, waiting.findViewById(R.id.rl_order_quxiao).getVisibility());
		waiting.onBackPressed();
	}

	@Test
	public void paidTripShowsItsAmountsAndPolicy() throws Exception {
		// Order 30003 as tenant is paid, so it opens the accepted-trip screen instead.
		Intent intent = transfer("30003", "2");
		assertEquals(TravelDetailAcceptNewActivity.class.getName(), intent.getComponent().getClassName());
		TravelDetailAcceptNewActivity paid = Robolectric.buildActivity(TravelDetailAcceptNewActivity.class, intent).setup().get();
		assertEquals("联系房东", text(paid, R.id.tv_travel_detail_accept_member_name));
		assertEquals("取消行程", text(paid, R.id.tv_travel_detail_accept_cancel_text));
		// The amounts row opens the tenant's money breakdown. There the online amount is all paid
		// from funds, so the funds row shows and the red-packet row is hidden.
		paid.findViewById(R.id.ll_order_money_group).performClick();
		Intent amounts = shadowOf(paid).getNextStartedActivity();
		assertEquals(TenantOrderDetailActivity.class.getName(), amounts.getComponent().getClassName());
		TenantOrderDetailActivity shown = Robolectric.buildActivity(TenantOrderDetailActivity.class, amounts).setup().get();
		assertEquals("272元", text(shown, R.id.tv_tenant_order_detail_onlinemoney));
		assertEquals("272元", text(shown, R.id.tv_tenant_order_detail_zijin));
		assertEquals(View.VISIBLE, shown.findViewById(R.id.rl_tenant_order_detail_zijin_group).getVisibility());
		assertEquals(View.GONE, shown.findViewById(R.id.rl_tenant_order_detail_hongbao_group).getVisibility());

		// The confirm row opens the cancel policy.
		paid.findViewById(R.id.rl_travel_detail_accept_confirm).performClick();
		Intent policy = shadowOf(paid).getNextStartedActivity();
		assertEquals(CancelPolicyActivity.class.getName(), policy.getComponent().getClassName());
	}

	@Test
	public void landlordRefusesWithAReason() throws Exception {
		// Sign in as the landlord before routing, since type "1" opens the landlord's screen.
		TripFixture.login("10001");
		Intent intent = transfer("30001", "1");
		assertEquals(OrderDetailWaitNewActivity.class.getName(), intent.getComponent().getClassName());
		final OrderDetailWaitNewActivity order = Robolectric.buildActivity(OrderDetailWaitNewActivity.class, intent).setup().get();
		assertEquals("联系租客", text(order, R.id.contact));
		order.findViewById(R.id.rl_order_detail_wait_reject).performClick();
		AlertDialog refuse = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming with no reason chosen is refused with a toast, and the dialog stays open.
		refuse.findViewById(R.id.btn_true).performClick();
		assertEquals("请选择拒绝理由", ShadowToast.getTextOfLatestToast());
		ListView reasons = (ListView) refuse.findViewById(R.id.lv_refuse);
		// Tapping the second row of the reason list selects it. The order is then saved with state
		// "3" and that reason's text.
		reasons.getAdapter().getView(1, null, reasons).performClick();
		refuse.findViewById(R.id.btn_true).performClick();
		// The screen finishes once the server has processed the refusal.
		TripFixture.waitUntil(order::isFinishing);
		assertEquals("处理成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("3", TripFixture.row(server, "orders", "oid", "30001").get("state"));
		assertEquals("价格不正确", TripFixture.row(server, "orders", "oid", "30001").get("reason"));
	}
}
