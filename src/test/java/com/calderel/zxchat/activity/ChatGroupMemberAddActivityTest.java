/*
 * Checks both uses of ChatGroupMemberAddActivity. Opened with no extras, it creates a group from
 * the picked contacts. Opened with a groupinfo extra, it invites into that group. Two contacts are
 * written to the local table first, so the member list has rows to pick from. After each confirm
 * the test reads the server store, the local ImDbManager tables and the peer's frames.
 */
package com.calderel.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calderel.zxchat.entity.ImChatGroup;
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

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Creating a group from the contacts picked on the member screen, then inviting one more friend
 * into it; the stand-in server keeps the group and its members and tells the invitee.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class ChatGroupMemberAddActivityTest {

	private StubServer server;
	private ChatPeer friend;
	private ServiceController<ZXChat_ChatService> service;
	private ImDbManager im;

	@Before
	public void setUp() throws Exception {
		server = StubServer.forTests();
		ChatActivityTest.chatScreensInFront();
		service = ChatActivityTest.loginAndConnect("10002");
		// The peer is y:10003, the contact invited in the second half, so it can receive the
		// invite frame.
		friend = new ChatPeer(server.url(), "y:10003");
		im = new ImDbManager(TravelApplication.getSelf());
		// 通讯录同步后联系人表中的两个好友
		for (String name : new String[] { "y:10001", "y:10003" })
			im.insertContact(new ImContact(name, name, "", "0", "", "", "", "", "", "", "1", "我的好友", ""));
	}

	@After
	public void tearDown() {
		friend.close();
		service.destroy();
	}

	/**
	 * Finds the row whose ImContact name matches and clicks it, using a freshly built row view. A
	 * missing contact fails the test right away rather than confirming an empty selection.
	 */
	private void pick(ActivityController<ChatGroupMemberAddActivity> screen, String name) {
		ListView lv = (ListView) screen.get().findViewById(R.id.elv_groupmembers);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (name.equals(((ImContact) lv.getAdapter().getItem(i)).name)) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return;
			}
		}
		throw new AssertionError("no contact " + name);
	}

	@Test
	public void createGroupThenInvite() throws Exception {
		// With no extras the screen is in create mode.
		ActivityController<ChatGroupMemberAddActivity> create = Robolectric.buildActivity(ChatGroupMemberAddActivity.class).setup();
		pick(create, "y:10001");
		create.get().findViewById(R.id.ll_header_right).performClick();
		// Waits for the screen to finish after confirm, which is when the group has been made.
		ChatActivityTest.waitUntil(() -> create.get().isFinishing());

		Map<String, String> group = server.store().find("chat_groups", "host", "y:10002");
		assertNotNull(group);
		// Two members: the app user as host and y:10001.
		assertEquals(2, server.store().where("chat_members", "groupid", group.get("serverid")).size());
		// Finishing also opens the new group's chat, keyed by the server's id.
		Intent open = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		assertEquals(group.get("serverid"), open.getStringExtra("group_id"));
		ImChatGroup saved = im.getChatGroupByID(group.get("serverid"));
		assertEquals("y:10002", saved.grouphost_agentid);

		// 从群设置进入，邀请另一个好友
		Intent intent = new Intent(TravelApplication.getSelf(), ChatGroupMemberAddActivity.class);
		// Passing the saved group switches the screen to invite mode for that group.
		intent.putExtra("groupinfo", saved);
		ActivityController<ChatGroupMemberAddActivity> invite = Robolectric.buildActivity(ChatGroupMemberAddActivity.class, intent).setup();
		pick(invite, "y:10003");
		invite.get().findViewById(R.id.ll_header_right).performClick();
		ChatActivityTest.waitUntil(() -> invite.get().isFinishing());

		List<Map<String, String>> members = server.store().where("chat_members", "groupid", group.get("serverid"));
		// The invite adds y:10003 to the existing two rows rather than creating another group.
		assertEquals(3, members.size());
		ChatActivityTest.waitUntil(() -> friend.has("batchInvite_ret"));
		// The invite frame's content starts with the invited name followed by a comma.
		assertTrue(friend.next("batchInvite_ret", 1).get("msgContent").startsWith("y:10003,"));
		assertEquals(3, im.getListChatGroupMember(group.get("serverid")).size());
	}
}
