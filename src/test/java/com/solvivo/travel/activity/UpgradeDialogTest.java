/*
 * Follows an app update from the check to the install against the seeded server, whose first
 * versions row is the expected offer. Each step's activity is built from the intent the step
 * before started. The update manager starts UpgradeDialog, its positive button starts
 * UpgradeDownload, and the finished download starts UpgradeInstall, which starts a view intent for
 * the package. Background work is moved along by run, which sleeps in real time and advances the
 * main looper by the same amount.
 */
package com.solvivo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.Upgrade;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * Update check: the server offers a newer version, UpgradeDialog asks, UpgradeDownload fetches
 * the package from the server and UpgradeInstall hands the file to the system installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {

	private StubServer server;

	@Before
	public void server() throws Exception {
		server = StubServer.forTests();
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		Map<String, String> latest = server.store().rows("versions").get(0);
		Application app = RuntimeEnvironment.getApplication();

		// The check starts its activity from the application, so nextStarted looks for the intent
		// on the application's shadow.
		TravelApplication.getSelf().getUpdateManager().checkForUpDate();
		Intent ask = nextStarted(app, UpgradeDialog.class);
		Upgrade upgrade = (Upgrade) ask.getSerializableExtra("upgrade");
		assertEquals(latest.get("newversion"), upgrade.newversion);

		UpgradeDialog dialog = Robolectric.buildActivity(UpgradeDialog.class, ask).setup().get();
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("发现新版本" + latest.get("newversion"), Shadows.shadowOf(alert).getTitle().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted by the click finish before the dialog activity is checked.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isFinishing());
		Intent download = Shadows.shadowOf(dialog).getNextStartedActivity();
		assertEquals(UpgradeDownload.class.getName(), download.getComponent().getClassName());

		UpgradeDownload downloader = Robolectric.buildActivity(UpgradeDownload.class, download).setup().get();
		Intent install = null;
		// Polls up to 100 times at 50 ms, about five seconds, for the download to finish and start
		// the installer.
		for (int i = 0; i < 100 && install == null; i++) {
			run(50);
			install = Shadows.shadowOf(downloader).getNextStartedActivity();
		}
		assertNotNull(install);
		assertEquals(UpgradeInstall.class.getName(), install.getComponent().getClassName());
		assertEquals(latest.get("newversion"), install.getStringExtra("newversion"));

		// the file the server sent: its package holds the version asked for
		File apk = new File(app.getFilesDir(), app.getString(R.string.apk_name));
		// Opening the file as a zip checks that the download is a readable archive holding the
		// version.txt entry.
		try (ZipFile zip = new ZipFile(apk)) {
			assertNotNull(zip.getEntry("version.txt"));
		}

		UpgradeInstall installer = Robolectric.buildActivity(UpgradeInstall.class, install).setup().get();
		Intent view = Shadows.shadowOf(installer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		// The view intent points at the same file path that the download wrote.
		assertEquals(apk.getAbsolutePath(), view.getData().getPath());
		assertTrue(installer.isFinishing());
	}

	private static Intent nextStarted(Application app, Class<?> cls) throws Exception {
		// Intents for other classes are taken off the queue and dropped, so the first matching
		// start is returned; the search gives up after about five seconds.
		for (int i = 0; i < 100; i++) {
			run(50);
			Intent started = Shadows.shadowOf(app).getNextStartedActivity();
			if (started != null && cls.getName().equals(started.getComponent().getClassName())) {
				return started;
			}
		}
		throw new AssertionError(cls.getSimpleName() + " not started");
	}

	private static void run(long ms) throws InterruptedException {
		// The real sleep gives background threads time, and idleFor then moves the main looper's
		// clock so that posted and delayed work runs.
		Thread.sleep(ms);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
