/*
 * Returns from the ID-card screen to whichever screen opened it, chosen by the sourceAct string,
 * and slides out to the right.
 */
package com.zenbevio.secure.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zenbevio.secure.R;

class IdCardNavigateClick implements View.OnClickListener
{
    final PayAuthIdCard payAuthIdCard;
    
    IdCardNavigateClick(PayAuthIdCard payauthidcard)
    {
        payAuthIdCard = payauthidcard;
    }
    
    public void onClick(View v)
    {
        Intent intent;
        // "PatternLock" and "PayBankList" map to those screens. Any other value falls back to the
        // main payment screen, including null, since equals is called on the literal.
        if ("PatternLock".equals(payAuthIdCard.sourceAct))
        {
            intent = new Intent(payAuthIdCard, PatternLock.class);
        }
        else if ("PayBankList".equals(payAuthIdCard.sourceAct))
        {
            intent = new Intent(payAuthIdCard, PayBankList.class);
        }
        else
        {
            intent = new Intent(payAuthIdCard, PayMain.class);
        }
        // The caller still receives this intent through setResult before finish.
        payAuthIdCard.setResult(Activity.RESULT_OK, intent);
        payAuthIdCard.finish();
        payAuthIdCard.overridePendingTransition(R.anim.qz_comm_stack_pop, R.anim.qz_comm_slide_out_to_right);
    }
}
