/*
 * Runs the Message tab's contact screens under Robolectric with the real tab classes shadowed in,
 * and reuses ChatActivityTest's login, wait and text helpers. Each test puts buddies on the server
 * with MessageTab.buddy, opens the tab, runs the contact sync, then reads lists through column.
 * entry opens screens from the header of the contacts list and checks which activity they start.
 */
package com.calderel.zxchat.activity;

import static com.calderel.zxchat.activity.ChatActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.service.ZXChat_ChatService;
import com.solvivo.chat.comment.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.activity.EmbeddedTabs;
import com.solvivo.travel.activity.MyInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * The Message tab's contacts: the friends the chat server keeps are synced and listed by the
 * pinyin of their names under letter headings, the letter bar jumps to a letter, and a friend
 * opens his details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class, shadows = { EmbeddedTabs.RealTabActivity.class, EmbeddedTabs.RealTabHost.class,
		EmbeddedTabs.RealTabSpec.class, EmbeddedTabs.TabActivityManager.class })
public class ChatCustomerListActivityTest {

	private StubServer server;
	private ServiceController<ZXChat_ChatService> service;

	@Before
	public void setUp() throws Exception {
		server = StubServer.forTests();
		ChatActivityTest.chatScreensInFront();
		service = ChatActivityTest.loginAndConnect("10002");
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	// Reads one text view from each data row, skipping the header rows. A hidden view counts as
	// "", so a letter heading shows only on the first row of its letter.
	private static List<String> column(ListView lv, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			TextView t = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(id);
			out.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : "");
		}
		return out;
	}

	@Test
	public void syncedFriendsAreListedByTheirPinyinAndTheLetterBarJumps() throws Exception {
		String[] friends = { "王房东", "吴房东", "阿明", "张房东", "白露", "陈东", "丁一", "杨帆", "方舟", "高山" };
		for (int i = 0; i < friends.length; i++)
			MessageTab.buddy(server, "y:10002", i == 0 ? "y:10001" : "y:2000" + i, "我的好友", friends[i]);
		ChatCustomerListActivity contacts = MessageTab.contacts(MessageTab.open());
		MessageTab.runContactSync();
		ListView lv = (ListView) contacts.findViewById(R.id.elv_haoyou_menu);
		// Waits until each friend has a row after the headers.
		waitUntil(() -> lv.getAdapter().getCount() == lv.getHeaderViewsCount() + friends.length);
		assertEquals(Arrays.asList("阿明", "白露", "陈东", "丁一", "方舟", "高山", "王房东", "吴房东", "杨帆", "张房东"), column(lv, R.id.tv_menu_child));
		// 王 and 吴 both begin with W in pinyin, so only 王房东, sorted first, carries the heading.
		assertEquals(Arrays.asList("A", "B", "C", "D", "F", "G", "W", "", "Y", "Z"), column(lv, R.id.tv_category_for_search));

		// 右侧字母条上按住 C
		View bar = contacts.findViewById(R.id.sideBar);
		// The bar is split into 27 equal slots and slot 3 is C, so one slot comes before A; on a
		// 540 px bar the touch lands at y=70.
		float c = bar.getHeight() * (3 + 0.5f) / 27;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, c, 0));
		assertEquals("C", ((TextView) contacts.findViewById(R.id.tv_list_mid_letter)).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		// C's first row, 陈东, is data row 2, after 阿明 and 白露.
		assertEquals(lv.getHeaderViewsCount() + 2, lv.getFirstVisiblePosition());

		// 点在列表头的空白处：什么也不打开
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertNull(shadowOf(TravelApplication.getSelf()).getNextStartedActivity());

		// 王房东 is data row 6 in the sorted list, and his detail intent carries y:10001 as form.
		int wang = lv.getHeaderViewsCount() + 6;
		lv.performItemClick(lv.getAdapter().getView(wang, null, lv), wang, wang);
		Intent detail = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		assertEquals(MyInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("y:10001", detail.getStringExtra("form"));
	}
	/** Taps the contacts list's header entry with this title and opens the screen it starts. */
	private static <T extends android.app.Activity> T entry(ChatCustomerListActivity contacts, String title, Class<T> screen) {
		// The header is position 0 of the adapter, built with no parent.
		android.view.ViewGroup header = (android.view.ViewGroup) ((ListView) contacts.findViewById(R.id.elv_haoyou_menu)).getAdapter()
				.getView(0, null, null);
		for (int i = 0; i < header.getChildCount(); i++) {
			if (ChatActivityTest.texts(header.getChildAt(i)).contains(title))
				header.getChildAt(i).performClick();
		}
		Intent open = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		assertEquals(screen.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(screen, open).setup().get();
	}

	@Test
	public void recentContactsAreThoseChattedWithAndOpenTheirChat() throws Exception {
		Intent house = new Intent(TravelApplication.getSelf(), ChatActivity.class);
		house.putExtra("chat", Tools.getJumpChat("y:10001", "房东王", "20001", ""));
		// Opening and closing a chat with y:10001 once makes him a recent contact.
		Robolectric.buildActivity(ChatActivity.class, house).setup().pause().stop().destroy();
		ChatAdressTemporaryCustomersActivity recent = entry(MessageTab.contacts(MessageTab.open()), "最近联系人",
				ChatAdressTemporaryCustomersActivity.class);
		ListView lv = (ListView) recent.findViewById(R.id.lv_contact);
		assertEquals(Arrays.asList("房东王"), column(lv, R.id.tv_name));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent chat = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("y:10001", chat.getStringExtra("form"));
	}

	@Test
	public void theBlacklistListsTheBuddiesBlockedOnTheServer() throws Exception {
		MessageTab.buddy(server, "y:10002", "y:10001", "我的好友", "王房东");
		// Two buddies in different groups; only the one in 黑名单 is expected on the blacklist
		// screen.
		MessageTab.buddy(server, "y:10002", "y:10003", "黑名单", "张房东");
		ChatCustomerListActivity contacts = MessageTab.contacts(MessageTab.open());
		MessageTab.runContactSync();
		ListView friends = (ListView) contacts.findViewById(R.id.elv_haoyou_menu);
		// The friends list gets a single row, which leaves the blocked buddy out.
		waitUntil(() -> friends.getAdapter().getCount() == friends.getHeaderViewsCount() + 1);
		ChatAdressBlackListActivity black = entry(contacts, "黑名单", ChatAdressBlackListActivity.class);
		ListView lv = (ListView) black.findViewById(R.id.lv_contact);
		assertEquals(Arrays.asList("张房东"), column(lv, R.id.tv_name));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// Clicking the blocked buddy starts a screen with y:10003 as form.
		assertEquals("y:10003", shadowOf(TravelApplication.getSelf()).getNextStartedActivity().getStringExtra("form"));
	}
}
