/*
 * Button handler that opens the system wireless settings from the given context, then cancels the
 * dialog; the context must be able to start an activity.
 */
package com.zenbevio.secure.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class SettingsClickListener implements DialogInterface.OnClickListener {

	private final Context context;

	SettingsClickListener(Context context) {
		this.context =  context;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		dialog.cancel();
	}
}
