/*
 * Input filter for the number picker's text field. Without displayed values, it defers to the
 * numeric filter. With them, it keeps an edit only if the resulting text is a case-insensitive
 * prefix of some displayed value.
 */
package com.zenbevio.secure.widget;

import android.text.InputFilter;
import android.text.Spanned;

class DisplayedValuesFilter implements InputFilter {
	final LLNumberPicker picker;

	DisplayedValuesFilter(LLNumberPicker picker) {
		this.picker = picker;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if (picker.mDisplayedValues == null) {
			return picker.mNumberInputFilter.filter(source, start, end, dest, dstart, dend);
		}
		CharSequence filtered = String.valueOf(source.subSequence(start, end));
		// Builds the text as it would read after the edit. Example: with values "Jan" and "Feb",
		// typing "j" gives "j", which is kept.
		String result = String.valueOf(dest.subSequence(0, dstart)) + filtered + dest.subSequence(dend, dest.length());
		String str = String.valueOf(result).toLowerCase();
		for (String val : picker.mDisplayedValues) {
			String valLowerCase = val.toLowerCase();
			if (valLowerCase.startsWith(str)) {
				return filtered;
			}
		}
		// Returning an empty string rejects the inserted characters.
		return "";
	}
}
