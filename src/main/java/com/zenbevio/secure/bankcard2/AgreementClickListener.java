/*
 * Opens the Agreement screen from the owning panel's activity when clicked, with a slide
 * transition.
 */
package com.zenbevio.secure.bankcard2;

import android.content.Intent;
import android.view.View;

import com.zenbevio.secure.R;
import com.zenbevio.secure.activity.Agreement;

class AgreementClickListener implements View.OnClickListener {
    final BankCardPanel panel;
    
    AgreementClickListener(BankCardPanel bcPanel) {
        this.panel = bcPanel;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(panel.activity, Agreement.class);
        panel.activity.startActivity(intent);
        // Called right after startActivity so these slide animations replace the default
        // transition for this launch.
        panel.activity.overridePendingTransition(R.anim.ll_stand_slide_left, R.anim.ll_stand_slide_right);
    }
    
}
