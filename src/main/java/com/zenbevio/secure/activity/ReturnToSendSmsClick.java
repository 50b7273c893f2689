/*
 * Return button on PayException: sends RESULT_OK back with click_btn set to return_btn and then
 * closes, so the opener can tell this exit from the others.
 */
package com.zenbevio.secure.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ReturnToSendSmsClick implements View.OnClickListener {
    final PayException exception;

    ReturnToSendSmsClick(final PayException exception) {
        this.exception = exception;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        // The PaySendSMS class in the intent only carries the extras passed to setResult; no
        // activity is started.
        Intent intent = new Intent(exception, PaySendSMS.class);
        intent.putExtra("click_btn", "return_btn");
        exception.setResult(Activity.RESULT_OK, intent);
        exception.finish();
    }
}
