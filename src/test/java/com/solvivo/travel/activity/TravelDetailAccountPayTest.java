/*
 * Tests the asset-payment screen, reached from the pay screen, for order 30002 with its 840
 * deposit. setUp reseeds the server for each test through TripFixture.start, and openFromPayScreen
 * reaches the account screen the way a user would. Each test taps asset rows and the pay button,
 * then checks the screen's texts, the result it returns to its caller and the orders and users
 * rows. The seeded tenant wallet holds 2000, and two tests lower it to 300 or 0 before opening the
 * screen so that the lowered balance is what the screen loads.
 */
package com.solvivo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Paying an accepted order from the account's assets (red packet, cashback, wallet). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class TravelDetailAccountPayTest {
	/**
	 * A fresh server for each test, from setUp, so row edits made by one test do not reach
	 * another.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TripFixture.start();
	}

	/** The account screen the pay screen opens, with the assets loaded. */
	private TravelDetailAccountPay openFromPayScreen(String oid) throws Exception {
		// Fetches the order as the real screens do, so the pay screen gets the server's current
		// OrderDetail.
		Intent intent = new Intent().putExtra(OrderDetail.class.getName(), TripFixture.order(oid));
		TravelDetailPayActivity pay = Robolectric.buildActivity(TravelDetailPayActivity.class, intent).setup().get();
		pay.findViewById(R.id.rl_account_pay).performClick();
		// getNextStartedActivity consumes the intent, and its extras are reused unchanged to build
		// the account screen.
		Intent next = shadowOf(pay).getNextStartedActivity();
		assertEquals(TravelDetailAccountPay.class.getName(), next.getComponent().getClassName());
		final TravelDetailAccountPay account = Robolectric.buildActivity(TravelDetailAccountPay.class, next).setup().get();
		// Assets load asynchronously. The load is treated as finished when the no-red-packet view
		// shows or at least one red-packet row has been added.
		TripFixture.waitUntil(() -> account.findViewById(R.id.redpaper_noresult).getVisibility() == android.view.View.VISIBLE
				|| ((android.view.ViewGroup) account.findViewById(R.id.ll_redpager_in)).getChildCount() > 0);
		return account;
	}

	@Test
	public void walletPaysTheOrderAndLowersTheBalance() throws Exception {
		final TravelDetailAccountPay account = openFromPayScreen("30002");
		assertEquals("840元", ((TextView) account.findViewById(R.id.tv_money)).getText().toString());
		account.findViewById(R.id.ll_account).performClick();
		// The wallet alone covers the order, and 2000 - 840 leaves the 1160 shown below.
		assertEquals("已选择840元,可以立即支付", ((TextView) account.findViewById(R.id.tv_selectedcash)).getText().toString());
		assertEquals("余额1160元", ((TextView) account.findViewById(R.id.tv_account)).getText().toString());

		account.findViewById(R.id.btn_pay).performClick();
		TripFixture.waitUntil(account::isFinishing);

		// After paying, the order state goes from 2 to 4 and the stored money drops to 1160.
		assertEquals("4", TripFixture.row(server, "orders", "oid", "30002").get("state"));
		assertEquals("1160", TripFixture.row(server, "users", "uid", TripFixture.TENANT).get("money"));
		Intent success = shadowOf(account).getNextStartedActivity();
		assertEquals(PaySucsessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());

		PaySucsessActivity done = Robolectric.buildActivity(PaySucsessActivity.class, success).setup().get();
		assertEquals("840", ((TextView) done.findViewById(R.id.pay)).getText().toString());
		done.findViewById(R.id.pay_sucsess_btn).performClick();
		Intent trip = shadowOf(done).getNextStartedActivity();
		assertEquals(TravelDetailActivity.class.getName(), trip.getComponent().getClassName());
		assertEquals("30002", trip.getStringExtra("orderid"));
	}

	@Test
	public void assetsThatDoNotCoverGoBackToThePayScreen() throws Exception {
		// Set before opening, because the screen reads the balance when it loads.
		TripFixture.row(server, "users", "uid", TripFixture.TENANT).put("money", "300");
		final TravelDetailAccountPay account = openFromPayScreen("30002");
		account.findViewById(R.id.ll_cashback).performClick();
		account.findViewById(R.id.ll_account).performClick();
		// The 300 wallet plus 50 cashback makes 350, and 840 - 350 leaves 490 still due.
		assertEquals("已选择350元,还差490元", ((TextView) account.findViewById(R.id.tv_selectedcash)).getText().toString());
		account.findViewById(R.id.btn_pay).performClick();

		// No wait is needed: with the assets short, pay finishes at once with result code 1, and
		// the order state stays 2.
		assertTrue(account.isFinishing());
		assertEquals(1, shadowOf(account).getResultCode());
		Intent back = shadowOf(account).getResultIntent();
		// These extras hand the pay screen the chosen assets and the 490 still due; their codes
		// are checked as literals.
		assertEquals("2", back.getStringExtra("cash"));
		assertEquals("1", back.getStringExtra("accountType"));
		assertEquals(490, back.getIntExtra("balance", 0));
		assertEquals("2", TripFixture.row(server, "orders", "oid", "30002").get("state"));
	}

	@Test
	public void anEmptyWalletIsRefusedWhileCashbackStillServes() throws Exception {
		TripFixture.row(server, "users", "uid", TripFixture.TENANT).put("money", "0");
		final TravelDetailAccountPay account = openFromPayScreen("30002");
		account.findViewById(R.id.ll_account).performClick();
		// A zero wallet can't be selected. The toast appears and the balance text stays at 0.
		assertEquals("余额不足，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
		assertEquals("余额0元", ((TextView) account.findViewById(R.id.tv_account)).getText().toString());
		account.findViewById(R.id.ll_cashback).performClick();
		assertEquals("余额0元", ((TextView) account.findViewById(R.id.tv_cashback)).getText().toString());
		// Only the 50 cashback counts, so 840 - 50 leaves 790 due, and the cashback balance now
		// reads 0.
		assertEquals("已选择50元,还差790元", ((TextView) account.findViewById(R.id.tv_selectedcash)).getText().toString());
	}

	@Test
	public void theServerRefusesAnOrderNoLongerToPay() throws Exception {
		final TravelDetailAccountPay account = openFromPayScreen("30002");
		// Changed after the screen loaded, so the client still offers payment and only the
		// server's answer rejects it.
		TripFixture.row(server, "orders", "oid", "30002").put("state", "10");
		account.findViewById(R.id.ll_account).performClick();
		account.findViewById(R.id.btn_pay).performClick();
		TripFixture.waitUntil(() -> "该订单当前不能付款".equals(ShadowToast.getTextOfLatestToast()));
		// A refused payment leaves the screen open and the wallet at its seeded 2000.
		assertFalse(account.isFinishing());
		assertEquals("2000", TripFixture.row(server, "users", "uid", TripFixture.TENANT).get("money"));
	}
}
