/*
 * Checks ChatSettingActivity for a one-to-one chat. A message is first sent to the peer y:10001,
 * so the history has exactly one entry. The settings screen is then opened from the chat header,
 * and each follow-on screen is built from the intent it starts. Those intents show the settings
 * screen linking to the history and to group creation with the friend.
 */
package com.calderel.zxchat.activity;

import static com.calderel.zxchat.activity.ChatActivityTest.texts;
import static com.calderel.zxchat.activity.ChatActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.entity.ImContact;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.service.ZXChat_ChatService;
import com.solvivo.chat.comment.R;
import com.solvivo.travel.TravelApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * A chat's settings, opened from the head of the chat with a friend: the friend's name, the chat
 * history, and starting a group chat with the friend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class ChatSettingActivityTest {

	private StubServer server;
	private ChatPeer landlord;
	private ServiceController<ZXChat_ChatService> service;

	@Before
	public void setUp() throws Exception {
		server = StubServer.forTests();
		ChatActivityTest.chatScreensInFront();
		service = ChatActivityTest.loginAndConnect("10002");
		// The peer is the friend chatted with, so the test can confirm the message reached it.
		landlord = new ChatPeer(server.url(), "y:10001");
		// The friend is stored as a contact with a display name, which the settings screen shows.
		new ImDbManager(TravelApplication.getSelf())
				.insertContact(new ImContact("y:10001", "房东王", "", "0", "", "", "", "", "", "", "1", "我的好友", ""));
	}

	@After
	public void tearDown() {
		landlord.close();
		service.destroy();
	}

	@Test
	public void aFriendsChatSettingsShowTheHistoryAndStartAGroupWithTheFriend() throws Exception {
		Intent intent = new Intent(TravelApplication.getSelf(), ChatActivity.class);
		// The chat is opened with a chat object rather than a group id, so the header leads to
		// ChatSettingActivity and not to the group detail screen.
		intent.putExtra("chat", Tools.getJumpChat("y:10001", "房东王", "", ""));
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		((EditText) chat.get().findViewById(R.id.et_keywored)).setText("请问可以带宠物吗");
		chat.get().findViewById(R.id.btn_sub).performClick();
		// Waiting for the peer to receive the message ensures it was sent before the history is
		// opened.
		waitUntil(() -> landlord.has("chat"));

		chat.get().findViewById(R.id.iv_header).performClick();
		Intent open = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		assertEquals(ChatSettingActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<ChatSettingActivity> settings = Robolectric.buildActivity(ChatSettingActivity.class, open).setup();
		assertEquals("房东王", ((TextView) settings.get().findViewById(R.id.tv_name)).getText().toString());

		// 聊天记录
		settings.get().findViewById(R.id.chat_group_chat_message_rl).performClick();
		Intent history = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		// The history screen is built from the intent the settings screen started, so it gets the
		// same conversation extras.
		ActivityController<ChatMessagesActivity> messages = Robolectric.buildActivity(ChatMessagesActivity.class, history).setup();
		ListView lv = (ListView) messages.get().findViewById(R.id.chatmessage_lv);
		// Only the one message sent above is in this conversation's history.
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("请问可以带宠物吗"));
		messages.pause().stop().destroy();

		// 和这位好友发起群聊
		settings.get().findViewById(R.id.iv_addlogo).performClick();
		Intent group = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		assertEquals(ChatGroupMemberAddActivity.class.getName(), group.getComponent().getClassName());
		// The friend's username is passed along so the member screen can start the group with
		// them.
		assertEquals("y:10001", group.getStringExtra("username"));
		settings.pause().stop().destroy();
		chat.pause().stop().destroy();
	}
}
