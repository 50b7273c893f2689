/*
 * A two-button Dialog. Its texts are stored at construction and applied in onCreate, which runs on
 * the first show. Both buttons forward to the listener from setDialogClickListener. The listener
 * is read at click time, so it may be set before or after show. Neither button dismisses the
 * dialog on its own, so the listener has to call dismiss if the dialog should close.
 */
package com.calderel.zxchat.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solvivo.chat.comment.R;

/**
 * 两个按钮的提示框，布局 R.layout.zxchat_chat_custom_dialog
 */
public class ChatCustomDialog extends Dialog {

	public interface OnCustomDialogClickListener {
		void onLeftClick();

		void onRightClick();
	}

	private String title, message, leftText, rightText;
	private OnCustomDialogClickListener listener;

	public ChatCustomDialog(Context context, String title, String message, String leftText, String rightText) {
		super(context);
		this.title = title;
		this.message = message;
		this.leftText = leftText;
		this.rightText = rightText;
	}

	public void setDialogClickListener(OnCustomDialogClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zxchat_chat_custom_dialog);
		TextView tv_title = (TextView) findViewById(R.id.diaolog_title_tv);
		TextView tv_message = (TextView) findViewById(R.id.dialog_txt);
		Button btn_left = (Button) findViewById(R.id.dialog_cancel_btn);
		Button btn_right = (Button) findViewById(R.id.dialog_comfirm_btn);
		// A null or empty title hides the title view, leaving the message alone. The message and
		// button texts are set even when they are null.
		if (title == null || title.length() == 0)
			tv_title.setVisibility(View.GONE);
		else
			tv_title.setText(title);
		tv_message.setText(message);
		btn_left.setText(leftText);
		btn_right.setText(rightText);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, the button does nothing.
				if (listener != null)
					listener.onLeftClick();
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onRightClick();
			}
		});
	}
}
