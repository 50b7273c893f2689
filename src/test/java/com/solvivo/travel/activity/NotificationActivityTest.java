/*
 * Runs the chat service against a stub chat server and checks how a system notice is stored,
 * listed and marked read. setUp starts the stub server and makes the activity manager report the
 * chat tab as the top task. It also clears the chat_trust table, sets a signed-in member and
 * creates ZXChat_ChatService. Then it waits until the service's client can send, so notices sent
 * by the tests find a live connection. Because the main looper is driven by hand, every wait goes
 * through waitUntil. The second test swaps the task list for an empty one to cover a notice
 * arriving with no task open.
 */
package com.solvivo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.zxchat.activity.ChatListActivity;
import com.calderel.zxchat.activity.ChatTabCoustomerListActivity;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.manager.ChatDatabaseManager;
import com.calderel.zxchat.manager.ChatDbManager;
import com.calderel.zxchat.service.ZXChat_ChatService;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.entity.Notifi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ChatStub;
import stubserver.StubServer;

/**
 * A system notice from the chat server shows as the "系统消息" conversation and in the notice list;
 * opening it marks it read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class NotificationActivityTest {

	/**
	 * Created fresh in setUp for each test; the chat service is destroyed in tearDown.
	 */
	private StubServer server;
	private ServiceController<ZXChat_ChatService> service;

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls every 50 ms for up to 20 s. The main looper is idled on each pass, so callbacks
		// posted by the service or the screens run. A final idle after success flushes the work
		// queued by the last change.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void setUp() throws Exception {
		server = StubServer.forTests();
		Context app = TravelApplication.getSelf();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, ChatTabCoustomerListActivity.class);
		// The task list says the chat tab is on top; the second test replaces it with an empty
		// list.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		SQLiteDatabase chatDb = ChatDatabaseManager.getInstance(app).open();
		// Clear stored chat rows so the counts below start from zero in every test.
		chatDb.delete("chat_trust", null, null);
		Member member = new Member();
		// The member id matches the recipient "10001" that the tests send notices to.
		member.result = "10001";
		member.firstname = "房东";
		member.lastname = "王";
		TravelApplication.getSelf().setUserInfo(member);
		service = Robolectric.buildService(ZXChat_ChatService.class).create();
		// Wait until the service is registered, its client exists, and a test send of "t"
		// succeeds, meaning the connection is up.
		waitUntil(() -> ChatManager.getInstance().getChatService() != null
				&& ChatManager.getInstance().getChatService().client != null
				&& ChatManager.getInstance().getChatService().client.send("t"));
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	@Test
	public void noticeIsListedAndMarkedRead() throws Exception {
		ChatStub.notice(server, "10001", "您有一个新的预订请求", "5", "20001", "30001");
		ChatDbManager db = new ChatDbManager(TravelApplication.getSelf());
		// The notice arrives over the chat connection and is saved asynchronously; wait for the
		// single stored conversation.
		waitUntil(() -> db.getAllList(0).size() == 1);

		ActivityController<ChatListActivity> list = Robolectric.buildActivity(ChatListActivity.class);
		// The list runs as a child of the chat tab activity, so the parent is set before setup
		// creates it.
		shadowOf(list.get()).setParent(Robolectric.buildActivity(ChatTabCoustomerListActivity.class).get());
		list.setup();
		ListView lv = (ListView) list.get().findViewById(R.id.lv);
		View row = lv.getAdapter().getView(0, null, lv);
		// The exact text includes a trailing space.
		assertEquals("系统消息 ", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(1L, db.getALLNewCountContact());
		lv.performItemClick(row, 0, 0);
		// The conversation is opened through the application context, so the started intent is
		// read from the application's shadow.
		Intent open = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());

		ActivityController<NotificationActivity> notices = Robolectric.buildActivity(NotificationActivity.class, open).setup();
		waitUntil(() -> notices.get().notifis.size() == 1);
		Notifi n = notices.get().notifis.get(0);
		assertEquals("您有一个新的预订请求", n.housetitle);
		// "0" marks the notice unread; after the tap it must become "1", and the unread contact
		// count must drop to zero.
		assertEquals("0", n.isread);
		ListView items = (ListView) notices.get().findViewById(R.id.lv_notifi_item);
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		waitUntil(() -> "1".equals(notices.get().notifis.get(0).isread));
		assertEquals(0L, db.getALLNewCountContact());
		// Take both activities down through the full lifecycle so they do not leak into the next
		// test.
		notices.pause().stop().destroy();
		list.pause().stop().destroy();
	}

	@Test
	public void aNoticeArrivingWhileNoTaskIsOpenIsStillKept() throws Exception {
		Context app = TravelApplication.getSelf();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		ChatStub.notice(server, "10001", "您有一个新的预订请求", "5", "20001", "30001");
		ChatDbManager db = new ChatDbManager(app);
		waitUntil(() -> db.getAllList(0).size() == 1);
		assertEquals(1L, db.getALLNewCountContact());
	}
}
