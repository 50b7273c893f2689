/*
 * Robolectric test of the picture screen for an existing house, run against the stub server. It
 * makes a different picture the cover and deletes one on the detail pager, hands the detail result
 * back to the grid, then adds album pictures and checks the rows the server stored. The detail
 * screen runs under an ActivityController so its exit lifecycle completes before its result is
 * read.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.LandlordTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class PublishHousePicDetailActivityTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A house's photos: another picture made the cover, the old cover deleted after asking, new ones added and saved. */
	@Test
	public void coverAndDeletedPicturesAreSaved() throws Exception {
		StubServer server = server();
		login(LANDLORD, LANDLORD_PW);
		PublishHousePicActivity pics = start(PublishHousePicActivity.class, new Intent().putExtra("houseDetailInfo", house("20002")));
		GridView gv = (GridView) pics.findViewById(R.id.gv);
		// The grid holds three cells while the detail pager below counts two pages, so one grid
		// cell is not a stored picture.
		assertEquals(3, gv.getAdapter().getCount());

		// the second picture opens the editor on its page and becomes the cover
		gv.getAdapter().getView(1, null, gv).findViewById(R.id.iv).performClick();
		Intent toDetail = next(pics);
		ActivityController<PublishHousePicDetailActivity> shown = Robolectric.buildActivity(PublishHousePicDetailActivity.class, toDetail).setup();
		PublishHousePicDetailActivity detail = shown.get();
		assertEquals("2/2", text(detail, R.id.page));
		// The cover is moved to page two before page one is deleted, so the cover survives the
		// deletion.
		detail.findViewById(R.id.cover).performClick();

		// deleting an uploaded picture asks first
		((ViewPager) detail.findViewById(R.id.vp)).setCurrentItem(0, false);
		assertEquals("1/2", text(detail, R.id.page));
		detail.findViewById(R.id.btn_right1).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定删除图片", ((TextView) ask.findViewById(R.id.tv)).getText().toString());
		// Cancel leaves the count at 1/2; only submit deletes.
		ask.findViewById(R.id.tv_cancel).performClick();
		assertEquals("1/2", text(detail, R.id.page));
		detail.findViewById(R.id.btn_right1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_submit).performClick();
		assertEquals("1/1", text(detail, R.id.page));
		// Back, then pause, stop and destroy, run the detail screen's exit path so its result code
		// and intent are set when the grid receives them.
		detail.onBackPressed();
		shown.pause().stop().destroy();
		shadowOf(pics).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(2, gv.getAdapter().getCount());
		pics.findViewById(R.id.btn_right1).performClick();
		// One picture remains, below the three-picture minimum, so saving is refused.
		assertEquals("请上传至少3张图片", ShadowToast.getTextOfLatestToast());

		// Two album images bring the total to three: one kept plus two new.
		fromAlbum(pics, "detail", 2);
		pics.findViewById(R.id.btn_right1).performClick();
		waitFor(() -> pics.isFinishing());
		assertEquals(100, shadowOf(pics).getResultCode());
		List<Map<String, String>> saved = server.store().where("pictures", "houseid", "20002");
		assertEquals(3, saved.size());
		// The kept picture, formerly second, is stored first and flagged as cover; the added ones
		// are stored with URLs on the stub server.
		assertTrue(saved.get(0).get("url").endsWith("/h20002_2.jpg"));
		assertEquals("1", saved.get(0).get("isCover"));
		assertTrue(saved.get(1).get("url").startsWith(server.url()));
	}
}
