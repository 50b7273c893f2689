/*
 * Shows a fixed help layout under the shared title bar, with back on the left and no right button.
 */
package com.calderel.zxchat.activity;

import android.os.Bundle;

import com.solvivo.chat.comment.R;

/**
 * 网络不可用时的帮助说明
 */
public class NetErrorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_net_error);
		setTitle("网络连接不可用");
		setLeft("返回");
		setRight1("");
	}
}
