/*
 * Checks that the database file is in place once the application runs and that the country,
 * nationality and location queries return the seeded rows. It also checks that the read-mark task
 * returns null when no user is stored.
 */
package com.solvivo.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvivo.travel.db.DB;
import com.solvivo.travel.db.DBCountry;
import com.solvivo.travel.entity.NationalCode;
import com.solvivo.travel.util.Location;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application puts the bundled database in place at start; the screens read countries,
 * nationalities and city areas from it.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelApplicationTest {

	@Test
	public void bundledDatabaseAnswersTheScreensQueries() {
		TravelApplication app = (TravelApplication) RuntimeEnvironment.getApplication();
		assertTrue(app.getDatabasePath(TravelApplication.DATABASE_NAME).exists());

		DBCountry countries = new DBCountry(app);
		// With true, China comes first in the list; with false it is left out, which is why the
		// two sizes differ by exactly one.
		List<NationalCode> withChina = countries.getCountryList(true);
		List<NationalCode> abroad = countries.getCountryList(false);
		assertEquals("中国", withChina.get(0).Name);
		assertEquals("86", withChina.get(0).MobileCode);
		assertEquals(withChina.size() - 1, abroad.size());
		assertEquals("1", countries.getMobileIdFromCountry("美国"));
		assertTrue(countries.getNation().contains("汉族"));
		countries.dbClose();

		// The city is matched under either spelling at CategoryID 3. Its areas are the CategoryID
		// 4 rows whose parentLocationID equals the city's LocationID.
		Location city = (Location) DB.getInstance(app).queryObj(Location.class,
				"where (locationname='三亚' or locationname='三亚市') and CategoryID=3");
		List<Location> areas = DB.getInstance(app).queryAll(Location.class,
				"where parentLocationID=" + city.LocationID + " and CategoryID=4");
		assertEquals(2, areas.size());
	}

	@Test
	public void chatMarkingReadAfterLogoutSendsNothing() {
		// The chat library calls SetMessageRead on its own; just after logout no user is stored.
		assertNull(TravelApplication.getSelf().getUserInfo());
		// The task runs directly on the test thread, and with no stored user it returns null.
		assertNull(new TravelApplication.SetMessageReadTask("y:10001").doInBackground());
	}
}
