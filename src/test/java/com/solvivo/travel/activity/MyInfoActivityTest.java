/*
 * Checks the profile screen in two modes, chosen by the intent extras: "from" = "account" shows
 * the signed-in user's own page, and an "Id" shows another user's public page. The own-page test
 * runs the ID check it launches: a local format error, a server rejection, then an accepted ID. It
 * confirms the server row and the cached user both record the check, then feeds the result back
 * and waits for the page to show the verified state. The public-page test reads the loaded record
 * and follows the houses link.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The profile: one's own page with the ID check it opens, and another user's public page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class MyInfoActivityTest {

	@Test
	public void ownPageChecksTheIdentity() throws Exception {
		StubServer server = server();
		signIn("newbie@example.com", "newbie123");
		ActivityController<MyInfoActivity> own = Robolectric.buildActivity(MyInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyInfoActivity.class).putExtra("from", "account")).setup();
		final MyInfoActivity info = own.get();
		// Profile data loads asynchronously; once the phone number shows, the rest of the fields
		// are loaded.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(info, R.id.tv_myphone_new).equals("13600000004");
			}
		});
		assertEquals("赵新人", text(info, R.id.tv_myregiste_name));
		assertEquals(View.VISIBLE, info.findViewById(R.id.tv_myid_new).getVisibility());

		click(info, R.id.tv_myid_new);
		// The ID check is started for a result; the captured intent later builds the check screen
		// and returns its result.
		ShadowActivity.IntentForResult check = shadowOf(info).getNextStartedActivityForResult();
		final VerifyCodeIdActivity verify = Robolectric.buildActivity(VerifyCodeIdActivity.class, check.intent).setup().get();
		type(verify, R.id.et_codename, "赵新人");
		// A 16-character ID is refused at once with a toast, with no server round trip, so no wait
		// is needed.
		type(verify, R.id.et_codeid, "1101051949123100");
		click(verify, R.id.bt_verify);
		assertEquals("证件格式错误", ShadowToast.getTextOfLatestToast());
		// An 18-digit ID passes the format check but the server rejects it, so the toast arrives
		// asynchronously.
		type(verify, R.id.et_codeid, "110105194912310021");
		click(verify, R.id.bt_verify);
		waitForToast("身份信息错误，验证失败");
		// An 18-character ID ending in X is accepted, and the check screen finishes.
		type(verify, R.id.et_codeid, "11010519491231002X");
		click(verify, R.id.bt_verify);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return verify.isFinishing();
			}
		});
		// The server row and the app's cached user must both mark the ID as checked.
		assertEquals("1", server.store().find("users", "uid", "10004").get("papercheck"));
		assertEquals("1", user().papercheck);

		shadowOf(info).receiveResult(check.intent, Activity.RESULT_OK, null);
		// After the result is delivered, the activity goes through pause and resume, and the page
		// is then expected to show the verified badge.
		own.pause().resume();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return info.findViewById(R.id.tv_myidrz_new).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("已认证", text(info, R.id.tv_myidrz_new));
	}

	@Test
	public void anotherUsersPageShowsTheirRecord() throws Exception {
		server();
		// An "Id" extra opens another user's public page; no sign-in is done for this test.
		final MyInfoActivity page = Robolectric.buildActivity(MyInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyInfoActivity.class).putExtra("Id", LANDLORD_UID)).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(page, R.id.tv_registe_name).length() > 0;
			}
		});
		assertEquals("王房东", text(page, R.id.tv_registe_name));
		assertEquals("注册于2012年5月", text(page, R.id.tv_registe_time));
		assertEquals("手机号已认证", text(page, R.id.tv_phone_auth));
		assertEquals(View.VISIBLE, page.findViewById(R.id.honour13).getVisibility());
		assertTrue(text(page, R.id.tv_house_tittle).startsWith("房源("));
		click(page, R.id.ll_house);
		// The houses row opens the house list for that same user id.
		Intent houses = started();
		assertEquals(HouseListActivity.class.getName(), houses.getComponent().getClassName());
		assertEquals(LANDLORD_UID, houses.getStringExtra("Id"));
	}
}
