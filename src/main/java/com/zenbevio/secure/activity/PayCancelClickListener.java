/*
 * Cancels the payment from a dialog: it dismisses the dialog, records a USER_CANCEL result on
 * PayBankList and finishes that activity.
 */
package com.zenbevio.secure.activity;

import android.app.Dialog;
import android.view.View;

import com.zenbevio.secure.domain.PayResult;
import com.zenbevio.secure.util.ResultCode;

        class PayCancelClickListener implements View.OnClickListener {

            private final Dialog dialog;
            final PayBankList payBankList;

            PayCancelClickListener(PayBankList payBankList, Dialog dialog) {
                this.payBankList = payBankList;
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                PayResult result = new PayResult(ResultCode.USER_CANCEL);
                // setPayResult is called before finish, so the cancel result is recorded before
                // the activity begins to close.
                payBankList.setPayResult(result);
                payBankList.finish();
            }

        }
