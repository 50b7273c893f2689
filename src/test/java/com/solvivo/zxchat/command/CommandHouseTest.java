/*
 * Tests the house-card command of the chat. The app is signed in as landlord 10001 and connected
 * through ZXChat_ChatService, while a ChatPeer acts as tenant y:10002 on the same StubServer. The
 * first test walks the picker path: the more grid starts HouseListActivity for a result, and the
 * chosen row is returned through receiveResult. The card must then reach the peer, the server's
 * chat_messages and the chat list. The second test sends two cards from the peer and checks that a
 * reused row view for the picture-less card shows none of the first card's text.
 */
package com.solvivo.zxchat.command;

import static com.calderel.zxchat.activity.ChatActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.calderel.zxchat.activity.ChatActivity;
import com.calderel.zxchat.activity.ChatActivityTest;
import com.calderel.zxchat.activity.ChatPeer;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.service.ZXChat_ChatService;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.activity.HomeTests;
import com.solvivo.travel.activity.HouseListActivity;

import org.json.JSONObject;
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

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * A landlord recommends one of his houses in a chat: the "more" grid's house entry opens his
 * house list, the picked house goes to the tenant as a house card and shows as one in the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class CommandHouseTest {

	/**
	 * Created in setUp; the first test reads its chat_messages to see what was relayed.
	 */
	private StubServer server;
	private ChatPeer tenant;
	/**
	 * Kept so tearDown can destroy the chat service after each test.
	 */
	private ServiceController<ZXChat_ChatService> service;

	@Before
	public void setUp() throws Exception {
		server = StubServer.forTests();
		ChatActivityTest.chatScreensInFront();
		// Signs in and connects as 10001 before the tenant peer joins the same server URL as
		// y:10002.
		service = ChatActivityTest.loginAndConnect("10001");
		tenant = new ChatPeer(server.url(), "y:10002");
	}

	@After
	public void tearDown() {
		// Both the peer and the service are closed so the next test starts without these
		// connections.
		tenant.close();
		service.destroy();
	}

	@Test
	public void landlordSendsAHouseCardFromHisHouseList() throws Exception {
		Intent open = new Intent(TravelApplication.getSelf(), ChatActivity.class);
		// getJumpChat builds the chat extra for partner y:10002 with the display name 租客李.
		open.putExtra("chat", Tools.getJumpChat("y:10002", "租客李", "", ""));
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
		// The add button opens the more grid. Each cell is rendered through the adapter and
		// matched by its text, so the test does not depend on the cell's position.
		chat.get().findViewById(com.solvivo.chat.comment.R.id.ib_chat_add).performClick();
		GridView more = chat.get().gv_message_type_more;
		for (int i = 0; i < more.getAdapter().getCount(); i++) {
			View cell = more.getAdapter().getView(i, null, more);
			if (ChatActivityTest.texts(cell).contains("推荐房源"))
				more.performItemClick(cell, i, i);
		}
		// The house entry must have started HouseListActivity for a result, and that same intent
		// opens the list here.
		ShadowActivity.IntentForResult pick = shadowOf(chat.get()).getNextStartedActivityForResult();
		assertEquals(HouseListActivity.class.getName(), pick.intent.getComponent().getClassName());

		// 房东的房源列表中选一套
		HouseListActivity list = HomeTests.show(HouseListActivity.class, pick.intent);
		ListView houses = (ListView) list.findViewById(com.solvivo.travel.R.id.list);
		// Waits until the list has rows, then taps the house whose title carries id 20002.
		waitUntil(() -> !HomeTests.rows(houses, com.solvivo.travel.R.id.tv_title).isEmpty());
		HomeTests.tapRow(houses, com.solvivo.travel.R.id.tv_title, "国贸商务两居(20002)");
		// The list's result intent is handed back as RESULT_OK, as the system would on return,
		// which leads the chat to send the card.
		shadowOf(chat.get()).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());

		// The peer must receive a houseinfo command whose JSON msgContent carries HouseID 20002,
		// and the server's last message to y:10002 must be that command.
		waitUntil(() -> tenant.has("houseinfo"));
		Map<String, String> card = tenant.next("houseinfo", 1);
		assertEquals("20002", new JSONObject(card.get("msgContent")).getString("HouseID"));
		List<Map<String, String>> held = server.store().where("chat_messages", "receiver", "y:10002");
		assertEquals("houseinfo", held.get(held.size() - 1).get("command"));
		ListView messages = (ListView) chat.get().findViewById(com.solvivo.chat.comment.R.id.lv);
		// The newest chat row must show the title and the 560元/晚 price.
		String shown = ChatActivityTest.texts(messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages));
		assertTrue(shown, shown.contains("国贸商务两居") && shown.contains("560元/晚"));
		chat.pause().stop().destroy();
	}

	@Test
	public void aHouseCardWithoutAPictureShowsNothingOfTheCardBeforeItInItsRow() throws Exception {
		Intent open = new Intent(TravelApplication.getSelf(), ChatActivity.class);
		open.putExtra("chat", Tools.getJumpChat("y:10002", "租客李", "", ""));
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
		ListView messages = (ListView) chat.get().findViewById(com.solvivo.chat.comment.R.id.lv);
		JSONObject card = new JSONObject().put("HouseID", "20002").put("HouseTitle", "国贸商务两居").put("HousePic", "")
				.put("houseType", "整租").put("roomTypes", "两居").put("bedRoomNum", "2").put("LivepeoNum", "4").put("price", "560");
		// The first card goes from the peer to 10001, and the list waits for its row.
		tenant.send("houseinfo", "y:10001", "20002^^^国贸商务两居", card.toString());
		waitUntil(() -> messages.getAdapter().getCount() == 1);
		// 没有图片的房源: 房卡里没有 HousePic
		card.put("HouseID", "20001").put("HouseTitle", "三里屯精装一居室").put("price", "480").remove("HousePic");
		tenant.send("houseinfo", "y:10001", "20001^^^三里屯精装一居室", card.toString());
		waitUntil(() -> messages.getAdapter().getCount() == 2);
		// Row 0 is rendered fresh and shows the first card's price. That view is then passed as
		// convertView for row 1, so any field the second card does not set would still hold the
		// first card's text.
		View row = messages.getAdapter().getView(0, null, messages);
		assertTrue(ChatActivityTest.texts(row).contains("560元/晚"));
		String shown = ChatActivityTest.texts(messages.getAdapter().getView(1, row, messages));
		assertFalse(shown, shown.contains("国贸商务两居") || shown.contains("560元/晚"));
		chat.pause().stop().destroy();
	}
}
