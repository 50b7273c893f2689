/*
 * Sends a view click straight to PayBankList.onNext, so the logic for this step stays in that
 * activity.
 */
package com.zenbevio.secure.activity;

import android.view.View;

        class PayBankListNextClickListener implements View.OnClickListener {

            final PayBankList payBankList;

            PayBankListNextClickListener(PayBankList payBankList) {
                this.payBankList = payBankList;
            }

            @Override
            public void onClick(View view) {
                payBankList.onNext();
            }

        }
