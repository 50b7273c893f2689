/*
 * Opens the intro screen from PayMain for a result with request code 99 and replaces the default
 * launch animation.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;
import android.view.View;

import com.zenbevio.secure.R;

class OpenIntroFromMainClick implements View.OnClickListener {
    final PayMain main;

    OpenIntroFromMainClick(final PayMain main) {
        this.main = main;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        final Intent intent = new Intent(main, PayIntro.class);
        main.startActivityForResult(intent, 99);
        // This must run right after startActivityForResult so the two animations apply to this
        // launch.
        main
                .overridePendingTransition(R.anim.qz_comm_slide_in_from_left,
                        R.anim.qz_comm_stack_push);
    }

}
