/*
 * Binds each chat group in the list to a row with a fixed group icon and a label built from the
 * group's name and member count. Rows are recycled through convertView, so every view is set again
 * on each call.
 */
package com.calderel.zxchat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.entity.ImChatGroup;
import com.calderel.zxchat.utils.ZxChatStringUtils;

import java.util.List;

/**
 * 群列表：群名和人数
 */
public class QChatListAdapter extends BaseListAdapter<ImChatGroup> {

	public QChatListAdapter(Context context, List<ImChatGroup> values) {
		super(context, values);
	}

	@Override
	protected View getItemView(View convertView, int position) {
		// A new row is inflated only when no recycled view is passed in. A recycled row keeps its
		// views, and they get fresh values below.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.zxchat_qun_chat_list_item, null);
		ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_qun_icon);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_qun_name);
		ImChatGroup group = mValues.get(position);
		iv_icon.setImageResource(R.drawable.zxchat_group_allchat);
		// An empty name falls back to the literal label. For name "Sales" and count "5" the label
		// is "Sales(5人)"; an empty count leaves the name alone.
		String name = ZxChatStringUtils.isNullOrEmpty(group.name) ? "群聊" : group.name;
		if (!ZxChatStringUtils.isNullOrEmpty(group.count))
			name = name + "(" + group.count + "人)";
		tv_name.setText(name);
		return convertView;
	}
}
