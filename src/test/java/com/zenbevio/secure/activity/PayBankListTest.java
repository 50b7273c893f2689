/*
 * Exercises the saved-card screen for user 10002 and order T3001: a password payment, the SMS path
 * to failure, wrong-password counting, expired-card renewal, unbinding a card and setting a
 * gesture password. setUp enters the plugin afresh for each test and lands on PayBankList with a
 * gesture prompt already showing, so each test first answers or dismisses that prompt. Outcomes
 * are checked on the screens and in the server's store rows, and the static paid flag is reset
 * after each test.
 */
package com.zenbevio.secure.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbevio.secure.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubserver.PluginStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayBankListTest {

    private StubServer server;
    private Plugin plugin;
    private PayBankList bankList;

    @Before
    public void setUp() throws Exception {
        server = PayFlow.server();
        plugin = Robolectric.buildActivity(Plugin.class, PayFlow.pluginIntent(PayFlow.payRequest("10002", "T3001"))).setup().get();
        bankList = PayFlow.enter(plugin, PayBankList.class);
    }

    @After
    public void tearDown() {
        PluginStub.setPaid(false);
    }

    /** The gesture prompt the tenant (pay password set, no gesture) gets on entry. */
    private Dialog gesturePrompt() {
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("设置手势密码", ((TextView) prompt.findViewById(R.id.ll_stand_message)).getText().toString());
        return prompt;
    }

    /**
     * Opens the password dialog with the pay button, types the password and confirms. The gesture
     * prompt must already be closed, because the dialog is taken as the latest one.
     */
    private void payWithPassword(String password) {
        bankList.findViewById(R.id.ll_stand_detail_pay_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.ll_stand_pay_pass_word_et)).setText(password);
        dialog.findViewById(R.id.ll_stand_button1).performClick();
    }

    /**
     * Returns the newest SMS code the server recorded for the phone. If no code was sent, the list
     * is empty and get(-1) throws.
     */
    private String lastCode(String phone) {
        List<Map<String, String>> sent = server.store().where("paysms", "phone", phone);
        return sent.get(sent.size() - 1).get("code");
    }

    @Test
    public void paidWithPayPasswordShowsSuccessAndHandsItBack() {
        // The prompt's second button leaves a gesture_pwd entry in the shared preferences without
        // going through the id check that the first button opens.
        gesturePrompt().findViewById(R.id.ll_stand_button2).performClick();
        assertTrue(bankList.getSharedPrefs().contains("gesture_pwd"));
        assertEquals("工商银行", ((TextView) bankList.findViewById(R.id.ll_stand_detail_bank_name)).getText().toString());
        // With the flag set, the password payment goes straight to PaySuccess; the unpaid test
        // below reaches PaySendSMS instead.
        PluginStub.setPaid(true);

        payWithPassword("pay123456");
        PaySuccess success = PayFlow.next(bankList, PaySuccess.class);
        // The amount is the request's money_order of 300.00, shown with a unit suffix.
        assertEquals("300.00元", ((TextView) success.findViewById(R.id.ll_stand_pay_money)).getText().toString());
        success.findViewById(R.id.ll_stand_paysuccess_btn).performClick();
        PayFlow.returnTo(bankList, success);

        // Success reaches the caller as RESULT_OK with PAY_RESULT true on Plugin's result.
        assertEquals(Activity.RESULT_OK, shadowOf(plugin).getResultCode());
        assertTrue(shadowOf(plugin).getResultIntent().getBooleanExtra("PAY_RESULT", false));
        assertEquals("SUCCESS", server.store().find("payorder", "no_order", "T3001").get("result_pay"));
    }

    @Test
    public void unpaidGoesThroughSmsCheckToFailurePage() {
        gesturePrompt().dismiss();
        payWithPassword("pay123456");
        PaySendSMS sms = PayFlow.next(bankList, PaySendSMS.class);
        assertFalse(sms.resendButton.isEnabled());
        sms.smsCodeInput.setText(lastCode("13900000002"));
        sms.findViewById(R.id.ll_stand_agree_pay_btn).performClick();

        PayFailure failure = PayFlow.next(sms, PayFailure.class);
        assertEquals("工商银行(0128)：银行处理失败，支付未完成",
                ((TextView) failure.findViewById(R.id.ll_stand_pay_failure_reason)).getText().toString());
        failure.findViewById(R.id.ll_stand_return_btn).performClick();
        // Results are handed back one level at a time, first from the failure page to the SMS
        // screen and then from the SMS screen to the card list. After that, Plugin carries result
        // code 16909584 and PAY_RESULT false.
        PayFlow.returnTo(sms, failure);
        PayFlow.returnTo(bankList, sms);

        assertEquals(16909584, shadowOf(plugin).getResultCode());
        assertFalse(shadowOf(plugin).getResultIntent().getBooleanExtra("PAY_RESULT", true));
        assertEquals("FAILURE", server.store().find("payorder", "no_order", "T3001").get("result_pay"));
    }

    @Test
    public void wrongPayPasswordIsCountedByTheServer() {
        gesturePrompt().dismiss();
        payWithPassword("wrong1234");
        // The server writes the error count while the main looper keeps running, so the test polls
        // the store until pwd_errors reaches "1" instead of asserting at once.
        PayFlow.idleUntil(() -> "1".equals(server.store().find("paywallet", "user_id", "10002").get("pwd_errors")));
        PayFlow.idleUntil(() -> bankList.payButton.isEnabled());
        // A wrong password opens no new screen and leaves the pay button enabled again.
        assertNull(shadowOf(bankList).peekNextStartedActivity());
    }

    @Test
    public void expiredCardOpensExpiryCheckWithItsNumber() {
        gesturePrompt().dismiss();
        ListView list = (ListView) bankList.findViewById(R.id.ll_stand_cardlist);
        // The card detail row brings the card list into view before an item can be picked.
        bankList.findViewById(R.id.ll_stand_card_detail).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Row 1 is the wallet's expired card. Tapping it shows a dialog whose positive button
        // opens PayVDate.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        PayVDate vdate = PayFlow.next(bankList, PayVDate.class);
        View panel = vdate.findViewById(R.id.ll_stand_layout_first_pay_credit_card);
        assertEquals("招商银行", ((TextView) panel.findViewById(R.id.bank_name)).getText().toString());
        // The card number is shown in groups of four digits.
        assertEquals("6225 7512 3456 7894", ((TextView) panel.findViewById(R.id.bank_no)).getText().toString());
    }

    @Test
    public void unbindRemovesTheCardOnTheServer() {
        gesturePrompt().dismiss();
        ListView list = (ListView) bankList.findViewById(R.id.ll_stand_cardlist);
        View row = list.getAdapter().getView(0, null, list);
        // The long-click listener is called directly for row 0, whose agreement number is
        // 2015031000000101. Two confirmations follow: button1 of the first dialog, then the
        // positive button of the next.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_stand_button1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        // The card list updates only after the server deletes the card, so the test waits for the
        // count to drop from two to one.
        PayFlow.idleUntil(() -> bankList.getBankCards().size() == 1);
        assertNull(server.store().find("paycard", "agreementno", "2015031000000101"));
        assertEquals(1, list.getAdapter().getCount());
    }

    /**
     * Drags across a 3x3 grid whose cells are numbered 0 to 8 row by row. Cell c sits at column c
     * % 3 and row c / 3 and is touched at its centre; in a 300 by 300 view, cell 5 maps to x = (2
     * + 0.5) * 100 = 250 and y = (1 + 0.5) * 100 = 150. The first cell is sent as DOWN, the rest
     * as MOVE, and a final UP ends the pattern.
     */
    private static void draw(View view, int... cells) {
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (cells[i] % 3 + 0.5f) * w, (cells[i] / 3 + 0.5f) * h, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void gestureIsSetAfterIdCheck() {
        gesturePrompt().findViewById(R.id.ll_stand_button1).performClick();
        PayAuthIdCard auth = PayFlow.next(bankList, PayAuthIdCard.class);
        assertEquals("设置手势密码", ((TextView) auth.findViewById(R.id.ll_stand_title_txt)).getText().toString());
        // The id check screen must finish and return its result to the card list before
        // PatternLock is opened.
        auth.idCardInput.setText("1237");
        auth.submitButton.performClick();
        PayFlow.idleUntil(auth::isFinishing);
        PayFlow.returnTo(bankList, auth);

        PatternLock lock = PayFlow.next(bankList, PatternLock.class);
        draw(lock.lockPatternView, 0, 1, 2, 5);
        // The first drawing only asks for the pattern again. The second, identical drawing
        // finishes the screen and stores the gesture under PatternLock.gestureKey for this screen.
        assertEquals("请再次绘制手势密码", lock.tipText.getText().toString());
        draw(lock.lockPatternView, 0, 1, 2, 5);

        assertTrue(lock.isFinishing());
        assertTrue(bankList.getSharedPrefs().contains(PatternLock.gestureKey(bankList)));
    }
}
