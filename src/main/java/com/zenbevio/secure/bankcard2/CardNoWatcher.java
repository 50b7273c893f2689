/*
 * Watches the card number field and keeps the panel's cardNo and next button in step with it.
 */
package com.zenbevio.secure.bankcard2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class CardNoWatcher implements TextWatcher {
    final BankCardNoPanel panel;
    
	CardNoWatcher(BankCardNoPanel bcNoPanel) {
		this.panel = bcNoPanel;
	}


	public void afterTextChanged(Editable text) {
        this.panel.cardNo = this.panel.cardNoInput.getText().toString().replaceAll(" ", "");
        // Next is enabled from 15 digits upward. At exactly 19 digits the input is closed and the
        // number checked at once.
        if (this.panel.cardNo.length() >= 15) {
            this.panel.nextButton.setEnabled(true);
            if (this.panel.cardNo.length() == 19) {
                this.panel.cardNoInput.closing();
                String nextN = this.panel.cardNo.substring(1);
                // Same repeated-digit test as the click handler: if every digit after the first is
                // equal, as in 6111111111111111111, an error is shown. Otherwise focus moves to
                // the view found to the left.
                boolean flag = nextN.matches("(\\d)(\\1)+");
                if (flag) {
                	this.panel.cardNoInput.setError("请输入有效的银行卡号!");
                } else {
                    View nextView = this.panel.cardNoInput.focusSearch(View.FOCUS_LEFT);
                    nextView.requestFocus();
                }
            }
        } else {
            this.panel.nextButton.setEnabled(false);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before,
            int count) {

    }
}
