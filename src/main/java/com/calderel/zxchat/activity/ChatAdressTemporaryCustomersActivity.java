/*
 * Lists the recent contacts stored locally and acts on a tap in one of two modes, chosen by the
 * "fromWhere" extra. In forwarding mode, the message map from the intent goes to
 * RecentContactActivity.transmit with the tapped contact's user name, and this screen closes.
 * Otherwise ChatActivity opens with that user name and nickname. The adapter shows the nickname,
 * or the user name when the nickname is empty.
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
import com.calderel.zxchat.entity.SolviVoIMTempContact;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.manager.image.ImageUtils;
import com.calderel.zxchat.utils.ZxChatStringUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 通讯录中的最近联系人（打开过聊天的人，SolviVoIMTempContact 表）。点一个人开始聊天；
 * 转发时（fromWhere 为 zhuanfa）把 Bundle "map" 中的消息转发给他。
 */
public class ChatAdressTemporaryCustomersActivity extends BaseActivity {

	private List<SolviVoIMTempContact> contacts;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_temporary_customers_list);
		setTitle("最近联系人");
		setLeft("返回");
		// Empty text hides the right header area.
		setRight1("");
		final boolean isTransmit = "zhuanfa".equals(getIntent().getStringExtra("fromWhere"));
		// The map stays null outside forwarding mode; the click handler reads it only when
		// isTransmit is true.
		final HashMap<String, String> map = isTransmit ? (HashMap<String, String>) getIntent().getExtras().get("map") : null;
		ListView lv = (ListView) findViewById(R.id.lv_contact);
		TextView tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		// This is the same query RecentContactActivity uses. It is loaded once, so the rows do not
		// change while the screen is open.
		contacts = new ImDbManager(this).getAllImRecentContact();
		tv_nodata.setVisibility(contacts.size() == 0 ? View.VISIBLE : View.GONE);
		lv.setAdapter(new ContactAdapter(this, contacts));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SolviVoIMTempContact contact = contacts.get(position);
				if (isTransmit) {
					// Both branches identify the contact by userName, so forwarding and chatting
					// reach the same account.
					RecentContactActivity.transmit(mContext, map, contact.userName);
					finish();
				} else {
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("form", contact.userName);
					intent.putExtra("nickname", contact.nickName);
					startActivity(intent);
				}
			}
		});
	}

	private class ContactAdapter extends BaseListAdapter<SolviVoIMTempContact> {

		ContactAdapter(Context context, List<SolviVoIMTempContact> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			// A row is inflated only when no recycled view is offered, and the text and avatar are
			// reset on every call.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.zxchat_activity_temporary_item, null);
			SolviVoIMTempContact contact = mValues.get(position);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_left_icon);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
			// A nickname is shown as stored; only the user name fallback goes through deleteMH.
			tv.setText(ZxChatStringUtils.isNullOrEmpty(contact.nickName) ? ZxChatStringUtils.deleteMH(contact.userName)
					: contact.nickName);
			ImageUtils.setImage(contact.logoUrl, R.drawable.zxchat_user_avater_default, iv);
			return convertView;
		}
	}
}
