/*
 * Shows a layout above the keyguard and registers itself with ChatManager while it exists.
 */
package com.calderel.zxchat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.comment.manage.ChatManager;

/**
 * 锁屏时显示在锁屏之上的页面，ChatManager 记住它，屏幕点亮时由 ScreenBroadcastReceiver 关闭
 */
public class LockActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.zxchat_lock);
		ChatManager.getInstance().initLockActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The registration is cleared only if it still points to this instance, so a newer
		// instance that has already registered is left in place.
		if (ChatManager.getInstance().getLockActivity() == this)
			ChatManager.getInstance().initLockActivity(null);
		super.onDestroy();
	}
}
