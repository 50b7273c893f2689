/*
 * Closes the given dialog when the view is clicked; no other action is taken and no result is set
 * on the PayBankList screen.
 */
package com.zenbevio.secure.activity;

import android.app.Dialog;
import android.view.View;

        class DialogDismissClickListener implements View.OnClickListener {

            private final Dialog dialog;
            final PayBankList payBankList;

            DialogDismissClickListener(PayBankList payBankList, Dialog dialog) {
                this.payBankList = payBankList;
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }

        }
