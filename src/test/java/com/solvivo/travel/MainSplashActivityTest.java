/*
 * Finds the launcher activity through the package manager and runs it until it finishes. It then
 * builds the first screen the splash started and checks the tabs, the publish button, the login
 * gate on the message tab and the double back press that exits. The startMain helper advances real
 * time and the main looper's clock together, so both delayed posts and work on other threads can
 * make progress. Each test begins with StubServer.forTests called before it.
 */
package com.solvivo.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.solvivo.travel.activity.EmbeddedTabs;
import com.solvivo.travel.activity.LoginActivity;
import com.solvivo.travel.activity.PublishHouseLocationActivity;
import com.solvivo.travel.activity.RecommendActivity;
import com.solvivo.travel.activity.TravelMainTabActivity;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.util.ShareUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Start: the launcher named in the manifest shows the splash, and when its fade ends the main tab
 * screen comes up with its four tabs and the publish button; back twice on the home tab exits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { EmbeddedTabs.RealTabActivity.class, EmbeddedTabs.RealTabHost.class,
		EmbeddedTabs.RealTabSpec.class, EmbeddedTabs.TabActivityManager.class })
public class MainSplashActivityTest {

	// Called before every test, so no test sees data that another one changed.
	@Before
	public void server() throws Exception {
		StubServer.forTests();
	}

	@Test
	public void launcherReachesTheMainTabScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Limiting the query to this package resolves only the launcher activity declared in the
		// app's own manifest.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo ri = app.getPackageManager().resolveActivity(launch, 0);
		assertEquals(MainSplashActivity.class.getName(), ri.activityInfo.name);

		// The resolved name is set as an explicit component, so the splash is built from the same
		// Intent a launcher would send.
		TravelMainTabActivity main = startMain(launch.setClassName(app, ri.activityInfo.name));
		TabHost tabs = main.getTabHost();
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertEquals("Home", tabs.getCurrentTabTag());
		// Tabs host whole activities, so the Home tab's content is checked through the local
		// activity manager rather than through a view.
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof RecommendActivity);
		assertEquals("首页", ((RadioButton) main.findViewById(R.id.rb_home)).getText().toString());
		assertEquals("我的", ((RadioButton) main.findViewById(R.id.rb_account)).getText().toString());

		((RadioButton) main.findViewById(R.id.rb_search)).performClick();
		assertEquals("Search", tabs.getCurrentTabTag());
		((RadioButton) main.findViewById(R.id.rb_account)).performClick();
		assertEquals("Account", tabs.getCurrentTabTag());

		((Button) main.findViewById(R.id.rb_publish)).performClick();
		// The publish button starts a separate screen instead of switching tabs, so the check is
		// on the next started activity.
		assertEquals(PublishHouseLocationActivity.class.getName(),
				Shadows.shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void messageTabAsksLoggedOutUserToLogIn() throws Exception {
		// No member is stored in this test, so the message tab must refuse to open.
		TravelMainTabActivity main = startMain(new Intent(RuntimeEnvironment.getApplication(), MainSplashActivity.class));
		((RadioButton) main.findViewById(R.id.rb_message)).performClick();
		assertEquals("请登录后查看", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				Shadows.shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
		// The refused switch leaves Home selected.
		assertEquals("Home", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void storedMemberIsLoggedInAgainAndSeesTheMessageTab() throws Exception {
		Member stored = new Member();
		stored.result = "10002";
		stored.firstname = "租客";
		stored.tel = "13800000002";
		// Storing the member under user_info before the splash runs makes the app treat the user
		// as logged in from earlier.
		new ShareUtils(RuntimeEnvironment.getApplication()).setShareForEntry("user_info", stored);

		TravelMainTabActivity main = startMain(new Intent(RuntimeEnvironment.getApplication(), MainSplashActivity.class));
		((RadioButton) main.findViewById(R.id.rb_message)).performClick();
		assertEquals("Message", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void backTwiceOnTheHomeTabClosesEveryScreen() throws Exception {
		TravelMainTabActivity main = startMain(new Intent(RuntimeEnvironment.getApplication(), MainSplashActivity.class));
		((RadioButton) main.findViewById(R.id.rb_search)).performClick();
		// Kept so the test can check that a screen other than the current one also closes.
		Activity search = main.getLocalActivityManager().getCurrentActivity();
		((RadioButton) main.findViewById(R.id.rb_home)).performClick();
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		home.onBackPressed();
		// The first press only warns; the activity stays open.
		assertEquals("再按一次返回退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// the second press sends the app's exit broadcast, which every open screen answers
		home.onBackPressed();
		// Delivers the posted broadcast, so each screen that receives it can finish.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertTrue(search.isFinishing());
	}

	/** Runs the splash until it has finished and starts the screen it opened first. */
	private static TravelMainTabActivity startMain(Intent launch) throws Exception {
		Activity splash = Robolectric.buildActivity(MainSplashActivity.class, launch).setup().get();
		// At most 50 rounds of 100 ms, about five seconds, before the assertion below fails.
		for (int i = 0; i < 50 && !splash.isFinishing(); i++) {
			run(100);
		}
		assertTrue(splash.isFinishing());
		Intent first = null;
		// Empties the started-activity queue and keeps the Intent removed last; the assertions
		// below then require it to open the main tab screen.
		for (Intent started; (started = Shadows.shadowOf(splash).getNextStartedActivity()) != null;) {
			first = started;
		}
		assertNotNull(first);
		assertEquals(TravelMainTabActivity.class.getName(), first.getComponent().getClassName());
		// Building the main screen from that exact Intent passes on any extras the splash added.
		return Robolectric.buildActivity(TravelMainTabActivity.class, first).setup().get();
	}

	private static void run(long ms) throws InterruptedException {
		// The real sleep lets other threads progress. Idling the looper for the same span then
		// fires the posts that were delayed up to that time.
		Thread.sleep(ms);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
