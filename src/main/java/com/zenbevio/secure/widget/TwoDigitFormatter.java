/*
 * Formats an int with %02d through one reused Formatter over one builder, so 7 gives "07" and 12
 * gives "12"; the builder is emptied before each call.
 */
package com.zenbevio.secure.widget;

import java.util.Formatter;

class TwoDigitFormatter implements LLNumberPicker.Formatter {
	final StringBuilder builder = new StringBuilder();
	final Formatter formatter = new Formatter(builder);
	final Object[] formatArgs = new Object[1];

	@Override
	public String toString(int value) {
		formatArgs[0] = value;
		builder.delete(0, builder.length());
		formatter.format("%02d", formatArgs);
		return formatter.toString();
	}
}
