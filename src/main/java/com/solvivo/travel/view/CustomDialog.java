/*
 * Builds a title-less dialog from the dialog layout, with a message and up to two buttons. Builder
 * collects the text and listeners. create inflates the layout, sets the message and wires each
 * button. A button with no text is hidden. A shown button calls its listener with the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE, or dismisses the dialog when no listener was given.
 */
package com.solvivo.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solvivo.travel.R;

/**
 * 自定义样式的提示框：一段文字加"取消"、"确定"两个按钮
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Must come before setContentView, since requestWindowFeature fails once content has
			// been added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog, null);
			((TextView) layout.findViewById(R.id.tv_dialog_message)).setText(message);
			Button positive = (Button) layout.findViewById(R.id.positiveButton);
			Button negative = (Button) layout.findViewById(R.id.negativeButton);
			if (positiveButtonText != null) {
				positive.setText(positiveButtonText);
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A given listener replaces the default dismiss, so it has to dismiss the
						// dialog itself if that is wanted.
						if (positiveButtonClickListener != null) {
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						} else {
							dialog.dismiss();
						}
					}
				});
			} else {
				// Without text there is no positive button at all, even if a listener was passed.
				positive.setVisibility(View.GONE);
			}
			if (negativeButtonText != null) {
				negative.setText(negativeButtonText);
				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						} else {
							dialog.dismiss();
						}
					}
				});
			} else {
				negative.setVisibility(View.GONE);
			}
			// Each create builds a new dialog from the builder's fields as they are at that
			// moment.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
