/*
 * Back-button listener for the bound-card payment screen: every click opens PayBankList's exit
 * confirmation dialog instead of leaving.
 */
package com.zenbevio.secure.activity;

import android.view.View;

/**
 * 已绑卡页的返回：确认后取消支付
 */
class CancelPayClick implements View.OnClickListener {

    final PayBankList bankList;

    CancelPayClick(PayBankList bankList) {
        this.bankList = bankList;
    }

    @Override
    public void onClick(View v) {
        bankList.showCancelDialog();
    }
}
