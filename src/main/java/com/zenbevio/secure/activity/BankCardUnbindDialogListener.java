/*
 * Handles the positive button of an unbind dialog for one saved bank card. It dismisses the
 * dialog, stores the card's list position in PayBankList.selectedPosition, and asks PayBankList to
 * unbind the card by its agreement number with the fixed second argument "1".
 */
package com.zenbevio.secure.activity;

import android.content.DialogInterface;

import com.zenbevio.secure.domain.BankCard;
import com.zenbevio.secure.widget.LLAlertDialog;

        class BankCardUnbindDialogListener implements DialogInterface.OnClickListener {

            private final LLAlertDialog alertDialog;
            private final int position;
            private final BankCard card;
            final PayBankList payBankList;

            BankCardUnbindDialogListener(PayBankList payBankList, LLAlertDialog alertDialog, int position, BankCard card) {
                this.payBankList = payBankList;
                this.alertDialog = alertDialog;
                this.position = position;
                this.card = card;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                payBankList.selectedPosition = position;
                payBankList.unbindCard(card.getAgreementno(), "1");
            }

        }
