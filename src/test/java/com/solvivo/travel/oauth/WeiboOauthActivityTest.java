/*
 * Runs Weibo sign-in with the uid and token taken from system properties, which tearDown clears
 * after each test. The first test binds a new Weibo uid to a fresh phone through the SMS code
 * check, reading the real code from the server, and then signs in again from the code-login
 * screen. The second test shows that a token the server refuses closes the Weibo screen with
 * nobody signed in.
 */
package com.solvivo.travel.oauth;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvivo.travel.R;
import com.solvivo.travel.activity.DynamicLoginActivity;
import com.solvivo.travel.activity.LoginActivity;
import com.solvivo.travel.util.ShareUtils;
import com.solvivo.weibo.BindActivity;
import com.solvivo.travel.TravelApplication;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Weibo sign-in from the login screen: a new Weibo account is bound to a new phone in
 * BindActivity (SMS code); the code-login screen's Weibo button then logs that account in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class WeiboOauthActivityTest {

	@After
	public void tearDown() {
		System.clearProperty("weibo.uid");
		System.clearProperty("weibo.token");
	}

	@Test
	public void newWeiboAccountIsBoundToAPhoneThenLogsIn() throws Exception {
		StubServer server = server();
		System.setProperty("weibo.uid", "5550001");
		System.setProperty("weibo.token", "wbtoken1");
		click(start(LoginActivity.class), R.id.tv_login_sina);
		open(WeiboOauthActivity.class);
		waitForStart();
		final BindActivity bind = open(BindActivity.class);
		assertEquals("sina", bind.getIntent().getStringExtra("bind"));

		String tel = "13755556666";
		type(bind, R.id.et_phonenumber, tel);
		click(bind, R.id.send);
		waitForToast("验证码已经发送到您的手机");
		// A code of "0" is rejected with the error toast, and no user is stored.
		type(bind, R.id.et_code, "0");
		click(bind, R.id.btn_submit);
		waitForToast("验证码错误");
		assertNull(user());

		// smsCode reads the code the server issued for this phone, so the second submit passes.
		type(bind, R.id.et_code, smsCode(server, tel));
		click(bind, R.id.btn_submit);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bind.isFinishing();
			}
		});
		// The uid comes from the new users row for the phone; the oauth row for Weibo uid 5550001
		// and the signed-in user must both carry it.
		Map<String, String> row = server.store().find("users", "tel", tel);
		assertEquals(row.get("uid"), server.store().find("oauth", "openid", "5550001").get("uid"));
		assertEquals(row.get("uid"), user().result);

		// Clearing user_info signs out locally, so the Weibo button on DynamicLoginActivity has to
		// sign in through the stored binding.
		new ShareUtils(RuntimeEnvironment.getApplication()).setShareForEntry("user_info", null);
		final DynamicLoginActivity codeLogin = start(DynamicLoginActivity.class);
		click(codeLogin, R.id.iv_login_sina);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return codeLogin.isFinishing();
			}
		});
		assertEquals(row.get("uid"), user().result);
	}

	@Test
	public void aTokenTheServerRefusesClosesTheSignInScreen() throws Exception {
		server();
		System.setProperty("weibo.uid", "5550001");
		// Same Weibo uid as before, but with a token the server refuses; the screen must finish
		// without storing a user.
		System.setProperty("weibo.token", "wbtoken-old");
		click(start(LoginActivity.class), R.id.tv_login_sina);
		final WeiboOauthActivity weibo = open(WeiboOauthActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return weibo.isFinishing();
			}
		});
		assertNull(user());
	}
}
