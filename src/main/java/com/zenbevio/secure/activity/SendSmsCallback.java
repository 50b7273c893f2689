/*
 * After an SMS send request from PayBankList succeeds, records when it was sent and opens
 * FindPwdSendSMS for the same card with request code 19.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;
import android.os.SystemClock;

import com.zenbevio.secure.domain.BankCard;
import com.zenbevio.secure.network.BaseResponseHandler;

import org.json.JSONObject;

class SendSmsCallback extends BaseResponseHandler {
    final PayBankList bankList;

    SendSmsCallback(final PayBankList bankList, final BankCard card) {
        this.bankList = bankList;
        this.card = card;
    }

    private final BankCard card;

    /*
     * (non-Javadoc)
     * 
     * @see com.zenbevio.secure.network.BaseResponseHandler#onSuccess(org.json.JSONObject)
     */
    @Override
    public void onSuccess(final JSONObject object) {
        // 记录发送短信的时间
        bankList.getSharedPrefs().edit().putLong("send_sms_by_minitus", SystemClock
                .elapsedRealtime()).commit();
        // The send time is stored as elapsedRealtime, so it only stays comparable until the next
        // reboot; it is committed before the next screen opens.
        Intent intent = new Intent(bankList, FindPwdSendSMS.class);
        intent.putExtra("PAY_CARD_REQ", card);
        bankList.startActivityForResult(intent, 19);
    }
}
