/*
 * Closes the gesture-password dialog on PayBankList and, only when flag is "4", stores the moment
 * of closing under gesture_pwd in shared preferences.
 */
package com.zenbevio.secure.activity;

import android.os.SystemClock;
import android.view.View;

class GesturePwdTimeClick implements View.OnClickListener {
    final PayBankList bankList;

    GesturePwdTimeClick(final PayBankList bankList, final String flag) {
        this.bankList = bankList;
        this.flag = flag;
    }

    private final String flag;

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        bankList.gestureDialog.dismiss();
        if ("4".equals(flag)) { // 记录本次关闭的时间
            // elapsedRealtime counts milliseconds since boot, so the stored value can only be
            // compared with readings taken before the next reboot; commit() writes synchronously.
            bankList.getSharedPrefs().edit()
                    .putLong("gesture_pwd", SystemClock.elapsedRealtime())
                    .commit();
        }
    }
}
