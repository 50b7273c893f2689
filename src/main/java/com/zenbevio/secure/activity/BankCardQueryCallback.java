/*
 * Receives the reply to the card-details query started from the confirm dialog. On success it
 * first lets PayBankList run its own success handling. It then builds a copy of the chosen card,
 * fills in the returned card and ID numbers, clears its agreement number, and opens PayVDate with
 * that card as the "bankcard" extra. On failure it only passes the reply on to
 * PayBankList.onFailure.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;

import com.zenbevio.secure.network.BaseResponseHandler;
import com.zenbevio.secure.domain.BankCard;

import org.json.JSONObject;

        class BankCardQueryCallback
                extends BaseResponseHandler {
            private final BankCard card;
            final BankCardConfirmDialogListener confirmListener;

            BankCardQueryCallback(BankCardConfirmDialogListener confirmListener, BankCard card) {
                this.confirmListener = confirmListener;
                this.card = card;
            }

            @Override
            public void onSuccess(JSONObject result) {
                confirmListener.payBankList.onSuccess(result);
                BankCard bankCard = this.card.copy();
                // optString falls back to an empty string when "cardno" or "idno" is missing from
                // the reply.
                bankCard.setCard_no(result.optString("cardno", ""));
                bankCard.setId_card(result.optString("idno", ""));
                bankCard.setAgreementno("");
                Intent intent = new Intent(confirmListener.payBankList, PayVDate.class);
                intent.putExtra("bankcard", bankCard);
                confirmListener.payBankList.startActivity(intent);
            }

            @Override
            public void onFailure(JSONObject result) {
                confirmListener.payBankList.onFailure(result);
            }

        }
