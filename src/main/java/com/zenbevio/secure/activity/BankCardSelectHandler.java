/*
 * Forwards a bank card chosen in the bank list dialog to PayMain, pairing the selected item with
 * the card number captured when this handler was built.
 */
package com.zenbevio.secure.activity;

import com.zenbevio.secure.domain.BankCardItem;
import com.zenbevio.secure.widget.LLBankListDailog;

class BankCardSelectHandler implements LLBankListDailog.BankCardSelectListener {
    final PayMain main;

    /**
     * cardNo is passed unchanged with every selected item.
     */
    BankCardSelectHandler(final PayMain main, final String cardNo) {
        this.main = main;
        this.cardNo = cardNo;
    }

    private final String cardNo;

    @Override
    public void onSelect(final BankCardItem item) {
        main.onBankCardSelected(item, cardNo);
    }

}
