/*
 * Turns key releases from a KeyboardView into edits of the owning LLKeyboardInputEditText at its
 * cursor; presses, key events, text and swipes are ignored. Cancel hides the keyboard view. Delete
 * removes the character before the cursor, and code 28 removes everything before it. Done hides
 * the keyboard and moves focus on. Any other code is inserted as a character, after the x rule and
 * the edit text's mFilter when one is set.
 */
package com.zenbevio.secure.widget;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

class KeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
	final LLKeyboardInputEditText editText;

	KeyboardActionListener(LLKeyboardInputEditText editText) {
		this.editText = editText;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
		Editable editable = this.editText.getText();
		int start = this.editText.getSelectionStart();
		if (primaryCode == Keyboard.KEYCODE_CANCEL) {
			this.editText.mLLKeyboardView.setVisibility(View.GONE);
		} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
			// 删除光标前的一个字符
			if (editable != null && editable.length() > 0) {
				// A cursor at position 0 has nothing before it, so nothing is deleted.
				if (start > 0) {
					editable.delete(start - 1, start);
				}
			}
		} else if (primaryCode == 28) { // 清除
			editable.delete(0, start);
		} else if (primaryCode == Keyboard.KEYCODE_DONE) {
			// 隐藏键盘
			this.editText.mLLKeyboardView.setVisibility(View.GONE);

			// If the view below takes focus and is a plain EditText with an input type other than
			// TYPE_NULL, the soft keyboard is shown for it; another LLKeyboardInputEditText is not
			// given it.
			View nextView = this.editText.focusSearch(View.FOCUS_DOWN);
			if (nextView != null) {
				boolean done = nextView.requestFocus(View.FOCUS_DOWN);
				if (done && nextView instanceof EditText) {
					if (!(nextView instanceof LLKeyboardInputEditText)) {
						if (((EditText) nextView).getInputType() != EditorInfo.TYPE_NULL) {
							this.editText.showSoftInput(nextView);
						}
					}
				}
			} else {
				// With no view below, focus goes to the view found to the left, but only if it is
				// an EditText that accepts input.
				View firstView = this.editText.focusSearch(View.FOCUS_LEFT);
				if (firstView instanceof EditText) {
					if (((EditText) firstView).getInputType() != EditorInfo.TYPE_NULL) {
						this.editText.focusSearch(View.FOCUS_LEFT).requestFocus();
					}
				}
			}
		} else {
			CharSequence input = Character.toString((char) primaryCode);
			// 未达到长度时不允许输入x，达到后x转为大写X
			if (this.editText.viewType == 2) {
				// Example: with viewType 2, x is dropped while fewer than 19 characters are
				// present and becomes X from 19 on; other view types switch at 3.
				if (this.editText.getText().toString().length() < 19) {
					if ("x".equals(input)) {
						input = "";
					}
				} else {
					input = input.toString().replaceAll("x", "X");
				}
			} else {
				if (this.editText.getText().toString().length() < 3) {
					if ("x".equals(input)) {
						input = "";
					}
				} else {
					input = input.toString().replaceAll("x", "X");
				}
			}
			// 有过滤器时先经过滤器处理
			if (this.editText.mFilter != null) {
				// A null result means the filter accepts the input unchanged, so the raw input is
				// inserted.
				CharSequence filted = this.editText.mFilter.filter(input, 0, input.length(), this.editText.getEditableText(), start, start);
				if (filted != null) {
					editable.insert(start, filted);
				} else {
					editable.insert(start, input);
				}

			} else {
				editable.insert(start, input);
			}
		}
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeUp() {
	}
}
