/*
 * Start driver (not part of the app): starts the stand-in server, points the app at it through
 * travel.server, starts the launcher activity named in the manifest under Robolectric, runs the
 * looper past the splash into the main tab screen, prints the texts on screen and saves a
 * screenshot. Run: mvn -q test-compile exec:java  (optional argument: the screenshot path).
 */
package stubserver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.solvivo.travel.activity.EmbeddedTabs;

public final class RunApp {

	public static void main(String[] args) throws Exception {
		// Values go by system property: Launch runs in Robolectric's sandbox class loader.
		System.setProperty("runapp.screenshot", args.length > 0 ? args[0] : "target/screenshots/app.png");
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty("org.robolectric.packagesToNotAcquire", "org.apache.http.");
		StubServer server = StubServer.start(0);
		System.setProperty("travel.server", server.url());
		System.out.println("Stand-in server on " + server.url());
		Result result = new JUnitCore().run(Launch.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		server.stop();
		// Robolectric's main thread is not a daemon: exit, or exec:java never returns.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = { EmbeddedTabs.RealTabActivity.class, EmbeddedTabs.RealTabHost.class,
			EmbeddedTabs.RealTabSpec.class, EmbeddedTabs.TabActivityManager.class })
	public static class Launch {

		@Test
		public void launch() throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
			if (ri == null) {
				throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
			}
			main.setClassName(app, ri.activityInfo.name);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
			Activity splash = Robolectric.buildActivity(launcher, main).setup().visible().get();
			System.out.println("Started " + launcher.getName() + " (application " + app.getClass().getName() + ")");

			// past the splash's fade (3 s); then the update check may start its dialog too
			for (int i = 0; i < 60 && !splash.isFinishing(); i++) {
				run(100);
			}
			for (int i = 0; i < 10; i++) {
				run(100);
			}
			// started activities come back newest first: the first one the splash started is the last
			Intent next = null;
			for (Intent started; (started = Shadows.shadowOf(splash).getNextStartedActivity()) != null;) {
				if (next != null) {
					System.out.println("Also started " + next.getComponent().getClassName());
				}
				next = started;
			}
			if (next == null) {
				throw new IllegalStateException("the splash started nothing");
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> mainClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(mainClass, next).setup().visible().get();
			System.out.println("Main screen " + mainClass.getName());
			// let the first requests answer
			for (int i = 0; i < 30; i++) {
				run(100);
			}
			printTexts(screen.getWindow().getDecorView(), "  ");
			File png = screenshot(screen, new File(System.getProperty("runapp.screenshot")));
			System.out.println("Screenshot: " + png.getAbsolutePath());
		}

		/** Lets background threads work for ms, then runs what they posted to the main looper. */
		private static void run(long ms) throws InterruptedException {
			Thread.sleep(ms);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		}

		private static void printTexts(View v, String indent) {
			if (!v.isShown()) {
				return;
			}
			if (v instanceof TextView) {
				CharSequence t = ((TextView) v).getText();
				if (t != null && t.length() > 0) {
					System.out.println(indent + v.getClass().getSimpleName() + ": " + t);
				}
			}
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) {
					printTexts(g.getChildAt(i), indent);
				}
			}
		}

		private static File screenshot(Activity activity, File out) throws Exception {
			View decor = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			out.getParentFile().mkdirs();
			try (FileOutputStream fos = new FileOutputStream(out)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			return out;
		}
	}
}
