/*
 * Tests both directions of a chat video between user 10002 and a ChatPeer logged in as the
 * landlord y:10001, with a fresh server and a connected chat service in each test. The send test
 * goes through the add button, the first grid entry, its pick-video button and a chooser result,
 * then checks the peer's frame, the stored upload and the send flag in the database. The receive
 * test saves a file on the server, has the peer send its URL, waits for the download and taps the
 * bubble to reach the player. tearDown closes the peer before destroying the service.
 */
package com.calderel.zxchatz.command;

import static com.calderel.zxchat.activity.ChatActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.calderel.zxchat.activity.ChatActivity;
import com.calderel.zxchat.activity.ChatActivityTest;
import com.calderel.zxchat.activity.ChatPeer;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.manager.ChatDbManager;
import com.calderel.zxchat.service.ZXChat_ChatService;
import com.solvivo.chat.comment.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.activity.ChatVideoPlayActivity;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

/**
 * A video in a chat: one picked from the phone's videos is uploaded to the stand-in server and
 * reaches the other user; one received is downloaded and opens in the player when tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class CommandZVideoTest {

	private StubServer server;
	private ChatPeer landlord;
	private ServiceController<ZXChat_ChatService> service;

	@Before
	public void setUp() throws Exception {
		server = StubServer.forTests();
		ChatActivityTest.chatScreensInFront();
		service = ChatActivityTest.loginAndConnect("10002");
		landlord = new ChatPeer(server.url(), "y:10001");
	}

	@After
	public void tearDown() {
		landlord.close();
		service.destroy();
	}

	/**
	 * Every chat here is with the landlord; setup takes the activity through its lifecycle to
	 * resumed.
	 */
	private static ActivityController<ChatActivity> openWithLandlord() {
		Intent intent = new Intent(TravelApplication.getSelf(), ChatActivity.class);
		intent.putExtra("chat", Tools.getJumpChat("y:10001", "房东王", "", ""));
		return Robolectric.buildActivity(ChatActivity.class, intent).setup();
	}

	/** A video file on the phone, whose first frame the phone can read. */
	private static File video(File dir, int kb) throws Exception {
		dir.mkdirs();
		File f = new File(dir, "clip" + System.nanoTime() + ".mp4");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[kb * 1024]);
		}
		DataSource source = DataSource.toDataSource(f.getAbsolutePath());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "7000");
		ShadowMediaMetadataRetriever.addFrame(source, 3500 * 1000, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		return f;
	}

	/**
	 * Returns an empty string instead of failing when the list has fewer than i + 1 rows, so a
	 * caller can test it with contains.
	 */
	private static String row(ActivityController<ChatActivity> chat, int i) {
		ListView messages = (ListView) chat.get().findViewById(R.id.lv);
		return i < messages.getAdapter().getCount() ? ChatActivityTest.texts(messages.getAdapter().getView(i, null, messages)) : "";
	}

	@Test
	public void aVideoPickedFromThePhoneIsUploadedAndSent() throws Exception {
		File clip = video(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 300);
		ActivityController<ChatActivity> chat = openWithLandlord();
		chat.get().findViewById(R.id.ib_chat_add).performClick();
		GridView more = chat.get().gv_message_type_more;
		// Position 0 of the more grid is the video entry; CommandControl resolves the same
		// position to the CommandZVideo whose popup is reached below.
		more.performItemClick(more.getAdapter().getView(0, null, more), 0, 0);
		CommandZVideo video = (CommandZVideo) CommandControl.getCommandEntityByPositonForChatActivityGrid(0);
		video.bottomPopWindow.getContentView().findViewById(R.id.btn_pick_video).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		shadowOf(chat.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file://" + clip.getAbsolutePath())));

		waitUntil(() -> landlord.has("video"));
		// 上传后的地址;视频信息（从相册选的视频没有位置）
		String[] sent = landlord.next("video", 1).get("message").split(";");
		// The first field must be a URL the server put under /files/.
		assertTrue(sent[0].startsWith(server.url() + "/files/"));
		// The upload is found by the URL's last path segment and must be as long as the clip.
		Store.Upload up = server.store().file(sent[0].substring(sent[0].lastIndexOf('/') + 1));
		assertEquals(clip.length(), up.bytes.length);
		ChatDbManager db = new ChatDbManager(TravelApplication.getSelf());
		// falg turns "1" on the last message of the conversation once the send is acknowledged.
		waitUntil(() -> "1".equals(db.getLastMessageByUserKey(ChatActivityTest.key("y:10002_y:10001chat_")).falg));
		chat.pause().stop().destroy();
	}

	@Test
	public void aVideoReceivedIsDownloadedAndOpensInThePlayer() throws Exception {
		// A 4096-byte file saved on the server; its URL is what the peer sends.
		String url = server.saveFile(new Store.Upload("v.mp4", new byte[4096]));
		ActivityController<ChatActivity> chat = openWithLandlord();
		// The URL is followed by the fields 4, 7, -1 and -1; the 7 appears as 00:07 in the row.
		landlord.send("video", "y:10002", url + ";4;7;-1;-1;");
		ChatDbManager db = new ChatDbManager(TravelApplication.getSelf());
		// The download is done once dataname ends in .mp4; its length then must equal the 4096
		// bytes on the server.
		waitUntil(() -> {
			ZxChat got = db.getLastMessageByUserKey(ChatActivityTest.key("y:10002_y:10001chat_"));
			return got != null && got.dataname != null && got.dataname.endsWith(".mp4");
		});
		ZxChat got = db.getLastMessageByUserKey(ChatActivityTest.key("y:10002_y:10001chat_"));
		assertEquals(4096, new File(got.dataname).length());
		assertTrue(row(chat, 0).contains("00:07"));
		ListView messages = (ListView) chat.get().findViewById(R.id.lv);
		View bubble = messages.getAdapter().getView(0, null, messages);
		// Tapping the video must start ChatVideoPlayActivity with the downloaded file's path as
		// videoFileName.
		bubble.findViewById(R.id.mm_viv_video).performClick();
		Intent play = shadowOf(TravelApplication.getSelf()).getNextStartedActivity();
		assertEquals(ChatVideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(got.dataname, play.getStringExtra("videoFileName"));
		chat.pause().stop().destroy();
	}
}
