/*
 * Shows contacts with avatar and display name, plus a letter title on the first row of each letter
 * run. letters must run parallel to the contact list. Among the SectionIndexer methods, only
 * getPositionForSection maps a section to a row: getSections returns null, and every position
 * reports section 0.
 */
package com.calderel.zxchat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.entity.ImContact;
import com.calderel.zxchat.manager.image.ImageUtils;
import com.calderel.zxchat.utils.ZxChatStringUtils;

import java.util.List;

/**
 * 按拼音排好的好友列表，letters 与好友一一对应（首字母），同一字母只在第一行显示字母标题
 */
public class MyFriendAdapter extends BaseListAdapter<ImContact> implements SectionIndexer {

	private List<Character> letters;

	public MyFriendAdapter(Context context, List<ImContact> values, List<Character> letters) {
		super(context, values);
		this.letters = letters;
	}

	@Override
	protected View getItemView(View convertView, int position) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.zxchat_haoyou_child_item, null);
		TextView tv_category = (TextView) convertView.findViewById(R.id.tv_category_for_search);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_menu_child);
		ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
		ImContact contact = mValues.get(position);
		// Example: letters [A, A, B] puts titles on rows 0 and 2. Rows past the end of letters get
		// no title.
		if (position < letters.size() && (position == 0 || !letters.get(position).equals(letters.get(position - 1)))) {
			tv_category.setVisibility(View.VISIBLE);
			tv_category.setText(String.valueOf(letters.get(position)));
		} else {
			tv_category.setVisibility(View.GONE);
		}
		// The remarks name comes first, then the nickname, then the account name, and the chosen
		// one goes through deleteMH.
		String name = !ZxChatStringUtils.isNullOrEmpty(contact.RemarksName) ? contact.RemarksName
				: !ZxChatStringUtils.isNullOrEmpty(contact.nickname) ? contact.nickname : contact.name;
		tv_name.setText(ZxChatStringUtils.deleteMH(name));
		// LogoUrl is used when the contact has no portrait.
		String photo = ZxChatStringUtils.isNullOrEmpty(contact.potrait) ? contact.LogoUrl : contact.potrait;
		ImageUtils.setImage(photo, R.drawable.zxchat_user_avater_default, iv_icon);
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * 以该字母开头的第一个好友在列表中的位置（含列表头），没有时为 -1
	 */
	@Override
	public int getPositionForSection(int section) {
		// The section is read as a character code. Example: letters [A, A, B] with section 'B'
		// gives index 2 and returns 3.
		int index = letters.indexOf((char) section);
		return index == -1 ? -1 : index + 1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
