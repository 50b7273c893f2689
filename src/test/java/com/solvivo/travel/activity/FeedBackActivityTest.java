/*
 * Checks the feedback screen opened from the "More" page. Sending with no text gives one toast,
 * and a malformed phone gives another. A valid phone with text makes the stub server store one
 * feedback row with that content, and then the screen finishes. Validation toasts are read
 * straight after each click, while the stored row and the finishing are polled for.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Feedback from "More": an empty text is refused, a filled one reaches the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class FeedBackActivityTest {

	@Test
	public void emptyTextIsRefusedThenFeedbackIsSent() throws Exception {
		final StubServer server = server();
		start(MoreActivity.class).findViewById(R.id.account_more_suggest).performClick();
		final FeedBackActivity feedback = open(FeedBackActivity.class);
		click(feedback, R.id.img_right1);
		assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
		// "123" is a phone number the screen rejects, so filled-in text alone is not enough to
		// send.
		type(feedback, R.id.et_phone, "123");
		type(feedback, R.id.feedback, "房源图片希望能放大看");
		click(feedback, R.id.img_right1);
		assertEquals("手机号格式错误！", ShadowToast.getTextOfLatestToast());

		type(feedback, R.id.et_phone, TENANT_TEL);
		click(feedback, R.id.img_right1);
		// Waits for the stored row; the content check below reads index 0, so it relies on there
		// being exactly one.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.store().rows("feedback").size() == 1;
			}
		});
		assertEquals("房源图片希望能放大看", server.store().rows("feedback").get(0).get("content"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return feedback.isFinishing();
			}
		});
		assertTrue(feedback.isFinishing());
	}
}
