/*
 * Handles back on the find-password SMS screen. It returns an OK result intent carrying auth_state
 * "false" and the current card request, then finishes with a slide-down animation.
 */
package com.zenbevio.secure.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zenbevio.secure.R;

class FindPwdBackClick implements View.OnClickListener
{
    final FindPwdSendSMS findPwdSendSms;
    
    FindPwdBackClick(FindPwdSendSMS findpwdsendsms)
    {
        findPwdSendSms = findpwdsendsms;
    }
    
    public void onClick(View v)
    {
        Intent intent = new Intent(findPwdSendSms, PatternLock.class);
        intent.putExtra("auth_state", "false");
        intent.putExtra("PAY_CARD_REQ", findPwdSendSms.payCardReq);
        // The result must be set before finish so that the caller receives this intent.
        findPwdSendSms.setResult(Activity.RESULT_OK, intent);
        findPwdSendSms.finish();
        findPwdSendSms.overridePendingTransition(R.anim.ll_stand_slide_in_up, R.anim.ll_stand_slide_out_down);
    }
}
