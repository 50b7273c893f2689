/*
 * Submits the pay password typed on PayBankList. Empty or invalid input only shows a toast and
 * sends nothing. Otherwise the button is disabled, the password is run through passwordCipher.sign
 * twice and stored on the selected card, and payWithCard is started with that card.
 */
package com.zenbevio.secure.activity;

import android.view.View;
import android.widget.Toast;

import com.zenbevio.secure.util.CommonUtils;
import com.zenbevio.secure.util.FieldValidator;

        class PayPasswordSubmitListener implements View.OnClickListener {

            final PayBankList payBankList;

            PayPasswordSubmitListener(PayBankList payBankList) {
                this.payBankList = payBankList;
            }

            @Override
            public void onClick(View view) {
                if (CommonUtils.isEmpty(payBankList.payPasswordInput.getText().toString()) || !FieldValidator.isValidPayPassword(payBankList.payPasswordInput.getText().toString())) {
                    Toast.makeText(payBankList, "请输入正确的支付密码", Toast.LENGTH_LONG).show();
                } else {
                    // Disabling the button before the request keeps another tap from starting a
                    // second payment; the text watcher enables it again once the field is edited
                    // and valid.
                    payBankList.payButton.setEnabled(false);
                    payBankList.selectedCard
                            .setPay_passwd(payBankList.passwordCipher.sign(payBankList.passwordCipher.sign(payBankList.payPasswordInput
                                    .getText().toString())));
                    payBankList.payWithCard(payBankList.selectedCard);
                }
            }

        }
