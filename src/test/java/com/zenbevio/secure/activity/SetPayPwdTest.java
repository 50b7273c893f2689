/*
 * Runs the set-pay-password screen under Robolectric against a stub server, reached from a pay
 * request through the bank list with the first card. A wrong name must raise the mismatch toast.
 * The matching name must finish the screen with RESULT_OK and auth_state "true", store the
 * password in user 10002's paywallet row and put a masked id number on the newest payrequest row.
 */
package com.zenbevio.secure.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SetPayPwdTest {

    @Test
    public void payPasswordIsSetForTheRealNameOnly() throws Exception {
        StubServer server = PayFlow.server();
        Plugin plugin = Robolectric.buildActivity(Plugin.class, PayFlow.pluginIntent(PayFlow.payRequest("10002", "T6001"))).setup().get();
        PayBankList bankList = PayFlow.enter(plugin, PayBankList.class);
        ShadowDialog.getLatestDialog().dismiss();
        Intent intent = new Intent(bankList, SetPayPwd.class).putExtra("PAY_CARD_REQ", bankList.getBankCards().get(0));
        SetPayPwd set = Robolectric.buildActivity(SetPayPwd.class, intent).setup().get();

        set.nameInput.setText("张三");
        set.idCardInput.setText("110101199001011237");
        set.payPwdInput.setText("abc12345");
        set.submitButton.performClick();
        // idleUntil keeps idling until the condition holds, so the check waits for the reply
        // rather than reading the toast at once.
        PayFlow.idleUntil(() -> "姓名或身份证号与实名信息不符".equals(ShadowToast.getTextOfLatestToast()));

        // The id number and password stay from the first try.
        set.nameInput.setText("李租客");
        set.submitButton.performClick();
        PayFlow.idleUntil(set::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals("true", shadowOf(set).getResultIntent().getStringExtra("auth_state"));
        Map<String, String> wallet = server.store().find("paywallet", "user_id", "10002");
        assertEquals("abc12345", wallet.get("pay_pwd"));
        Map<String, String> request = server.store().rows("payrequest").get(server.store().rows("payrequest").size() - 1);
        // Of the 18 characters, the first four and last four are kept and the ten between become
        // asterisks.
        assertEquals("1101**********1237", request.get("short_idcard"));
    }
}
