/*
 * Checks the friend search reached from the Message tab. Two contacts are written with only their
 * last field filled, so the search can match only on that field. The test opens the tab, follows
 * its header button to ChatSearchFriendsActivity and types three keys. It then checks the row
 * counts, the empty-state view, and the chat intent started by tapping a result.
 */
package com.calderel.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.zxchat.entity.ImContact;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.service.ZXChat_ChatService;
import com.solvivo.chat.comment.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.activity.EmbeddedTabs;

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
 * The Message tab's search: the search button of its header finds friends by their names and
 * opens the chat with the one tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class, shadows = { EmbeddedTabs.RealTabActivity.class, EmbeddedTabs.RealTabHost.class,
		EmbeddedTabs.RealTabSpec.class, EmbeddedTabs.TabActivityManager.class })
public class ChatTabCoustomerListActivityTest {

	private ServiceController<ZXChat_ChatService> service;

	@Before
	public void setUp() throws Exception {
		StubServer.forTests();
		ChatActivityTest.chatScreensInFront();
		service = ChatActivityTest.loginAndConnect("10002");
		ImDbManager im = new ImDbManager(TravelApplication.getSelf());
		// The second field is empty and the last one carries the name, so the matches below come
		// from that last field.
		im.insertContact(new ImContact("y:10001", "", "", "0", "", "", "", "", "", "", "1", "我的好友", "王房东"));
		im.insertContact(new ImContact("y:10003", "", "", "0", "", "", "", "", "", "", "1", "我的好友", "张房东"));
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	@Test
	public void friendsFoundByNameOpenTheirChat() throws Exception {
		// The tab is opened and kept alive by MessageTab, and only its header button is used here.
		ChatTabCoustomerListActivity tab = MessageTab.open();
		tab.findViewById(R.id.ll_header_right2).performClick();
		Intent open = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		ChatSearchFriendsActivity search = Robolectric.buildActivity(ChatSearchFriendsActivity.class, open).setup().get();
		EditText key = (EditText) search.findViewById(R.id.et_search);
		ListView lv = (ListView) search.findViewById(R.id.lv_search);
		// A key shared by both names matches both contacts.
		key.setText("房东");
		assertEquals(2, lv.getAdapter().getCount());
		// A key in neither name empties the list and shows the no-data view.
		key.setText("李");
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_nodata).getVisibility());
		key.setText("张");
		// The single remaining row is built to read its label and to pass to the click.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("张房东", ((TextView) row.findViewById(R.id.tv_menu_child)).getText().toString());
		lv.performItemClick(row, 0, 0);
		Intent chat = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The tapped friend's username is passed in the form extra of the chat intent.
		assertEquals("y:10003", chat.getStringExtra("form"));
	}
}
