/*
 * Loads the promotion list from the stub server and checks that only the running promotion is
 * listed. Tapping it opens WapActivity with the promotion's URL under the server's base URL. The
 * test then shows that web screen and checks its title, the loaded URL, the progress indicator and
 * the refresh button.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static com.solvivo.travel.activity.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The running promotions, and a promotion's page in the app's web screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class PriceDiscountActivityTest {

	@Test
	public void aRunningPromotionOpensItsPage() throws Exception {
		StubServer server = server();
		final PriceDiscountActivity promotions = start(PriceDiscountActivity.class);
		final ListView list = (ListView) promotions.findViewById(R.id.lv_promotion_list);
		// The list fills asynchronously; wait for the first names before comparing.
		waitUntil(() -> !rows(list, R.id.tv_plist_item_name).isEmpty());
		// the ended one is not offered
		assertEquals(Arrays.asList("暑期特惠"), rows(list, R.id.tv_plist_item_name));
		tapRow(list, R.id.tv_plist_item_name, "暑期特惠");
		Intent page = started();
		assertEquals(WapActivity.class.getName(), page.getComponent().getClassName());
		// The promotion's address is relative, and the app prefixes the server's base URL.
		assertEquals(server.url() + "/act/summer", page.getStringExtra("url"));

		WapActivity wap = show(WapActivity.class, page);
		assertEquals("浏览专题", text(wap, R.id.tv_header));
		WebView web = (WebView) wap.findViewById(R.id.wv_wap);
		assertEquals(server.url() + "/act/summer", shadowOf(web).getLastLoadedUrl());
		// The progress bar is visible on the web screen, as this assertion requires.
		assertEquals(View.VISIBLE, wap.findViewById(R.id.progress).getVisibility());
		click(wap, R.id.iv_refresh);
		// The refresh icon reloads the page exactly once.
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}
}
