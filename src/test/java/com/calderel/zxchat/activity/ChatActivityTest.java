/*
 * Drives the chat screens under Robolectric against a StubServer, with a ChatPeer logged in as the
 * landlord y:10001 and the app logged in as the tenant y:10002. setUp starts the server, marks the
 * chat screens as the top task, connects the tenant's chat service and then the peer. Tests click
 * views, then use waitUntil to poll the chat database, the peer or the server's store while the
 * main looper runs. Other test classes reuse the static helpers waitUntil, chatScreensInFront,
 * loginAndConnect, key and texts.
 */
package com.calderel.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.manager.ChatDatabaseManager;
import com.calderel.zxchat.manager.ChatDbManager;
import com.calderel.zxchat.service.ZXChat_ChatService;
import com.solvivo.chat.comment.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.Member;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * A text message between two logged-in users through the stand-in chat server: the landlord's
 * message reaches the tenant's conversation list and chat screen, and the tenant's reply, checked
 * by the host first, reaches the landlord; without the chat connection a sent message is marked
 * failed once its wait is over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class ChatActivityTest {

	private StubServer server;
	private ChatPeer landlord;
	/**
	 * Kept so that tearDown, and the failed-send test ahead of time, can destroy the service.
	 */
	private ServiceController<ZXChat_ChatService> service;

	/**
	 * Polls the condition and idles the main looper between checks, so work posted from background
	 * threads runs; the 50 ms sleep gives those threads time. It fails with "timed out" after 20
	 * s. A last idle runs whatever the final step posted before the caller asserts.
	 */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The chat screens are in front, so new messages go to the screens, not to a notification. */
	public static void chatScreensInFront() {
		// A single running task whose top activity is the tab list; the shadow ActivityManager
		// reports it as the current task.
		Context app = TravelApplication.getSelf();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, ChatTabCoustomerListActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Logs the app in as the tenant and starts the chat service the way login does. */
	public static ServiceController<ZXChat_ChatService> loginAndConnect(String uid) throws Exception {
		// the chat database is one per process: start each test without the rows of the last one
		SQLiteDatabase chatDb = ChatDatabaseManager.getInstance(TravelApplication.getSelf()).open();
		// the phone's storage is there; the caches are made once per process, under this test's storage again
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReflectionHelpers.setStaticField(ChatFileCacheManager.class, "instance", null);
		// A delete with a null where clause removes every row of each table listed.
		for (String table : new String[] { "chat", "chat_trust", "im_contact", "im_chat_group", "im_chatgroup_member", "SolviVoIMTempContact" })
			chatDb.delete(table, null, null);
		Member member = new Member();
		// The user id goes into the Member's result field.
		member.result = uid;
		member.firstname = "租客";
		member.lastname = "李";
		TravelApplication.getSelf().setUserInfo(member);
		// create only runs onCreate, and the connection comes up asynchronously, hence the wait
		// below.
		ServiceController<ZXChat_ChatService> service = Robolectric.buildService(ZXChat_ChatService.class).create();
		// Ready means the service has registered with ChatManager, has a client, and a probe "t"
		// sent through that client returns true.
		waitUntil(() -> ChatManager.getInstance().getChatService() != null
				&& ChatManager.getInstance().getChatService().client != null
				&& ChatManager.getInstance().getChatService().client.send("t"));
		return service;
	}

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server.
		server = StubServer.forTests();
		chatScreensInFront();
		service = loginAndConnect("10002");
		landlord = new ChatPeer(server.url(), "y:10001");
	}

	@After
	public void tearDown() {
		landlord.close();
		service.destroy();
	}

	@Test
	public void messageReachesConversationListAndChatScreenAndReplyReachesSender() throws Exception {
		landlord.chat("y:10002", "房子下周还空着");
		ChatDbManager db = new ChatDbManager(TravelApplication.getSelf());
		// The tenant has no screen open yet, so the test waits for the message in the database
		// until getAllList(0) holds one conversation.
		waitUntil(() -> db.getAllList(0).size() == 1);

		// 消息盒子
		ActivityController<ChatListActivity> list = Robolectric.buildActivity(ChatListActivity.class);
		// ChatListActivity lives inside the tab screen, so the shadow gives it that activity as
		// its parent before setup.
		shadowOf(list.get()).setParent(Robolectric.buildActivity(ChatTabCoustomerListActivity.class).get());
		list.setup();
		ListView lv = (ListView) list.get().findViewById(R.id.lv);
		// getView with no convertView builds the first row from scratch, and texts collects every
		// text in it.
		View row = lv.getAdapter().getView(0, null, lv);
		assertTrue(texts(row).contains("房子下周还空着"));
		// tv_pic shows the unread count, 1 for the single message.
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_pic)).getText().toString());

		// 打开会话
		lv.performItemClick(row, 0, 0);
		// The click only records an intent. The chat screen is then built from that same intent,
		// so it opens this conversation.
		Intent open = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
		// The conversation loads asynchronously, so the test waits for the one row to appear.
		waitUntil(() -> ((ListView) chat.get().findViewById(R.id.lv)).getAdapter().getCount() == 1);
		ListView messages = (ListView) chat.get().findViewById(R.id.lv);
		assertTrue(texts(messages.getAdapter().getView(0, null, messages)).contains("房子下周还空着"));
		// no house in this conversation, so no house-load failure strip
		assertEquals(View.GONE, chat.get().findViewById(R.id.rl_house_no).getVisibility());

		// 回复
		EditText input = (EditText) chat.get().findViewById(R.id.et_keywored);
		input.setText("好的，我周一入住");
		chat.get().findViewById(R.id.btn_sub).performClick();
		waitUntil(() -> landlord.has("chat"));
		Map<String, String> reply = landlord.next("chat", 1);
		assertNotNull(reply);
		assertEquals("好的，我周一入住", reply.get("message"));
		// form carries the sender id, the tenant.
		assertEquals("y:10002", reply.get("form"));
		// After delivery, the last stored row of this conversation reaches falg "1"; the
		// failed-send test waits for "2" instead.
		waitUntil(() -> "1".equals(db.getLastMessageByUserKey(key("y:10002_y:10001chat_")).falg));
		// The server keeps a copy too: the newest chat_messages row addressed to the landlord
		// holds the reply.
		List<Map<String, String>> held = server.store().where("chat_messages", "receiver", "y:10001");
		assertEquals("好的，我周一入住", held.get(held.size() - 1).get("message"));
		chat.pause().stop().destroy();
		list.pause().stop().destroy();
	}

	@Test
	public void messageWithoutTheChatConnectionIsMarkedFailed() throws Exception {
		// Destroying the service first drops the chat connection, so the send below cannot go out.
		service.destroy();
		Intent intent = new Intent(TravelApplication.getSelf(), ChatActivity.class);
		intent.putExtra("chat", Tools.getJumpChat("y:10001", "房东王", "", ""));
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		((EditText) chat.get().findViewById(R.id.et_keywored)).setText("在吗");
		chat.get().findViewById(R.id.btn_sub).performClick();
		ChatDbManager db = new ChatDbManager(TravelApplication.getSelf());
		// The row is saved and then turns to falg "2" once its wait ends, so the test polls in
		// real time.
		waitUntil(() -> "2".equals(db.getLastMessageByUserKey(key("y:10002_y:10001chat_")).falg));
		assertEquals("消息发送失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
		ListView messages = (ListView) chat.get().findViewById(R.id.lv);
		View row = messages.getAdapter().getView(0, null, messages);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_fail).getVisibility());
		// No chat_messages row reached the server for the landlord.
		assertTrue(server.store().where("chat_messages", "receiver", "y:10001").isEmpty());
		chat.pause().stop().destroy();
	}

	/** The chat screen as a house page opens it, with the landlord. */
	private ActivityController<ChatActivity> openWithLandlord() {
		Intent intent = new Intent(TravelApplication.getSelf(), ChatActivity.class);
		intent.putExtra("chat", Tools.getJumpChat("y:10001", "房东王", "", ""));
		return Robolectric.buildActivity(ChatActivity.class, intent).setup();
	}

	/**
	 * Text of the newest message row, or "" while the list is empty, so waits on it keep polling
	 * instead of failing.
	 */
	private static String lastRow(ActivityController<ChatActivity> chat) {
		ListView messages = (ListView) chat.get().findViewById(R.id.lv);
		int n = messages.getAdapter().getCount();
		return n == 0 ? "" : texts(messages.getAdapter().getView(n - 1, null, messages));
	}

	@Test
	public void aLinkToAHouseGoesOutWithItsPreview() throws Exception {
		ActivityController<ChatActivity> chat = openWithLandlord();
		((EditText) chat.get().findViewById(R.id.et_keywored)).setText("www.alpha.example/room/20001");
		chat.get().findViewById(R.id.btn_sub).performClick();
		waitUntil(() -> landlord.has("chat"));
		Map<String, String> link = landlord.next("chat", 1);
		assertEquals("www.alpha.example/room/20001", link.get("message"));
		// msgContent carries the house preview, while message keeps the raw link.
		assertTrue(link.get("msgContent").contains("三里屯精装一居室"));
		waitUntil(() -> lastRow(chat).contains("三里屯精装一居室"));
		chat.pause().stop().destroy();
	}

	@Test
	public void aLinkOffTheSitesDomainsIsRefused() throws Exception {
		ActivityController<ChatActivity> chat = openWithLandlord();
		((EditText) chat.get().findViewById(R.id.et_keywored)).setText("www.elsewhere.test/page");
		chat.get().findViewById(R.id.btn_sub).performClick();
		// The link is refused inside the click itself, with no wait: a toast, and no row added.
		assertEquals("不能发送非示例网域名的链接！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) chat.get().findViewById(R.id.lv)).getAdapter().getCount());
		chat.pause().stop().destroy();
	}

	@Test
	public void aFastReplyAddedInItsEditorIsOfferedAndSent() throws Exception {
		ActivityController<ChatActivity> chat = openWithLandlord();
		chat.get().findViewById(R.id.ib_chat_fastreply).performClick();
		// Opening the panel loads the replies; the fourth row is the entry that opens the editor.
		waitUntil(() -> ((ListView) chat.get().findViewById(R.id.lv_chat_fastreply)).getAdapter().getCount() == 4);
		ListView replies = (ListView) chat.get().findViewById(R.id.lv_chat_fastreply);
		// 最后一行"自定义快捷回复"
		replies.performItemClick(replies.getAdapter().getView(3, null, replies), 3, 3);
		Intent edit = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		assertEquals(ChatFastReplyEditActivity.class.getName(), edit.getComponent().getClassName());

		ActivityController<ChatFastReplyEditActivity> editor = Robolectric.buildActivity(ChatFastReplyEditActivity.class, edit).setup();
		editor.get().findViewById(R.id.chat_fast_reply_btn_add).performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_reply_et)).setText("我十分钟后到");
		dialog.findViewById(R.id.dialog_confirm_btn).performClick();
		ListView saved = (ListView) editor.get().findViewById(R.id.zxchat_edit_fast_reply_lv);
		// The editor holds four saved replies after the addition.
		assertEquals(4, saved.getAdapter().getCount());
		editor.pause().stop().destroy();

		// 回到聊天界面，新的快捷回复排在最前
		chat.pause().resume();
		waitUntil(() -> "我十分钟后到".equals(((ListView) chat.get().findViewById(R.id.lv_chat_fastreply)).getAdapter().getItem(0)));
		// Tapping a reply only fills the input; the send button below sends it.
		replies.performItemClick(replies.getAdapter().getView(0, null, replies), 0, 0);
		assertEquals("我十分钟后到", ((EditText) chat.get().findViewById(R.id.et_keywored)).getText().toString());
		chat.get().findViewById(R.id.btn_sub).performClick();
		waitUntil(() -> landlord.has("chat"));
		assertEquals("我十分钟后到", landlord.next("chat", 1).get("message"));
		chat.pause().stop().destroy();
	}

	@Test
	public void anUnsentTextIsKeptAsADraftOfTheConversation() throws Exception {
		ActivityController<ChatActivity> chat = openWithLandlord();
		((EditText) chat.get().findViewById(R.id.et_keywored)).setText("明天下午");
		// Back through onKeyDown finishes the screen and keeps the unsent text as the
		// conversation's draft.
		chat.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(chat.get().isFinishing());
		chat.pause().stop().destroy();

		ActivityController<ChatListActivity> list = Robolectric.buildActivity(ChatListActivity.class);
		shadowOf(list.get()).setParent(Robolectric.buildActivity(ChatTabCoustomerListActivity.class).get());
		list.setup();
		ListView lv = (ListView) list.get().findViewById(R.id.lv);
		View row = lv.getAdapter().getView(0, null, lv);
		// The conversation row shows the draft behind the [草稿] prefix.
		assertTrue(texts(row).contains("[草稿]明天下午"));
		lv.performItemClick(row, 0, 0);
		Intent open = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		ActivityController<ChatActivity> again = Robolectric.buildActivity(ChatActivity.class, open).setup();
		// The reopened screen puts the draft back with one trailing space, exactly as asserted.
		assertEquals("明天下午 ", ((EditText) again.get().findViewById(R.id.et_keywored)).getText().toString());
		// Nothing was sent to the landlord; next returns null.
		assertTrue(landlord.next("chat", 1) == null);
		again.pause().stop().destroy();
		list.pause().stop().destroy();
	}

	@Test
	@Config(shadows = Microphone.class)
	public void aVoiceHeldDownIsRecordedUploadedAndSent() throws Exception {
		ActivityController<ChatActivity> chat = openWithLandlord();
		View talk = chat.get().findViewById(R.id.btn_chat_list_voice_btn_word);
		long t = SystemClock.uptimeMillis();
		// Pressing changes the button label to the release-to-send text.
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals("松开发送", ((TextView) talk).getText().toString());
		// Idling 700 ms runs what the press posted, then 2.2 s of real time lets the clip record;
		// the lift comes 2.9 s after the press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		Thread.sleep(2200);
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 2900, MotionEvent.ACTION_UP, 10, 10, 0));
		waitUntil(() -> landlord.has("voice"));
		// 上传后的地址;大小(KB);秒数;...
		String[] voice = landlord.next("voice", 1).get("message").split(";");
		// The clip lasted at least 2 s.
		assertTrue(Integer.parseInt(voice[2]) >= 2);
		assertTrue(voice[0].startsWith(server.url() + "/files/"));
		ZxChat sent = new ChatDbManager(TravelApplication.getSelf()).getLastMessageByUserKey(key("y:10002_y:10001chat_"));
		// The uploaded file, named after the last slash of its URL, has the same size as the local
		// file of the stored row.
		assertEquals(new java.io.File(sent.dataname).length(), server.store().file(voice[0].substring(voice[0].lastIndexOf('/') + 1)).bytes.length);
		// The row shows the seconds followed by two single quotes.
		assertTrue(lastRow(chat).contains(voice[2] + "''"));
		chat.pause().stop().destroy();
	}

	@Test
	@Config(shadows = Microphone.class)
	public void aVoicePressTooShortSendsNothing() throws Exception {
		ActivityController<ChatActivity> chat = openWithLandlord();
		View talk = chat.get().findViewById(R.id.btn_chat_list_voice_btn_word);
		long t = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A lift 300 ms after the press is too short: after 1 s of idling the label is back, and
		// there is no row and no clip.
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("按住说话", ((TextView) talk).getText().toString());
		assertEquals(0, ((ListView) chat.get().findViewById(R.id.lv)).getAdapter().getCount());
		assertTrue(landlord.next("voice", 1) == null);
		chat.pause().stop().destroy();
	}

	/** The system takes the hold-to-talk gesture away (ACTION_CANCEL): recording and countdown end, nothing goes out. */
	@Test
	@Config(shadows = Microphone.class)
	public void aVoiceGestureCancelledByTheSystemSendsNothing() throws Exception {
		ActivityController<ChatActivity> chat = openWithLandlord();
		View talk = chat.get().findViewById(R.id.btn_chat_list_voice_btn_word);
		// The house page's own chat screen has a separate hold-to-talk button, and both buttons
		// get the same press and cancel.
		Intent intent = new Intent(TravelApplication.getSelf(), com.solvivo.travel.activity.ChatActivity.class);
		intent.putExtra("Id", "10001");
		intent.putExtra("houseid", "20001");
		ActivityController<com.solvivo.travel.activity.ChatActivity> house = Robolectric.buildActivity(com.solvivo.travel.activity.ChatActivity.class, intent).setup();
		View houseTalk = house.get().findViewById(com.solvivo.travel.R.id.btn_chat_voice);
		long t = SystemClock.uptimeMillis();
		for (View v : new View[] { talk, houseTalk })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		Thread.sleep(1500);
		for (View v : new View[] { talk, houseTalk })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2200, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("按住说话", ((TextView) talk).getText().toString());
		assertEquals("按住说话", ((TextView) houseTalk).getText().toString());
		// the countdown that sends the clip after 60 s has stopped
		assertFalse(chat.get().closeThreadTouch);
		// The house screen's flag is read through ReflectionHelpers.
		assertFalse((Boolean) ReflectionHelpers.getField(house.get(), "closeThreadTouch"));
		assertEquals(0, ((ListView) chat.get().findViewById(R.id.lv)).getAdapter().getCount());
		assertTrue(landlord.next("voice", 1) == null);
		house.pause().stop().destroy();
		chat.pause().stop().destroy();
	}

	@Test
	public void aVoiceReceivedIsDownloadedAndPlayedWhenTapped() throws Exception {
		List<MediaPlayer> players = new java.util.ArrayList<MediaPlayer>();
		// Every media source reports a 3000 ms duration with no preparation delay, so playback can
		// finish within the 4 s idle below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Collects each player the app creates, so the test can check the first one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// A 3 KB clip is stored on the server, and its URL heads the voice message in the format
		// url;size;seconds.
		String url = server.saveFile(new stubserver.Store.Upload("v.amr", new byte[3 * 1024]));
		ActivityController<ChatActivity> chat = openWithLandlord();
		landlord.send("voice", "y:10002", url + ";3;3;;");
		waitUntil(() -> lastRow(chat).contains("3''"));
		ListView messages = (ListView) chat.get().findViewById(R.id.lv);
		View row = messages.getAdapter().getView(0, null, messages);
		// Tapping the clip downloads it and starts playing it.
		row.findViewById(R.id.ll_chat_list_voice).performClick();
		waitUntil(() -> !players.isEmpty() && players.get(0).isPlaying());
		ZxChat saved = new ChatDbManager(TravelApplication.getSelf()).getLastMessageByUserKey(key("y:10002_y:10001chat_"));
		assertEquals("1", saved.falg);
		// The player reads the downloaded local file, not the URL.
		assertEquals(DataSource.toDataSource(saved.dataname), shadowOf(players.get(0)).getDataSource());
		assertEquals(3 * 1024, new java.io.File(saved.dataname).length());
		// 播完后放音器交还
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Once playback ends the screen clears voiceDecoder, and the player ends in END, meaning
		// it has been released.
		waitUntil(() -> chat.get().voiceDecoder == null);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		chat.pause().stop().destroy();
	}

	/**
	 * A ZxChat carrying only user_key, the key that getLastMessageByUserKey looks up; the tests
	 * pass "y:10002_y:10001chat_".
	 */
	public static ZxChat key(String userKey) {
		ZxChat chat = new ZxChat();
		chat.user_key = userKey;
		return chat;
	}

	/**
	 * Depth-first, adds the text of every TextView under v, each followed by a newline, so tests
	 * can check for text without knowing a row's layout.
	 */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				sb.append(texts(g.getChildAt(i)));
		}
		return sb.toString();
	}
}
