/*
 * Walks the travel-dream flow against the stub server. One test signs in after the dream page is
 * already open and checks that create still goes on. The other creates a dream through the rules,
 * picture and detail screens, where a missing name is refused. It then follows the success page to
 * the list, one dream's page and its plan. Each next screen is built by open from the intent the
 * previous one started, so the order of clicks decides which screen comes next.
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
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Travel dreams from the home banner: rules, picture, details (a missing name is refused), the
 * success page, the list, one dream's page and its plan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class DreamShowActivityTest {

	@Test
	public void signingInAfterOpeningThePageLetsCreateGoOn() throws Exception {
		server();
		// The page is opened before signing in, so create must see the sign-in made afterwards.
		DreamShowActivity show = start(DreamShowActivity.class);
		signIn("newbie@example.com", "newbie123");
		click(show, R.id.btn_dream_create);
		// Create may launch its next screen only after a request, so wait for a start before
		// reading it.
		waitForStart();
		assertEquals(DreamCreateActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void newDreamIsCreatedAndListed() throws Exception {
		final StubServer server = server();
		signIn("newbie@example.com", "newbie123");
		final DreamShowActivity show = start(DreamShowActivity.class);
		// The create button only shows once the page has finished loading.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return show.findViewById(R.id.btn_dream_create).isShown();
			}
		});
		click(show, R.id.btn_dream_create);
		waitForStart();
		final DreamCreateActivity rules = open(DreamCreateActivity.class);
		// The rules text arrives from the server, so wait for it before submitting.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(rules, R.id.tv_content).length() > 0;
			}
		});
		click(rules, R.id.btn_submit);
		DreamUploadIconActivity icon = open(DreamUploadIconActivity.class);
		click(icon, R.id.btn_submit);
		final DreamFillDetailActivity detail = open(DreamFillDetailActivity.class);

		// An amount with no name is refused with a toast before anything is sent.
		type(detail, R.id.et_dream_amount, "3000");
		click(detail, R.id.btn_submit);
		assertEquals("请输入您的梦想名称", ShadowToast.getTextOfLatestToast());
		type(detail, R.id.et_dream_name, "去海边看日出");
		type(detail, R.id.et_dream_detail, "坐火车去，住海边民宿");
		click(detail, R.id.rl_time_start);
		ShadowActivity.IntentForResult dates = shadowOf(detail).getNextStartedActivityForResult();
		// A day in milliseconds, which puts the dream's dates 10 and 15 days from now.
		long day = 24L * 3600 * 1000;
		shadowOf(detail).receiveResult(dates.intent, Activity.RESULT_OK, new Intent()
				.putExtra("checkin", new Date(System.currentTimeMillis() + 10 * day))
				.putExtra("checkout", new Date(System.currentTimeMillis() + 15 * day)));
		click(detail, R.id.btn_submit);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		// The server stores the typed amount in the dream's cost field.
		Map<String, String> dream = server.store().find("dreams", "mydreamname", "去海边看日出");
		assertEquals("3000", dream.get("cost"));

		// The success page's button leads on to the dream list.
		click(open(DreamCreateSuccessActivity.class), R.id.btn_submit);
		DreamListActivity list = open(DreamListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() > 0;
			}
		});
		// Tapping the first row's background opens that dream's own page.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.bg).performClick();
		final DreamManagementActivity page = open(DreamManagementActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(page, R.id.dream_name).equals("去海边看日出");
			}
		});
		// A newly created dream shows its first state section.
		assertTrue(page.findViewById(R.id.ll_state0).isShown());
		click(page, R.id.dream_travelplan);
		// The plan screen shows the detail text typed when the dream was created.
		assertEquals("坐火车去，住海边民宿", text(open(DreamRecordActivity.class), R.id.tv));
	}
}
