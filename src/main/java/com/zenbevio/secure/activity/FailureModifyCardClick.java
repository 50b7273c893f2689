/*
 * Handles the modify card info button on the payment failure screen: it returns RESULT_OK to the
 * activity named in failure.sourceAct, then finishes.
 */
package com.zenbevio.secure.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class FailureModifyCardClick implements View.OnClickListener {
    final PayFailure failure;

    FailureModifyCardClick(final PayFailure failure) {
        this.failure = failure;
    }

    @Override
    public void onClick(final View v) {
        // The literal-first equals handles a null sourceAct; unknown values leave the screen open
        // with no result set.
        if ("PayMain".equals(failure.sourceAct)) {
            final Intent intent = new Intent(failure, PayMain.class);
            // The pay_failure_modifycardinfo value is how the caller tells this choice apart from
            // exit and other card.
            intent.putExtra("click_btn", "pay_failure_modifycardinfo");
            intent.putExtra("ret_msg", failure.retMsg);
            failure.setResult(Activity.RESULT_OK, intent);
            failure.finish();
        } else if ("PaySendSMS".equals(failure.sourceAct)) {
            final Intent intent = new Intent(failure, PaySendSMS.class);
            intent.putExtra("click_btn", "pay_failure_modifycardinfo");
            intent.putExtra("ret_msg", failure.retMsg);
            failure.setResult(Activity.RESULT_OK, intent);
            failure.finish();
        }
    }
}
