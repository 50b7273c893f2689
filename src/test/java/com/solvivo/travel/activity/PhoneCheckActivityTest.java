/*
 * Runs the phone check that screens needing a verified phone open. It signs in as a user without
 * one and first tries a malformed number. It then requests a code for a real number, reads the
 * code the stub server issued, and confirms. The server's user row and the cached user must both
 * record the new phone as checked.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Checking the user's phone with an SMS code, as the screens that need a checked phone open it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class PhoneCheckActivityTest {

	@Test
	public void wrongNumberIsRefusedThenThePhoneIsChecked() throws Exception {
		StubServer server = server();
		signIn("newbie@example.com", "newbie123");
		final PhoneCheckActivity check = start(PhoneCheckActivity.class);
		type(check, R.id.edit_phonecheck_number, "123");
		click(check, R.id.btn_phonecheck_getcode);
		// A three-digit number fails the local format check, so the toast is immediate.
		assertEquals("请输入正确格式的手机号码！", ShadowToast.getTextOfLatestToast());

		String tel = "13611112222";
		type(check, R.id.edit_phonecheck_number, tel);
		click(check, R.id.btn_phonecheck_getcode);
		// Sending the code goes through the server, so the confirmation toast arrives
		// asynchronously.
		waitForToast("验证码已经发送到您的手机！");
		// smsCode reads from the stub server the code it issued for this number.
		type(check, R.id.edit_phonecheck_checkcode, smsCode(server, tel));
		click(check, R.id.btn_phonecheck_confirmation);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return check.isFinishing();
			}
		});
		// User 10004 is the account signed in above; the confirmed number replaces its phone.
		assertEquals(tel, server.store().find("users", "uid", "10004").get("tel"));
		assertEquals("1", user().telephonecheck);
	}
}
