package com.solvivo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.ShareUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * What the account screens' tests share: the stand-in server, a signed-in user, waiting until a
 * screen's requests have answered, and reading what the screen shows.
 */
public final class AccountTests {
	public static final String TENANT_TEL = "13900000002", TENANT_PW = "tenant123", TENANT_UID = "10002";
	public static final String LANDLORD_TEL = "13800000001", LANDLORD_PW = "landlord123", LANDLORD_UID = "10001";

	private AccountTests() {
	}

	/** The stand-in server with its seed freshly loaded; travel.server points at it. */
	public static StubServer server() throws Exception {
		return StubServer.forTests();
	}

	/** Signs in through the login op LoginActivity sends and keeps the member as a login does. */
	public static Member signIn(String name, String pw) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "yl");
		map.put("mail", name);
		map.put("pw", pw);
		map.put("telcode", "44_86");
		Member member = HttpApi.getBeanByPullXml(map, Member.class);
		new ShareUtils(RuntimeEnvironment.getApplication()).setShareForEntry("user_info", member);
		return member;
	}

	public static Member user() {
		return TravelApplication.getSelf().getUserInfo();
	}

	/** Runs the main looper until the condition holds (background requests answer on their own threads). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/** Waits until a toast with this text was shown. */
	public static void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app started (from any screen), or null. */
	public static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next activity the app started, left in place. */
	public static Intent peekStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** Waits until the app starts another screen. */
	public static void waitForStart() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return peekStarted() != null;
			}
		});
	}

	/** Opens the screen the app just started, with the Intent the app built for it. */
	public static <T extends Activity> T open(Class<T> screen) {
		Intent intent = started();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts a screen the way its caller does: an explicit Intent from the application. */
	public static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** The last SMS code the server sent to this phone. */
	public static String smsCode(StubServer server, String tel) {
		return server.store().find("codes", "tel", tel).get("code");
	}
}
