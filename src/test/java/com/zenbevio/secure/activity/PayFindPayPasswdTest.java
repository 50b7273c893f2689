/*
 * Walks the forgotten pay password flow. It starts from the password dialog's ll_stand_next link,
 * checks an id number in step one, then takes an SMS code and a new password in step two. It ends
 * by confirming that the new password reached the server's wallet row and that the screen finished
 * with RESULT_OK.
 */
package com.zenbevio.secure.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenbevio.secure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayFindPayPasswdTest {

    @Test
    public void forgottenPasswordIsResetWithIdAndSmsCode() throws Exception {
        StubServer server = PayFlow.server();
        Plugin plugin = Robolectric.buildActivity(Plugin.class, PayFlow.pluginIntent(PayFlow.payRequest("10002", "T5001"))).setup().get();
        PayBankList bankList = PayFlow.enter(plugin, PayBankList.class);
        ShadowDialog.getLatestDialog().dismiss();
        bankList.findViewById(R.id.ll_stand_detail_pay_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_stand_next).performClick();
        PayFindPayPasswd find = PayFlow.next(bankList, PayFindPayPasswd.class);

        find.idCardEdit.setText("110101199001011230");
        // The next button is enabled for this number, yet the click is refused with an error on
        // the field; the number that differs only in its last digit is then accepted.
        PayFlow.idleUntil(find.nextButton::isEnabled);
        find.nextButton.performClick();
        assertEquals("请输入有效身份证号!", find.idCardEdit.getError().toString());
        find.idCardEdit.setText("110101199001011237");
        // The field regroups the 18 characters as 6, 8 and 4, separated by spaces.
        assertEquals("110101 19900101 1237", find.idCardEdit.getText().toString());
        find.nextButton.performClick();
        // Step two becomes visible only after the server answers the id check, and that answer
        // also sends the SMS code read below.
        PayFlow.idleUntil(() -> find.findViewById(R.id.ll_stand_step_two_layout).getVisibility() == View.VISIBLE);

        List<Map<String, String>> sent = server.store().where("paysms", "phone", "13900000002");
        find.smsCodeEdit.setText(sent.get(sent.size() - 1).get("code"));
        ((CheckBox) find.findViewById(R.id.ll_stand_show_pwd_cb)).setChecked(true);
        // Checking the show-password box switches the field to visible-password text input.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, find.passwordEdit.getInputType());
        find.passwordEdit.setText("newpay888");
        PayFlow.idleUntil(find.confirmButton::isEnabled);
        find.confirmButton.performClick();
        PayFlow.idleUntil(find::isFinishing);

        assertEquals("支付密码重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
        assertEquals("newpay888", server.store().find("paywallet", "user_id", "10002").get("pay_pwd"));
        // After a successful reset, the resend button is left disabled.
        assertFalse(find.resendButton.isEnabled());
    }
}
