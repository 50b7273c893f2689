/*
 * Drives the review flow end to end against a stub server: a tenant opens their reviews from the
 * Account screen, moves to the stays waiting for a review, and submits a rated review with a
 * photo. A second test opens the same review screen from a deep link. A third checks the
 * received-reviews tab as the landlord. Each test signs in, works the real activities through the
 * shared AccountTests helpers, then checks the rows the stub server stored in its "comments"
 * table. The helper firstCommentor waits for the first row to load before reading its name.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Reviews from the Account tab: the written ones, then "撰写评价" lists the stays waiting for a
 * review and the tenant rates the landlord with a photo (an empty text is refused).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class MyEvalutionActivityTest {

	@Test
	public void tenantWritesAReviewOfTheLandlord() throws Exception {
		final StubServer server = server();
		signIn(TENANT_TEL, TENANT_PW);
		click(start(AccountHomeActivity.class), R.id.rel_account_gomyevalution);
		final MyEvalutionActivity mine = open(MyEvalutionActivity.class);
		// The list loads asynchronously, so wait until either the list or the no-data panel is
		// shown; the next assertion then requires that it was the list.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return mine.findViewById(R.id.list_evalution_list).getVisibility() == View.VISIBLE
						|| mine.findViewById(R.id.ll_evalution_nodata).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.VISIBLE, mine.findViewById(R.id.list_evalution_list).getVisibility());
		assertEquals("房东：王房东", firstCommentor(mine));
		// The header's right icon must be enabled before the tap, or the tap below would do
		// nothing.
		assertTrue(mine.findViewById(R.id.img_right2).isClickable());
		click(mine, R.id.img_right2);
		EditEvalutionActivity waiting = open(EditEvalutionActivity.class);
		final ListView list = (ListView) waiting.findViewById(R.id.lv_editevalution_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// getView builds the first row directly from the adapter, so nothing depends on the
		// ListView having been laid out.
		View row = list.getAdapter().getView(0, null, list);
		// The checkout line must read as a day count, for example "退房时间：3天前".
		assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString().matches("退房时间：\\d+天前"));
		row.findViewById(R.id.tv_evalution).performClick();
		final HouseAssessActivity assess = open(HouseAssessActivity.class);
		// Count the stored reviews before submitting, so the new one is expected at index
		// `before`.
		final int before = server.store().rows("comments").size();

		// Submitting with no text must be refused with a toast and must not reach the server.
		click(assess, R.id.btn_house_owner_assess_submit);
		assertEquals("您未写评价内容！", ShadowToast.getTextOfLatestToast());
		((android.widget.RatingBar) assess.findViewById(R.id.rb_house_owner_assess_item_tidy)).setRating(4);
		click(assess, R.id.radioButton4);
		// Report external storage as mounted before the photo step, so that step runs in the
		// mounted state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(assess, R.id.add_image);
		// Choose the dialog's second item. The activity then starts a picker for a result, which
		// the next line captures.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(assess).getNextStartedActivityForResult();
		// Write a real 8x8 PNG into the cache directory, so the Uri returned as the pick result
		// points to a readable image.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "room.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Deliver the picked file as if the picker returned it, using the captured request intent
		// so the activity matches the request.
		shadowOf(assess).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		final LinearLayout photos = (LinearLayout) assess.findViewById(R.id.hll);
		// The photo is added asynchronously; wait until the photo strip holds two child views.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return photos.getChildCount() == 2;
			}
		});
		type(assess, R.id.et_house_owner_assess_text, "房东很热情，房间干净");
		click(assess, R.id.btn_house_owner_assess_submit);
		// The activity finishing is the sign that the server accepted the review.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return assess.isFinishing();
			}
		});
		assertEquals(before + 1, server.store().rows("comments").size());
		java.util.Map<String, String> review = server.store().rows("comments").get(before);
		assertTrue(review.toString().contains("房东很热情，房间干净"));
		// The stored row must hold the review text and a "/files/" path, which shows the photo was
		// uploaded with it.
		assertTrue(review.toString().contains("/files/"));
	}

	@Test
	public void aReviewOpenedFromALinkGoesToTheLandlord() throws Exception {
		final StubServer server = server();
		signIn(TENANT_TEL, TENANT_PW);
		// The link carries everything the screen needs: the landlord's name and id, the tenant's
		// id, the house and the order. No list screen is involved.
		Uri link = Uri.parse("travel://assess?fdname=王房东&zukeid=" + TENANT_UID + "&fdid=" + LANDLORD_UID
				+ "&houseid=20003&orderid=30004");
		final HouseAssessActivity assess = Robolectric.buildActivity(HouseAssessActivity.class,
				new Intent(Intent.ACTION_VIEW, link)).setup().get();
		final int before = server.store().rows("comments").size();
		type(assess, R.id.et_house_owner_assess_text, "房东很热情");
		click(assess, R.id.btn_house_owner_assess_submit);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return assess.isFinishing();
			}
		});
		// The screen reports RESULT_OK to its caller as it finishes.
		assertEquals(Activity.RESULT_OK, shadowOf(assess).getResultCode());
		assertEquals(before + 1, server.store().rows("comments").size());
	}

	@Test
	public void aReceivedReviewNamesItsWriterWithHisRole() throws Exception {
		server();
		signIn(LANDLORD_TEL, LANDLORD_PW);
		click(start(AccountHomeActivity.class), R.id.rel_account_gomyevalution);
		MyEvalutionActivity mine = open(MyEvalutionActivity.class);
		// Switching to the received tab must show the review the tenant wrote, prefixed with the
		// writer's role.
		click(mine, R.id.tv_evalution_list_receive);
		assertEquals("租客：李租客", firstCommentor(mine));
	}

	/** The name line of the list's first row, once the list has rows. */
	static String firstCommentor(MyEvalutionActivity mine) throws Exception {
		final ListView list = (ListView) mine.findViewById(R.id.list_evalution_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter's count includes footer views, so only a count above the footer
				// count means real rows have arrived.
				return list.getAdapter().getCount() > list.getFooterViewsCount();
			}
		});
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_commentor)).getText().toString();
	}
}
