/*
 * Changes the tenant's password through ModifyPasswordActivity in three tries. Mismatched new
 * passwords are refused by the screen itself. A wrong old password is refused by the server and
 * leaves the stored pw unchanged. The right old password sets it to changed1 in the server's users
 * table.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Changing the password from the Account tab's "修改密码" row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class ModifyPasswordActivityTest {

	@Test
	public void mismatchAndWrongOldPasswordAreRefusedThenItChanges() throws Exception {
		StubServer server = server();
		signIn(TENANT_TEL, TENANT_PW);
		click(start(AccountHomeActivity.class), R.id.rel_account_gopassword);
		ModifyPasswordActivity screen = open(ModifyPasswordActivity.class);

		type(screen, R.id.et_old_password, TENANT_PW);
		type(screen, R.id.et_newword1, "changed1");
		type(screen, R.id.et_newword2, "changed2");
		click(screen, R.id.btn_confirm);
		assertEquals("两次密码不一致!", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.et_old_password, "notmine1");
		// Only the second new field is retyped; the first still holds changed1 from the try
		// before, so the two now match.
		type(screen, R.id.et_newword2, "changed1");
		click(screen, R.id.btn_confirm);
		waitForToast("原密码错误");
		assertEquals(TENANT_PW, server.store().find("users", "uid", TENANT_UID).get("pw"));

		type(screen, R.id.et_old_password, TENANT_PW);
		click(screen, R.id.btn_confirm);
		waitForToast("修改成功!");
		assertEquals("changed1", server.store().find("users", "uid", TENANT_UID).get("pw"));
	}
}
