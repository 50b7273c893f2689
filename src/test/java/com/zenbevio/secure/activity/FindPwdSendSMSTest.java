package com.zenbevio.secure.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import com.zenbevio.secure.R;

import stubserver.PluginStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FindPwdSendSMSTest {

    @After
    public void tearDown() {
        PluginStub.setPaid(false);
    }

    @Test
    public void withoutPayPasswordSmsCodeCheckLetsTheCardPay() throws Exception {
        StubServer server = PayFlow.server();
        // This must run before Plugin starts, so that the wallet data it loads already has the
        // empty password.
        server.store().find("paywallet", "user_id", "10002").put("pay_pwd", "");
        Plugin plugin = Robolectric.buildActivity(Plugin.class, PayFlow.pluginIntent(PayFlow.payRequest("10002", "T7001"))).setup().get();
        PayBankList bankList = PayFlow.enter(plugin, PayBankList.class);
        ShadowDialog.getLatestDialog().dismiss();
        PluginStub.setPaid(true);

        bankList.findViewById(R.id.ll_stand_detail_pay_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_stand_button1).performClick();
        FindPwdSendSMS sms = PayFlow.next(bankList, FindPwdSendSMS.class);
        assertFalse(sms.resendButton.isEnabled());
        assertFalse(sms.submitButton.isEnabled());
        // The code is read back from the paysms rows the server stored for the user's phone, and
        // the last row is the most recently sent one.
        List<Map<String, String>> sent = server.store().where("paysms", "phone", "13900000002");
        sms.smsCodeInput.setText(sent.get(sent.size() - 1).get("code"));
        sms.submitButton.performClick();
        // Submitting finishes the SMS screen. returnTo then hands its result to the card list, and
        // only after that does the card list open the success page.
        PayFlow.idleUntil(sms::isFinishing);
        PayFlow.returnTo(bankList, sms);

        PayFlow.next(bankList, PaySuccess.class);
        assertEquals("SUCCESS", server.store().find("payorder", "no_order", "T7001").get("result_pay"));
    }
}
