/*
 * Shows a grid of fixed emoji strings and keeps its own copy of the text in str. Each tap appends
 * the chosen emoji to str and passes the whole string to the callback. str is seeded once in the
 * constructor and is public, so the caller must reset it if the text is edited elsewhere;
 * otherwise the next tap builds on stale text.
 */
package com.calderel.zxchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.solvivo.chat.comment.R;

/**
 * 表情面板：点一个表情就把它接到当前文字后面，并把整段文字交给回调
 */
public class EmojiView extends LinearLayout {

	public interface ICoallBack {
		void onCallBack(String s);
	}

	/**
	 * Some entries are surrogate pairs and some are single chars, so one tap adds 1 or 2 to
	 * str.length().
	 */
	private static final String[] EMOJIS = { "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D",
			"\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE0E", "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83D\uDE31",
			"\uD83D\uDC4D", "\uD83D\uDC4C", "\uD83D\uDE4F", "\uD83D\uDC4F", "\u2764", "\uD83C\uDF39",
			"\uD83C\uDF89", "\uD83C\uDFE0", "\u2600", "\uD83C\uDF19", "\u2615" };

	/** 当前文字（含已选的表情） */
	public String str;
	private ICoallBack callBack;

	public EmojiView(Context context, AttributeSet attrs, String text) {
		super(context, attrs);
		str = text == null ? "" : text;
		// Because attachToRoot is true, the layout is added under this view and this view is
		// returned, so findViewById searches it.
		View view = LayoutInflater.from(context).inflate(R.layout.zxchat_emoji_viewpager_item, this, true);
		GridView grid = (GridView) view.findViewById(R.id.chat_emoji_grid);
		// No TextView id is given, so zxchat_simple_list_item_speed must be a single TextView. The
		// click position equals the array index.
		grid.setAdapter(new ArrayAdapter<String>(context, R.layout.zxchat_simple_list_item_speed, EMOJIS));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// No length limit is applied. Without a callback, str still grows.
				str = str + EMOJIS[position];
				if (callBack != null)
					callBack.onCallBack(str);
			}
		});
	}

	public void setonCallBack(ICoallBack callBack) {
		this.callBack = callBack;
	}
}
