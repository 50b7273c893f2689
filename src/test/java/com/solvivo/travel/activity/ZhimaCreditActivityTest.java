/*
 * Drives the credit flow end to end under Robolectric with the AccountTests helpers. It signs a
 * user in, opens the own-profile screen and checks the empty-name refusal. It then fills in name
 * and ID, feeds the credit SDK activity's result back into the credit screen, and waits until the
 * server row's zmlevelmedal changes. Resuming the profile must then show the credit badge, and the
 * credit entry must open the bound-score screen with the stored level.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditAuthActivity;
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

/**
 * The credit score, from the own profile page: name and ID number go to the server, the credit
 * SDK authorizes, and the server binds the score to the user, which the profile then opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class ZhimaCreditActivityTest {

	@Test
	public void emptyNameIsRefusedThenTheScoreIsBound() throws Exception {
		// Kept final so the anonymous Callables below can poll its store for the binding result.
		final StubServer server = server();
		signIn("newbie@example.com", "newbie123");
		ActivityController<MyInfoActivity> own = Robolectric.buildActivity(MyInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyInfoActivity.class).putExtra("from", "account")).setup();
		final MyInfoActivity info = own.get();
		// Waits for the signed-in user's phone to show, so the profile is loaded before its credit
		// entry is clicked.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(info, R.id.tv_myphone_new).equals("13600000004");
			}
		});
		click(info, R.id.tv_mycredit_new);
		final ZhimaCreditActivity credit = open(ZhimaCreditActivity.class);
		// Both fields are still empty here, so the next button must be refused with the name
		// toast.
		click(credit, R.id.btn_credit_next);
		assertEquals("姓名不能为空!", ShadowToast.getTextOfLatestToast());

		type(credit, R.id.et_credit_name, "赵新人");
		type(credit, R.id.et_credit_id, "11010519491231002X");
		click(credit, R.id.btn_credit_next);
		// Polls because the credit screen starts CreditAuthActivity for a result only after the
		// earlier steps; peek leaves the intent queued for the get below.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ShadowActivity.IntentForResult next = shadowOf(credit).peekNextStartedActivityForResult();
				return next != null && next.intent.getComponent().getClassName().equals(CreditAuthActivity.class.getName());
			}
		});
		ShadowActivity.IntentForResult auth = shadowOf(credit).getNextStartedActivityForResult();
		// The SDK activity is built from the exact intent it was started with, and its result code
		// and data are handed back through receiveResult, as the system would on return.
		CreditAuthActivity sdk = Robolectric.buildActivity(CreditAuthActivity.class, auth.intent).setup().get();
		shadowOf(credit).receiveResult(auth.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
		// The binding ends on the server, so the test waits until the users row for uid 10004 has
		// a zmlevelmedal other than "0", then keeps that level to compare with the screen.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !"0".equals(server.store().find("users", "uid", "10004").get("zmlevelmedal"));
			}
		});
		final String level = server.store().find("users", "uid", "10004").get("zmlevelmedal");

		// Pausing and resuming the profile lets it show the new state, after which the credit
		// badge becomes visible.
		own.pause().resume();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return info.findViewById(R.id.iv_myhonour_credit).getVisibility() == View.VISIBLE;
			}
		});
		click(info, R.id.tv_mycredit_new);
		// Now the credit entry opens ZhimaCreditbindActivity instead of the form, and it must show
		// the same level the server stored.
		assertEquals(level, text(open(ZhimaCreditbindActivity.class), R.id.tv_credit_scored));
	}
}
