/*
 * Signs in the landlord, opens HouseOverviewActivity, and checks its two-page ViewPager of
 * DateListFragment lists. The first page must hold three published houses, none of them 20006.
 * Clicking tv_create must move the pager to the second page and check that button, and that page
 * must hold only the draft 20006. tab() is the wait-and-read step for both pages.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.LandlordTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.DateListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class HouseOverviewActivityTest {

	/** The houses of each tab (DateListFragment page), once loaded. */
	private static ListAdapter tab(ViewPager vp, int i) throws InterruptedException {
		// Both pages must be attached before getChildAt(i) can reach their lists.
		waitFor(() -> vp.getChildCount() == 2);
		ListView lv = (ListView) vp.getChildAt(i).findViewById(R.id.lv_date_manage);
		// The list carries header views, so its adapter is a HeaderViewListAdapter. Counting the
		// wrapped adapter leaves the headers out, and this waits until at least one house has
		// arrived.
		waitFor(() -> ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() > 0);
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** Schedules: "已发布" lists the published houses, "草稿箱" the house still being created. */
	@Test
	public void publishedAndDraftTabs() throws Exception {
		server();
		login(LANDLORD, LANDLORD_PW);
		// Opened with the "positon" extra as 1. The page shown is checked only after the button
		// click.
		HouseOverviewActivity overview = startShown(HouseOverviewActivity.class, new Intent().putExtra("positon", 1));
		ViewPager vp = (ViewPager) overview.findViewById(R.id.viewpager);
		ListAdapter published = tab(vp, 0);
		assertEquals(3, published.getCount());
		for (int i = 0; i < published.getCount(); i++) {
			// The draft house must not appear on the published page.
			assertTrue(!"20006".equals(((DateListItem) published.getItem(i)).houseid));
		}
		// The click alone must switch the pager page and leave the radio button checked.
		overview.findViewById(R.id.tv_create).performClick();
		assertEquals(1, vp.getCurrentItem());
		assertTrue(((RadioButton) overview.findViewById(R.id.tv_create)).isChecked());
		ListAdapter drafts = tab(vp, 1);
		assertEquals(1, drafts.getCount());
		assertEquals("20006", ((DateListItem) drafts.getItem(0)).houseid);
	}
}
