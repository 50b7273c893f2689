/*
 * Forwards a video through the picker screens for user 10002, with one friend, y:10003, stored by
 * the contact sync. setUp seeds the buddy row, runs the sync and waits until ImDbManager holds
 * exactly one contact, so the friend exists before the test starts. A ChatPeer connected as the
 * friend receives the forwarded frame, and the server's stored upload is compared with the phone
 * file. Each screen is built from the intent the screen before it started. tearDown closes the
 * peer before destroying the chat service.
 */
package com.calderel.zxchat.activity;

import static com.calderel.zxchat.activity.ChatActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ListView;

import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.manager.ChatDbManager;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.service.SynchImService;
import com.calderel.zxchat.service.ZXChat_ChatService;
import com.solvivo.chat.comment.R;
import com.solvivo.travel.TravelApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Forwarding a video sent in one chat to a friend: the video's long-press menu opens the picker
 * of recent contacts, its friends entry the list of the friends synced from the chat server; the
 * picked friend gets the video as a new message, uploaded again from the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class RecentContactActivityTest {

	private StubServer server;
	private ChatPeer friend;
	private ServiceController<ZXChat_ChatService> service;

	@Before
	public void setUp() throws Exception {
		server = StubServer.forTests();
		ChatActivityTest.chatScreensInFront();
		service = ChatActivityTest.loginAndConnect("10002");
		// The peer joins as the friend, so it sees what is forwarded to him.
		friend = new ChatPeer(server.url(), "y:10003");
		// the friend as the contact sync stores him: no nickname, the tenant's remark for him
		MessageTab.buddy(server, "y:10002", "y:10003", "我的好友", "房东张");
		// Built without an intent, the sync service is created directly, instead of replaying an
		// intent the contacts page started as MessageTab.runContactSync does.
		Robolectric.buildService(SynchImService.class).create();
		waitUntil(() -> new ImDbManager(TravelApplication.getSelf()).getListContact().size() == 1);
	}

	@After
	public void tearDown() {
		friend.close();
		service.destroy();
	}

	/** A video the tenant sent the landlord earlier, kept on the phone. */
	private static File sentVideo() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		dir.mkdirs();
		File f = new File(dir, "house.mp4");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// 50 KB of zero bytes: only the length matters, because the upload is compared with it
			// at the end.
			out.write(new byte[50 * 1024]);
		}
		DataSource source = DataSource.toDataSource(f.getAbsolutePath());
		// The shadow retriever answers only for data registered on this path: 32 by 24 pixels,
		// 4000 ms long, and a frame at 2000 * 1000 µs, that is 2 s, halfway through.
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		ShadowMediaMetadataRetriever.addFrame(source, 2000 * 1000, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		// An outgoing video from y:10002 to the landlord y:10001: isComMsg 0 marks it as sent by
		// the user, as in ChatDbManagerTest, and falg "1" matches the flag CommandZVideoTest waits
		// for after a send.
		ZxChat video = Tools.getJumpChat("y:10001", "房东王", "", "");
		video.command = "video";
		video.form = "y:10002";
		video.sendto = "y:10001";
		video.isComMsg = 0;
		video.falg = "1";
		video.state = "0";
		video.dataname = f.getAbsolutePath();
		// message holds the URL first, then fields after semicolons; the forwarded frame is read
		// the same way below.
		video.message = "http://example/v.mp4;-1;-1;";
		video.messagekey = "k-video-1";
		video.messagetime = Tools.getDate();
		// Inserted straight into the database, so the chat screen shows it as history without any
		// network send.
		new ChatDbManager(TravelApplication.getSelf()).insertToIM(video, true, true);
		return f;
	}

	@Test
	public void aSentVideoIsForwardedToAFriend() throws Exception {
		File clip = sentVideo();
		Intent intent = new Intent(TravelApplication.getSelf(), ChatActivity.class);
		intent.putExtra("chat", Tools.getJumpChat("y:10001", "房东王", "", ""));
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible();
		ListView messages = (ListView) chat.get().findViewById(R.id.lv);
		// The single row is the seeded video.
		waitUntil(() -> messages.getAdapter().getCount() == 1);
		View bubble = messages.getAdapter().getView(0, null, messages);
		bubble.findViewById(R.id.mm_viv_video).performLongClick();
		// pop_pic_action is the long-press popup of the chat screen; its reverse button must start
		// RecentContactActivity.
		chat.get().pop_pic_action.findViewById(R.id.zxchat_chat_pop_pic_reverse).performClick();
		Intent pick = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		assertEquals(RecentContactActivity.class.getName(), pick.getComponent().getClassName());

		// 最近联系人 → 我的好友
		ActivityController<RecentContactActivity> recent = Robolectric.buildActivity(RecentContactActivity.class, pick).setup();
		recent.get().findViewById(R.id.ll_select_friend).performClick();
		Intent friends = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		ActivityController<SelectCumstomerActivity> select = Robolectric.buildActivity(SelectCumstomerActivity.class, friends).setup();
		ListView lv = (ListView) select.get().findViewById(R.id.elv_haoyou_menu);
		// Two rows for the one synced friend; the test takes index 1 as the friend's row.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		// Picking the friend asks for confirmation; its confirm button starts the chat with him.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
		Intent forward = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), forward.getComponent().getClassName());

		ActivityController<ChatActivity> toFriend = Robolectric.buildActivity(ChatActivity.class, forward).setup();
		// Building the chat from the forward intent sends the video, so the peer is polled for a
		// video frame.
		waitUntil(() -> friend.has("video"));
		String url = friend.next("video", 1).get("message").split(";")[0];
		// The upload is looked up by the URL's last path segment, the name the server stored it
		// under.
		Store.Upload up = server.store().file(url.substring(url.lastIndexOf('/') + 1));
		// Equal lengths show the phone's file was uploaded again rather than the old URL sent on.
		assertEquals(clip.length(), up.bytes.length);
		// Two conversation rows: the landlord's and the friend's.
		assertTrue(new ChatDbManager(TravelApplication.getSelf()).getAllList(0).size() == 2);
		toFriend.pause().stop().destroy();
		select.pause().stop().destroy();
		recent.pause().stop().destroy();
		chat.pause().stop().destroy();
	}
}
