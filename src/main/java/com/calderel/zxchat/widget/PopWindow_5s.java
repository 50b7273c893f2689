/*
 * A PopupWindow whose content is inflated from a layout and sized by the caller's width and
 * height. It appears with a bottom animation on a transparent background, and callers update the
 * countdown text through the public tv_last_time field.
 */
package com.calderel.zxchat.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.chat.comment.R;

/**
 * 录音最后 5 秒的倒计时提示，ContentView 为 R.layout.zxchat_call_agent_center_pop_5s
 */
public class PopWindow_5s extends PopupWindow {

	private View mMenuView;
	/**
	 * Looked up once in the constructor and public, so the owner writes the remaining time into it
	 * directly.
	 */
	public TextView tv_last_time;

	public PopWindow_5s(Activity context, View.OnClickListener itemsOnClick, int w, int h) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.zxchat_call_agent_center_pop_5s, null);
		tv_last_time = (TextView) mMenuView.findViewById(R.id.tv_last_5s);
		setContentView(mMenuView);
		setWidth(w);
		setHeight(h);
		setAnimationStyle(R.style.zxchat_AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
