/*
 * Handles clicks on an alert's positive or negative button. When the clicked view is one of them
 * and the controller holds a message for it, a copy of that message is sent to its target. Then a
 * message with what 1 and the dialog interface is always sent to the controller's handler.
 */
package com.zenbevio.secure.widget;

import android.os.Message;
import android.view.View;

class AlertButtonClickListener implements View.OnClickListener {
	final LLAlertController controller;

	AlertButtonClickListener(LLAlertController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
		Message message = null;
		if (view == controller.mButtonPositive && controller.mButtonPositiveMessage != null) {
			// Message.obtain(Message) returns a new copy, so the stored message stays reusable for
			// later clicks.
			message = Message.obtain(controller.mButtonPositiveMessage);
		} else if (view == controller.mButtonNegative && controller.mButtonNegativeMessage != null) {
			message = Message.obtain(controller.mButtonNegativeMessage);
		}
		if (message != null) {
			message.sendToTarget();
		}
		// Post a message so we dismiss after the above handlers are executed
		controller.mHandler.obtainMessage(1, controller.mDialogInterface).sendToTarget();
	}
}
