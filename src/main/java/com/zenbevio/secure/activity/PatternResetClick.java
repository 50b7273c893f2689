/*
 * Acts on the pattern screen's action text. When it reads the reset label, drawing restarts in
 * place; otherwise the user is sent to ID-card verification to recover the pattern.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;
import android.view.View;

import com.zenbevio.secure.R;
import com.zenbevio.secure.widget.LockPatternView.DisplayMode;

class PatternResetClick implements View.OnClickListener
{
    final PatternLock patternLock;
    
    PatternResetClick(PatternLock patternlock)
    {
        patternLock = patternlock;
    }
    
    public void onClick(View view)
    {
        // The branch is chosen by comparing the visible label with the reset string resource, so
        // changing either text changes which branch runs.
        if (patternLock.getResources().getString(R.string.ll_stand_pattern_resetPattern)
                .equals(patternLock.actionText.getText().toString()))
        {
            patternLock.tipText.setText(R.string.ll_stand_pattern_setPattern);
            // drawStep goes back to 0 together with clearing both pattern views and setting them
            // to the Correct display mode.
            patternLock.drawStep = 0;
            patternLock.lockPatternView.setDisplayMode(DisplayMode.Correct);
            patternLock.confirmPatternView.setDisplayMode(DisplayMode.Correct);
            patternLock.lockPatternView.clearPattern();
            patternLock.confirmPatternView.clearPattern();
        }
        else
        {
            // This is the same hand-off as the forgot dialog, with request code 3 and source
            // "PatternLock".
            Intent intent = new Intent(patternLock, PayAuthIdCard.class);
            intent.putExtra("auth_idcard_title", "找回手势密码");
            intent.putExtra("PAY_CARD_REQ", patternLock.getPayCardReq());
            intent.putExtra("source_act", "PatternLock");
            patternLock.startActivityForResult(intent, 3);
            patternLock.overridePendingTransition(R.anim.ll_stand_slide_in_up, R.anim.ll_stand_slide_out_down);
        }
    }
}
