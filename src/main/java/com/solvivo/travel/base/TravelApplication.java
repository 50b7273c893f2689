/*
 * Application subclass that keeps process-wide state in static fields and builds shared helpers on
 * first use. onCreate resets the user id and first-time markers, loads the version name, the saved
 * city and the bundled company string, and builds the external storage path. It then wires the
 * HTTP and image-cache helpers, copies the bundled database if it is absent, and starts location
 * updates. getSelf returns the instance stored during onCreate, so it is null before that runs.
 * The update manager reports through mFilterHandler, which opens the upgrade dialog when the
 * server offers a different version.
 */
package com.solvivo.travel.base;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.solvivo.travel.UpgradeDialog;
import com.solvivo.travel.chatManager.ChatMessageManager;
import com.solvivo.travel.service.HouseListObservable;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpClientUtils;
import com.solvivo.util.common.ShareUtils;
import com.solvivo.util.common.UpdateManager;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.Member;
import com.solvivo.util.entity.Upgrade;
import com.solvivo.util.img.DrawableCacheManager;
import com.solvivo.util.location.MapbarLocationManager;

import java.io.File;
import java.io.FileInputStream;

public class TravelApplication extends Application {
	public static String PATH;

	/**
	 * Screen size in pixels; stays 0 until setDisplay is called.
	 */
	public static int WIDTH = 0, HEIGHT = 0;
	public static final String BASE_DIR = "youtx";
	public static final String HOUSE_DIR = "travel";
	public static final String DATABASE_DIR = "/data/data/com.solvivo.travel/databases/";
	public static final String DATABASE_NAME = "YoutxData.db";
	private static TravelApplication mApp;
	public static DrawableCacheManager dcm;
	public static boolean isCheckPhone = false;

	public static final String pageSize = "20";
	private HouseListObservable hlo;
	private ChatMessageManager chatMsgManager;

	/**
	 * Built on the first call and reused for the life of the application object.
	 */
	public HouseListObservable getHouseListObservable() {
		if (hlo == null) {
			hlo = new HouseListObservable();
		}
		return hlo;
	}

	public ChatMessageManager getChatMsgManager() {
		if (chatMsgManager == null) {
			chatMsgManager = new ChatMessageManager();
		}
		return chatMsgManager;
	}


	public static String time = "true";
	public static String FIRST_TIME = "-1";
	public static String UID = "-1";
	public static String PRE_EAMIL = "-1";
	public static String versionName;
	public static Member member = new Member();
	public static String city = "北京";
	public static String VERIFYCODE = "";

	private UpdateManager mUpdateManager;
	private MapbarLocationManager mLocationManager;


	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first because CopyDatabase and getLocationManager pass mApp as their context.
		mApp = (TravelApplication) getApplicationContext();
		UID = "-1";
		FIRST_TIME = "-1";
		// A failure here is swallowed; a missing city then falls back to the default city string
		// below.
		try {
			versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			city = new ShareUtils(this).getStringForShare("cityname", "city");
		} catch (Exception e) {
		}

		if (Common.isNullOrEmpty(city)) {
			city = "北京";
		}

		// If the asset is missing, Constant.APP_COMPANY keeps whatever value it already had.
		try {
			Constant.APP_COMPANY = Common.inputStream2String(
					getAssets().open("company.txt")).trim();
		} catch (Exception e) {
		}

		// With an external storage root of /sdcard, this gives /sdcard/youtx/travel/.
		PATH = Environment.getExternalStorageDirectory() + "/" + BASE_DIR
				+ "/" + HOUSE_DIR + "/";
		HttpClientUtils.setContext(this);
		dcm = DrawableCacheManager.getInstance();
		new Analytics(this);
		// Copies the asset only when the database file does not exist, so an existing database is
		// never overwritten.
		CopyDatabase();
		// Goes through the getter so the manager is created with mApp if it does not exist yet.
		mLocationManager = getLocationManager();
		mLocationManager.startLocationAndSendMessage();
	}

	public static TravelApplication getSelf() {
		return mApp;
	}

	private void CopyDatabase() {
		File dbFile = new File(DATABASE_DIR + DATABASE_NAME);
		if (!dbFile.exists()) {
			Common.retrieveApkFromAssets(DATABASE_NAME, DATABASE_DIR, mApp);
		}
	}

	public static void setDisplay(int temWIDTH, int temHEIGHT) {
		WIDTH = temWIDTH;
		HEIGHT = temHEIGHT;
	}

	public UpdateManager getUpdateManager() {
		if (mUpdateManager == null) {
			mUpdateManager = new UpdateManager(mFilterHandler);
		}
		return mUpdateManager;
	}

	public  MapbarLocationManager getLocationManager() {
		if (mLocationManager == null) {
			mLocationManager = new MapbarLocationManager(mApp);
		}
		return mLocationManager;
	}
	

	/** 获取开发公司内置 */
	public void getCompany() {
		// Runs on a background thread and drops every exception. The base folder is a hidden
		// .youtx folder on mounted external storage, otherwise the app cache directory. A
		// non-empty asset value other than -10000 is copied to that folder; otherwise a copy saved
		// there earlier is read back.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String BASE_PATH = "";
					if (Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())) {
						BASE_PATH = Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/"
								+ ".youtx"
								+ "/";
					} else {
						BASE_PATH = mApp.getCacheDir().getAbsolutePath() + "/";
					}

					String companyName = "company.txt";
					try {
						Constant.APP_COMPANY = Common.inputStream2String(
								mApp.getAssets().open(companyName)).trim();
					} catch (Exception e) {
					}

					if (!Common.isNullOrEmpty(Constant.APP_COMPANY)
							&& !"-10000".equals(Constant.APP_COMPANY)) {

						Common.retrieveApkFromAssets(companyName, BASE_PATH,
								mApp);
					} else {
						File f = new File(BASE_PATH + "/" + companyName);
						if (f.exists()) {
							// Reads at most 1024 bytes in a single read; trim then strips the zero
							// bytes left in the unused part of the buffer.
							byte[] temp = new byte[1024];
							FileInputStream in = new FileInputStream(f);
							in.read(temp);
							in.close();
							Constant.APP_COMPANY = new String(temp, "UTF-8")
									.trim();
						}
					}
				} catch (Exception e) {
				}
			}
		}).start();

	}

	/**
	 * Receives UpdateManager results on the thread that created the application object.
	 */
	private Handler mFilterHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// The dialog opens only when code is "1", the local version is known and newversion
			// differs from it: local 2.1 against offered 2.2 opens it, equal versions do not.
			case 10:// 检查升级完成
				Upgrade upgrade = (Upgrade) msg.obj;
				if (upgrade != null
						&& "1".equals(upgrade.code)
						&& (TravelApplication.versionName != null && upgrade.newversion
								.equals(TravelApplication.versionName) == false)) {
					// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from an
					// application context rather than an activity.
					Intent it = new Intent(getBaseContext(),
							UpgradeDialog.class);
					it.putExtra("upgrade", upgrade);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);

					startActivity(it);
				}
				break;
			default:
				break;
			}
		}
	};
}
