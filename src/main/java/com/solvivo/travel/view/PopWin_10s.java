/*
 * A bottom popup that inflates the call_pop_5s layout at a caller-given size on a transparent
 * background and exposes the text view found as tv_last_5s through tv_last_time for callers to
 * update. Unlike PopWin, it is not set focusable and its text view is an instance field.
 */
package com.solvivo.travel.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.travel.R;

/**
 * @Description 按住录音popwin
 */
public class PopWin_10s extends PopupWindow {
	
	
	private View mMenuView;
	public static ImageView im_left,im_right;
	public TextView tv_last_time;

	public PopWin_10s(Activity context, View.OnClickListener itemsOnClick, int widthshine, int heightshine) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.call_pop_5s, null);
		
		tv_last_time = (TextView) mMenuView.findViewById(R.id.tv_last_5s);

		this.setContentView(mMenuView);

		this.setWidth(widthshine);
		this.setHeight(heightshine);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);

	}
}
