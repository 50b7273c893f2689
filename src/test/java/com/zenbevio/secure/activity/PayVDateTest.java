/*
 * Checks renewing an expired saved card. User 10002 picks card row 1, confirms the dialog, and on
 * PayVDate types only the CVV2 and pays. With the paid flag set, Plugin finishes with RESULT_OK
 * and the server stores a new validity for the card.
 */
package com.zenbevio.secure.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenbevio.secure.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.YearMonth;

import stubserver.PluginStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayVDateTest {

    @After
    public void tearDown() {
        PluginStub.setPaid(false);
    }

    @Test
    public void renewedExpiryPaysAndUpdatesTheCard() throws Exception {
        StubServer server = PayFlow.server();
        Plugin plugin = Robolectric.buildActivity(Plugin.class, PayFlow.pluginIntent(PayFlow.payRequest("10002", "T4001"))).setup().get();
        PayBankList bankList = PayFlow.enter(plugin, PayBankList.class);
        ShadowDialog.getLatestDialog().dismiss();
        android.widget.ListView list = (android.widget.ListView) bankList.findViewById(R.id.ll_stand_cardlist);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        PayVDate vdate = PayFlow.next(bankList, PayVDate.class);
        // The flag is set only after PayVDate opens, so it governs just the renewal payment.
        PluginStub.setPaid(true);

        View panel = vdate.findViewById(R.id.ll_stand_layout_first_pay_credit_card);
        ((TextView) panel.findViewById(R.id.bankcard_cv2)).setText("123");
        View next = panel.findViewById(R.id.ll_stand_btn_next);
        // The three-digit CVV2 is all the test types before the next button must be enabled.
        assertTrue(next.isEnabled());
        next.performClick();
        PayFlow.idleUntil(plugin::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(plugin).getResultCode());
        // The expected validity is the last day of the current month in YearMonth's ISO form,
        // stored on card agreement 2015031000000102. It therefore depends on the month the test
        // runs in.
        assertEquals(YearMonth.now().atEndOfMonth().toString(),
                server.store().find("paycard", "agreementno", "2015031000000102").get("credit_valid"));
    }
}
