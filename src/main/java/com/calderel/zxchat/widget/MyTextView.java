/*
 * A TextView subclass that adds nothing beyond the constructor used for XML inflation.
 */
package com.calderel.zxchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 列表中显示消息内容的 TextView
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
