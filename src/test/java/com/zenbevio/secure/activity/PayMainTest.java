/*
 * Tests PayMain, the new-card screen for user 10004. payWithNewDebitCard fills the card number
 * page, waits for the flipper to show the debit page, fills in the id number and phone, and
 * submits. The tests then follow the result to the failure page, check the pay request the server
 * recorded, check the card binding on success, or check that an invalid number sends nothing.
 * PluginStub's paid flag decides whether the payment succeeds, and tearDown resets it.
 */
package com.zenbevio.secure.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenbevio.secure.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.PluginStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayMainTest {

    private StubServer server;
    private Plugin plugin;
    private PayMain main;

    @Before
    public void setUp() throws Exception {
        server = PayFlow.server();
        plugin = Robolectric.buildActivity(Plugin.class, PayFlow.pluginIntent(PayFlow.payRequest("10004", "T2001"))).setup().get();
        main = PayFlow.enter(plugin, PayMain.class);
    }

    @After
    public void tearDown() {
        PluginStub.setPaid(false);
    }

    /** Card number page, then the debit page filled in and paid. */
    private void payWithNewDebitCard() {
        View first = main.findViewById(R.id.ll_stand_layout_first_pay);
        ((TextView) first.findViewById(R.id.ll_stand_bankcardno)).setText("6222020000111122223");
        first.findViewById(R.id.ll_stand_btn_next).performClick();
        ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.ll_stand_paymain_flipper);
        // The flipper moves to child 1, the debit card page, only after the card number lookup
        // completes, so the test polls for it.
        PayFlow.idleUntil(() -> flipper.getDisplayedChild() == 1);
        View debit = main.findViewById(R.id.ll_stand_layout_first_pay_debit_card);
        assertEquals("工商银行", ((TextView) debit.findViewById(R.id.ll_stand_debit_bank_name)).getText().toString());
        ((TextView) debit.findViewById(R.id.ll_stand_debit_bankcard_idcard)).setText("110101199001011237");
        ((TextView) debit.findViewById(R.id.ll_stand_debit_bankcard_phone)).setText("13900000004");
        // With the id number and phone filled in, the debit page's next button must be enabled.
        assertTrue(debit.findViewById(R.id.ll_stand_debit_btn_next).isEnabled());
        debit.findViewById(R.id.ll_stand_debit_btn_next).performClick();
    }

    @Test
    public void unpaidEndsOnFailurePageAndFailureIsHandedBack() {
        payWithNewDebitCard();
        PayFailure failure = PayFlow.next(main, PayFailure.class);
        // The reason shows the bank name and the card's last four digits, 2223.
        assertEquals("工商银行(2223)：支付处理失败",
                ((TextView) failure.findViewById(R.id.ll_stand_pay_failure_reason)).getText().toString());

        failure.findViewById(R.id.ll_stand_return_btn).performClick();
        PayFlow.returnTo(main, failure);

        // Returning from the failure page finishes Plugin itself, with result code 16909584 and
        // PAY_RESULT false.
        assertTrue(plugin.isFinishing());
        assertEquals(16909584, shadowOf(plugin).getResultCode());
        assertFalse(shadowOf(plugin).getResultIntent().getBooleanExtra("PAY_RESULT", true));
        assertEquals("FAILURE", server.store().find("payorder", "no_order", "T2001").get("result_pay"));
    }

    @Test
    public void serverReceivesPayFieldsInOrderWithSignatureLast() {
        payWithNewDebitCard();
        // Waiting until some screen is started ensures that the pay request has reached the server
        // before its rows are read.
        PayFlow.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        List<Map<String, String>> requests = server.store().rows("payrequest");
        Map<String, String> pay = requests.get(requests.size() - 1);
        // The comparison is on key order, with signature and sign_type as the last two keys, so
        // adding, dropping or reordering a field makes it fail.
        assertEquals(Arrays.asList("oid_userno", "pay_type", "cardno", "bankcode", "cust_name", "cardtype", "acctname",
                "bind_mob", "validate", "cvv2", "idtype", "idno", "user_login", "pay_chnl", "flag_kyc", "verify_code",
                "transcode", "signature", "sign_type"), new ArrayList<String>(pay.keySet()));
        assertEquals("2", pay.get("pay_type"));
        assertEquals("6222020000111122223", pay.get("cardno"));
        assertEquals("13900000004", pay.get("bind_mob"));
        // Only the signature's length of 32 characters is checked, not its value.
        assertEquals(32, pay.get("signature").length());
    }

    @Test
    public void paidCardIsBoundAndSuccessHandedBack() {
        PluginStub.setPaid(true);
        payWithNewDebitCard();
        // The test waits for Plugin itself to finish instead of for a next screen.
        PayFlow.idleUntil(() -> plugin.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(plugin).getResultCode());
        assertTrue(shadowOf(plugin).getResultIntent().getBooleanExtra("PAY_RESULT", false));
        Map<String, String> wallet = server.store().find("paywallet", "user_id", "10004");
        Map<String, String> card = server.store().find("paycard", "card_no", "6222020000111122223");
        assertNotNull(card);
        // The bound card row must carry the same oid_userno as the user's wallet row.
        assertEquals(wallet.get("oid_userno"), card.get("oid_userno"));
        assertEquals("SUCCESS", server.store().find("payorder", "no_order", "T2001").get("result_pay"));
    }

    @Test
    public void repeatedDigitsAreRefusedBeforeAnyRequest() {
        View first = main.findViewById(R.id.ll_stand_layout_first_pay);
        TextView cardNo = (TextView) first.findViewById(R.id.ll_stand_bankcardno);
        // A 14-digit number leaves the next button disabled. The 16-digit number below enables it,
        // but the click is refused with an error.
        cardNo.setText("62222222222222");
        assertFalse(first.findViewById(R.id.ll_stand_btn_next).isEnabled());
        cardNo.setText("6222222222222222");
        int sent = server.store().rows("payrequest").size();
        first.findViewById(R.id.ll_stand_btn_next).performClick();

        assertEquals("请输入有效的银行卡号!", cardNo.getError().toString());
        // The request count taken before the click is unchanged, so the number is refused before
        // any request is sent.
        assertEquals(sent, server.store().rows("payrequest").size());
    }
}
