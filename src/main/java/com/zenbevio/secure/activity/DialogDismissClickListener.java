package com.zenbevio.secure.activity;

import android.app.Dialog;
import android.view.View;

        class DialogDismissClickListener implements View.OnClickListener {

            private final Dialog dialog;
            final PayBankList payBankList;

            DialogDismissClickListener(PayBankList paramPayBankList, Dialog paramDialog) {
                payBankList = paramPayBankList;
                dialog = paramDialog;
            }

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }

        }
