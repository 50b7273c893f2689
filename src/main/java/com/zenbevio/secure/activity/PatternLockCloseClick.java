/*
 * Closes the pattern lock screen on click and slides it down, without setting any result for its
 * caller.
 */
package com.zenbevio.secure.activity;

import android.view.View;

import com.zenbevio.secure.R;

class PatternLockCloseClick implements View.OnClickListener
{
    final PatternLock patternLock;
    
    PatternLockCloseClick(PatternLock patternlock)
    {
        patternLock = patternlock;
    }
    
    public void onClick(View view)
    {
        patternLock.finish();
        patternLock.overridePendingTransition(R.anim.ll_stand_slide_in_up, R.anim.ll_stand_slide_out_down);
    }
}
