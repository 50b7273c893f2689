/*
 * Configures a full-width bottom PopupWindow whose three button labels come from the caller. The
 * first two buttons share itemsOnClick, which has to tell them apart by view id (btn_take_video or
 * btn_pick_video). The constructor does not show the popup; the caller must do that.
 */
package com.calderel.zxchat.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.solvivo.chat.comment.R;

/**
 * 底部弹出的三个按钮（如 录取视频 / 从相册选择 / 取消），前两个按钮的点击交给 itemsOnClick，取消关闭弹框
 */
public class BottomPopWindow extends PopupWindow {

	private View mMenuView;

	public BottomPopWindow(Activity context, View.OnClickListener itemsOnClick, String first, String second, String cancel) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with a null parent because a PopupWindow gives it none. Its root
		// layout params are therefore dropped, and width and height are set below instead.
		mMenuView = inflater.inflate(R.layout.zxchat_chat_video_bottom_pop, null);
		Button btn_take_video = (Button) mMenuView.findViewById(R.id.btn_take_video);
		Button btn_pick_video = (Button) mMenuView.findViewById(R.id.btn_pick_video);
		Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		btn_take_video.setText(first);
		btn_pick_video.setText(second);
		btn_cancel.setText(cancel);
		// Clicking either of these buttons does not dismiss the popup here. Only the cancel button
		// does.
		btn_take_video.setOnClickListener(itemsOnClick);
		btn_pick_video.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, together with the non-null background below, lets a back press or an outside
		// touch dismiss the popup.
		setFocusable(true);
		setAnimationStyle(R.style.zxchat_AnimBottom);
		// 0x80000000 is black at half alpha: the alpha byte is 0x80, or 128.
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}
}
