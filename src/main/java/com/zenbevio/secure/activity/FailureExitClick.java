/*
 * Handles the exit button on the payment failure screen by returning a result to the activity
 * named in failure.sourceAct and then closing the failure screen.
 */
package com.zenbevio.secure.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class FailureExitClick implements View.OnClickListener {
    final PayFailure failure;

    FailureExitClick(final PayFailure failure) {
        this.failure = failure;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        // Only PayMain and PaySendSMS are recognised; for any other or null sourceAct the click
        // does nothing and the failure screen stays open.
        if ("PayMain".equals(failure.sourceAct)) {
            // The intent only carries extras back through setResult, so its class target does not
            // start a new activity.
            final Intent intent = new Intent(failure, PayMain.class);
            // click_btn tells the caller which failure button was pressed, and ret_msg passes the
            // failure message back with it.
            intent.putExtra("click_btn", "pay_failure_exit");
            intent.putExtra("ret_msg", failure.retMsg);
            failure.setResult(Activity.RESULT_OK, intent);
            failure.finish();
        } else if ("PaySendSMS".equals(failure.sourceAct)) {
            final Intent intent = new Intent(failure, PaySendSMS.class);
            intent.putExtra("click_btn", "pay_failure_exit");
            intent.putExtra("ret_msg", failure.retMsg);
            failure.setResult(Activity.RESULT_OK, intent);
            failure.finish();
        }
    }
}
