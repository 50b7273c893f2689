/*
 * Closes the pattern screen's forgot dialog on click and leaves the pattern screen itself open.
 */
package com.zenbevio.secure.activity;

import android.view.View;

class PatternDismissClick implements View.OnClickListener
{
    final PatternLock patternLock;
    
    PatternDismissClick(PatternLock patternlock)
    {
        patternLock = patternlock;
    }
    
    public void onClick(View view)
    {
        patternLock.forgotDialog.dismiss();
    }
}
