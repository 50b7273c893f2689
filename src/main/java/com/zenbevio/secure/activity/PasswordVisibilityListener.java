/*
 * Shows or masks the text in passwordEdit on the find-password screen as the checkbox is checked
 * or cleared.
 */
package com.zenbevio.secure.activity;

import android.text.InputType;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final PayFindPayPasswd passwd;

    PasswordVisibilityListener(final PayFindPayPasswd passwd) {
        this.passwd = passwd;
    }

    @Override
    public void onCheckedChanged(final CompoundButton btn, final boolean isChecked) {
        if (isChecked) {
            // Both input types keep TYPE_CLASS_TEXT, because a variation only has meaning inside
            // its class; VISIBLE_PASSWORD shows the characters and PASSWORD masks them.
            passwd.passwordEdit.setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwd.passwordEdit.setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
