/*
 * A Gallery that moves one item per fling, keeps fading edges at zero length, and on a tap calls
 * setStopAnim(true) then setAnim() on the activity, when that is a HouseDetailPicActivity.
 */
package com.solvivo.util.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.solvivo.travel.HouseDetailPicActivity;

public class PictureGallery extends Gallery {
	private Activity activity;
	float scale = getResources().getDisplayMetrics().density;
	/**
	 * 10 dp converted to pixels with rounding: density 2.0 gives (int) 20.5 = 20.
	 */
	int FLINGTHRESHOLD = (int) (10 * scale + 0.5f);

	public PictureGallery(Context context) {
		super(context);
	}

	public PictureGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PictureGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void setFadingEdgeLength(int length) {
		// Whatever length is requested, 0 is applied.
		super.setFadingEdgeLength(0);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Without a HouseDetailPicActivity from setActivity, only the default tap handling runs.
		if(activity instanceof HouseDetailPicActivity ){
			((HouseDetailPicActivity)activity).setStopAnim(true);
			((HouseDetailPicActivity)activity).setAnim();
		}
		return super.onSingleTapUp(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		// If the finger ended right of where it started, the gallery steps to the previous item;
		// otherwise it steps to the next.
		if (e2.getX() > e1.getX()) {
			return super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		}else {
			return super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
	}

	
}
