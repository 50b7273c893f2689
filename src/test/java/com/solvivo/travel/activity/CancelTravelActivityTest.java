/*
 * Opens the cancel screen for order 30003 against the stub server and checks the refund figures it
 * shows. One test refunds a wallet payment to the wallet. Another uses a third-party payment,
 * which needs a refund way to be chosen. A third follows the rules link to the policy page. The
 * order and user tables are read and edited in place through TripFixture.row, both before opening
 * the screen and after confirming. confirmAndClose holds the dialog sequence that is shared by
 * both refund paths.
 */
package com.solvivo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

import java.util.Map;

import stubserver.StubServer;

/** Cancelling a paid trip: the server's refund figures, refund to the wallet or the original payment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class CancelTravelActivityTest {
	/**
	 * The running stub server, whose tables the tests inspect and change directly.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TripFixture.start();
	}

	/** The refund screen as the trip screen opens it (its order and the chosen reason), figures loaded. */
	private CancelTravelActivity open() throws Exception {
		// The screen expects the order under "orderDetail" and the cancel reason under "reason",
		// the same as the trip screen sends.
		Intent intent = new Intent().putExtra("orderDetail", TripFixture.order("30003")).putExtra("reason", "我的行程有变化");
		final CancelTravelActivity cancel = Robolectric.buildActivity(CancelTravelActivity.class, intent).setup().get();
		// The progress view goes away once the refund figures have loaded.
		TripFixture.waitUntil(() -> cancel.findViewById(R.id.progress).getVisibility() == View.GONE);
		return cancel;
	}

	/**
	 * Strips "元" and parses what is left as an int, so "272元" gives 272; any other character in
	 * the text throws NumberFormatException.
	 */
	private static int yuan(Activity a, int id) {
		return Integer.parseInt(((TextView) a.findViewById(id)).getText().toString().replace("元", ""));
	}

	private void confirmAndClose(final CancelTravelActivity cancel) throws Exception {
		cancel.findViewById(R.id.bt_confirm).performClick();
		final Dialog sure = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) sure.findViewById(R.id.tv_dialog_message)).getText().toString().endsWith("您确定取消此行程吗？"));
		// Here the negative button is the one that submits the cancellation: the same dialog then
		// shows the success message instead of closing.
		sure.findViewById(R.id.negativeButton).performClick();
		final TextView message = (TextView) sure.findViewById(R.id.tv_dialog_message);
		// Requiring isShowing makes sure the message is read from the dialog that was reused, not
		// from one that has already been dismissed.
		TripFixture.waitUntil(() -> sure.isShowing() && "取消行程成功".equals(message.getText().toString()));
		// After success only one button is left, and pressing it closes the screen with RESULT_OK.
		assertEquals(View.GONE, sure.findViewById(R.id.positiveButton).getVisibility());
		sure.findViewById(R.id.negativeButton).performClick();
		assertTrue(cancel.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
	}

	@Test
	public void walletPaymentIsRefundedToTheWallet() throws Exception {
		CancelTravelActivity cancel = open();
		int paid = yuan(cancel, R.id.tv_order_earnest);
		int kept = yuan(cancel, R.id.tv_order_deduct_money);
		int back = yuan(cancel, R.id.tv_order_return_money);
		// Order 30003 was paid 272 in the fixture data, and the amount kept plus the amount
		// refunded must add up to exactly that.
		assertEquals(272, paid);
		assertEquals(paid, kept + back);
		assertTrue(back > 0);
		// With a wallet-only payment there is nothing to choose, so the refund-way group stays
		// hidden.
		assertEquals(View.GONE, cancel.findViewById(R.id.rg_cancel).getVisibility());

		confirmAndClose(cancel);
		Map<String, String> order = TripFixture.row(server, "orders", "oid", "30003");
		// State "5" is what a cancelled order holds, and the reason typed in the screen is stored
		// with it.
		assertEquals("5", order.get("state"));
		assertEquals("我的行程有变化", order.get("reason"));
		// The tenant's wallet starts at 2000, so a refund of, say, 200 must leave "2200".
		assertEquals(String.valueOf(2000 + back), TripFixture.row(server, "users", "uid", TripFixture.TENANT).get("money"));
	}

	@Test
	public void channelPaymentNeedsARefundWay() throws Exception {
		// The row is the live map in the store, so editing it here changes what the server
		// reports, and the assertion on state below reads the same map.
		Map<String, String> order = TripFixture.row(server, "orders", "oid", "30003");
		order.put("usedmoney", "0");
		order.put("usedthird", "272");
		CancelTravelActivity cancel = open();
		assertEquals(View.VISIBLE, cancel.findViewById(R.id.rg_cancel).getVisibility());
		// Confirm stays hidden until a refund way is chosen; performClick still runs its listener,
		// which shows the toast.
		assertEquals(View.GONE, cancel.findViewById(R.id.bt_confirm).getVisibility());
		cancel.findViewById(R.id.bt_confirm).performClick();
		assertEquals("请选择退款方式!", ShadowToast.getTextOfLatestToast());

		((RadioButton) cancel.findViewById(R.id.rb_cancel_02)).setChecked(true);
		// Choosing the second refund way reveals the confirm button.
		assertEquals(View.VISIBLE, cancel.findViewById(R.id.bt_confirm).getVisibility());
		confirmAndClose(cancel);
		assertEquals("5", order.get("state"));
		// The wallet stays at 2000 because this refund goes back to the original payment and not
		// to the wallet.
		assertEquals("2000", TripFixture.row(server, "users", "uid", TripFixture.TENANT).get("money"));
	}

	@Test
	public void rulesLinkOpensThePolicy() throws Exception {
		CancelTravelActivity cancel = open();
		cancel.findViewById(R.id.rules).performClick();
		// The rules link starts the policy page and passes the order along as "orderDetail".
		Intent policy = shadowOf(cancel).getNextStartedActivity();
		assertEquals(CancelPolicyActivity.class.getName(), policy.getComponent().getClassName());
		final CancelPolicyActivity shown = Robolectric.buildActivity(CancelPolicyActivity.class, policy).setup().get();
		TripFixture.waitUntil(() -> ((TextView) shown.findViewById(R.id.tv_cancel_policy_content)).getText().length() > 0);
		assertTrue(((TextView) shown.findViewById(R.id.tv_cancel_policy_desc)).getText().length() > 0);
		OrderDetail od = (OrderDetail) policy.getSerializableExtra("orderDetail");
		// The full-refund deadline is the check-in date minus paymentdaynum days; check-in on day
		// D with paymentdaynum 3 must read as D minus 3 followed by the full-refund sentence.
		assertTrue(((TextView) shown.findViewById(R.id.tv_cancel_policy_content)).getText().toString()
				.contains(java.time.LocalDate.parse(od.checkin.split(" ")[0]).minusDays(Integer.parseInt(od.paymentdaynum)) + "（含）前取消可全额退款。"));
	}
}
