/*
 * Runs ChatDbManager on the app's chat database as user 10002, with the chat and chat_trust tables
 * emptied before each test. incoming builds a received chat whose messagekey equals its text, so a
 * test names a message by its text in updateSendSecess, updateSendFail and isFail. Conversation
 * keys are own user, underscore, other party, then chat_.
 */
package com.calderel.zxchat.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.Member;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The queries behind the conversation list, the unread badge, the chat pages and the send state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class ChatDbManagerTest {

	private ChatDbManager db;

	@Before
	public void setUp() {
		Member member = new Member();
		member.result = "10002";
		// The logged-in user must be 10002 for the y:10004 conversation to be left out below.
		new com.solvivo.travel.util.ShareUtils(TravelApplication.getSelf()).setShareForEntry("user_info", member);
		SQLiteDatabase sql = ChatDatabaseManager.getInstance(TravelApplication.getSelf()).open();
		sql.delete("chat", null, null);
		sql.delete("chat_trust", null, null);
		db = new ChatDbManager(TravelApplication.getSelf());
	}

	private static ZxChat incoming(String from, String key, String text) {
		ZxChat c = new ZxChat();
		c.command = "chat";
		c.form = from;
		c.user_key = key;
		c.message = text;
		c.state = "1";
		c.isComMsg = 1;
		c.messagekey = text;
		return c;
	}

	@Test
	public void conversationRowKeepsTheLastMessageAndCountsUnread() {
		db.insertToIM(incoming("y:10001", "y:10002_y:10001chat_", "a"), true, true);
		db.insertToIM(incoming("y:10001", "y:10002_y:10001chat_", "b"), true, true);
		db.insertToIM(incoming("y:10003", "y:10002_y:10003chat_", "c"), true, true);
		// another user's conversation on the same phone is not listed
		db.insertToIM(incoming("y:10001", "y:10004_y:10001chat_", "d"), true, true);

		// Two rows, newest conversation first: c arrived last. The 10001 row shows its last
		// message, b, with two unread.
		List<ZxChat> list = db.getAllList(0);
		assertEquals(2, list.size());
		assertEquals("c", list.get(0).message);
		assertEquals("b", list.get(1).message);
		assertEquals(2, list.get(1).newcount.intValue());
		// Total unread is a, b and c; d is under the other user's key and is not counted.
		assertEquals(3L, db.getALLNewCountContact());

		// updateState marks the conversation read: unread falls from 3 to the 1 of 10003, and
		// getAllList(1) then returns nothing.
		db.updateState("y:10002_y:10001chat_");
		assertEquals(1L, db.getALLNewCountContact());
		assertEquals(0, db.getAllList(1).size());
	}

	@Test
	public void chatPagesGoBackwardsTwentyAtATimeOldestFirst() {
		for (int i = 0; i < 25; i++)
			db.insertToIM(incoming("y:10001", "y:10002_y:10001chat_", "m" + i), false, true);
		// With Long.MAX_VALUE as the bound the newest page comes back, 20 rows in ascending order:
		// of m0 to m24 that is m5 to m24.
		List<ZxChat> newest = db.getChatList("y:10002_y:10001chat_", Long.MAX_VALUE);
		assertEquals(20, newest.size());
		assertEquals("m5", newest.get(0).message);
		assertEquals("m24", newest.get(19).message);
		// Passing a page's oldest _id fetches the rows before it: the remaining m0 to m4.
		List<ZxChat> older = db.getChatList("y:10002_y:10001chat_", newest.get(0)._id);
		assertEquals(5, older.size());
		assertEquals("m0", older.get(0).message);
	}

	@Test
	public void unacknowledgedSendBecomesFailedAndAcknowledgedDoesNot() {
		// Sent with isComMsg 0 and state "0" and never acknowledged.
		ZxChat sent = incoming("y:10002", "y:10002_y:10001chat_", "x");
		sent.isComMsg = 0;
		sent.state = "0";
		sent.falg = "0";
		db.insertToIM(sent, true, true);
		ZxChat acked = incoming("y:10002", "y:10002_y:10001chat_", "y");
		acked.falg = "0";
		db.insertToIM(acked, true, true);
		// Only y is acknowledged; the first isFail call on x then marks it failed.
		db.updateSendSecess("y");

		assertTrue(db.isFail("x"));
		// marked "2": it stays failed
		assertTrue(db.isFail("x"));
		// y stays not failed until updateSendFail marks it.
		assertFalse(db.isFail("y"));
		db.updateSendFail("y");
		assertTrue(db.isFail("y"));
	}

	@Test
	public void draftTakesTheConversationRowUntilItIsDeleted() {
		db.insertToIM(incoming("y:10001", "y:10002_y:10001chat_", "hello"), true, true);
		ZxChat draft = incoming("y:10002", "y:10002_y:10001chat_", "unsent ");
		// A draft takes over the conversation row's message but is not a page row: the page still
		// holds only hello.
		draft.isdraft = 1;
		draft.state = "0";
		db.insertToIM(draft, true, true);
		assertEquals("unsent ", db.getAllList(0).get(0).message);
		assertEquals(1, db.getChatList("y:10002_y:10001chat_", Long.MAX_VALUE).size());

		// Deleting the draft brings the last real message back to the conversation row.
		db.deleteDraftByKey("y:10002_y:10001chat_");
		assertEquals("hello", db.getAllList(0).get(0).message);
	}
}
