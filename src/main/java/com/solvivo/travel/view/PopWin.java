/*
 * A bottom popup for voice recording that inflates the call_pop layout and exposes its image and
 * hint views through static fields. Static methods switch the popup between the normal recording,
 * cancel, too-short and timeout states by changing the left icon, the visibility of the right
 * animation and the hint text. Because the fields are static, these methods act on the most
 * recently constructed popup and need one to have been built first.
 */
package com.solvivo.travel.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.travel.R;

/**
 * @Description 带声音恢复动画的popupwin
 */
public class PopWin extends PopupWindow {
	
	
	private View mMenuView;
	public static ImageView im_left,im_right;
	public static TextView tv_tishi;
	public static AnimationDrawable animationDrawable;
	

	public PopWin(Activity context, View.OnClickListener itemsOnClick, int widthshine, int heightshine) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.call_pop, null);
		
		im_left = (ImageView) mMenuView.findViewById(R.id.iv_left);
		im_right = (ImageView) mMenuView.findViewById(R.id.iv_right);
		// The right image holds the record animation resource, which changVoice reads back as an
		// AnimationDrawable.
		im_right.setImageResource(R.anim.record_anim);
		tv_tishi = (TextView) mMenuView.findViewById(R.id.tv_tishi);

		this.setContentView(mMenuView);

		this.setWidth(widthshine);
		this.setHeight(heightshine);
		// Focusable, so the popup can take input focus while shown.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// A fully transparent background.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);

	}
	
	public static void changVoice(int voice){
		animationDrawable = (AnimationDrawable) im_right.getDrawable();
	}
	
	public static void changeImg(){//时间过短
		im_right.setVisibility(View.GONE);
		tv_tishi.setText("录入时间过短");
	}
	
	public static void changeImg1(){//正常录音
		im_left.setBackgroundResource(R.drawable.pop_say);
		im_right.setVisibility(View.VISIBLE);
		tv_tishi.setText("手指上滑 取消发送");
	}
	
	public static void changeImg2(){//取消发送
		im_left.setBackgroundResource(R.drawable.say_cancle);
		im_right.setVisibility(View.GONE);
		tv_tishi.setText("松开手指 取消发送");
	}
	
	public static void changeImg3(){//超时
		im_right.setVisibility(View.GONE);
		tv_tishi.setText("录入时间超时");
	}

}
