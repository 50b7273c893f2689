/*
 * Signs in as a user with no dream and follows the app's own navigation. The empty list gives way
 * to the empty page, and the create button there leads through the rules, icon and detail steps.
 * Each step is started for a result, so every screen is built by hand from the intent its parent
 * started for a result. The success result is then delivered back up the chain by hand, with each
 * parent receiving the code its child finished with. Finally the dream list opens with the new
 * dream, and the test checks that the server stored it under user 10004.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.StubServer;

/**
 * No dream yet: the dream list hands over to the empty page, whose create button runs the create
 * steps; their success comes back through each step and opens the list with the new dream.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class DreamNoneActivityTest {

	@Test
	public void createFromTheEmptyPageOpensTheList() throws Exception {
		// The server is kept so the test can look up the stored dream at the end.
		StubServer server = server();
		signIn("newbie@example.com", "newbie123");
		// With no dreams, the list finishes itself and launches the empty page.
		final DreamListActivity empty = start(DreamListActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return empty.isFinishing();
			}
		});
		// open builds the empty page from the intent the finished list started.
		final DreamNoneActivity none = open(DreamNoneActivity.class);

		// each step is started for a result; started() takes the same start off the app's list
		click(none, R.id.createNew);
		IntentForResult toCreate = shadowOf(none).getNextStartedActivityForResult();
		assertEquals(DreamCreateActivity.class.getName(), toCreate.intent.getComponent().getClassName());
		started();
		DreamCreateActivity rules = org.robolectric.Robolectric.buildActivity(DreamCreateActivity.class, toCreate.intent).setup().get();
		click(rules, R.id.btn_submit);
		IntentForResult toIcon = shadowOf(rules).getNextStartedActivityForResult();
		started();
		DreamUploadIconActivity icon = org.robolectric.Robolectric.buildActivity(DreamUploadIconActivity.class, toIcon.intent).setup().get();
		click(icon, R.id.btn_submit);
		IntentForResult toDetail = shadowOf(icon).getNextStartedActivityForResult();
		started();
		final DreamFillDetailActivity detail = org.robolectric.Robolectric.buildActivity(DreamFillDetailActivity.class, toDetail.intent).setup().get();
		type(detail, R.id.et_dream_name, "骑行川藏线");
		type(detail, R.id.et_dream_amount, "5000");
		click(detail, R.id.rl_time_start);
		IntentForResult dates = shadowOf(detail).getNextStartedActivityForResult();
		started();
		// A day is 86,400,000 milliseconds, so the dates below fall 20 and 30 days from now.
		long day = 24L * 3600 * 1000;
		// The date picker's answer is delivered directly as the result of the request the detail
		// step started.
		shadowOf(detail).receiveResult(dates.intent, Activity.RESULT_OK, new Intent()
				.putExtra("checkin", new Date(System.currentTimeMillis() + 20 * day))
				.putExtra("checkout", new Date(System.currentTimeMillis() + 30 * day)));
		// Submitting saves the dream; the step finishes and launches the success page.
		click(detail, R.id.btn_submit);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		assertEquals(DreamCreateSuccessActivity.class.getName(), started().getComponent().getClassName());

		// the success goes back step by step to the empty page
		shadowOf(icon).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), null);
		assertTrue(icon.isFinishing());
		shadowOf(rules).receiveResult(toIcon.intent, shadowOf(icon).getResultCode(), null);
		assertTrue(rules.isFinishing());
		shadowOf(none).receiveResult(toCreate.intent, shadowOf(rules).getResultCode(), null);
		assertTrue(none.isFinishing());
		// The empty page opens the list, which now loads exactly the one new dream.
		DreamListActivity list = open(DreamListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 1;
			}
		});
		assertEquals("10004", server.store().find("dreams", "mydreamname", "骑行川藏线").get("userid"));
	}
}
