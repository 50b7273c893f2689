/*
 * Tests resetting the password with a code read from an arriving SMS. A content provider
 * registered under the "sms" authority acts as the phone's inbox. After the stub server sends a
 * code, the test puts it in the inbox message and fires a change on the inbox URI, and the screen
 * is expected to fill the captcha field from it. It then checks that two different passwords are
 * refused and that the server stores the new one for the tenant.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.solvivo.travel.R;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.TravelApplication;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Reset the password with an SMS code, from the login screen's "忘记密码" link; the code is read
 * from the arriving SMS (SMSContentObserver).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class ForgotPasswordActivityTest {

	/** The phone's SMS inbox: one message, the newest. */
	public static class Inbox extends ContentProvider {
		/**
		 * Static so the test can set the message from outside before it notifies; while it is
		 * null, a query returns an empty cursor.
		 */
		static String body;

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; it needs no setup.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The projection, selection and order arguments are ignored, so every query sees the
			// same columns and at most this one row.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "address", "body" });
			if (body != null) {
				c.addRow(new Object[] { 1, "10690000", body });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void codeFromTheSmsResetsThePassword() throws Exception {
		final StubServer server = server();
		Robolectric.setupContentProvider(Inbox.class, "sms");
		click(start(LoginActivity.class), R.id.tv_forgot_pw);
		final ForgotPasswordActivity screen = open(ForgotPasswordActivity.class);

		type(screen, R.id.EditPhoneNumber, "13911112222");
		click(screen, R.id.btn_get_captcha);
		// An unregistered number is refused before any code is sent.
		waitForToast("该手机号未注册");

		type(screen, R.id.EditPhoneNumber, TENANT_TEL);
		click(screen, R.id.btn_get_captcha);
		// The expected toast is the app's own format string filled with the masked phone number,
		// so the check follows any change to the resource text.
		waitForToast(String.format(screen.getString(R.string.sendcode_hint), Common.getXPhoneNumber(TENANT_TEL)));
		String code = smsCode(server, TENANT_TEL);
		Inbox.body = "您的验证码为" + code + "，10分钟内有效";
		// The notification on the inbox URI is what prompts the screen to read the inbox again;
		// setting the body alone would leave the field empty.
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.EditCaptcha).length() > 0;
			}
		});
		// The field must hold exactly the issued code, with the message's text around it stripped.
		assertEquals(code, text(screen, R.id.EditCaptcha));

		type(screen, R.id.EditPasswordF, "newpass1");
		type(screen, R.id.EditPasswordS, "newpass2");
		click(screen, R.id.btn_confirm);
		assertEquals("两次输入的密码不一致！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		type(screen, R.id.EditPasswordS, "newpass1");
		click(screen, R.id.btn_confirm);
		waitForToast("密码修改成功！");
		// Reads the tenant's row straight from the server store to prove that the new password
		// reached it.
		assertEquals("newpass1", server.store().find("users", "uid", TENANT_UID).get("pw"));
	}
}
