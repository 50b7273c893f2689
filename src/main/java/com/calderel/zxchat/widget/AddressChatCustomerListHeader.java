/*
 * Builds one row per map in items when constructed. Later edits to a map's title or icon are not
 * shown. The click handler reads jumpActivity at click time, so a changed target is picked up.
 */
package com.calderel.zxchat.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.R;

import java.util.HashMap;
import java.util.List;

/**
 * 通讯录列表头：每项 {title, icon, jumpActivity}，点击打开 jumpActivity
 */
public class AddressChatCustomerListHeader extends LinearLayout {

	public AddressChatCustomerListHeader(final Context context, List<HashMap<String, Object>> items) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (final HashMap<String, Object> item : items) {
			// Inflating with attachToRoot false keeps the row's layout params from this parent,
			// and addView below attaches the row.
			View row = inflater.inflate(R.layout.zxchat_chat_customer_list_header_item, this, false);
			ImageView icon = (ImageView) row.findViewById(R.id.zxchat_chat_customer_list_header_item_icon);
			TextView title = (TextView) row.findViewById(R.id.zxchat_chat_customer_list_header_item_title);
			// A missing or non-Integer icon leaves the image set in the layout.
			if (item.get("icon") instanceof Integer)
				icon.setImageResource((Integer) item.get("icon"));
			// String.valueOf turns a missing title into the text "null".
			title.setText(String.valueOf(item.get("title")));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Object jump = item.get("jumpActivity");
					// Any value that is not a Class, including null, makes the click do nothing.
					if (jump instanceof Class)
						context.startActivity(new Intent(context, (Class<?>) jump));
				}
			});
			addView(row);
		}
	}
}
