/*
 * Checks that the service agreement screen can be opened from the SMS verification step and closed
 * again. User 10002, who has a pay password, goes from the plugin entry to the card list, pays
 * with the password and, once the SMS screen appears, taps its agreement link.
 */
package com.zenbevio.secure.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenbevio.secure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    @Test
    public void agreementOpensFromSmsCheckAndCloses() throws Exception {
        StubServer server = PayFlow.server();
        Plugin plugin = Robolectric.buildActivity(Plugin.class, PayFlow.pluginIntent(PayFlow.payRequest("10002", "T9101"))).setup().get();
        PayBankList bankList = PayFlow.enter(plugin, PayBankList.class);
        // The first dialog on the card list is the gesture prompt shown on entry. It must be
        // dismissed first so that the pay button's password dialog becomes the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();
        bankList.findViewById(R.id.ll_stand_detail_pay_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.ll_stand_pay_pass_word_et)).setText("pay123456");
        dialog.findViewById(R.id.ll_stand_button1).performClick();
        PaySendSMS sms = PayFlow.next(bankList, PaySendSMS.class);

        sms.findViewById(R.id.ll_stand_agreement).performClick();
        Agreement agreement = PayFlow.next(sms, Agreement.class);
        assertEquals("服务协议", ((TextView) agreement.findViewById(R.id.ll_stand_title_txt)).getText().toString());
        // The page is served by the server the test started, so the expected URL is built from
        // server.url() and not from a fixed host.
        assertEquals(server.url() + "/secure/agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
        agreement.findViewById(R.id.ll_stand_back_btn).performClick();
        assertTrue(agreement.isFinishing());
    }
}
