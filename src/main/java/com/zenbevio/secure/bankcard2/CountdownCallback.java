/*
 * Connects the SMS countdown to the panel: each tick shows the remaining seconds on the send
 * button and keeps it disabled, and the finish restores the button through updateButtons.
 */
package com.zenbevio.secure.bankcard2;

import com.zenbevio.secure.util.CountdownListener;

class CountdownCallback implements CountdownListener {
    final BankCardPanel2 page;

    CountdownCallback(BankCardPanel2 bankCardPanel) {
        this.page=bankCardPanel;
    }

    @Override
    public void onFinish() {
        page.updateButtons();
    }

    @Override
    public void onTick(long millis) {
        // Whole seconds are shown, truncated; 59500 ms shows as "59秒".
        page.sendSmsButton.setText(new StringBuilder(String.valueOf(millis / 1000L)).append("秒").toString());
        page.sendSmsButton.setEnabled(false);
    }
}
