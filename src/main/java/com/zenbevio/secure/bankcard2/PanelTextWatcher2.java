/*
 * Calls refreshButtons on its verification panel after each edit. The two earlier callbacks are
 * left empty because only the finished text is acted on.
 */
package com.zenbevio.secure.bankcard2;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 信用卡验证面板输入变化时刷新按钮状态
 */
class PanelTextWatcher2 implements TextWatcher {

    private final BankCardPanel3 panel;

    PanelTextWatcher2(BankCardPanel3 panel) {
        this.panel = panel;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        panel.refreshButtons();
    }
}
