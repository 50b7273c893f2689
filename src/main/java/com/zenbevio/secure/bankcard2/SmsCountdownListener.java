/*
 * Drives the SMS button during the code countdown: each tick shows the whole seconds left and
 * keeps the button disabled. Finishing hands control back to refreshButtons.
 */
package com.zenbevio.secure.bankcard2;

import com.zenbevio.secure.util.CountdownListener;

class SmsCountdownListener implements CountdownListener {
    final BankCardPanel panel;
    
    SmsCountdownListener(BankCardPanel bcPanel) {
        this.panel = bcPanel;
    }

    @Override
    public void onFinish() {
        panel.refreshButtons();
    }

    @Override
    public void onTick(long interval) {
        // Integer division drops the remainder, e.g. 59500 shows "59秒".
        String text = (interval / 1000) + "秒";
        panel.smsButton.setText(text);
        panel.smsButton.setEnabled(false);
    }
    
}
