/*
 * Starts ActivityPushService under Robolectric against a StubServer whose pushes table each test
 * replaces, then pumps the main looper until notifications appear. Each notification's content
 * PendingIntent is unwrapped to its saved Intent, which shows what a tap would open. A typeid 3
 * push opens HouseSearchActivity with a Sift and a tsid, and a typeid 4 push opens WapActivity
 * with the url. The second test runs the service twice to check that a later push replaces
 * notification 1000 with its own intent.
 */
package com.solvivo.travel.service;

import static com.solvivo.travel.activity.AccountTests.waitUntil;
import static com.solvivo.travel.activity.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.solvivo.travel.R;
import com.solvivo.travel.activity.HouseSearchActivity;
import com.solvivo.travel.activity.WapActivity;
import com.solvivo.travel.entity.Sift;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.StubServer;

/**
 * Push poll: the service asks the server for the pushes of the last day and shows one
 * notification each; a house-search push opens the search with the push's tag, a web push opens
 * the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityPushServiceTest {

	private StubServer server;

	@Before
	public void server() throws Exception {
		server = StubServer.forTests();
	}

	@Test
	public void pushesOfTheLastDayBecomeNotificationsThatOpenTheirScreens() throws Exception {
		// rows returns the live list, so clearing it and adding rows changes what the server
		// answers.
		List<Map<String, String>> pushes = server.store().rows("pushes");
		pushes.clear();
		// The time is one hour back in yyyy-MM-dd HH:mm:ss form, so both rows fall inside the last
		// day.
		String anHourAgo = LocalDateTime.now().minusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		pushes.add(push("90001", "3", "近地铁", "近地铁好房限时特惠", anHourAgo));
		pushes.add(push("90002", "4", server.url() + "/activity.html", "新用户首单立减", anHourAgo));

		ServiceController<ActivityPushService> service = Robolectric.buildService(ActivityPushService.class).create();
		ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		// Runs at most 100 rounds, each a 50 ms sleep plus 50 ms of looper time, and stops as soon
		// as two notifications are posted. The sleep gives work off the main thread time, and
		// idleFor runs what was posted to the main looper.
		for (int i = 0; i < 100 && notifications.size() < 2; i++) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// Destroyed before the checks; the posted notifications stay in the shadow manager.
		service.destroy();
		assertEquals(2, notifications.size());

		// The ids follow the rows' order: the first push is 1000 and the second 1001.
		Intent search = opened(notifications.getNotification(1000));
		assertEquals(HouseSearchActivity.class.getName(), search.getComponent().getClassName());
		// The tag push becomes a Sift with the push's tag and type "1", and the push id travels as
		// tsid.
		Sift sift = (Sift) search.getSerializableExtra("SIFT");
		assertEquals("近地铁", sift.tag);
		assertEquals("1", sift.type);
		assertEquals("90001", search.getStringExtra("tsid"));
		// the search lists the houses carrying the tag
		final ListView houses = (ListView) show(HouseSearchActivity.class, search).findViewById(R.id.list);
		// Waits until the list is shown before reading its titles.
		waitUntil(() -> houses.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("三里屯精装一居室", "国贸商务两居", "陆家嘴江景房"), rows(houses, R.id.tv_title));

		Intent page = opened(notifications.getNotification(1001));
		assertEquals(WapActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.url() + "/activity.html", page.getStringExtra("url"));
	}

	@Test
	public void aLaterPushOpensItsOwnPageNotTheEarlierOne() throws Exception {
		List<Map<String, String>> pushes = server.store().rows("pushes");
		pushes.clear();
		String anHourAgo = LocalDateTime.now().minusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		pushes.add(push("90003", "4", server.url() + "/first.html", "首单立减", anHourAgo));
		ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		// First run: there is no earlier notification, so fetch waits until 1000 is anything but
		// null.
		Notification first = fetch(notifications, null);
		assertEquals(server.url() + "/first.html", opened(first).getStringExtra("url"));

		// the service runs again (e.g. restarted by the system) and gets a new push
		pushes.clear();
		pushes.add(push("90004", "4", server.url() + "/second.html", "周末特惠", anHourAgo));
		// Passing the first notification makes fetch wait until 1000 is replaced, and the new one
		// must carry its own url.
		Notification second = fetch(notifications, first);
		assertEquals(server.url() + "/second.html", opened(second).getStringExtra("url"));
	}

	/** Runs the service until notification 1000 is another than before. */
	private static Notification fetch(ShadowNotificationManager notifications, Notification before) throws Exception {
		// Each call builds and creates a new service. The loop ends when notification 1000 is a
		// different object from before, or after 100 rounds, in which case assertNotSame fails the
		// test.
		ServiceController<ActivityPushService> service = Robolectric.buildService(ActivityPushService.class).create();
		for (int i = 0; i < 100 && notifications.getNotification(1000) == before; i++) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		service.destroy();
		assertNotSame(before, notifications.getNotification(1000));
		return notifications.getNotification(1000);
	}

	/**
	 * The saved Intent is what tapping the notification would start; assertNotNull first gives a
	 * clear failure when a notification is missing.
	 */
	private static Intent opened(Notification n) {
		assertNotNull(n);
		return Shadows.shadowOf(n.contentIntent).getSavedIntent();
	}

	/**
	 * LinkedHashMap keeps the column order; the keys are the columns of a pushes row.
	 */
	private static Map<String, String> push(String id, String type, String url, String message, String time) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("pushtaskid", id);
		p.put("typeid", type);
		p.put("url", url);
		p.put("pushmessage", message);
		p.put("time", time);
		return p;
	}
}
