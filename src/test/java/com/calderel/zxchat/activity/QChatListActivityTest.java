/*
 * Drives the group list of user 10002 against a server seeded fresh in each test. setUp creates
 * the server, puts the chat screens in front and logs in with a connected chat service, which
 * tearDown destroys. The group helper writes one group row and two member rows, so the list holds
 * exactly the groups seeded. The test then follows list, search screen and group chat by taking
 * each intent a screen starts and building the next activity from it. The three controllers are
 * destroyed innermost first.
 */
package com.calderel.zxchat.activity;

import static com.calderel.zxchat.activity.ChatActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * The groups of the contacts' group entry: the groups the chat server has the user in are
 * listed, searched by name, and the one found opens its group chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class QChatListActivityTest {

	private StubServer server;
	private ServiceController<ZXChat_ChatService> service;

	@Before
	public void setUp() throws Exception {
		server = StubServer.forTests();
		ChatActivityTest.chatScreensInFront();
		// 10002 is the user that group adds as member y:10002 of every group, so each seeded group
		// is one of his.
		service = ChatActivityTest.loginAndConnect("10002");
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	private void group(String serverid, String name) {
		Map<String, String> g = new LinkedHashMap<String, String>();
		g.put("serverid", serverid);
		g.put("name", name);
		// Both groups name y:10001 as host; the logged-in user appears only through his member
		// row.
		g.put("host", "y:10001");
		server.store().rows("chat_groups").add(g);
		for (String m : new String[] { "y:10001", "y:10002" }) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("groupid", serverid);
			row.put("name", m);
			row.put("flag", "1");
			server.store().rows("chat_members").add(row);
		}
	}

	@Test
	public void theUsersGroupsAreListedSearchedAndOpened() throws Exception {
		group("100001", "西湖看房团");
		group("100002", "国贸租客群");
		ActivityController<QChatListActivity> groups = Robolectric.buildActivity(QChatListActivity.class).setup();
		ListView lv = (ListView) groups.get().findViewById(R.id.lv_list);
		// The count is waited for rather than asserted right after setup; 2 is one row per seeded
		// group.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, groups.get().findViewById(R.id.et_keyword).getVisibility());

		groups.get().findViewById(R.id.et_keyword).performClick();
		// The keyword field does not take input here: clicking it starts the search screen, whose
		// intent is read from the application's shadow and replayed into a new controller.
		Intent open = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		ActivityController<QSearchResultActivity> search = Robolectric.buildActivity(QSearchResultActivity.class, open).setup();
		((EditText) search.get().findViewById(R.id.et_keyword)).setText("西湖");
		ListView found = (ListView) search.get().findViewById(R.id.lv_list);
		// Asserted with no wait, so typing must filter at once; only one of the two seeded names
		// contains the typed text.
		assertEquals(1, found.getAdapter().getCount());
		View row = found.getAdapter().getView(0, null, found);
		assertEquals("西湖看房团", ((TextView) row.findViewById(R.id.tv_qun_name)).getText().toString());
		// Clicking the found row starts the group chat; its intent must carry the group's serverid
		// as group_id.
		found.performItemClick(row, 0, 0);
		Intent chat = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		assertEquals("100001", chat.getStringExtra("group_id"));
		ActivityController<ChatActivity> groupChat = Robolectric.buildActivity(ChatActivity.class, chat).setup();
		// Only the first five characters are compared, the length of the group name, so whatever
		// the title adds after the name is ignored.
		assertEquals("西湖看房团", ((TextView) groupChat.get().findViewById(R.id.tv_head)).getText().toString().substring(0, 5));
		groupChat.pause().stop().destroy();
		search.pause().stop().destroy();
		groups.pause().stop().destroy();
	}
}
