/*
 * Forwards a view click to the owning Agreement by calling its onAgreementClick; it keeps no other
 * state.
 */
package com.zenbevio.secure.activity;

import android.view.View;

class AgreementClickListener implements View.OnClickListener {

    final Agreement agreement;

    AgreementClickListener(Agreement agreement) {
        this.agreement = agreement;
    }

    @Override
    public void onClick(View view) {
        this.agreement.onAgreementClick();
    }

}
