package com.zenbevio.secure.activity;

import com.zenbevio.secure.domain.BankCardItem;
import com.zenbevio.secure.widget.LLBankListDailog;

class BankCardSelectHandler implements LLBankListDailog.BankCardSelectListener {
    final PayMain main;

    /**
     * memberId is stored as cardType and passed unchanged with every selected item.
     */
    BankCardSelectHandler(final PayMain main, final String memberId) {
        this.main = main;
        this.cardType = memberId;
    }

    private final String cardType;

    @Override
    public void onSelect(final BankCardItem item) {
        main.onBankCardSelected(item, cardType);
    }

}
