/*
 * Shows the text from the "message" extra in a dialog that a tap outside cannot dismiss.
 * Confirming opens the host's break activity, if ChatManager has one, then closes the dialog.
 */
package com.calderel.zxchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.comment.manage.ChatManager;

/**
 * 被迫下线（其他终端登录、密码修改、离职）时的提示；确定后打开宿主给的重新登录界面
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zxchat_dialog_chat_alert);
		// Only the OK button can close the dialog.
		setFinishOnTouchOutside(false);
		TextView message = (TextView) findViewById(R.id.dialog_alert_message);
		message.setText(getIntent().getStringExtra("message"));
		TextView ok = (TextView) findViewById(R.id.dialog_alert_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Class<?> breakActivity = ChatManager.getInstance().getActivityStyle().getBreakActivity();
				if (breakActivity != null) {
					Intent intent = new Intent(DialogActivity.this, breakActivity);
					// NEW_TASK with CLEAR_TOP starts the target in a task and, if it is already in
					// that task, removes the activities above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				finish();
			}
		});
	}
}
