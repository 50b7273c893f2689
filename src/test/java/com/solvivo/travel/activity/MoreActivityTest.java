/*
 * Opens the More screen from the Account tab and checks its rows. The first test compares the
 * download list with the seeded downloads table and opens About, Feedback and Help. It then runs
 * the update check and expects UpgradeDialog to carry the first versions row. The second test
 * empties the versions table and fires the app's automatic check just after the manual one,
 * expecting the app to still be reported as current.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.solvivo.travel.R;
import com.solvivo.travel.entity.Upgrade;
import com.solvivo.travel.TravelApplication;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** "More" from the Account tab: the recommended downloads, the About page and the update check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class MoreActivityTest {

	@Test
	public void listsDownloadsOpensAboutAndChecksForUpdates() throws Exception {
		StubServer server = server();
		click(start(AccountHomeActivity.class), R.id.rl_more);
		final MoreActivity more = open(MoreActivity.class);
		final ListView list = (ListView) more.findViewById(R.id.download_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The list carries header views, so data has arrived only once the adapter holds
				// more rows than the headers.
				return list.getAdapter().getCount() > list.getHeaderViewsCount();
			}
		});
		assertEquals(server.store().rows("downloads").size(), list.getAdapter().getCount() - list.getHeaderViewsCount());

		more.findViewById(R.id.account_more_about).performClick();
		AboutActivity about = open(AboutActivity.class);
		assertEquals("版本 2.5", text(about, R.id.tv_version));

		more.findViewById(R.id.account_more_suggest).performClick();
		assertEquals(FeedBackActivity.class.getName(), started().getComponent().getClassName());
		more.findViewById(R.id.account_more_help).performClick();
		assertEquals(HelpHomeActivity.class.getName(), started().getComponent().getClassName());
		// The loading panel must not be showing before the update check is started.
		assertTrue(more.findViewById(R.id.ll_loading).getVisibility() != android.view.View.VISIBLE);

		more.findViewById(R.id.account_more_checkup).performClick();
		waitForStart();
		Intent upgrade = started();
		assertEquals(UpgradeDialog.class.getName(), upgrade.getComponent().getClassName());
		assertEquals(server.store().rows("versions").get(0).get("newversion"),
				((Upgrade) upgrade.getSerializableExtra("upgrade")).newversion);
	}

	@Test
	public void theUpdateCheckAnswersThoughAnAutomaticCheckFollowsIt() throws Exception {
		StubServer server = server();
		server.store().rows("versions").clear();
		click(start(AccountHomeActivity.class), R.id.rl_more);
		MoreActivity more = open(MoreActivity.class);
		more.findViewById(R.id.account_more_checkup).performClick();
		// the automatic check, as the start screen runs it
		TravelApplication.getSelf().getUpdateManager().checkForUpDate();
		waitForToast("已是最新版本");
	}
}
