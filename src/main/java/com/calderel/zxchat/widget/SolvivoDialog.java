/*
 * Builds a title-less Dialog with a title, a message and up to two buttons. Builder collects the
 * texts and listeners. create then inflates the layout, hides the title when none was given, binds
 * each button, and sets the content view last. show is create followed by Dialog.show. Each button
 * click passes BUTTON_POSITIVE or BUTTON_NEGATIVE to its listener, or dismisses the dialog when no
 * listener was given.
 */
package com.calderel.zxchat.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvivo.chat.comment.R;

/**
 * 提示框：标题、内容和最多两个按钮（左为 positive，右为 negative），布局 R.layout.zxchat_solvivo_dialog_frame
 */
public class SolvivoDialog extends Dialog {

	public SolvivoDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public SolvivoDialog create() {
			final SolvivoDialog dialog = new SolvivoDialog(context);
			// requestWindowFeature has to run before setContentView, which is why create calls
			// setContentView at the very end.
			dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.zxchat_solvivo_dialog_frame, null);
			TextView tv_title = (TextView) layout.findViewById(R.id.diaolog_title_tv);
			TextView tv_message = (TextView) layout.findViewById(R.id.dialog_txt);
			Button btn_positive = (Button) layout.findViewById(R.id.dialog_comfirm_btn);
			Button btn_negative = (Button) layout.findViewById(R.id.dialog_cancel_btn);
			if (title == null) {
				tv_title.setVisibility(View.GONE);
			} else {
				tv_title.setText(title);
			}
			tv_message.setText(message);
			bind(dialog, btn_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, btn_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void bind(final SolvivoDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only a null text hides the button. An empty string still shows an empty button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A supplied listener replaces the default dismiss. That listener must close
					// the dialog itself if the dialog should go away.
					if (listener != null)
						listener.onClick(dialog, which);
					else
						dialog.dismiss();
				}
			});
		}

		public SolvivoDialog show() {
			SolvivoDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
