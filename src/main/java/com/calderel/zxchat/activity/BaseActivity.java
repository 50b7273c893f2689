/*
 * Base for the chat screens. A subclass calls setView once in onCreate, after super.onCreate, to
 * stack the shared title bar above its own layout. It then fills the bar with setTitle, setLeft
 * and setRight1. A tap on the bar's left area finishes the screen, and a tap on its right area
 * goes to handleHeaderEventRight1, which subclasses override.
 */
package com.calderel.zxchat.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.utils.ZxChatStringUtils;

/**
 * 聊天模块界面的基类。setView 在标题栏（R.layout.zxchat_z_header）下面放入界面布局；
 * 标题栏左边默认关闭界面，右边交给 handleHeaderEventRight1。
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Set to this activity in onCreate so that anonymous listeners in subclasses can pass it where
	 * a Context is needed.
	 */
	protected Context mContext;

	/**
	 * 标题栏按钮交给外层 Activity 处理时的回调
	 */
	public interface IM_OnClickRightBtnListener {
		void handlerRightBtn();

		void handlerMiddle();

		void handlerMiddle2();

		void handlerRightBtn2();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, so this runs here,
		// ahead of any setView call from a subclass.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
	}

	/**
	 * 标题栏加界面布局
	 */
	protected void setView(int layout) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(this);
		View header = inflater.inflate(R.layout.zxchat_z_header, root, false);
		root.addView(header);
		View content = inflater.inflate(layout, root, false);
		// Height 0 with weight 1 makes the content take all the height the header leaves over.
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// -1 means the host gave no color, and the header keeps the background from its layout. As
		// an int, -1 is also opaque white, so that exact color cannot be chosen through this call.
		int color = ChatManager.getInstance().getChatInterFacesByView() != null
				? ChatManager.getInstance().getChatInterFacesByView().getTitleBarBackgroundColor() : -1;
		if (color != -1)
			header.setBackgroundColor(color);
		// The header areas get listeners only here, so screens that do not call setView have no
		// working header buttons.
		findViewById(R.id.ll_header_left).setOnClickListener(this);
		findViewById(R.id.ll_header_right).setOnClickListener(this);
	}

	public void setTitle(String title) {
		TextView tv = (TextView) findViewById(R.id.tv_header_middle);
		// The view is null when setView was not called, and then the title is skipped without
		// error.
		if (tv != null)
			tv.setText(title);
	}

	protected void setLeft(String text) {
		TextView tv = (TextView) findViewById(R.id.tv_header_left);
		if (tv != null)
			tv.setText(text);
	}

	/**
	 * 右边按钮的文字，空时隐藏按钮
	 */
	protected void setRight1(String text) {
		View ll = findViewById(R.id.ll_header_right);
		TextView tv = (TextView) findViewById(R.id.tv_header_right);
		if (ll == null || tv == null)
			return;
		tv.setText(text);
		ll.setVisibility(ZxChatStringUtils.isNullOrEmpty(text) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_header_left) {
			finish();
		} else if (v.getId() == R.id.ll_header_right) {
			handleHeaderEventRight1(v);
		}
	}

	/**
	 * 标题栏右边按钮
	 */
	protected void handleHeaderEventRight1(View v) {
	}
}
