package com.calderel.zxchat.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calderel.zxchat.service.SynchImService;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.activity.TravelMainTabActivity;

import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * For the tests of the Message tab's screens (run with core's EmbeddedTabs shadows in their
 * @Config): the tab as the main tab screen shows it, the contact sync its contacts tab starts,
 * and buddies kept on the stand-in chat server.
 */
public final class MessageTab {

	private MessageTab() {
	}

	/** The main tab screen's Message tab, opened by its button. */
	public static ChatTabCoustomerListActivity open() {
		TravelMainTabActivity main = Robolectric.buildActivity(TravelMainTabActivity.class).setup().visible().get();
		main.findViewById(com.solvivo.travel.R.id.rb_message).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (ChatTabCoustomerListActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The Message tab's contacts page, opened by its button. */
	public static ChatCustomerListActivity contacts(ChatTabCoustomerListActivity tab) {
		tab.findViewById(com.solvivo.chat.comment.R.id.rbtn_haoyou_list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (ChatCustomerListActivity) tab.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the contact sync the contacts page started, as the system would. */
	public static void runContactSync() {
		Intent started;
		while ((started = shadowOf(TravelApplication.getSelf()).getNextStartedService()) != null) {
			if (SynchImService.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildService(SynchImService.class, started).create();
				return;
			}
		}
		throw new AssertionError("the contact sync was not started");
	}

	/** A buddy of owner kept on the chat server, in a contact group, with the owner's remark for him. */
	public static void buddy(StubServer server, String owner, String name, String group, String remark) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("owner", owner);
		row.put("name", name);
		row.put("group", group);
		row.put("remark", remark);
		server.store().rows("chat_buddies").add(row);
	}
}
