/*
 * Drives the landlord menu under Robolectric. setUp resets the server data and logs in as the
 * landlord. The test then clicks the Account tab's landlord row, checks the intent it fires,
 * starts the menu from that intent and clicks each row in turn. Two parallel arrays pair each row
 * id with the activity it must start, so their order must match.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.LandlordTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class LandlordActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
		// Runs after server(), which clears the user_info preferences and leaves no one logged in.
		login(LANDLORD, LANDLORD_PW);
	}

	/** Account tab → "I am landlord" → each row opens its screen. */
	@Test
	public void menuRowsOpenTheLandlordScreens() throws Exception {
		AccountHomeActivity home = start(AccountHomeActivity.class, new Intent());
		home.findViewById(R.id.rel_account_gomyhouse).performClick();
		Intent toLandlord = next(home);
		assertEquals(LandlordActivity.class.getName(), toLandlord.getComponent().getClassName());

		LandlordActivity menu = start(LandlordActivity.class, toLandlord);
		assertEquals("我是房东", ((android.widget.TextView) menu.findViewById(R.id.tv_header)).getText().toString());
		int[] rows = { R.id.rel_landlord_publish, R.id.rel_landlord_house, R.id.rel_landlord_order,
				R.id.rel_landlord_account, R.id.rel_landlord_schedule, R.id.rel_landlord_price, R.id.rel_landlord_refund };
		Class<?>[] targets = { PublishHouseLocationActivity.class, ManageHouseActivity.class,
				LandLordOrderListActivity.class, AccountNumberActivity.class, HouseOverviewActivity.class,
				HouseOverviewActivity.class, PolicyActivity.class };
		// next() hands back the last started intent, so each click is checked before the next row
		// is clicked; schedule and price both open HouseOverviewActivity and differ only in the
		// positon extra (1 and 2), while refund passes type 1.
		for (int i = 0; i < rows.length; i++) {
			menu.findViewById(rows[i]).performClick();
			Intent it = next(menu);
			assertEquals(targets[i].getName(), it.getComponent().getClassName());
			if (rows[i] == R.id.rel_landlord_schedule) {
				assertEquals(1, it.getIntExtra("positon", 0));
			} else if (rows[i] == R.id.rel_landlord_price) {
				assertEquals(2, it.getIntExtra("positon", 0));
			} else if (rows[i] == R.id.rel_landlord_refund) {
				assertEquals(1, it.getIntExtra("type", 0));
			}
		}
	}
}
