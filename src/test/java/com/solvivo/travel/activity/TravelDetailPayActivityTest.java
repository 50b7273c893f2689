/*
 * Tests the pay screen's channel choice and its outcomes for order 30002 and its 840 deposit. Two
 * Robolectric shadows wrap the Alipay payer and the WeChat pay request. While the static flag paid
 * is false they return the real answer, and once a test sets the flag they report success, so a
 * test can see the unpaid path first and the paid one next. tearDown clears the flag after every
 * test. The plug-in channel is checked by reading the request it is sent and feeding results back
 * with receiveResult.
 */
package com.solvivo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;

import com.solvivo.pay.MobileSecurePayer;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.zenbevio.secure.activity.PayBankList;
import com.zenbevio.secure.activity.PayFlow;
import com.zenbevio.secure.activity.PayMain;
import com.zenbevio.secure.activity.Plugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The pay screen's channels: Alipay and WeChat Pay through their stand-ins, the payment plug-in. The
 * stand-ins answer unpaid; the shadows below, test code only, answer paid once a test sets {@code paid}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class, shadows = { TravelDetailPayActivityTest.PaidAlipay.class,
		TravelDetailPayActivityTest.PaidWeChat.class }, instrumentedPackages = { "com.solvivo.pay",
		"com.tencent.mm.sdk.modelpay" })
public class TravelDetailPayActivityTest {
	// Static so that the shadow instances, which Robolectric creates, can read it. It is reset in
	// tearDown because otherwise it would carry over into the next test.
	static boolean paid;

	@Implements(MobileSecurePayer.class)
	public static class PaidAlipay {
		@RealObject
		MobileSecurePayer real;

		@Implementation
		public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
			if (!paid) {
				// Runs the real pay method through the @Direct reflector; calling real.pay would
				// enter this shadow again.
				return reflector(AlipayDirect.class, real).pay(orderInfo, callback, what, activity);
			}
			// Posts the result message that the pay screen's handler reads as paid, echoing
			// orderInfo and adding success true. Returning true reports that the call started.
			callback.sendMessage(callback.obtainMessage(what, "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}"));
			return true;
		}
	}

	@ForType(MobileSecurePayer.class)
	interface AlipayDirect {
		@Direct
		boolean pay(String orderInfo, Handler callback, int what, Activity activity);
	}

	@Implements(PayReq.class)
	public static class PaidWeChat {
		@RealObject
		PayReq real;

		@Implementation
		public BaseResp answer() {
			// Takes the real answer first so that other error codes pass through unchanged. Only
			// -2 becomes ERR_OK, with errStr cleared.
			BaseResp resp = reflector(WeChatDirect.class, real).answer();
			if (paid && resp.errCode == -2) {
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.errStr = null;
			}
			return resp;
		}
	}

	@ForType(PayReq.class)
	interface WeChatDirect {
		@Direct
		BaseResp answer();
	}

	private StubServer server;
	// Built in setUp from the fetched order 30002, before each test taps a channel.
	private TravelDetailPayActivity pay;

	@Before
	public void setUp() throws Exception {
		server = TripFixture.start();
		Intent intent = new Intent().putExtra(OrderDetail.class.getName(), TripFixture.order("30002"));
		pay = Robolectric.buildActivity(TravelDetailPayActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		paid = false;
	}

	// The shared success check. The success screen gets the order under the simple class name key
	// with its 840 deposit, and the pay screen has finished with RESULT_OK.
	private void assertSuccessShown() {
		Intent success = shadowOf(pay).getNextStartedActivity();
		assertEquals(PaySucsessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals("840", ((OrderDetail) success.getSerializableExtra(OrderDetail.class.getSimpleName())).cashpledge);
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
	}

	@Test
	public void aChannelMustBeChosen() {
		pay.findViewById(R.id.btn_pay).performClick();
		// With no channel selected, the click ends at the toast and the screen stays open.
		assertEquals("请选择付款方式", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
	}

	@Test
	public void alipayAnswersUnpaidUnlessATestPaysIt() throws Exception {
		pay.findViewById(R.id.rl_alipay).performClick();
		// Selecting the row sets its check view's background to radio_h1; getCreatedFromResId
		// reports which drawable it was built from.
		assertEquals(R.drawable.radio_h1, shadowOf(pay.findViewById(R.id.iv_alipay_check).getBackground()).getCreatedFromResId());
		pay.findViewById(R.id.btn_pay).performClick();
		TripFixture.waitUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		// The unpaid answer leaves the order at state 2 and the screen open, so a second press can
		// still pay.
		assertEquals("2", TripFixture.row(server, "orders", "oid", "30002").get("state"));

		paid = true;
		pay.findViewById(R.id.btn_pay).performClick();
		TripFixture.waitUntil(pay::isFinishing);
		assertSuccessShown();
	}

	@Test
	public void weChatPayAnswersThroughItsResultScreen() throws Exception {
		pay.findViewById(R.id.rl_wxpay).performClick();
		pay.findViewById(R.id.btn_pay).performClick();
		// WeChat answers on its own result screen, started from the pay screen. Building that
		// activity is what delivers the answer.
		TripFixture.waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent toWeChat = shadowOf(pay).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), toWeChat.getComponent().getClassName());
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, toWeChat).setup().get();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// The result screen shows the toast and finishes, while the pay screen stays open for
		// another try.
		assertTrue(result.isFinishing());
		assertFalse(pay.isFinishing());

		paid = true;
		pay.findViewById(R.id.btn_pay).performClick();
		TripFixture.waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(pay).getNextStartedActivity()).setup();
		TripFixture.waitUntil(pay::isFinishing);
		assertSuccessShown();
	}

	@Test
	public void thePlugInGetsThePayRequestAndItsResultIsRead() throws Exception {
		pay.findViewById(R.id.rl_lianlian).performClick();
		pay.findViewById(R.id.btn_pay).performClick();
		TripFixture.waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent toPlugin = shadowOf(pay).getNextStartedActivity();
		assertEquals(Plugin.class.getName(), toPlugin.getComponent().getClassName());
		// The plug-in intent carries this process's pid and a JSON request holding the order
		// number and the deposit with two decimals, so 840 is sent as 840.00.
		assertEquals(android.os.Process.myPid(), toPlugin.getIntExtra("CallingPid", 0));
		JSONObject request = new JSONObject(toPlugin.getStringExtra(Plugin.KEY_PAY_REQUEST));
		assertEquals("30002", request.getString("no_order"));
		assertEquals("840.00", request.getString("money_order"));
		// no verified ID: the new card's ID field takes what the tenant types
		PayBankList cards = PayFlow.enter(Robolectric.buildActivity(Plugin.class, toPlugin).setup().get(), PayBankList.class);
		// Adding a new card leads to PayMain. After a card number is typed and next is pressed,
		// the ID field must show and take focus.
		cards.findViewById(R.id.ll_stand_bcb_add_btn).performClick();
		PayMain main = PayFlow.next(cards, PayMain.class);
		((TextView) main.findViewById(R.id.ll_stand_bankcardno)).setText("6222020000111122223");
		main.findViewById(R.id.ll_stand_btn_next).performClick();
		TextView id = (TextView) main.findViewById(R.id.ll_stand_debit_bankcard_idcard);
		PayFlow.idleUntil(id::isShown);
		assertTrue(id.requestFocus());

		// Results go straight to the pay screen: the failure code keeps it open, then RESULT_OK
		// with PAY_RESULT true makes it show success.
		shadowOf(pay).receiveResult(toPlugin, Plugin.RESULT_PAY_FAILURE, new Intent().putExtra("PAY_RESULT", false));
		assertFalse(pay.isFinishing());
		shadowOf(pay).receiveResult(toPlugin, Activity.RESULT_OK, new Intent().putExtra("PAY_RESULT", true));
		assertSuccessShown();
	}
}
