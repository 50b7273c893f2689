/*
 * Opens the intro screen from the pattern lock screen with request code 18, so its result returns
 * to the pattern screen.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;
import android.view.View;

class PatternLockIntroClick implements View.OnClickListener {
	final PatternLock patternLock;
	PatternLockIntroClick(PatternLock patternlock) {
		patternLock = patternlock;
	}

	public void onClick(View view) {
		Intent intent = new Intent(patternLock, PayIntro.class);
		patternLock.startActivityForResult(intent, 18);
	}
}
