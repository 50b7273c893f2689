/*
 * Lists the members of the group named by the "serverid" extra, without the current user, and
 * returns the tapped member to the caller with RESULT_OK. The member's name goes under
 * remindresult, and a display name plus a trailing space goes under remindresult_nickname. nameOf
 * picks that display name, and the adapter shows the same one.
 */
package com.calderel.zxchat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.adapter.BaseListAdapter;
import com.calderel.zxchat.entity.ImChatGroupMember;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.manager.image.ImageUtils;
import com.calderel.zxchat.utils.ZxChatStringUtils;

import java.util.List;

/**
 * 群聊中输入 @ 后选择要提醒的群成员（不含自己）。
 * 返回 remindresult（成员的 IM 用户名）和 remindresult_nickname（接在 @ 后面的名字）。
 */
public class ChatSelectRemindList extends BaseActivity {

	private List<ImChatGroupMember> members;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_chat_select_remind_list);
		setTitle("选择提醒的人");
		setLeft("返回");
		setRight1("");
		members = new ImDbManager(this).getListChatGroupMember_removeMyself(getIntent().getStringExtra("serverid"));
		ListView lv = (ListView) findViewById(R.id.lv_remind);
		lv.setAdapter(new MemberAdapter(this, members));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImChatGroupMember member = members.get(position);
				Intent data = new Intent();
				data.putExtra("remindresult", member.name);
				// The trailing space separates the inserted mention from whatever is typed next.
				data.putExtra("remindresult_nickname", nameOf(member) + " ");
				setResult(RESULT_OK, data);
				// Leaving with the back key sets no result, so the caller gets the platform's
				// cancelled code.
				finish();
			}
		});
	}

	/**
	 * Picks the remarks name unchanged, else the nickname, else the account name; the last two go
	 * through deleteMH. Example: a member with an empty RemarksName and a set nickname shows the
	 * cleaned nickname.
	 */
	private static String nameOf(ImChatGroupMember member) {
		if (!ZxChatStringUtils.isNullOrEmpty(member.RemarksName))
			return member.RemarksName;
		if (!ZxChatStringUtils.isNullOrEmpty(member.nickname))
			return ZxChatStringUtils.deleteMH(member.nickname);
		return ZxChatStringUtils.deleteMH(member.name);
	}

	private class MemberAdapter extends BaseListAdapter<ImChatGroupMember> {

		MemberAdapter(Context context, List<ImChatGroupMember> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.zxchat_chat_select_remind_item, null);
			ImChatGroupMember member = mValues.get(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(nameOf(member));
			// The group portrait is preferred, and LogoUrl is used when it is empty.
			String photo = ZxChatStringUtils.isNullOrEmpty(member.chat_group_potrait) ? member.LogoUrl : member.chat_group_potrait;
			ImageUtils.setImage(photo, R.drawable.zxchat_user_avater_default, (ImageView) convertView.findViewById(R.id.iv_left_icon));
			return convertView;
		}
	}
}
