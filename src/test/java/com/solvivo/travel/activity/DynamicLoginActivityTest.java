/*
 * Drives SMS-code login from the login screen's link. First it checks the refusal toast for an
 * empty phone. It then has the stub server send a code to the tenant's phone, reads that code back
 * from the server, and tries a code that cannot match before the real one. Login counts as done
 * only when the screen finishes and the signed-in user's result is the tenant's uid.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Login with an SMS code, from the login screen's "动态码登录" link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class DynamicLoginActivityTest {

	@Test
	public void codeLoginRefusesAnEmptyPhoneAndAWrongCode() throws Exception {
		StubServer server = server();
		click(start(LoginActivity.class), R.id.tv_dongtaima);
		final DynamicLoginActivity screen = open(DynamicLoginActivity.class);

		click(screen, R.id.bt_getcode);
		assertEquals("请填写您的手机号", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.et_telphone, TENANT_TEL);
		click(screen, R.id.bt_getcode);
		waitForToast("验证码已经发送到您的手机");
		String code = smsCode(server, TENANT_TEL);

		// The wrong code is always different from the issued one: if the server happened to issue
		// "000000" the test types "111111", otherwise "000000".
		type(screen, R.id.et_auth_code, code.equals("000000") ? "111111" : "000000");
		click(screen, R.id.btn_login);
		waitForToast("验证码错误");
		// A refused code must leave no user signed in.
		assertNull(user());

		type(screen, R.id.et_auth_code, code);
		click(screen, R.id.btn_login);
		// Polls until the screen is finishing, which marks a successful login, before the stored
		// user is read.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals(TENANT_UID, user().result);
	}
}
