/*
 * Opens the service agreement screen when the agreement link on the bank card panel is tapped,
 * using the panel's activity to start it and to set the slide transition.
 */
package com.zenbevio.secure.bankcard2;

import android.content.Intent;
import android.view.View;

import com.zenbevio.secure.R;
import com.zenbevio.secure.activity.Agreement;

class AgreementLinkListener implements View.OnClickListener {
    final BankCardPanel2 page;

    AgreementLinkListener(BankCardPanel2 bankCardPanel) {
        this.page = bankCardPanel;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(page.activity,Agreement.class);
        page.activity.startActivity(intent);
        // The transition is set right after startActivity so that it applies to this screen
        // change.
        page.activity.overridePendingTransition(R.anim.ll_stand_slide_left,R.anim.ll_stand_slide_right);
    }
}
