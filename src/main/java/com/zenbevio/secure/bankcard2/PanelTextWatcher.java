/*
 * Forwards every finished text change to the panel it was built for, so that panel can recompute
 * its buttons. Each constructor sets one panel and leaves the other null. afterTextChanged picks
 * the target by which field is set.
 */
package com.zenbevio.secure.bankcard2;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 绑卡面板输入变化时刷新按钮状态
 */
class PanelTextWatcher implements TextWatcher {

    private final BankCardPanel debitPanel;
    private final BankCardPanel2 creditPanel;

    PanelTextWatcher(BankCardPanel panel) {
        debitPanel = panel;
        creditPanel = null;
    }

    PanelTextWatcher(BankCardPanel2 panel) {
        debitPanel = null;
        creditPanel = panel;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The debit panel is used when set; otherwise the credit panel must have been given.
        if (debitPanel != null) {
            debitPanel.refreshButtons();
        } else {
            creditPanel.updateButtons();
        }
    }
}
