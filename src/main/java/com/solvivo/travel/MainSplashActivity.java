/*
 * Shows a splash image that fades in over three seconds, then opens the main tab screen and closes
 * itself. While the fade runs, a background task loads the recommendation list into the static
 * recommendList. onCreate also stores the screen size and sets up the network manager. It starts
 * the push service according to the "notifi" preferences and restores a saved Member. The fade's
 * end callback runs the update check and adds a launcher shortcut once, using the "ok" flag in the
 * "ShortCut" preferences. UpgradeAsyncTask compares server upgrade data with the cached "upgrade"
 * entry.
 */
package com.solvivo.travel;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.solvivo.travel.activity.TravelMainTabActivity;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.entity.Recommend;
import com.solvivo.travel.entity.Upgrade;
import com.solvivo.travel.net.Apn;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.service.ActivityPushService;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.ShareUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 短租系统
 */
public class MainSplashActivity extends BaseActivity { 

	/**
	 * Set only by RecommendListTask when the server returns a non-empty list, so it stays null (or
	 * keeps an earlier list) after a failed or empty response and readers must allow for that.
	 */
	public static ArrayList<Recommend> recommendList; //新版推荐列表
	public SharedPreferences sharedPreferences;
	public Context mContext;
	public final String VERSION="old_version";
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// Holds the "ok" flag that addShortCut sets once the install broadcast has been sent.
		sharedPreferences = getSharedPreferences("ShortCut", MODE_PRIVATE);
		mContext=this;
		RecommendListTask recommendListTask=new RecommendListTask();
		// Started before the animation so the request overlaps the 3-second fade; nothing waits
		// for it, so the main screen can open before the list arrives.
		recommendListTask.execute((Void)null);
		ImageView imageView = (ImageView) findViewById(R.id.ImageView_Splash);
		// 屏幕尺寸
		Display display = getWindowManager().getDefaultDisplay();
		UtilsVar.screenWidth = display.getWidth();
		UtilsVar.screenHeight = display.getHeight();
		
		//创建网络管理器
        Apn.init();
        
        
        SharedPreferences.Editor editor = getSharedPreferences("notifi",
				MODE_PRIVATE)
				.edit();
        
        boolean isOpenActivity = getSharedPreferences(
				"notifi", MODE_PRIVATE)
				.getBoolean("isOpenActivity", false);
        // Both reads default so that a fresh install counts as first launch with the activity push
        // switched off.
        boolean isFirstActi = getSharedPreferences( "notifi", MODE_PRIVATE)
		.getBoolean("isFirstActi", true);
        
        // On first launch both flags are written and the service starts; on later launches it
        // starts only while isOpenActivity is still true.
        if (isFirstActi) {
            
			editor.putBoolean("isFirstActi", false);
			editor.putBoolean("isOpenActivity", true);
			editor.commit();
           
			Intent noti = new Intent(this,
					ActivityPushService.class);
			startService(noti);
			
        
        }else{
        	
        	 if(isOpenActivity){
        		 Intent noti = new Intent(this,
 						ActivityPushService.class);
         			startService(noti);
        	 }
        	 
        	
        }
        
        // A Member saved under "user_info" is restored; any exception from setUserInfo is
        // swallowed so startup goes on.
        Member member=new ShareUtils(mContext).getEntryForShare("user_info", Member.class);
        if(member!=null){
        	try {
        	// 恢复登录用户（同时启动聊天服务）
        	mApp.setUserInfo(member);
	    	} catch (Exception e) {
	    	}
        }
	
	
	
	
        
		// 动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1F, 1.0F);
		// Fades from 10% to full opacity over 3000 ms; the listener's end callback drives all
		// navigation.
		alphaAnimation.setDuration(3000L);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			// The main tab screen starts first, then the update call and the shortcut check. The
			// splash finishes last so it leaves the back stack.
			public void onAnimationEnd(Animation animation) {
				startActivityForAnima(new Intent(mContext, TravelMainTabActivity.class));
				// 检查更新
				mApp.getUpdateManager().checkForUpDate();
				// A broadcast is sent only when the "ok" flag is false and the launcher query
				// finds no icon with the app name; addShortCut then sets "ok", so this path fires
				// at most once.
				if (!sharedPreferences.getBoolean("ok", false)&&!IfaddShortCut()) {
					addShortCut();
				}
	
				finish();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		imageView.startAnimation(alphaAnimation);
		String num="";
		num=new ShareUtils(mContext).getStringForShare("num", "num");
		// With no "num" value stored yet, "true" is stored so the house detail shows the call guide once.
		if(Common.isNullOrEmpty(num)){
			new ShareUtils(mContext).setStringForShare("num", "num", "true");
			}
	}

	private void addShortCut() { // 创建桌面快捷方式
		Intent addShortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// Asks the launcher not to add a second icon with the same name.
		addShortcut.putExtra("duplicate", false);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.icon);
		addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		// The shortcut relaunches this splash activity as a launcher MAIN entry.
		Intent respondIntent = new Intent(this, this.getClass());
		respondIntent.setAction(Intent.ACTION_MAIN);
		respondIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		respondIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		respondIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, respondIntent);
		this.sendBroadcast(addShortcut);
		// commit writes synchronously, so the flag is stored before finish() runs.
		sharedPreferences.edit().putBoolean("ok", true).commit();
	}

	private boolean IfaddShortCut() { // 判断是否有快捷方式
		boolean isInstallShortcut = false;;
        ContentResolver cr = getContentResolver();
        String AUTHORITY="" ;
        // SDK levels below 8 query the "launcher.settings" favorites table and later ones query
        // "launcher2.settings"; a missing provider yields a null cursor and thus false.
        if(Build.VERSION.SDK_INT<8){
        	AUTHORITY="com.android.launcher.settings";
        }else{
        	AUTHORITY="com.android.launcher2.settings";
        }
        final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/favorites?notify=true");
        Cursor c = cr.query(CONTENT_URI,
           new String[] { "title", "iconResource" }, "title=?",
           new String[] { getString(R.string.app_name) }, null);

        // True when at least one favorites row is titled with the app name.
        if (c != null && c.getCount() > 0) {
           isInstallShortcut = true;
        }
        if (c != null) {
           c.close();
        }
		return isInstallShortcut;
	}

	private void delShortcut() { // 删除快捷方式
		// Asks the launcher to remove the icon whose name matches the app name.
		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

		String action = "com.solvivo.travel.action";
		Intent intent = new Intent(this, this.getClass());
		intent.setAction(action);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcut);
	}


	/**
	 * 升级
	 * 
	 */
	private final class UpgradeAsyncTask extends AsyncTask<Void, Void, Upgrade> {
		private Exception mException;
		private Upgrade upgrade;

		@Override
		protected Upgrade doInBackground(Void... params) {
			Upgrade upgrade = null;
			Map<String, String> param = new HashMap<String, String>();
			param.put("1", "1");
			param.put("messagename", "NewClientUpdate");
			try {
				upgrade = HttpApi.getBeanByPullXml(param, Upgrade.class);
			} catch (Exception e) {
				mException = e;
				upgrade = null;
			}
			return upgrade;
		}

		@Override
		protected void onPreExecute() {
			// Loads the cached upgrade on the UI thread before the request, so onPostExecute can
			// compare versions.
			upgrade=new ShareUtils(mContext).getEntryForShare("upgrade", Upgrade.class);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Upgrade result) {
			if (mException == null && result != null) {
				// Code "0" clears the cached upgrade entry.
				if (result.code != null && "0".equals(result.code)) {
					new ShareUtils(mContext).setShareForEntry("upgrade", null);
				}
				// Code "1" with none of the listed fields equal to "" deletes any earlier APK in
				// the files directory, then caches the result when the version differs: cached
				// "2.0" and server "2.1" stores it, server "2.0" keeps the cache.
				if ("1".equals(result.code)&&!"".equals(result.describe)&&!"".equals(result.newversion)&&!"".equals(result.size)&&!"".equals(result.url)&&!"".equals(result.isupdate)) {
					File file = new File(mContext.getFilesDir() + "/"+ getString(R.string.apk_name));
					if (file.exists()) {
						file.delete();
					}
					
					if (upgrade != null && upgrade.newversion != null) {
						if (!upgrade.newversion.equals(result.newversion)) {
							new ShareUtils(mContext).setShareForEntry("upgrade", result);
						}
					} else {
						new ShareUtils(mContext).setShareForEntry("upgrade", result);
					}
				}
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	private final class RecommendListTask extends AsyncTask<Void, Void, ArrayList<Recommend>> {
		private Exception mException;

		@Override
		protected ArrayList<Recommend> doInBackground(Void... params) {
			ArrayList<Recommend> recommendList = null;
			Map<String,String> param=new HashMap<String, String>();
			param.put("jrtj", "2");
			param.put("messagename", "tjztnew");
			try {
				// Each "ztinfo" element of the XML reply becomes one Recommend.
				recommendList = HttpApi.getListByPullXml(param, "ztinfo", Recommend.class);
			} catch (Exception e) {
				mException = e;
				recommendList = null;
			}
			return recommendList;
		}

		@Override
		protected void onPostExecute(ArrayList<Recommend> result) {
			if (mException == null && result != null) {
				// An empty list leaves the earlier recommendList untouched.
				if (result.size() > 0) {
					
					recommendList=result;
           }
			}
		}
	}
}
