/*
 * Watches the card number field. At 19 digits with spaces removed it calls closing on the field,
 * then either flags a number whose digits after the first are all the same or, when a name is
 * required, moves focus to the name field.
 */
package com.zenbevio.secure.bankcard2;

import android.text.Editable;

class CardNoTextWatcher extends PanelTextWatcher2 {

	final BankCardPanel3 panel;

	CardNoTextWatcher(BankCardPanel3 panel1, BankCardPanel3 panel) {
		super(panel1);
		this.panel = panel;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String cardno = panel.cardNoEdit.getText().toString()
				.replaceAll(" ", "");

		if (cardno.length() == 19) {

			panel.cardNoEdit.closing();

			if (cardno.substring(1).matches("(\\d)(\\1)+")) {

				panel.cardNoEdit.setError("请输入有效的银行卡号!");

			} else if (panel.nameRequired) {

				panel.nameEdit.setFocusable(true);

				panel.nameEdit.setFocusableInTouchMode(true);

				panel.nameEdit.requestFocus();

			}
		}
		super.afterTextChanged(s);
	}

}
