/*
 * Back action for PayMain: goes back one page of viewFlipper, or on the first page either finishes
 * at once or asks the user to confirm cancelling.
 */
package com.zenbevio.secure.activity;

import android.view.View;

import java.util.List;

class PayMainBackClick implements View.OnClickListener {
    final PayMain main;

    PayMainBackClick(final PayMain main) {
        this.main = main;
    }

    @Override
    public void onClick(final View v) {

        if (main.viewFlipper.getDisplayedChild() != 0) { // 不在第一页时返回上一页
            // Both panels are cleared before going back, so input typed on the later page does not
            // carry over.
            main.cardInfoPanel.clearInputs();
            main.userInfoPanel.clearInputs();
            main.showPreviousView();
        } else {
            List mList = main.getFailureActivityList();
            // A non-empty failure activity list finishes PayMain without asking; a null or empty
            // list shows the cancel dialog.
            if (mList != null && mList.size() > 0) {
                main.finish();
            } else {
                main.showCancelDialog();
            }
        }
    }

}
