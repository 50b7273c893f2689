/*
 * Closes the find-password screen with RESULT_OK and an intent that has no extras, then replaces
 * the default exit animation.
 */
package com.zenbevio.secure.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zenbevio.secure.R;

class FindPasswdCloseClick implements View.OnClickListener {
    final PayFindPayPasswd passwd;

    FindPasswdCloseClick(final PayFindPayPasswd passwd) {
        this.passwd = passwd;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        final Intent intent = new Intent(passwd, PayMain.class);
        passwd.setResult(Activity.RESULT_OK, intent);
        passwd.finish();
        // overridePendingTransition has to follow finish() so these two animations apply to this
        // closing transition instead of the default one.
        passwd.overridePendingTransition(R.anim.qz_comm_stack_pop,
                R.anim.qz_comm_slide_out_to_right);

    }
}
