/*
 * Robolectric test of phone registration against the stub server: it opens the registration screen
 * from the login screen, has a number already on file refused, then registers a new number with
 * the code the server sent it. It then checks the stored user, the logged-in user and that the
 * password stays out of the query string.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Registration by phone, from the login screen's "注册" button: code, check, register, logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class RegistPhoneActivityTest {

	@Test
	public void takenNumberIsRefusedAndANewOneRegisters() throws Exception {
		final StubServer server = server();
		click(start(LoginActivity.class), R.id.btn_right1);
		final RegistPhoneActivity screen = open(RegistPhoneActivity.class);

		// TENANT_TEL belongs to a stored user, so asking for a code is refused.
		type(screen, R.id.edit_cpr_number, TENANT_TEL);
		click(screen, R.id.btn_cpr_getcode);
		waitForToast("该手机号已注册");

		final String tel = "13912345678";
		type(screen, R.id.edit_cpr_number, tel);
		click(screen, R.id.btn_cpr_getcode);
		waitForToast("验证码已经发送到您的手机！");
		type(screen, R.id.edit_cpr_password, "mypass1");
		// smsCode reads from the stub server the code it sent to this number.
		type(screen, R.id.edit_cpr_checkcode, smsCode(server, tel));
		click(screen, R.id.btn_nextstep);
		// Registering completes asynchronously, so the test waits for the screen to finish before
		// reading the store.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		Map<String, String> row = server.store().find("users", "tel", tel);
		assertNotNull(row);
		assertEquals("mypass1", row.get("pw"));
		// The logged-in user's result is the new row's uid, so registering also logs the user in.
		assertEquals(row.get("uid"), user().result);
		// the password goes in the POST body, not in the URL
		assertFalse(server.lastQuery("yr").contains("pw="));
	}
}
