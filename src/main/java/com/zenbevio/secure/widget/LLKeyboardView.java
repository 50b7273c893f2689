/*
 * A KeyboardView subclass that adds only the two-argument constructor used when it is inflated
 * from a layout.
 */
package com.zenbevio.secure.widget;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * 插件的数字键盘（键位见 xml/ll_idcard_keyboard），由 LLKeyboardInputEditText 打开
 */
public class LLKeyboardView extends KeyboardView {

    public LLKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
