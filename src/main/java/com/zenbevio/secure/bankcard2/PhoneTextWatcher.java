/*
 * At 13 characters, counted with spaces, calls closing on the phone field. It then flags a number
 * that fails validation once spaces are removed or, when expiry is required, moves focus to the
 * expiry field.
 */
package com.zenbevio.secure.bankcard2;

import android.text.Editable;

import com.zenbevio.secure.util.FieldValidator;

class PhoneTextWatcher extends PanelTextWatcher2 {

	final BankCardPanel3 panel;

	PhoneTextWatcher(BankCardPanel3 panel1, BankCardPanel3 panel) {
		super(panel1);
		this.panel = panel;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();

		if (text.length() == 13) {

			panel.phoneEdit.closing();

			if (!FieldValidator.isValidPhone(text.replaceAll(" ", ""))) {

				panel.phoneEdit.setError("请输入有效的手机号!");

			} else if (panel.expiryRequired) {

				panel.expiryEdit.setFocusable(true);

				panel.expiryEdit.setFocusableInTouchMode(true);

				panel.expiryEdit.requestFocus();
				
			}

		}
		super.afterTextChanged(s);
	}

}
