/*
 * Submits the ID-card entry after hiding the keyboard. It re-runs the same check the watcher uses.
 */
package com.zenbevio.secure.activity;

import android.view.View;
import android.widget.Toast;

import com.zenbevio.secure.R;
import com.zenbevio.secure.util.CommonUtils;

class IdCardSubmitClick implements View.OnClickListener
{
    final PayAuthIdCard payAuthIdCard;
    
    IdCardSubmitClick(PayAuthIdCard payauthidcard)
    {
        payAuthIdCard = payauthidcard;
    }
    
    public void onClick(View view)
    {
        payAuthIdCard.hideKeyboard();
        // The text must be exactly three digits plus a digit or x/X. "123x" is submitted, while
        // "1234 " with a trailing space gets the invalid-ID toast.
        if (!CommonUtils.isEmpty(payAuthIdCard.idCardInput.getText().toString())
                && payAuthIdCard.idCardInput.getText().toString().matches("^\\d{3}[0-9xX]$"))
        {
            payAuthIdCard.submitIdCard(payAuthIdCard.idCardInput.getText().toString());
        }
        else
        {
            Toast.makeText(payAuthIdCard, R.string.ll_stand_idcard_no_vaild, Toast.LENGTH_LONG).show();
        }
    }
}
