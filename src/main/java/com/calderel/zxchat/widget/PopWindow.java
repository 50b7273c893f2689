/*
 * Builds the voice-recording popup from the zxchat_call_agent_center_pop layout and offers static
 * methods that swap its icon and hint text for each recording state. The constructor stores the
 * inflated views in static fields, so the static methods act on the most recently built popup and
 * need a constructor call first.
 */
package com.calderel.zxchat.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.chat.comment.R;

/**
 * ContentView为R.layout.zxchat_call_agent_center_pop的PopupWindow类
 * 
 */
public class PopWindow extends PopupWindow {

    /**
     * These static fields are shared by every instance; each construction replaces them.
     */
    public static ImageView im_left;
    public static ImageView im_right;
    public static TextView tv_tishi;
    private View mMenuView;
    public static AnimationDrawable animationDrawable;

    public PopWindow(Activity context, View.OnClickListener itemsOnClick, int w, int h) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.zxchat_call_agent_center_pop, null);
        im_left = (ImageView) mMenuView.findViewById(R.id.im_left);
        im_right = (ImageView) mMenuView.findViewById(R.id.im_right);
        // changVoice later reads this drawable back as an AnimationDrawable.
        im_right.setImageResource(R.drawable.zxchat_switchimage);
        tv_tishi = (TextView) mMenuView.findViewById(R.id.tv_tishi);
        setContentView(mMenuView);
        // 设置SelectPicPopupWindow的View
        setWidth(w);
        // 设置SelectPicPopupWindow弹出窗体的宽
        setHeight(h);
        // 设置SelectPicPopupWindow弹出窗体的高
        setFocusable(false);
        // 设置SelectPicPopupWindow弹出窗体不获取焦点
        setAnimationStyle(R.style.zxchat_AnimBottom);
        // 设置SelectPicPopupWindow弹出窗体动画效果
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 实例化一个ColorDrawable颜色为全透明
        setBackgroundDrawable(dw);
        // 设置SelectPicPopupWindow弹出窗体的背景


    }

    /**
     * Stores im_right's current drawable in animationDrawable; the cast throws ClassCastException
     * if that drawable is not an AnimationDrawable.
     */
    public static void changVoice(int level) {

        animationDrawable = (AnimationDrawable) im_right.getDrawable();

    }

    /**
     * 录入时间过短时调用
     */
    public static void changeImg() {
        // changeImg, changeImg2 and changeImg3 hide im_right; only changeImg1 shows it again, so
        // going back to the normal prompt needs changeImg1.
        im_left.setBackgroundResource(R.drawable.zxchat_res_time_err);
        im_right.setVisibility(View.GONE);
        tv_tishi.setText("录入时间过短");
    }

    /**
     * 显示手指上滑取消发送的提示
     */
    public static void changeImg1() {

        im_left.setBackgroundResource(R.drawable.zxchat_res_pop_say);
        im_right.setVisibility(View.VISIBLE);
        tv_tishi.setText("手指上滑 取消发送");

    }

    /**
     * 手指上滑取消时调用
     */
    public static void changeImg2() {

        im_left.setBackgroundResource(R.drawable.zxchat_res_say_cancle);
        im_right.setVisibility(View.GONE);
        tv_tishi.setText("松开手指 取消发送");

    }

    /**
     * 录入时间超时时调用
     */

    public static void changeImg3() {
        im_left.setBackgroundResource(R.drawable.zxchat_res_time_err);
        im_right.setVisibility(View.GONE);
        tv_tishi.setText("录入时间超时");
    }

}
