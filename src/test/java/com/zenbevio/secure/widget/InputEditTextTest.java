/*
 * Inflates the first-pay debit card layout in a plain Robolectric activity and checks how its
 * id-number and phone fields format text as it is set.
 */
package com.zenbevio.secure.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenbevio.secure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputEditTextTest {

    @Test
    public void idAndPhoneAreGroupedAndCut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View page = activity.getLayoutInflater().inflate(R.layout.ll_stand_layout_first_pay_debit_card, null);
        TextView id = (TextView) page.findViewById(R.id.ll_stand_debit_bankcard_idcard);
        TextView phone = (TextView) page.findViewById(R.id.ll_stand_debit_bankcard_phone);

        id.setText("11010119900101123799");
        phone.setText("1390000");

        // Twenty digits are cut to 18 and split 6-8-4, so the trailing 99 is dropped.
        assertEquals("110101 19900101 1237", id.getText().toString());
        // Seven digits are grouped as 3 then 4, with a space between.
        assertEquals("139 0000", phone.getText().toString());
    }
}
