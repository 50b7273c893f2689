/*
 * Checks ChatMessagesActivity's paging. Twenty-five single-chat messages from y:10001 are written
 * straight into ChatDbManager, then the screen is opened with the same from, sendto and chat_type
 * extras the chat settings pass. The assertions follow the page size of 20 across the previous-
 * and next-page buttons.
 */
package com.calderel.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.manager.ChatDbManager;
import com.calderel.zxchat.service.ZXChat_ChatService;
import com.solvivo.chat.comment.R;
import com.solvivo.travel.TravelApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The chat history pages through a conversation 20 messages at a time: the newest page first,
 * the previous-page button goes back to older ones and the next-page button forward again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class ChatMessagesActivityTest {

	private ServiceController<ZXChat_ChatService> service;

	@Before
	public void setUp() throws Exception {
		StubServer.forTests();
		// Messages are written below for y:10002, the user logged in here.
		service = ChatActivityTest.loginAndConnect("10002");
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	private static String text(ListView lv, int i) {
		return ChatActivityTest.texts(lv.getAdapter().getView(i, null, lv));
	}

	@Test
	public void theHistoryPagesTwentyMessagesAtATime() throws Exception {
		ChatDbManager db = new ChatDbManager(TravelApplication.getSelf());
		// Messages 1 to 25 each get a distinct key, so all 25 are stored.
		for (int i = 1; i <= 25; i++) {
			ZxChat m = Tools.getJumpChat("y:10001", "房东王", "", "");
			m.message = "第" + i + "条";
			m.messagetime = Tools.getDate();
			m.messagekey = "k" + i;
			db.insertToIM(m, true, true);
		}
		// 聊天设置中的"聊天记录"
		Intent intent = new Intent(TravelApplication.getSelf(), ChatMessagesActivity.class);
		intent.putExtra("from", "y:10001");
		intent.putExtra("sendto", "y:10002");
		intent.putExtra("chat_type", "chat_single");
		ChatMessagesActivity history = Robolectric.buildActivity(ChatMessagesActivity.class, intent).setup().get();
		ListView lv = (ListView) history.findViewById(R.id.chatmessage_lv);
		// The newest page holds the last 20: messages 6 to 25, oldest at index 0.
		assertEquals(20, lv.getAdapter().getCount());
		assertTrue(text(lv, 0).contains("第6条") && text(lv, 19).contains("第25条"));

		history.findViewById(R.id.chatmessage_turn_prepage_iv).performClick();
		// Going back shows the remaining five, messages 1 to 5.
		assertEquals(5, lv.getAdapter().getCount());
		assertTrue(text(lv, 0).contains("第1条"));
		// 已是最早的一页
		history.findViewById(R.id.chatmessage_turn_prepage_iv).performClick();
		// On the earliest page, previous does nothing and the five stay.
		assertEquals(5, lv.getAdapter().getCount());

		history.findViewById(R.id.chatmessage_turn_nextpage_iv).performClick();
		// Forward returns to the full newest page, again ending with message 25.
		assertEquals(20, lv.getAdapter().getCount());
		assertTrue(text(lv, 19).contains("第25条"));
	}
}
