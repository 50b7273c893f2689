/*
 * Checks the mention flow in a group chat. Three members of group 100001 are written to the local
 * member table, and typing text that ends in "@" in ChatActivity must start ChatSelectRemindList
 * for a result. The member picked there is handed back through the activity result, then appended
 * to the input and recorded in ChatActivity's remindName.
 */
package com.calderel.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.calderel.zxchat.entity.ImChatGroupMember;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import stubserver.StubServer;

/**
 * "@" typed in a group chat opens the list of the other members; the one picked is written after
 * the "@" and kept for the message's mention list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class ChatSelectRemindListTest {

	private ServiceController<ZXChat_ChatService> service;

	@Before
	public void setUp() throws Exception {
		StubServer.forTests();
		ChatActivityTest.chatScreensInFront();
		// The app user is y:10002, one of the three members inserted below.
		service = ChatActivityTest.loginAndConnect("10002");
		// 群成员同步后本地的成员表
		ImDbManager im = new ImDbManager(TravelApplication.getSelf());
		// The group includes the app user, whose row the pick list does not show.
		String[][] members = { { "y:10001", "房东王" }, { "y:10002", "租客李" }, { "y:10003", "房东张" } };
		for (String[] m : members) {
			ImChatGroupMember member = new ImChatGroupMember();
			member.name = m[0];
			member.nickname = m[1];
			// Must match the group_id extra the chat is opened with, or the pick list finds no
			// members.
			member.chat_group_id = "100001";
			im.insertChatGroupMember_ZX(member);
		}
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	@Test
	public void anAtInAGroupChatPicksAMemberToMention() throws Exception {
		Intent intent = new Intent(TravelApplication.getSelf(), ChatActivity.class);
		intent.putExtra("group_id", "100001");
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		EditText input = (EditText) chat.get().findViewById(R.id.et_keywored);
		// The trailing "@" is what starts the pick screen, before anything is sent.
		input.setText("看房的事@");
		ShadowActivity.IntentForResult pick = shadowOf(chat.get()).getNextStartedActivityForResult();
		assertEquals(ChatSelectRemindList.class.getName(), pick.intent.getComponent().getClassName());

		ActivityController<ChatSelectRemindList> members = Robolectric.buildActivity(ChatSelectRemindList.class, pick.intent).setup();
		ListView lv = (ListView) members.get().findViewById(R.id.lv_remind);
		// Three members minus the app user leaves two rows.
		assertEquals(2, lv.getAdapter().getCount());
		// Row 1 is y:10003; the assertions below confirm it by nickname and by name.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(members.get()).getResultCode());
		// Robolectric does not deliver results between built activities, so the pick screen's
		// result is handed to the chat by hand.
		shadowOf(chat.get()).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(members.get()).getResultIntent());

		// The nickname and a trailing space go after the "@", while the mention list keeps the
		// username.
		assertEquals("看房的事@房东张 ", input.getText().toString());
		assertEquals(Arrays.asList("y:10003"), chat.get().remindName);
		members.pause().stop().destroy();
		chat.pause().stop().destroy();
	}
}
