/*
 * From the forgot-pattern dialog, this dismisses the dialog and opens the ID-card check to recover
 * the gesture password.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;
import android.view.View;

import com.zenbevio.secure.R;

class PatternForgotClick implements View.OnClickListener
{
    final PatternLock patternLock;
    
    PatternForgotClick(PatternLock patternlock)
    {
        patternLock = patternlock;
    }
    
    public void onClick(View view)
    {
        patternLock.forgotDialog.dismiss();
        Intent intent = new Intent(patternLock, PayAuthIdCard.class);
        intent.putExtra("auth_idcard_title", "找回手势密码");
        intent.putExtra("PAY_CARD_REQ", patternLock.payCardReq);
        // The source value "PatternLock" makes the ID-card screen's back handler return to the
        // pattern screen. Results come back under request code 3.
        intent.putExtra("source_act", "PatternLock");
        patternLock.startActivityForResult(intent, 3);
        patternLock.overridePendingTransition(R.anim.ll_stand_slide_in_up, R.anim.ll_stand_slide_out_down);
    }
}
