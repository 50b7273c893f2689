/*
 * A ListView that declines to intercept a drag once its summed horizontal movement exceeds its
 * vertical movement, leaving horizontal swipes to its children while vertical drags go to the
 * list's own handling.
 */
package com.solvivo.travel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.solvivo.travel.util.UtilLog;

public class PagerListView extends ListView{
	private float xDistance, yDistance, xLast, yLast;

	public PagerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		ViewConfiguration.getTouchSlop();  
	}

	public PagerListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerListView(Context context) {
		this(context, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Totals restart on each down press, so every gesture is judged on its own.
			xDistance = yDistance = 0f;
			UtilLog.i("listview", "down");
			xLast = ev.getX();
			yLast = ev.getY();  
			break;

		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();	
			UtilLog.i("listview", "move");
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;

			// Moves of (10,2) then (10,3) total 20 against 5, so the list does not intercept.
			if(xDistance > yDistance) {
				return false;
			}
			break;
		}	
		return super.onInterceptTouchEvent(ev);
	}
}
