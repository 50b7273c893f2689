/*
 * Shows the settings screen for a one-to-one chat: the other party's avatar and shortened name, an
 * add icon and a row that opens the chat history. onCreate binds the views, reads the intent
 * extras, then resolves a display name and avatar from the local temporary-contact table. It picks
 * the lookup key and loads the stored ImContact. initViews must run before getIntents, because
 * initDatas2 uses the db field, tv_name and iv_headlogo that it creates. Taps on the history row,
 * back header, add icon and avatar are handled in onClick. GetData holds a remote lookup whose
 * result refreshes the name and avatar with several fallbacks.
 */
package com.calderel.zxchat.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.bean.ChatUserInfo;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.entity.ImChatGroupMember;
import com.calderel.zxchat.entity.ImContact;
import com.calderel.zxchat.manager.ChatDbManager;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.manager.image.ImageUtils;
import com.calderel.zxchat.utils.ZxChatStringUtils;

public class ChatSettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout chatMessageRL;
	private ImageView iv_headlogo;
	private TextView tv_name;
	private ImageView iv_addlogo;
	/**
	 * Key for the local contact lookup and for the add and detail screens: agentName when present,
	 * else formwhere, otherwise left null.
	 */
	private String username;
	private ImContact imContactInfo;
	private ImDbManager db;
	private LinearLayout ll_header_left;
	String name;
	String onLine;
	String group_name;
	String form;
	private ChatDbManager chatDbManager;
	private String imageUrl;
	/**
	 * The two ends of the conversation. Whichever is not the logged-in IM user is treated as the
	 * other party.
	 */
	private String formwhere;
	private String sendtowhere;
	private ImChatGroupMember member;
	/**
	 * Starts empty so the avatar click adds no nickname extra until a lookup assigns one. If
	 * initDatas2 assigns null, that check passes and a null extra is put.
	 */
	private String nickname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_activity_chat_setting);
		setLeft("返回");
		setTitle("聊天设置");
		setRight1("");
		// At this first call formwhere and group_name are still null, so isMyContact is queried
		// with nulls.
		initViews();
		getIntents();
		// the add icon's visibility again, now that formwhere and group_name are known
		initViews();
		initDatas();
		fillDatas();
		registerListener();
	}

	private void getIntents() {

		name = getIntent().getStringExtra("agentName");
		onLine = getIntent().getStringExtra("onLine");
		form = getIntent().getStringExtra("form");
		formwhere = getIntent().getStringExtra("formwhere");
		sendtowhere = getIntent().getStringExtra("sendtowhere");
		group_name = getIntent().getStringExtra("group_name");
		member = (ImChatGroupMember) getIntent().getSerializableExtra("member");
		initDatas2(formwhere, sendtowhere);

	}

	/**
	 * Example: own id "a", formwhere "a", sendtowhere "b" gives sendname "b". With formwhere "b",
	 * sendname stays "b".
	 */
	private void initDatas2(String formwhere, String sendtowhere) {
		chatDbManager = new ChatDbManager(this);
		String myid = ChatInit.getImusername();
		String sendname = formwhere;
		if (TextUtils.equals(sendname, myid)) {
			sendname = sendtowhere;
		}
		String photourl = db.getPhotourlForTempContact(sendname);
		nickname = db.getNickNameForTempContact(sendname);
		// The nickname stored for the temporary contact wins. The other party's id is shown only
		// when there is none, and if both are null the name view keeps its text.
		if (nickname != null) {
			setName(nickname);

		} else {
			if (sendname != null) {
				setName(sendname);
			}
		}
		ImageUtils.setImage(photourl, R.drawable.zxchat_user_avater_default, iv_headlogo);

	}

	/**
	 * Each call also creates a fresh ImDbManager and re-queries isMyContact. onResume calls it
	 * again, so the add icon reflects the contact table every time the screen returns.
	 */
	private void initViews() {
		chatMessageRL = (RelativeLayout) findViewById(R.id.chat_group_chat_message_rl);
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
		iv_headlogo = (ImageView) findViewById(R.id.iv_headlogo);
		iv_addlogo = (ImageView) findViewById(R.id.iv_addlogo);
		db = new ImDbManager(mContext);
		boolean isMyContact = db.isMyContact(formwhere, group_name);
		if (isMyContact) {
			iv_addlogo.setVisibility(View.VISIBLE);

		} else {
			iv_addlogo.setVisibility(View.GONE);
		}
		tv_name = (TextView) findViewById(R.id.tv_name);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initViews();
	}

	/**
	 * When both name and formwhere are empty, username stays null and fillDatas then skips the
	 * lookup, leaving imContactInfo null.
	 */
	private void initDatas() {

		if (!ZxChatStringUtils.isNullOrEmpty(name)) {
			username = name;
		} else {
			if (!ZxChatStringUtils.isNullOrEmpty(formwhere)) {
				username = formwhere;
			}
		}
		db = new ImDbManager(this);
	}

	private void fillDatas() {
		if (!ZxChatStringUtils.isNullOrEmpty(username))
			imContactInfo = db.getContact(username);
	}

	/**
	 * Only the text after the last ':' is sent to the remote user-info call. For example, "x:y:42"
	 * sends "42", and a string with no colon is sent whole. Any exception while copying the
	 * fields, such as missing data, makes the method return null instead of a half-filled contact.
	 */
	private ImContact getInfoFromHtmlByUsername(String agentName) {

		String[] strs = agentName.split(":");
		ChatUserInfo info = ChatManager.getInstance().getChatInterFacesBySocketAndHttp().getUserInfo(strs[strs.length - 1]);
		ImContact contact = null;
		try {
			contact = new ImContact();
			contact.agentname = info.getData().TrueName;
			contact.SolvivoId = info.getData().SolvivoId;
			contact.SolvivoName = info.getData().SolvivoName;
			contact.LogoUrl = info.getData().LogoUrl;
			contact.CityName = info.getData().CityName;
			contact.OrgName = info.getData().OrgName;
			contact.Phone = info.getData().Phone;

			String nickname = info.getData().TrueName;
			contact.TrueName = nickname;
			// An empty TrueName falls back to SolvivoName for the nickname.
			if (ZxChatStringUtils.isNullOrEmpty(nickname))
				contact.nickname = info.getData().SolvivoName;
			else
				contact.nickname = nickname;

			contact.Introduction = info.getData().Introduction;
			// imusername and username are copied from the locally loaded contact. An empty
			// imusername falls back to the agentName passed in.
			if (info != null)
				contact.imusername = imContactInfo.imusername;
			if (ZxChatStringUtils.isNullOrEmpty(contact.imusername))
				contact.imusername = agentName;

			contact.username = imContactInfo.username;

		} catch (Exception e) {
			e.printStackTrace();
			contact = null;
		}

		return contact;

	}

	/**
	 * A hidden add icon is made unclickable instead of getting the listener. That decision uses
	 * the visibility set during onCreate only.
	 */
	private void registerListener() {
		chatMessageRL.setOnClickListener(this);
		ll_header_left.setOnClickListener(this);
		if (iv_addlogo.getVisibility() == View.GONE)
			iv_addlogo.setClickable(false);
		else
			iv_addlogo.setOnClickListener(this);
		iv_headlogo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_group_chat_message_rl) {
			Intent chat_histoty_intent = new Intent(this, ChatMessagesActivity.class);
			chat_histoty_intent.putExtra("from", formwhere);
			// With no recipient known, the history is opened against the logged-in user's own IM
			// username.
			if (ZxChatStringUtils.isNullOrEmpty(sendtowhere))
				sendtowhere = ChatInit.getImusername();
			chat_histoty_intent.putExtra("sendto", sendtowhere);
			chat_histoty_intent.putExtra("chat_type", "chat_single");
			startActivity(chat_histoty_intent);
		} else if (v.getId() == R.id.ll_header_left) {
			finish();
		} else if (v.getId() == R.id.iv_addlogo) {
			Intent intent = new Intent();
			intent.setClass(this, ChatGroupMemberAddActivity.class);
			intent.putExtra("username", username);
			startActivity(intent);
		} else if (v.getId() == R.id.iv_headlogo) {
			Intent intent = new Intent();

			// The detail screen class comes from ChatManager's configured activity style, not a
			// fixed activity.
			intent.setClass(this, ChatManager.getInstance().getActivityStyle().getChatUserDetailActivity());
			if (member != null) {
				intent.putExtra("member", member);
			}
			if (!"".equals(nickname)) {
				intent.putExtra("nickname", nickname);
			}
			intent.putExtra("name", username);
			intent.putExtra("username", username);
			// agentName falls back to username when the intent carried no agentName.
			if (ZxChatStringUtils.isNullOrEmpty(name)) {
				intent.putExtra("agentName", username);
			} else {
				intent.putExtra("agentName", name);
			}
			startActivity(intent);
		}
	}

	/**
	 * Returns the part after the first ':', so "a:b:c" gives "b:c". With no colon, indexOf is -1
	 * and substring(0) keeps the whole string. A null input throws inside the try and comes back
	 * as null.
	 */
	private String getNickname(String name) {
		try {
			int i = name.indexOf(":");
			name = name.substring(i + 1, name.length());
		} catch (Exception e) {

		}
		return name;
	}

	// 显示聊天对象的名称，超过三个字符时截断
	private void setName(String name) {
		// Example: "Tom" is shown as is, while "Alexander" becomes "Ale...".
		if (name.length() < 4) {
			tv_name.setText(name);
		} else {
			tv_name.setText(name.substring(0, 3) + "...");
		}
	}

	/**
	 * Runs getInfoFromHtmlByUsername off the UI thread, then applies the result to the name and
	 * avatar views on the UI thread.
	 */
	class GetData extends AsyncTask<Void, Void, ImContact> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected ImContact doInBackground(Void... params) {
			return getInfoFromHtmlByUsername(ZxChatStringUtils.deleteMH(username));
		}

		@Override
		protected void onPostExecute(ImContact result) {

			super.onPostExecute(result);

			// No remote result and a local contact without a name: the name view shows formwhere
			// after deleteMH.
			if (result == null && ZxChatStringUtils.isNullOrEmpty(imContactInfo.name)) {
				setName(ZxChatStringUtils.deleteMH(formwhere));
			} else {

				// The remote lookup gave nothing usable, so the local contact supplies the name. A
				// stored remark name wins, then the contact's nickname, then its imusername, each
				// trimmed by getNickname.
				if (result == null || ZxChatStringUtils.isNullOrEmpty(result.agentname)) {
					if (imContactInfo != null && !ZxChatStringUtils.isNullOrEmpty(imContactInfo.username)) {
						nickname = getNickname(imContactInfo.username);
						String remarksName = db.getRemarkname(username);
						if (!ZxChatStringUtils.isNullOrEmpty(remarksName))
							setName(remarksName);
						else {
							if (!ZxChatStringUtils.isNullOrEmpty(imContactInfo.nickname))
								setName(getNickname(ZxChatStringUtils.deleteMH(imContactInfo.nickname)));
							else
								setName(getNickname(ZxChatStringUtils.deleteMH(imContactInfo.imusername)));
						}
						nickname = imContactInfo.imusername;
					} else {
						setName(getNickname(username));
					}

					// Avatar priority is imageUrl, then the contact's LogoUrl, then the group
					// member's LogoUrl. If all are empty, the image set by initDatas2 stays.
					if (!ZxChatStringUtils.isNullOrEmpty(imageUrl))
						ImageUtils.setImage(imageUrl, R.drawable.zxchat_user_avater_default, iv_headlogo);
					else if (imContactInfo != null && !ZxChatStringUtils.isNullOrEmpty(imContactInfo.LogoUrl))
						ImageUtils.setImage(imContactInfo.LogoUrl, R.drawable.zxchat_user_avater_default, iv_headlogo);
					else if (member != null && !ZxChatStringUtils.isNullOrEmpty(member.LogoUrl))
						ImageUtils.setImage(member.LogoUrl, R.drawable.zxchat_user_avater_default, iv_headlogo);
				} else {
					// A remote result with an agentname replaces the locally loaded contact for
					// the rest of the screen's life. The remark name from the database still takes
					// priority for display.
					imContactInfo = result;
					if (imContactInfo != null) {
						if (!ZxChatStringUtils.isNullOrEmpty(imContactInfo.agentname)) {
							String remarksName = db.getRemarkname(username);
							if (!ZxChatStringUtils.isNullOrEmpty(remarksName))
								setName(remarksName);
							else
								setName(getNickname(imContactInfo.agentname));
							nickname = imContactInfo.agentname;
						} else {
							setName(getNickname(username));
						}

						if (!ZxChatStringUtils.isNullOrEmpty(imageUrl))
							ImageUtils.setImage(imageUrl, R.drawable.zxchat_user_avater_default, iv_headlogo);
						else if (imContactInfo != null && !ZxChatStringUtils.isNullOrEmpty(imContactInfo.LogoUrl))
							ImageUtils.setImage(imContactInfo.LogoUrl, R.drawable.zxchat_user_avater_default, iv_headlogo);
						else if (member != null && !ZxChatStringUtils.isNullOrEmpty(member.LogoUrl))
							ImageUtils.setImage(member.LogoUrl, R.drawable.zxchat_user_avater_default, iv_headlogo);
					}
				}

			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}
	}
}
