/*
 * Drives a landlord's review of a tenant from start to finish. It signs in on the StubServer,
 * opens the pending-reviews screen on tab 1 and taps the review view of the first row. It then
 * submits the assess screen, checking the rejected empty submit, the new row in the server's
 * comments table and the first entry of the written-reviews screen.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The landlord rates a tenant from the "评价租客" tab of the reviews waiting to be written, and finds it among his own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class TenantAssessActivityTest {

	@Test
	public void landlordRatesTheTenant() throws Exception {
		final StubServer server = server();
		signIn(LANDLORD_TEL, LANDLORD_PW);
		EditEvalutionActivity waiting = Robolectric.buildActivity(EditEvalutionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditEvalutionActivity.class).putExtra("current", 1)).setup().get();
		final ListView list = (ListView) waiting.findViewById(R.id.lv_editevalution_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// getView builds row 0 fresh from the adapter, and clicking its review view starts the
		// assess screen that open then picks up.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_evalution).performClick();
		final TenantAssessActivity assess = open(TenantAssessActivity.class);
		// Counted before submitting, so the new comment is expected at index before, which is the
		// end of the list.
		final int before = server.store().rows("comments").size();

		// A first submit with nothing filled in must be refused with the empty-text toast.
		click(assess, R.id.btn_tenant_assess_submit);
		assertEquals("您未写评价内容！", ShadowToast.getTextOfLatestToast());
		((android.widget.RatingBar) assess.findViewById(R.id.rb_tenant_assess_item_rule)).setRating(3);
		click(assess, R.id.btn_tenant_assess_recommendation_unable);
		type(assess, R.id.et_tenant_assess_text, "按时退房，沟通顺畅");
		click(assess, R.id.btn_tenant_assess_submit);
		// The screen finishing shows that the submit's async request has come back; reading the
		// table earlier could race it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return assess.isFinishing();
			}
		});
		assertEquals(before + 1, server.store().rows("comments").size());
		assertTrue(server.store().rows("comments").get(before).toString().contains("按时退房，沟通顺畅"));
		MyEvalutionActivity written = Robolectric.buildActivity(MyEvalutionActivity.class).setup().get();
		assertEquals("租客：李租客", MyEvalutionActivityTest.firstCommentor(written));
	}
}
