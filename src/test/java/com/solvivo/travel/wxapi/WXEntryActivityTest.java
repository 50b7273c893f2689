package com.solvivo.travel.wxapi;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvivo.travel.R;
import com.solvivo.travel.activity.LoginActivity;
import com.solvivo.weibo.BindActivity;
import com.solvivo.travel.TravelApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * WeChat sign-in from the login screen: the request goes to WeChat, whose answer comes back to
 * WXEntryActivity; a code the server knows gives the WeChat account, which is not bound yet and
 * goes to BindActivity; without a WeChat sign-in the screen says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class WXEntryActivityTest {

	@After
	public void tearDown() {
		System.clearProperty("wechat.code");
	}

	@Test
	public void weChatAnswerLeadsToBindingOrIsRefused() throws Exception {
		server();
		click(start(LoginActivity.class), R.id.tv_login_weixin);
		WXEntryActivity request = open(WXEntryActivity.class);
		assertTrue(request.isFinishing());
		WXEntryActivity refused = open(WXEntryActivity.class);
		assertTrue(refused.isFinishing());
		assertEquals("登录失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		System.setProperty("wechat.code", "wxcode1");
		click(start(LoginActivity.class), R.id.tv_login_weixin);
		open(WXEntryActivity.class);
		open(WXEntryActivity.class);
		waitForStart();
		BindActivity bind = open(BindActivity.class);
		assertEquals("weixin", bind.getIntent().getStringExtra("bind"));
		assertTrue(bind.getIntent().getStringExtra("oauthId").length() > 0);
	}
}
