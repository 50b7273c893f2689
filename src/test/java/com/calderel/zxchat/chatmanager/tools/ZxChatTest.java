/*
 * Checks how ZxChat's JSON constructor turns a frame into a received message for user 10002, whom
 * setUp stores as the user_info entry before each test.
 */
package com.calderel.zxchat.chatmanager.tools;

import static org.junit.Assert.assertEquals;

import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.Member;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A server frame becomes a received message: URL-decoded fields, sender and receiver swapped into
 * tousername/username, and the conversation key of its command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class ZxChatTest {

	@Before
	public void setUp() {
		Member member = new Member();
		member.result = "10002";
		new com.solvivo.travel.util.ShareUtils(TravelApplication.getSelf()).setShareForEntry("user_info", member);
	}

	@Test
	public void oneToOneFrame() throws Exception {
		ZxChat chat = new ZxChat("{\"command\":\"chat\",\"form\":\"y%3A10001\",\"sendto\":\"y%3A10002\","
				+ "\"message\":\"%E4%BD%A0%E5%A5%BD+there\",\"messageid\":\"m1\",\"messagetime\":\"2024-05-01 10:00:00\"}");
		// Percent escapes decode as UTF-8 and + as a space, as in form URL decoding.
		assertEquals("你好 there", chat.message);
		assertEquals("y:10001", chat.tousername);
		assertEquals("y:10002", chat.username);
		// The key is own user, underscore, other party, then chat_: y:10002 + _ + y:10001 + chat_.
		assertEquals("y:10002_y:10001chat_", chat.user_key);
		// Received frames come out with isComMsg 1 and state "1".
		assertEquals(1, chat.isComMsg.intValue());
		assertEquals("1", chat.state);
	}

	@Test
	public void groupFrameAndEmptyMessage() throws Exception {
		ZxChat chat = new ZxChat("{\"command\":\"group_voice\",\"form\":\"y:10001\",\"sendto\":\"\",\"houseid\":\"100001\"}");
		// For a group command the houseid takes the other party's place: y:10002_100001chat_.
		assertEquals("y:10002_100001chat_", chat.user_key);
		// A frame with no message field gets %20, not an empty string.
		assertEquals("%20", chat.message);
	}
}
