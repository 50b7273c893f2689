/*
 * When the CVV2 text reaches 3 characters, moves focus to the view found to the left of the CVV2
 * field if it accepts text input, and otherwise to preEdit.
 */
package com.zenbevio.secure.bankcard2;

import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

class Cvv2TextWatcher extends PanelTextWatcher2 {

	final BankCardPanel3 panel;

	Cvv2TextWatcher(BankCardPanel3 panel1, BankCardPanel3 panel) {
		super(panel1);
		this.panel = panel;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		// 当cvv2达到3位，移动焦点

		if (text.length() == 3) {
			if (((EditText) panel.cvv2Edit.focusSearch(View.FOCUS_LEFT))
					.getInputType() != InputType.TYPE_NULL) {
				panel.cvv2Edit.focusSearch(View.FOCUS_LEFT).requestFocus();
			} else {
				panel.preEdit.requestFocus();
			}

		}
		super.afterTextChanged(s);
	}

}
