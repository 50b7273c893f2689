/*
 * Takes LoginActivity through three attempts on one screen: both fields empty, a wrong password,
 * then the right one, checking the toast and whether a user is stored after each. After the
 * successful login it checks the stored uid, the saved user name, the lastseen field the server
 * wrote for that user, and that the password stayed out of the yl query.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvivo.travel.R;
import com.solvivo.travel.util.ShareUtils;
import com.solvivo.travel.TravelApplication;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Login by name and password, as the Account tab and the screens that need a user open it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class LoginActivityTest {
	/**
	 * Kept so the test can read the server's store and its last query once login is done.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	@Test
	public void emptyFieldsAreRefusedThenWrongPasswordThenLogin() throws Exception {
		final LoginActivity login = start(LoginActivity.class);
		click(login, R.id.btn_login);
		assertEquals("请输入用户名和密码！", ShadowToast.getTextOfLatestToast());
		assertNull(user());

		type(login, R.id.tv_user_name, TENANT_TEL);
		type(login, R.id.tv_password, "wrong1");
		click(login, R.id.btn_login);
		waitForToast("用户名或密码错误！");
		assertNull(user());

		type(login, R.id.tv_password, TENANT_PW);
		click(login, R.id.btn_login);
		// The reply arrives asynchronously, so the test waits until the screen finishes itself
		// before reading the stored user.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(TENANT_UID, user().result);
		assertEquals(TENANT_TEL, new ShareUtils(login).getStringForShare("user_name", "user_name"));
		assertTrue(server.store().find("users", "uid", TENANT_UID).get("lastseen").length() > 0);
		// the password goes in the POST body, not in the URL
		assertFalse(server.lastQuery("yl").contains("pw="));
	}
}
