/*
 * Starts gesture password setup from PayBankList: closes gestureDialog, then opens PayAuthIdCard
 * for a result with request code 4, passing a title, the selected BankCard and PayBankList as the
 * source.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;
import android.view.View;

import com.zenbevio.secure.R;
import com.zenbevio.secure.domain.BankCard;

/**
 * 设置手势密码
 * 
 */
class OpenGestureSetupClick implements View.OnClickListener {
    final PayBankList bankList;

    OpenGestureSetupClick(final PayBankList bankList, final BankCard card) {
        this.bankList = bankList;
        this.card = card;
    }

    private final BankCard card;

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        bankList.gestureDialog.dismiss();
        final Intent intent = new Intent(bankList, PayAuthIdCard.class);
        // 设置标题
        intent.putExtra("auth_idcard_title", "\u8bbe\u7f6e\u624b\u52bf\u5bc6\u7801");
        // The BankCard travels as an intent extra, so it has to be Serializable or Parcelable to
        // reach PayAuthIdCard.
        intent.putExtra("PAY_CARD_REQ", card);
        intent.putExtra("source_act", "PayBankList");
        bankList.startActivityForResult(intent, 4);
        // The slide animations are set right after startActivityForResult, which is when
        // overridePendingTransition takes effect for the launch.
        bankList.overridePendingTransition(R.anim.ll_stand_slide_in_up,
                R.anim.ll_stand_slide_out_down);
    }
}
