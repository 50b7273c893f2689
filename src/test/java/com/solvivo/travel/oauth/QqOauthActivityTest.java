/*
 * Runs QQ sign-in through the login screen, with the QQ open id and token taken from system
 * properties that tearDown clears. A wrong password in BindActivity leaves nobody signed in, and
 * the right one writes the tenant's uid into the server's oauth row for that open id. After the
 * stored user is cleared, starting QqOauthActivity alone signs the same account in.
 */
package com.solvivo.travel.oauth;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvivo.travel.R;
import com.solvivo.travel.activity.LoginActivity;
import com.solvivo.travel.util.ShareUtils;
import com.solvivo.weibo.BindActivity;
import com.solvivo.travel.TravelApplication;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * QQ sign-in from the login screen: an open id nobody has bound goes to BindActivity, which binds
 * it to an existing account; the next QQ sign-in logs that account in directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class QqOauthActivityTest {

	/**
	 * Clearing both properties keeps this test's QQ identity from reaching other tests run in the
	 * same JVM.
	 */
	@After
	public void tearDown() {
		System.clearProperty("qq.openid");
		System.clearProperty("qq.token");
	}

	@Test
	public void unboundQqIsBoundToAnAccountThenLogsIn() throws Exception {
		StubServer server = server();
		System.setProperty("qq.openid", "QQOPENID01");
		System.setProperty("qq.token", "qqtoken01");
		click(start(LoginActivity.class), R.id.tv_login_qq);
		open(QqOauthActivity.class);
		waitForStart();
		final BindActivity bind = open(BindActivity.class);
		// The bind extra tells BindActivity which service the open id came from.
		assertEquals("QQ", bind.getIntent().getStringExtra("bind"));

		click(bind, R.id.radio_login);
		type(bind, R.id.et_account, TENANT_TEL);
		type(bind, R.id.et_password, "wrong1");
		click(bind, R.id.btn_bind);
		waitForToast("用户名或密码错误！");
		// user() stays null, so a failed bind must not sign anyone in.
		assertNull(user());

		type(bind, R.id.et_password, TENANT_PW);
		click(bind, R.id.btn_bind);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bind.isFinishing();
			}
		});
		assertEquals(TENANT_UID, user().result);
		// The binding is checked on the server side as well: the oauth row for the open id must
		// hold the tenant's uid.
		assertEquals(TENANT_UID, server.store().find("oauth", "openid", "QQOPENID01").get("uid"));

		// Writing null to user_info signs the app out locally, so the next sign-in can only
		// succeed through the stored binding.
		new ShareUtils(RuntimeEnvironment.getApplication()).setShareForEntry("user_info", null);
		final QqOauthActivity again = start(QqOauthActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return again.isFinishing();
			}
		});
		assertEquals(TENANT_UID, user().result);
	}
}
