/*
 * Covers login with an overseas number. The country row starts NationalCodeActivity for a result;
 * the test builds that screen from the same intent, clicks a country row and feeds the result back
 * to the login screen by hand. The label must then read name, plus sign, code. A three-digit
 * number is refused locally with a toast, and the tenant's number logs in once the screen
 * finishes.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Login with an overseas phone, the country picked in NationalCodeActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class LoginNationalActivityTest {

	@Test
	public void countryIsPickedAndAShortNumberRefused() throws Exception {
		server();
		click(start(LoginActivity.class), R.id.tv_national_code);
		final LoginNationalActivity login = open(LoginNationalActivity.class);

		click(login, R.id.nationalcode);
		ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
		// The login screen asks the picker to leave China out; read with a default of true, the
		// check fails if the extra is absent.
		assertFalse(pick.intent.getBooleanExtra("withChina", true));
		NationalCodeActivity codes = Robolectric.buildActivity(NationalCodeActivity.class, pick.intent).setup().get();
		ListView list = (ListView) codes.findViewById(R.id.lv);
		int row = 0;
		// Skips rows of other view types until the first of type 1, which the test clicks as a
		// country.
		while (list.getAdapter().getItemViewType(row) != 1) {
			row++;
		}
		list.getAdapter().getView(row, null, list).performClick();
		shadowOf(login).receiveResult(pick.intent, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
		String name = shadowOf(codes).getResultIntent().getStringExtra("Name");
		String code = shadowOf(codes).getResultIntent().getStringExtra("MobileCode");
		assertEquals(name + "+" + code, text(login, R.id.tv_nationalcode));

		type(login, R.id.tv_user_name, "123");
		type(login, R.id.tv_password, TENANT_PW);
		click(login, R.id.btn_login);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		type(login, R.id.tv_user_name, TENANT_TEL);
		click(login, R.id.btn_login);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(TENANT_UID, user().result);
	}
}
