package com.zenbevio.secure.activity;

import android.view.View;

        class PayBankListNextClickListener implements View.OnClickListener {

            final PayBankList payBankList;

            PayBankListNextClickListener(PayBankList paramPayBankList) {
                payBankList = paramPayBankList;
            }

            @Override
            public void onClick(View view) {
                payBankList.onNext();
            }

        }
