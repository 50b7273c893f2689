/*
 * Handles the other card button on the payment failure screen by returning RESULT_OK with a
 * pay_failure_othercard marker and the failure message to the activity that opened it.
 */
package com.zenbevio.secure.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class FailureOtherCardClick implements View.OnClickListener {
    final PayFailure failure;

    FailureOtherCardClick(final PayFailure failure) {
        this.failure = failure;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        // Only the two source names PayMain and PaySendSMS produce a result; with any other value,
        // or null, the click is ignored.
        if ("PayMain".equals(failure.sourceAct)) {
            // Both branches send the same extras; the class named in the intent is only the
            // carrier passed to setResult.
            final Intent intent = new Intent(failure, PayMain.class);
            intent.putExtra("click_btn", "pay_failure_othercard");
            intent.putExtra("ret_msg", failure.retMsg);
            failure.setResult(Activity.RESULT_OK, intent);
            failure.finish();
        } else if ("PaySendSMS".equals(failure.sourceAct)) {
            final Intent intent = new Intent(failure, PaySendSMS.class);
            intent.putExtra("click_btn", "pay_failure_othercard");
            intent.putExtra("ret_msg", failure.retMsg);
            failure.setResult(Activity.RESULT_OK, intent);
            failure.finish();
        }
    }
}
