/*
 * Covers the group-chat settings flows end to end: the app user logs in as y:10002, a ChatPeer
 * logs in as y:10003, and each test writes a group row and member rows straight into the stub
 * server's store before opening the screens. settings() drives the same route a user takes, from
 * ChatActivity's header to ChatGroupDetailActivity, and returns only once the group name from the
 * server is on screen. Each test then checks the result in up to three places: the server store,
 * the local ImDbManager tables or shared preferences, and the frames the peer received.
 */
package com.calderel.zxchat.activity;

import static com.calderel.zxchat.activity.ChatActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * A group chat: a message sent in it reaches the other members; its settings, opened from the head of
 * the group chat: the host renames the group, a member mutes it, a member quits it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class ChatGroupDetailActivityTest {

	/**
	 * One id serves as the server row's serverid, every member row's groupid and the group_id
	 * extra, so all three must agree for the group to load.
	 */
	private static final String GROUP = "100001";
	private StubServer server;
	private ChatPeer other;
	private ServiceController<ZXChat_ChatService> service;

	@Before
	public void setUp() throws Exception {
		// The store is read and written directly by group() and by the assertions, so the server
		// must exist before any rows are added.
		server = StubServer.forTests();
		ChatActivityTest.chatScreensInFront();
		// The app user is y:10002. Whether that user is host or member depends on the arguments
		// each test passes to group().
		service = ChatActivityTest.loginAndConnect("10002");
		other = new ChatPeer(server.url(), "y:10003");
	}

	/**
	 * The peer's socket is closed before the service is destroyed, so neither connection outlives
	 * the test.
	 */
	@After
	public void tearDown() {
		other.close();
		service.destroy();
	}

	/** A group on the chat server with its host and members. */
	private void group(String host, String... members) {
		// Only the host field decides host or member. The quit button's label and whether renaming
		// is allowed both follow from it.
		server.store().rows("chat_groups").add(row("serverid", GROUP, "name", "西湖看房团", "host", host));
		// Every member starts with flag "1", which the mute test later expects to become "0" for
		// the app user. Row order follows the varargs order, and aMemberMutesTheGroup relies on
		// that.
		for (String m : members)
			server.store().rows("chat_members").add(row("groupid", GROUP, "name", m, "flag", "1"));
	}

	/**
	 * Builds a row from alternating key/value arguments, keeping their order. An odd count fails
	 * on kv[i + 1], and a repeated key keeps its last value.
	 */
	private static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** The group chat's settings as the head of the group chat opens them, once the group is loaded. */
	private ActivityController<ChatGroupDetailActivity> settings() throws Exception {
		// The chat is opened by group id alone, so everything the settings screen shows has to
		// come from the server or the local tables.
		Intent intent = new Intent(TravelApplication.getSelf(), ChatActivity.class);
		intent.putExtra("group_id", GROUP);
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		chat.get().findViewById(R.id.iv_header).performClick();
		// The click only starts an intent under Robolectric, so the started intent is read back
		// and used to build the detail screen by hand.
		Intent open = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		assertEquals(ChatGroupDetailActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<ChatGroupDetailActivity> detail = Robolectric.buildActivity(ChatGroupDetailActivity.class, open).setup();
		TextView name = (TextView) detail.get().findViewById(R.id.chat_group_chat_detail_tv_groupname);
		// Returns only after the server's group name is shown. The tests after it then act on a
		// loaded group, not on an empty screen.
		waitUntil(() -> "西湖看房团".equals(name.getText().toString()));
		return detail;
	}

	@Test
	public void theHostRenamesTheGroup() throws Exception {
		// Host and first member are the app user, so the rename is allowed and the button offers
		// to quit and dissolve the group.
		group("y:10002", "y:10002", "y:10003");
		ActivityController<ChatGroupDetailActivity> detail = settings();
		assertEquals("退出并解散群聊", ((TextView) detail.get().findViewById(R.id.chat_group_chat_detail_btn_quitgroup)).getText().toString());
		detail.get().findViewById(R.id.chat_group_chat_detail_rl_groupname).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.dialog_group_edit_et)).setText("断桥看房团");
		edit.findViewById(R.id.dialog_confirm_btn).performClick();
		TextView name = (TextView) detail.get().findViewById(R.id.chat_group_chat_detail_tv_groupname);
		waitUntil(() -> "断桥看房团".equals(name.getText().toString()));
		// The new name is checked on the server, in the local group table, and as a
		// modifygroup_ret frame at the peer. A rename that stops at the view would fail here.
		assertEquals("断桥看房团", server.store().find("chat_groups", "serverid", GROUP).get("name"));
		assertEquals("断桥看房团", new ImDbManager(TravelApplication.getSelf()).getChatGroupByID(GROUP).name);
		waitUntil(() -> other.has("modifygroup_ret"));
		detail.pause().stop().destroy();
	}

	/**
	 * The comma case must leave the dialog open and the server row unchanged.
	 */
	@Test
	public void aNameWithACommaIsRefused() throws Exception {
		group("y:10002", "y:10002", "y:10003");
		ActivityController<ChatGroupDetailActivity> detail = settings();
		detail.get().findViewById(R.id.chat_group_chat_detail_rl_groupname).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.dialog_group_edit_et)).setText("看房,租房");
		edit.findViewById(R.id.dialog_confirm_btn).performClick();
		// Drains the main looper so the toast posted on confirm can be read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("群名称不合法", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isShowing());
		assertEquals("西湖看房团", server.store().find("chat_groups", "serverid", GROUP).get("name"));
		detail.pause().stop().destroy();
	}

	@Test
	public void aNameTypedPastTenCharactersIsCutBack() throws Exception {
		group("y:10002", "y:10002", "y:10003");
		ActivityController<ChatGroupDetailActivity> detail = settings();
		detail.get().findViewById(R.id.chat_group_chat_detail_rl_groupname).performClick();
		EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_group_edit_et);
		for (char c : "断桥边的小屋".toCharArray())
			field.getText().append(String.valueOf(c));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("群名称最多10个字", ShadowToast.getTextOfLatestToast());
		assertEquals("西湖看房团断桥边的小", field.getText().toString());
		assertEquals(10, field.getSelectionStart());
		detail.pause().stop().destroy();
	}

	@Test
	public void onlyTheHostMayRename() throws Exception {
		// Here y:10003 is host and the app user is only the second member.
		group("y:10003", "y:10003", "y:10002");
		ActivityController<ChatGroupDetailActivity> detail = settings();
		detail.get().findViewById(R.id.chat_group_chat_detail_rl_groupname).performClick();
		Dialog told = ShadowDialog.getLatestDialog();
		assertEquals("只有群主才能修改群聊名称", ((TextView) told.findViewById(R.id.dialog_isnot_host_tv)).getText().toString());
		// The non-host gets an information dialog with no edit field at all.
		assertTrue(told.findViewById(R.id.dialog_group_edit_et) == null);
		detail.pause().stop().destroy();
	}

	@Test
	public void aMemberMutesTheGroup() throws Exception {
		group("y:10003", "y:10003", "y:10002");
		ActivityController<ChatGroupDetailActivity> detail = settings();
		detail.get().findViewById(R.id.zxchat_iv_ignore).performClick();
		// The preference defaults to "1" here, so the wait ends only once "0" has been written
		// under the group id in the app user's msgignore file.
		waitUntil(() -> "0".equals(TravelApplication.getSelf().getSharedPreferences("y:10002_msgignore", Context.MODE_PRIVATE).getString(GROUP, "1")));
		// Index 1 is the app user's row, because group() added y:10003 first and y:10002 second.
		Map<String, String> me = server.store().where("chat_members", "groupid", GROUP).get(1);
		assertEquals("y:10002", me.get("name"));
		assertEquals("0", me.get("flag"));
		detail.pause().stop().destroy();
	}

	@Test
	public void aMemberQuitsTheGroup() throws Exception {
		group("y:10003", "y:10003", "y:10002");
		ActivityController<ChatGroupDetailActivity> detail = settings();
		assertEquals("退出群聊", ((TextView) detail.get().findViewById(R.id.chat_group_chat_detail_btn_quitgroup)).getText().toString());
		detail.get().findViewById(R.id.chat_group_chat_detail_btn_quitgroup).performClick();
		// Quitting needs the confirm button of the dialog opened by the quit button.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comfirm_btn).performClick();
		waitUntil(() -> detail.get().isFinishing());
		// Two member rows drop to one, and the group row stays (checked below) because a member
		// quit, not the host.
		assertEquals(1, server.store().where("chat_members", "groupid", GROUP).size());
		waitUntil(() -> other.has("exitgroup_ret"));
		// The local group row is gone once the quit is processed, so the lookup returns null.
		waitUntil(() -> new ImDbManager(TravelApplication.getSelf()).getChatGroupByID(GROUP) == null);
		assertTrue(server.store().find("chat_groups", "serverid", GROUP) != null);
		detail.pause().stop().destroy();
	}

	@Test
	public void aMessageInTheGroupReachesTheOtherMembers() throws Exception {
		// The chat is opened directly, without going through the settings screen.
		group("y:10003", "y:10003", "y:10002");
		Intent intent = new Intent(TravelApplication.getSelf(), ChatActivity.class);
		intent.putExtra("group_id", GROUP);
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		((EditText) chat.get().findViewById(R.id.et_keywored)).setText("周六一起去看房");
		chat.get().findViewById(R.id.btn_sub).performClick();
		waitUntil(() -> other.has("group_chat"));
		Map<String, String> got = other.next("group_chat", 1);
		assertEquals("周六一起去看房", got.get("message"));
		// The group id travels in the houseid field, and the sender in form.
		assertEquals(GROUP, got.get("houseid"));
		assertEquals("y:10002", got.get("form"));
		// the group id, looked up as a house, is not found: the strip offers 刷新
		ChatActivityTest.waitUntil(() -> chat.get().findViewById(R.id.rl_house_no).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, chat.get().findViewById(R.id.house_refresh).getVisibility());
		chat.pause().stop().destroy();
	}
}
