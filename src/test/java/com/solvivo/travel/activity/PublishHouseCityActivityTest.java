/*
 * Walks the landlord's house publishing screens: location, then community, then city. Each screen
 * is started from the intent the previous one launched, and each result is handed back by hand.
 * Picking the letter H lists its cities. The chosen city narrows the community search, and the
 * chosen community fills the location screen. Saving creates a house row on the stub server that
 * keeps the city and community.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.LandlordTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class PublishHouseCityActivityTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The community picker's "change city": a city by its first letter, then a community there, saved with the house. */
	@Test
	public void cityPickedByLetterHoldsTheCommunityAndTheNewHouse() throws Exception {
		StubServer server = server();
		login(LANDLORD, LANDLORD_PW);
		// Each next screen is built from the intent the previous one started, captured with
		// next(), so the result can be fed back with the same request intent.
		PublishHouseLocationActivity loc = start(PublishHouseLocationActivity.class, new Intent());
		loc.findViewById(R.id.ll_community).performClick();
		Intent toCommunity = next(loc);
		PublishHouseCommunityActivity community = start(PublishHouseCommunityActivity.class, toCommunity);
		community.findViewById(R.id.tv_change_city).performClick();
		Intent toCity = next(community);
		PublishHouseCityActivity city = start(PublishHouseCityActivity.class, toCity);

		GridView hot = (GridView) city.findViewById(R.id.gv_hotcity);
		GridView letters = (GridView) city.findViewById(R.id.gv_letter);
		// Both grids are filled asynchronously; wait for their adapters before counting.
		waitFor(() -> hot.getAdapter() != null && letters.getAdapter() != null);
		assertEquals(3, hot.getAdapter().getCount());
		// no city starts with A (asked first): no cities shown
		waitFor(() -> "获取字母城市失败".equals(ShadowToast.getTextOfLatestToast()));
		GridView byLetter = (GridView) city.findViewById(R.id.gv_lettercity);
		assertEquals(0, byLetter.getAdapter().getCount());
		// The letter cells run from A, so 'H' - 'A' = 7 picks the eighth cell.
		letters.getAdapter().getView('H' - 'A', null, letters).performClick();
		waitFor(() -> "H".equals(text(city, R.id.tv_letter)));
		assertEquals("杭州", ((TextView) byLetter.getAdapter().getView(0, null, byLetter).findViewById(R.id.tv)).getText().toString());
		// The item click needs no row view; only the position is used here.
		byLetter.performItemClick(null, 0, 0);
		// The city returns with the 市 suffix ("杭州市"), while the grid and the community screen show
		// "杭州".
		assertEquals("杭州市", shadowOf(city).getResultIntent().getStringExtra("city"));

		shadowOf(community).receiveResult(toCity, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		assertEquals("当前城市：杭州", text(community, R.id.tv_city));
		((EditText) community.findViewById(R.id.et_community_name)).setText("西湖");
		ListView lv = (ListView) community.findViewById(R.id.lv);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		shadowOf(loc).receiveResult(toCommunity, Activity.RESULT_OK, shadowOf(community).getResultIntent());
		assertEquals("西湖人家", text(loc, R.id.tv_community_name));
		// The district line joins the district and the search term with a hyphen.
		assertEquals("西湖区-西湖", text(loc, R.id.tv_district));

		((EditText) loc.findViewById(R.id.et_address)).setText("2号楼301");
		loc.findViewById(R.id.btn_right1).performClick();
		// A one-element array holds the intent, because the lambda can only assign into an
		// effectively final holder.
		final Intent[] toTwo = new Intent[1];
		waitFor(() -> (toTwo[0] = next(loc)) != null);
		// The started intent carries the new house id, which locates the saved row.
		Map<String, String> house = server.store().find("houses", "houseid", toTwo[0].getStringExtra("houseid"));
		assertEquals("杭州", house.get("city"));
		assertEquals("西湖人家", house.get("community"));
	}
}
