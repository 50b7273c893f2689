/*
 * Opens the intro screen from PayException for a result with request code 18, with no extras and
 * the default animation.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;
import android.view.View;

class OpenIntroClick implements View.OnClickListener {
    final PayException exception;

    OpenIntroClick(final PayException exception) {
        this.exception = exception;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        final Intent intent = new Intent(exception, PayIntro.class);
        exception.startActivityForResult(intent, 18);
    }
}
