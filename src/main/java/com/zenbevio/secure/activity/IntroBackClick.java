/*
 * Back button on the intro screen; the whole job is handed to intro.goBack().
 */
package com.zenbevio.secure.activity;

import android.view.View;

class IntroBackClick implements View.OnClickListener {
    final PayIntro intro;

    IntroBackClick(final PayIntro intro) {
        this.intro = intro;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        intro.goBack();
    }
}
