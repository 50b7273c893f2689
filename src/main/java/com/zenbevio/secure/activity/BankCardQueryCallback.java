package com.zenbevio.secure.activity;

import android.content.Intent;

import com.zenbevio.secure.network.BaseResponseHandler;
import com.zenbevio.secure.domain.BankCard;

import org.json.JSONObject;

        class BankCardQueryCallback
                extends BaseResponseHandler {
            private final BankCard card;
            final BankCardConfirmDialogListener confirmListener;

            BankCardQueryCallback(BankCardConfirmDialogListener paramBankCardConfirmDialogListener, BankCard pcs) {
                confirmListener = paramBankCardConfirmDialogListener;
                card = pcs;
            }

            @Override
            public void onSuccess(JSONObject param) {
                confirmListener.payBankList.onSuccess(param);
                BankCard localCreditCardBankInfo = this.card.copy();
                localCreditCardBankInfo.setCard_no(param.optString("cardno", ""));
                localCreditCardBankInfo.setId_card(param.optString("idno", ""));
                localCreditCardBankInfo.setAgreementno("");
                Intent localIntent = new Intent(confirmListener.payBankList, PayVDate.class);
                localIntent.putExtra("bankcard", localCreditCardBankInfo);
                confirmListener.payBankList.startActivity(localIntent);
            }

            @Override
            public void onFailure(JSONObject param) {
                confirmListener.payBankList.onFailure(param);
            }

        }
