/*
 * Turns a tap into a request to toggle an animation, and each fling into a single step to the
 * previous or next item, notifying an optional IPhotoGalleryListener first.
 */
package com.solvivo.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 功能：单击时让层隐藏；左、右快速滑动时切换图片
 * 
 */
public class PhotoGallery extends Gallery {

	/**
	 * Optional; while it is null every listener call is skipped.
	 */
	private IPhotoGalleryListener mListener;

	public void setPhotoGalleryListener(IPhotoGalleryListener listener) {
		mListener = listener;
	}

	public PhotoGallery(Context context) {
		super(context);
	}

	public PhotoGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	public PhotoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 单击时，启动隐藏和显示动画 **/
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (mListener != null) {
			mListener.handleAnim();
		}
		return super.onSingleTapUp(e);
	}

	/** 左、右滑动时，向左或向右切换图片 **/
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean handled;
		// If the finger moved right, the left arrow key shows the previous item; otherwise the
		// right arrow key shows the next one. Either way a fling moves one item, whatever its
		// velocity.
		if (e2.getX() > e1.getX()) {
			if (mListener != null) {
				//快速左滑动时，去掉上一张图片的动画
				mListener.cancelLogic();
			}
			handled = super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			if (mListener != null) {
				//快速右滑动时，去掉下一张图片的动画
				mListener.handleLogic();
			}
			handled = super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return handled;
	}

	/** 接口，用来实现逻辑 **/
	public interface IPhotoGalleryListener {
		void cancelLogic();//左滑动时，停止上一张图片的动画并显示上一张

		void handleLogic();//右滑动时，停止下一张图片的动画并显示下一张

		void handleAnim();//单击时，启动隐藏和显示动画
	}
}
