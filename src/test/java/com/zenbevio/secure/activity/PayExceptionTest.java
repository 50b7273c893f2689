/*
 * Checks that losing the connection while confirming an SMS payment ends on PayException and is
 * reported back as a failure. The test reaches PaySendSMS with the pay password, then points the
 * static ServerConfig.serverUrl at an address it expects to refuse connections before submitting a
 * code.
 */
package com.zenbevio.secure.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.zenbevio.secure.R;
import com.zenbevio.secure.config.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayExceptionTest {

    @Test
    public void lostConnectionDuringSmsPayEndsAsTimeout() throws Exception {
        PayFlow.server();
        Plugin plugin = Robolectric.buildActivity(Plugin.class, PayFlow.pluginIntent(PayFlow.payRequest("10002", "T8001"))).setup().get();
        PayBankList bankList = PayFlow.enter(plugin, PayBankList.class);
        ShadowDialog.getLatestDialog().dismiss();
        bankList.findViewById(R.id.ll_stand_detail_pay_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.ll_stand_pay_pass_word_et)).setText("pay123456");
        dialog.findViewById(R.id.ll_stand_button1).performClick();
        PaySendSMS sms = PayFlow.next(bankList, PaySendSMS.class);

        String url = ServerConfig.serverUrl;
        // serverUrl is a static value shared by every test, so the finally block restores it even
        // when a step fails.
        ServerConfig.serverUrl = "http://127.0.0.1:1/secure/";
        try {
            // Any six digits will do here, since the request is expected not to reach the server.
            sms.smsCodeInput.setText("123456");
            sms.findViewById(R.id.ll_stand_agree_pay_btn).performClick();
            PayException exception = PayFlow.next(sms, PayException.class);
            exception.findViewById(R.id.ll_stand_payexcep_return_btn).performClick();
            PayFlow.returnTo(sms, exception);
        } finally {
            ServerConfig.serverUrl = url;
        }
        // The SMS screen passes the outcome up as smsAuth_status "pay_exception", and after the
        // card list receives it, Plugin carries result code 16909584.
        assertEquals("pay_exception", shadowOf(sms).getResultIntent().getStringExtra("smsAuth_status"));
        PayFlow.returnTo(bankList, sms);
        assertEquals(16909584, shadowOf(plugin).getResultCode());
    }
}
