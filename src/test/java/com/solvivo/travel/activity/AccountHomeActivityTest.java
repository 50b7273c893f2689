/*
 * Exercises the account screen three ways: inside the main tab screen, alone with no user, and
 * alone with a signed-in tenant. Signing in stores the member where the app reads it, so screens
 * started afterwards load that user's data from the test server. waitUntil idles the main looper
 * until those answers reach the views. The avatar test goes through the popup, the album picker
 * and the activity result, then compares the user's stored icon on the server before and after.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.entity.AccountHome;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.TravelApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** The Account tab of the main screen, logged out and logged in, with the avatar change it offers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class AccountHomeActivityTest {

	/**
	 * The tab shadows are needed only here, where the account screen is embedded in the main tab
	 * screen.
	 */
	@Test
	@Config(shadows = { EmbeddedTabs.RealTabActivity.class, EmbeddedTabs.RealTabHost.class,
			EmbeddedTabs.RealTabSpec.class, EmbeddedTabs.TabActivityManager.class })
	public void accountTabOfTheMainScreenAndBackToHome() throws Exception {
		server();
		signIn(TENANT_TEL, TENANT_PW);
		TravelMainTabActivity main = Robolectric.buildActivity(TravelMainTabActivity.class).setup().visible().get();
		((RadioButton) main.findViewById(R.id.rb_account)).performClick();
		final Activity tab = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(tab instanceof AccountHomeActivity);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(tab, R.id.tv_yue).equals("￥2000");
			}
		});
		assertEquals("李租客", text(tab, R.id.txt_account_name));
		// Back on the account tab returns to the Home tab instead of closing the main screen.
		tab.onBackPressed();
		assertEquals("Home", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void loggedOutAsksForLoginAndShowsAdAndHotline() throws Exception {
		server();
		final AccountHomeActivity home = start(AccountHomeActivity.class);
		assertEquals("登录或注册", text(home, R.id.txt_account_name));
		// The asset detail block stays hidden while no user is signed in.
		assertEquals(View.GONE, home.findViewById(R.id.ll_wodezichan_detail).getVisibility());
		click(home, R.id.rel_account_gomyasset);
		// started() removes the Intent from the application-wide queue, so each check sees only
		// the screen its own click opened.
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		click(home, R.id.ll_header);
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

		// The ad shows only after its data arrives, so it is awaited before it is tapped.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.mydream).getVisibility() == View.VISIBLE;
			}
		});
		click(home, R.id.mydream);
		Intent ad = started();
		assertEquals(WapActivity.class.getName(), ad.getComponent().getClassName());
		assertTrue(ad.getStringExtra("url").endsWith("/dream/"));

		click(home, R.id.rl_service);
		Dialog hotline = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) hotline.findViewById(R.id.tv_dialog_message)).getText().toString().contains("400-555-0100"));
		hotline.findViewById(R.id.positiveButton).performClick();
		// The dialog's positive button starts a dial, and its Uri carries the number without
		// dashes.
		assertEquals(Uri.parse("tel:4005550100"), started().getData());
	}

	@Test
	public void loggedInShowsWalletAndChangesTheAvatar() throws Exception {
		// The server is kept so its store can be read before and after the avatar upload.
		StubServer server = server();
		signIn(TENANT_TEL, TENANT_PW);
		final AccountHomeActivity home = start(AccountHomeActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(home, R.id.tv_yue).startsWith("￥");
			}
		});
		assertEquals("￥2000", text(home, R.id.tv_yue));
		assertEquals("￥50", text(home, R.id.tv_fanxian));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_wodezichan_detail).getVisibility());
		Map<String, String> my = new HashMap<String, String>();
		my.put("messagename", "my");
		my.put("uid", TENANT_UID);
		// Sends the same counts request the screen makes, so the badge expectation follows the
		// seed data: hidden when the tenant order count is "0", shown otherwise.
		AccountHome counts = HttpApi.getBeanByPullXml(my, AccountHome.class);
		assertEquals("0".equals(counts.zukordercount) ? View.GONE : View.VISIBLE,
				home.findViewById(R.id.iv_woshizuke_new).getVisibility());
		click(home, R.id.rel_account_gomyinfo_1);
		Intent info = started();
		assertEquals(MyInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("account", info.getStringExtra("from"));
		click(home, R.id.ll_daijinquan);
		// The voucher row passes type 4 as an int, while the store row below passes "7" as a
		// string; each is read with the matching getter.
		assertEquals(4, started().getIntExtra("type", 0));
		click(home, R.id.rel_account_gomyhouse);
		assertEquals(LandlordActivity.class.getName(), started().getComponent().getClassName());
		click(home, R.id.rel_account_gojihua);
		assertEquals(CustomerOrderListActivity.class.getName(), started().getComponent().getClassName());
		click(home, R.id.rel_account_gomystore);
		assertEquals("7", started().getStringExtra("type"));
		click(home, R.id.rl_favorable);
		assertEquals(PriceDiscountActivity.class.getName(), started().getComponent().getClassName());
		click(home, R.id.rel_account_gopassword);
		assertEquals(ModifyPasswordActivity.class.getName(), started().getComponent().getClassName());

		// The avatar flow runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String before = server.store().find("users", "uid", TENANT_UID).get("icon");
		// A file with a non-image name is picked first, and the screen answers with a toast that
		// ends in that name.
		pickAlbumPicture(home, "notes.txt");
		assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().endsWith("notes.txt"));
		pickAlbumPicture(home, "me.png");
		// The upload answers asynchronously, so the wait ends only when the success toast has been
		// shown.
		waitForToast("上传成功");
		String after = server.store().find("users", "uid", TENANT_UID).get("icon");
		assertNotEquals(before, after);
		// The signed-in user kept by the app must carry the same new icon that the server stored.
		assertEquals(after, user().icon);
	}

	/** Taps the avatar, chooses the album and answers the picker with a file. */
	private static void pickAlbumPicture(Activity home, String name) throws Exception {
		click(home, R.id.img_account_headpic);
		// The avatar tap opens a PopupWindow, which is found through the application shadow rather
		// than the activity.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// tv2 is the album choice; it must start an ACTION_PICK Intent for a result.
		popup.getContentView().findViewById(R.id.tv2).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// An 8 × 8 bitmap compressed as PNG gives the file real image content, whatever its name.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The result is sent for the same Intent the screen started, so it arrives as the answer
		// to that request.
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// Runs whatever the result handler posted before the caller checks toasts or the server.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
