package com.zenbevio.secure.activity;

import android.content.DialogInterface;

import com.zenbevio.secure.domain.BankCard;
import com.zenbevio.secure.widget.LLAlertDialog;

        class BankCardUnbindDialogListener implements DialogInterface.OnClickListener {

            private final LLAlertDialog alertDialog;
            private final int position;
            private final BankCard card;
            final PayBankList payBankList;

            BankCardUnbindDialogListener(PayBankList paramPayBankList, LLAlertDialog paramLLAlertDialog, int paramInt, BankCard pcs) {
                payBankList = paramPayBankList;
                alertDialog = paramLLAlertDialog;
                position = paramInt;
                card = pcs;
            }

            @Override
            public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                alertDialog.dismiss();
                payBankList.selectedPosition = position;
                payBankList.unbindCard(card.getAgreementno(), "1");
            }

        }
