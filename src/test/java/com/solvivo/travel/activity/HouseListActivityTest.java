/*
 * Runs HouseListActivity under Robolectric against the stub server in two modes. With "Id" and
 * "type" extras it lists that landlord's houses, and tapping a row starts the house page for that
 * house. With "from" set to "chat" and a signed-in landlord, a tap instead finishes the screen
 * with RESULT_OK and the chosen HouseList under "houseinfo". listed() is the shared open-and-wait
 * step, because the rows arrive only after the server answers.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static com.solvivo.travel.activity.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.HouseList;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The house list screen as a landlord's profile and a chat open it (the favourites: HouseDetailActivityTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class HouseListActivityTest {

	@Before
	public void setUp() throws Exception {
		// Each test needs the stub server running before a screen asks it for rows.
		server();
	}

	private static ListView listed(Intent intent) throws Exception {
		HouseListActivity screen = show(HouseListActivity.class, intent);
		final ListView list = (ListView) screen.findViewById(R.id.list);
		// The list fills after the reply, so a caller reading it at once would see no rows. This
		// waits until at least one title row is shown.
		waitUntil(() -> !rows(list, R.id.tv_title).isEmpty());
		return list;
	}

	@Test
	public void aLandlordsListedHousesOpenTheirPages() throws Exception {
		// Landlord 10003 in listing mode "6". The off-shelf house must be missing from the title
		// rows.
		ListView list = listed(new Intent(RuntimeEnvironment.getApplication(), HouseListActivity.class).putExtra("Id", "10003")
				.putExtra("type", "6"));
		// the landlord's house taken off the shelf is not listed
		assertEquals(Arrays.asList("陆家嘴江景房", "西湖边民宿单间"), rows(list, R.id.tv_title));
		// Rows are found by their shown title, not by position.
		tapRow(list, R.id.tv_title, "西湖边民宿单间");
		// The intent started by the tap is expected to carry the tapped house's id.
		assertEquals("20005", started().getStringExtra("houseid"));
	}

	@Test
	public void aLandlordPicksOneOfHisHousesToSendInAChat() throws Exception {
		// This intent has no "Id" extra, so the landlord is made the app's user first, and his
		// houses are the ones expected.
		TravelApplication.getSelf().setUserInfo(signIn(LANDLORD_TEL, LANDLORD_PW));
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), HouseListActivity.class).putExtra("type", "6")
				.putExtra("from", "chat");
		HouseListActivity screen = show(HouseListActivity.class, pick);
		final ListView list = (ListView) screen.findViewById(R.id.list);
		// Waits for exactly three rows rather than any row, because the chat mode's list is
		// asserted whole. Its titles carry the house id in brackets.
		waitUntil(() -> rows(list, R.id.tv_title).size() == 3);
		assertEquals("推荐房源", text(screen, R.id.tv_header));
		tapRow(list, R.id.tv_title, "国贸商务两居(20002)");
		// Picking ends the screen rather than opening a house page. The result code and the
		// serialized house are read back from the shadow.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		HouseList house = (HouseList) shadowOf(screen).getResultIntent().getSerializableExtra("houseinfo");
		assertEquals("20002", house.houseid);
	}
}
