package com.solvivo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.HouseDetailInfo;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.net.HttpApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared steps of the landlord tests: the stand-in server, a login through the app's own call, waiting for tasks. */
public final class LandlordTestSupport {
	public static final String LANDLORD = "landlord@example.com";
	public static final String LANDLORD_PW = "landlord123";
	public static final String TENANT = "tenant@example.com";
	public static final String TENANT_PW = "tenant123";

	private LandlordTestSupport() {
	}

	/** Fresh seed data, the app pointed at the server; no one logged in. */
	public static StubServer server() throws Exception {
		StubServer s = StubServer.forTests();
		TravelApplication.getSelf().getSharedPreferences("user_info", 0).edit().clear().commit();
		return s;
	}

	/** Logs in with the login call LoginActivity sends and keeps the member as the app does. */
	public static Member login(String mail, String pw) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "yl");
		map.put("mail", mail);
		map.put("pw", pw);
		map.put("telcode", "44_86");
		Member m = HttpApi.getBeanByPullXml(map, Member.class);
		TravelApplication.getSelf().setUserInfo(m);
		return m;
	}

	/** The landlord's house as the step-two screen loads it (hdnew) and hands it to its editors. */
	public static HouseDetailInfo house(String houseid) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "hdnew");
		map.put("uid", "10001");
		map.put("userid", "10001");
		map.put("houseid", houseid);
		return HttpApi.getBeanByPullXml(map, HouseDetailInfo.class);
	}

	/** Runs the main looper until cond holds (background tasks talk to the server meanwhile). */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		ActivityController<T> ctl = Robolectric.buildActivity(c, intent);
		return ctl.setup().get();
	}

	/**
	 * For screens that load in onResume into views made at the first layout (a ViewPager): shown
	 * and laid out first, then resumed, as on a device where the reply comes after the first frame.
	 */
	public static <T extends Activity> T startShown(Class<T> c, Intent intent) {
		ActivityController<T> ctl = Robolectric.buildActivity(c, intent).create().start().postCreate(null).visible();
		shadowOf(Looper.getMainLooper()).idle();
		return ctl.resume().postResume().get();
	}

	/** The activity the given one started last, or null. */
	public static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** On the photo screen: the add cell, "从相册选择", and n new pictures (name_0.png ...) picked in the album. */
	public static void fromAlbum(PublishHousePicActivity pics, String name, int n) throws Exception {
		GridView gv = (GridView) pics.findViewById(R.id.gv);
		gv.getAdapter().getView(gv.getAdapter().getCount() - 1, null, gv).findViewById(R.id.iv).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv2).performClick();
		Intent toAlbum = next(pics);
		assertEquals(PublishHouseAlbumAbstractActivity.class.getName(), toAlbum.getComponent().getClassName());
		ArrayList<String> files = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			File f = new File(pics.getCacheDir(), name + "_" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			files.add(f.getPath());
		}
		shadowOf(pics).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putExtra("list", files));
	}
}
