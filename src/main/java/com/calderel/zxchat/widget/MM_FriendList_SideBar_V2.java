/*
 * Draws the 27 entries "#" and A to Z down the full view height and highlights the touched letter.
 * It reports each newly touched letter to a listener and to an optional centre TextView. Touches
 * are handled in dispatchTouchEvent: each down or move works out the row under the finger and
 * reacts only when it differs from the current one, while up or cancel clears the highlight and
 * hides the TextView. LETTERS is package-visible and is also read by MM_FriendList_SideBar.
 */
package com.calderel.zxchat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条（# A-Z）。手指所在的字母交给监听，并显示在中间的 TextView 上。
 */
public class MM_FriendList_SideBar_V2 extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	/**
	 * Index of the highlighted letter. The value -1 means none and matches no row in onDraw.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public MM_FriendList_SideBar_V2(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height == 0)
			return;
		float singleHeight = (float) height / LETTERS.length;
		paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			// The colour is set per letter because only the row equal to choose gets the highlight
			// colour.
			paint.setColor(i == choose ? Color.parseColor("#38b7ea") : Color.parseColor("#666666"));
			canvas.drawText(LETTERS[i], width / 2f, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int height = getHeight();
		if (height == 0)
			return true;
		// Example: height 540 and y 100 give 100/540*27 = 5.0, which is 5, the letter "E". The
		// cast truncates toward zero, so a Y just above the top still yields 0, the "#" row.
		int index = (int) (event.getY() / height * LETTERS.length);
		// Up and cancel are checked before the range test, so the highlight is cleared even when
		// the finger leaves the strip.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textView != null)
				textView.setVisibility(View.INVISIBLE);
			invalidate();
			return true;
		}
		// Comparing with choose stops repeated callbacks while the finger stays within one row. An
		// out-of-range row leaves the last letter chosen.
		if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (listener != null)
				listener.onTouchingLetterChanged(LETTERS[index]);
			if (textView != null) {
				textView.setText(LETTERS[index]);
				textView.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		return true;
	}
}
