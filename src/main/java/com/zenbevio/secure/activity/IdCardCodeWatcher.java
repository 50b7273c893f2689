/*
 * Watches the ID-card field and enables submit only while the text is three digits followed by a
 * digit, x or X. For example, "123X" passes, while "12X3" or "12345" do not, because matches()
 * needs the whole text to fit.
 */
package com.zenbevio.secure.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zenbevio.secure.util.CommonUtils;

class IdCardCodeWatcher implements TextWatcher {
	final PayAuthIdCard payAuthIdCard;

	IdCardCodeWatcher(PayAuthIdCard payauthidcard) {
		payAuthIdCard = payauthidcard;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if (!CommonUtils.isEmpty(editable.toString())&&editable.toString().matches("^\\d{3}[0-9xX]$"))
		{
			payAuthIdCard.submitButton.setEnabled(true);
			// On a full entry the input's closing() is called and focus moves to the view found on
			// the left.
			payAuthIdCard.idCardInput.closing();
			payAuthIdCard.idCardInput.focusSearch(View.FOCUS_LEFT)
					.requestFocus();
		} else {
			payAuthIdCard.submitButton.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
