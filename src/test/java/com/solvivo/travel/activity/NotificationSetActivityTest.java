/*
 * Opens settings from the Account screen as a signed-in tenant and toggles the push switch.
 * Stopping the screen must persist the switches to the "notification" preferences. The test then
 * brings the screen back and logs out, which must clear the cached user and, asynchronously, the
 * user's last-seen field on the stub server.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Settings from the Account tab: the notice switches are kept, and logout ends the session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class NotificationSetActivityTest {

	@Test
	public void switchesAreKeptAndLogoutEndsTheSession() throws Exception {
		final StubServer server = server();
		signIn(TENANT_TEL, TENANT_PW);
		click(start(AccountHomeActivity.class), R.id.rl_set);
		ActivityController<NotificationSetActivity> set = Robolectric.buildActivity(NotificationSetActivity.class, started()).setup();
		NotificationSetActivity screen = set.get();
		CheckBox push = (CheckBox) screen.findViewById(R.id.cb_activity_push);
		// Push notices are on by default.
		assertTrue(push.isChecked());
		push.performClick();
		// Stopping the screen is the point by which the switch states must be saved.
		set.pause().stop();
		SharedPreferences prefs = screen.getSharedPreferences("notification", Context.MODE_PRIVATE);
		// The defaults passed to getBoolean oppose the expected values: true for push and false
		// for message. So each assertion passes only if a value was actually stored.
		assertFalse(prefs.getBoolean("push", true));
		assertTrue(prefs.getBoolean("message", false));

		// Bring the same screen back to resumed before logging out.
		set.restart().start().resume();
		click(screen, R.id.btn_confirm);
		assertTrue(screen.isFinishing());
		assertNull(user());
		// The server-side logout is asynchronous; wait for the user's lastseen to be cleared to an
		// empty string.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "".equals(server.store().find("users", "uid", TENANT_UID).get("lastseen"));
			}
		});
		assertEquals("", server.store().find("users", "uid", TENANT_UID).get("lastseen"));
	}
}
