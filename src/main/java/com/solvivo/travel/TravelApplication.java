/*
 * Sets up the process-wide state of the travel app and connects the embedded chat library to it.
 * onCreate first stores the instance for getSelf, then refreshes the bundled database when the app
 * version changes, fixes the list cache directory and configures image loading and screen metrics,
 * and last registers the chat callbacks. The logged-in Member is kept in shared storage under
 * "user_info"; setUserInfo and clearUserInfo start and stop the chat service around it. It also
 * offers lazily created managers and a cache of serialized objects stored as files. The chat
 * library reaches getHouseDetailInfo and SetMessageRead through reflection; each starts an
 * AsyncTask that calls HttpApi, and house results come back as broadcasts.
 */
package com.solvivo.travel;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.solvivo.travel.activity.HouseDetailActivity;
import com.solvivo.travel.activity.LoginActivity;
import com.solvivo.travel.activity.MyInfoActivity;
import com.solvivo.travel.activity.TravelMainTabActivity;
import com.solvivo.travel.analytics.AnalyticsConstant;
import com.solvivo.travel.chatManager.ChatMessageManager;
import com.solvivo.travel.chatManager.tools.ChatDbManager;
import com.solvivo.travel.entity.CzDate;
import com.solvivo.travel.entity.HouseDetail;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.entity.Prompt;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.location.MapbarLocationManager;
import com.solvivo.travel.net.Apn;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.ShareUtils;
import com.solvivo.travel.util.UpdateManager;
import com.solvivo.travel.util.UtilLog;
import com.solvivo.zxchat.command.CommandHouse;
import com.solvivo.zxchat.command.CommandNotice;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.bean.ChatUserInfo;
import com.calderel.zxchat.comment.bean.ChatUsers;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.entity.ZxChatUserInfo;
import com.calderel.zxchatinterfaces.external.ChatInterFaces;
import com.calderel.zxchatinterfaces.external.ChatInterFacesByCommand;
import com.calderel.zxchatinterfaces.external.ChatInterFacesBySocketAndHttp;
import com.calderel.zxchatinterfaces.external.ChatInterFacesByView;
import com.calderel.zxchatinterfaces.external.ChatInterfacesByActivityStyle;
import com.calderel.zxchatz.command.Command;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TravelApplication extends Application {
	/**
	 * Set in onCreate and returned by getSelf; until onCreate has run, getSelf returns null, and
	 * every static task below reads it.
	 */
	private static TravelApplication mApp;

	private ChatDbManager mChatDbManager;
	public static final String DATABASE_NAME = "Youtx.db";
	private UpdateManager mUpdateManager;
	private ChatMessageManager chatMsgManager;
	private Context mContext;
	/**
	 * Stays empty until getCacheFileDir fills it; saveObject, readObject and the cache checks use
	 * the field directly, so they depend on onCreate having called getCacheFileDir first.
	 */
	private String cacheFileDir = "";
	private MapbarLocationManager mLocationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		UtilLog.i("application", "Application oncreate");
		// mApp must be set before the next steps, because CopyDatabase passes it to the asset copy
		// and getCacheFileDir calls getCacheDir on it.
		mApp = (TravelApplication) getApplicationContext();
		mContext = this;
		// The database copy runs before anything else can open Youtx.db.
		CopyDatabase();
		cacheFileDir = getCacheFileDir();
		initImageLoader(mContext);
		initUtilsVar();
		// The chat setup runs last, so its callbacks see a fully initialized application; a
		// reflection failure there is only printed and startup goes on.
		try {
			CreateZXchat();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static TravelApplication getSelf() {
		return mApp;
	}

	/**
	 * Created on the first call and reused on every later call; the other getters below follow the
	 * same pattern.
	 */
	public ChatDbManager getChatDbManager() {
		if (mChatDbManager == null) {
			mChatDbManager = ChatDbManager.getInstance(mContext);
		}
		return mChatDbManager;
	}

	public ChatMessageManager getChatMsgManager() {
		if (chatMsgManager == null) {
			chatMsgManager = new ChatMessageManager();
		}
		return chatMsgManager;
	}

	public UpdateManager getUpdateManager() {
		if (mUpdateManager == null) {
			mUpdateManager = new UpdateManager(mApp);
		}
		return mUpdateManager;
	}

	/**
	 * The write runs on a new thread and the method returns at once, so a readObject made straight
	 * after it may still find the old file or no file.
	 */
	public void saveObject(final Serializable ser, final String file) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileOutputStream fos = null;
				ObjectOutputStream oos = null;
				try {
					File dir = new File(cacheFileDir);
					// The directory is created again here in case it was removed after
					// getCacheFileDir made it.
					if (!dir.exists())
						dir.mkdirs();
					File data = new File(cacheFileDir, file);
					fos = new FileOutputStream(data, false);// false 清除原有数据后存入
					UtilLog.log("key", "fos==" + fos.getFD());
					oos = new ObjectOutputStream(fos);
					oos.writeObject(ser);
					oos.flush();
					UtilLog.log("cache_0522", "saveObject成功");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Either stream is still null if opening failed; the close calls are wrapped
					// so a null or failing close is ignored and the second close still runs.
					try {
						oos.close();
					} catch (Exception e) {
					}
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}

	/**
	 * Returns null when the file is absent, cannot be opened, or cannot be read back; in the last
	 * case the file is deleted, so a damaged or incompatible cache entry is not read again.
	 */
	public Serializable readObject(String file) {
		if (!isExistDataCache(file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		File data = null;
		try {
			data = new File(cacheFileDir, file);
			fis = new FileInputStream(data);
			ois = new ObjectInputStream(fis);
			UtilLog.log("cache_0522", "readObject成功");
			// The return happens inside try, and finally still closes both streams after the
			// object has been read.
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			if (data != null)
				data.delete();
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	public boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		File data = new File(cacheFileDir, cachefile);
		if (data.exists())
			exist = true;
		UtilLog.log("cache_0522", "isExistDataCache"
				+ (exist ? "存在" : "不存在"));
		return exist;
	}

	/**
	 * True only when the file exists and its age in milliseconds is greater than cacheFail; a
	 * missing file gives false. Example: cacheFail 3600000 and a file written two hours ago gives
	 * 7200000 > 3600000, so true.
	 */
	public boolean isCacheDataFailure(String cachefile, long cacheFail) {
		boolean failure = false;
		File data = new File(cacheFileDir, cachefile);
		if (data.exists()
				&& (System.currentTimeMillis() - data.lastModified()) > cacheFail)
			failure = true;
		UtilLog.e("cache_0522", "isExistDataCache"
				+ (failure ? "失效" : "不失效"));
		return failure;
	}

	/**
	 * Computed once as the app cache directory plus "/listcache" and created if missing; later
	 * calls return the stored path.
	 */
	public String getCacheFileDir() {
		if (Common.isNullOrEmpty(cacheFileDir)) {
			cacheFileDir = mApp.getCacheDir().getAbsolutePath()
					+ "/listcache";
			if (!new File(cacheFileDir).exists()) {
				new File(cacheFileDir).mkdirs();
			}
		}
		return cacheFileDir;
	}

	public MapbarLocationManager getLocationManager() {
		if (mLocationManager == null) {
			mLocationManager = new MapbarLocationManager(getSelf());
		}
		return mLocationManager;
	}

	/**
	 * Callers here treat a null result as no logged-in user; result holds the user id sent to the
	 * server and to chat.
	 */
	public Member getUserInfo() {
		Member member = new ShareUtils(mContext).getEntryForShare(
				"user_info", Member.class);
		return member;
	}

	/**
	 * The chat service is stopped before the stored user is cleared, and both chat and notice
	 * notifications are removed so none remain after logout.
	 */
	public void clearUserInfo() {
		ChatManager.getInstance().stopChatService(mContext);
		SharedPreferences userinfo = mContext.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		userinfo.edit().clear().commit();
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(R.id.notification_chat);
		manager.cancel(R.id.notification_notice);
	}

	/**
	 * 用户登录之后生成XML文件
	 * 
	 * @param member
	 */
	public void setUserInfo(Member member) {
		// A member without a result id is ignored, since that id is what the chat and server calls
		// use for this user.
		if (member == null || Common.isNullOrEmpty(member.result))
			return;
		new ShareUtils(mContext).setShareForEntry("user_info", member);

		// 用户登陆之后获取App消息推送设置值
		SharedPreferences s = getSharedPreferences("notification",
				Context.MODE_PRIVATE);
		String uid = s.getString("uid", "");
		boolean isOpen = s.getBoolean("isOpen", true);

		// The service starts only after the member is stored, so the chat callback getUserInfo
		// reads the new user.
		ChatManager.getInstance().startChatService(mContext);
	}

	/**
	 * Copies Youtx.db from the APK assets when no version is stored under "YoutxDB" or the stored
	 * one differs from the running app version. Example: stored "2.1" and app "2.2" replace the
	 * file; equal versions leave it alone and write nothing.
	 */
	private void CopyDatabase() {
		boolean bRet = false;
		ShareUtils shareUtils = new ShareUtils(mContext);
		String appVersion = AnalyticsConstant.getVersion();
		String version = shareUtils.getStringForShare("YoutxDB", "version");
		if (Common.isNullOrEmpty(version) || !version.equals(appVersion)) {
			// getDatabasePath is used only to find the app database directory; the name "1.db"
			// does not affect the result.
			String databaseDir = getDatabasePath("1.db").getParent();
			File file = new File(databaseDir, DATABASE_NAME);
			try {
				if (file.exists())
					file.delete();
				bRet = Common.retrieveApkFromAssets(file.getName(),
						file.getParent(), mApp);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// If the copy threw before the file existed, it is tried once more.
				if (!file.exists()) {
					bRet = Common.retrieveApkFromAssets(file.getName(),
							file.getParent(), mApp);
				}
			}
		}
		// The version is recorded only after a successful copy, so a failed copy is tried again on
		// the next launch.
		if (bRet)
			shareUtils.setStringForShare("YoutxDB", "version", appVersion);
	}

	private void initUtilsVar() {
		// Values are filled only while any of the three is still 0, so values that are already set
		// are kept.
		if (UtilsVar.density == 0 || UtilsVar.screenWidth == 0
				|| UtilsVar.screenHeight == 0) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			UtilsVar.density = dm.density;
			UtilsVar.screenWidth = dm.widthPixels;
			UtilsVar.screenHeight = dm.heightPixels;
		}
	}

	private static void initImageLoader(Context context) {
		DisplayImageOptions.Builder mOptionBuilder = new DisplayImageOptions.Builder();
		// One drawable serves as the loading, empty-URI and failure image.
		mOptionBuilder.showImageOnLoading(R.drawable.a_image_loding);
		mOptionBuilder.showImageForEmptyUri(R.drawable.a_image_loding);
		mOptionBuilder.showImageOnFail(R.drawable.a_image_loding);
		mOptionBuilder.cacheInMemory(true);
		mOptionBuilder.cacheOnDisc(true);
		mOptionBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
		// RGB_565 stores 2 bytes per pixel instead of 4, which halves bitmap memory at the cost of
		// alpha.
		mOptionBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		DisplayImageOptions options = mOptionBuilder.build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				context);
		// Thread.NORM_PRIORITY is 5, so loader threads run at 3, below the UI thread.
		builder.threadPriority(Thread.NORM_PRIORITY - 2);
		// 1024 * 1024 * 4 = 4194304 bytes, that is 4 MiB of memory cache.
		builder.memoryCacheSize(1024 * 1024 * 4);
		builder.denyCacheImageMultipleSizesInMemory();
		// LIFO loads the most recently requested images first, which suits fast scrolling lists.
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		builder.defaultDisplayImageOptions(options);
		ImageLoaderConfiguration configuration = builder.build();
		ImageLoader.getInstance().init(configuration);
	}

	public com.calderel.zxchat.manager.ChatDbManager getImChatDbManager() {
		return ChatManager.getInstance().getChatDbManager();
	}

	/**
	 * ChatManager is initialized with this application before the commands and callback interfaces
	 * are registered on it.
	 */
	public void CreateZXchat() throws InstantiationException,
			IllegalAccessException {
		ChatManager.getInstance().init(this);
		List<Command> list = new ArrayList<Command>();
		// Registers the app's house and notice commands with the chat library.
		list.add(new CommandHouse());
		list.add(new CommandNotice());
		ChatManager.getInstance().CreateInterFaces(list);
		ChatManager.getInstance().setChatInterFaces(new ChatInterFaces() {

			@Override
			public ZxChatUserInfo getUserInfo() {
				Member member = getSelf().getUserInfo();
				ZxChatUserInfo info = new ZxChatUserInfo();
				if (member != null) {
					info.agentname = member.firstname + member.lastname;
					info.cityname = "北京";
					info.mobilecode = member.tel;
					info.password = "";
					info.photourl = member.icon;
					info.soufunid = member.result;
					info.username = member.result;
					info.verifycode = member.verify;
					info.isSendNotification = false;
				}
				return info;
			}

			@Override
			public String getAppName() {
				return "游天下";
			}

			@Override
			public Context getApplication() {
				return getSelf();
			}

		});
		ChatManager.getInstance().setActivityStyle(
				new ChatInterfacesByActivityStyle() {

					@Override
					public void jumpChatOrTabActivity(Context context) {
						Intent openintent = new Intent(context,
								TravelMainTabActivity.class);
						openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						openintent
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(openintent);
					}

					@Override
					public boolean IsSetChenJinStyle() {
						return true;
					}

					@Override
					public int getChenJinTextColor() {
						// Returns a color resource id, not a resolved color value.
						return R.color.bg_header;
					}

					@Override
					public int getActivityChenJinStyle() {
						return R.style.Theme_Agent;
					}

					// Returning null means no activity is supplied for these entries.
					@Override
					public Class getTongShiListActivity() {
						return null;
					}

					@Override
					public Class getNotificationActivity() {
						return null;
					}

					@Override
					public Class getHouserDetailActivity() {
						return HouseDetailActivity.class;
					}

					@Override
					public Class getChatUserDetailActivity() {
						return MyInfoActivity.class;
					}

					@Override
					public Class getChatAddFriendBySearchActivity() {
						return com.calderel.zxchat.activity.ChatSearchFriendsActivity.class;
					}

					// Calling this has a side effect: it clears the stored user and stops the chat
					// service before handing back the login screen.
					@Override
					public Class getBreakActivity() {
						getSelf().clearUserInfo();
						return LoginActivity.class;
					}

					@Override
					public Method getHouseDetailInfo() {
						Method method = null;
						try {
							method = TravelApplication.class.getMethod(
									"getHouseDetailInfo",
									new Class[] { String.class });
						} catch (Exception e) {
						}
						return method;
					}

					@Override
					public Method SetMessageRead() {
						Method method = null;
						try {
							method = TravelApplication.class.getMethod(
									"SetMessageRead",
									new Class[] { String.class });
						} catch (Exception e) {
						}
						return method;
					}

					@Override
					public String[] getAppActivityPackage() {
						return new String[] { getSelf().getPackageName() };
					}
				});
		ChatManager.getInstance().setChatInterFacesByView(
				new ChatInterFacesByView() {

					@Override
					public int getChatIcon() {
						return R.drawable.small_icon;
					}

					@Override
					public int getSmallIcon() {
						return R.drawable.small_icon;
					}

					@Override
					public int getloading_pic() {
						return 0;
					}

					@Override
					public int getloading_error() {
						return 0;
					}

					/**项目基色**/
					@Override
					public int getBaseActivityColor() {
						// The same blue is used for the base color and the title bar.
						return Color.parseColor("#38b7ea");
					}

					@Override
					public int getTitleBarBackgroundColor() {
						return Color.parseColor("#38b7ea");
					}

					@Override
					public View getChatListItemTag(View convertView,
							ZxChat zxchat) {
						return null;
					}

					@Override
					public void createChatActivityGridViewItem(ZxChat zxchat) {

					}

				});
		ChatManager.getInstance().setChatInterFacesBySocketAndHttp(
				new ChatInterFacesBySocketAndHttp() {

					@Override
					public ChatUserInfo getUserInfo(String uid) {
						return null;
					}

					@Override
					public ChatUsers getMassUserInfo(String uid) {
						return null;
					}

					@Override
					public void getZxChatFromService(ZxChat zxchat) {

					}

					@Override
					public void chatSocketBreak() {

					}

					@Override
					public String chatHttpInterFace(ZxChat zxchat) {
						try {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("houseid", zxchat.houseid);
							// The first two characters of each id are dropped, the same length as
							// the prefix returned by imUserTypePref. If the recipient is the
							// current user, the message was received, so the peer is the sender.
							// A group message has no single peer: its sendto is cleared and the
							// group id goes as houseid.
							if (Tools.isGroupChat(zxchat))
								params.put("touid", "");
							else if (getSelf().getUserInfo().result.equals(zxchat.sendto.substring(2)))
								params.put("touid",
										zxchat.form.substring(2));
							else
								params.put("touid",
										zxchat.sendto.substring(2));
							// The sender is always the logged-in user, even for received messages
							// whose touid is the peer.
							params.put("fromuid", getSelf().getUserInfo().result);
							// Maps the command to a message type: voice 4, video 5, img 6,
							// houseinfo 7, any other 3. Voice and video append videoInfo after a
							// semicolon; for example message "a" with videoInfo "b" gives content
							// "a;b".
							if ("voice".equals(zxchat.command)) {
								params.put("messagetype", "4");
								params.put("content", zxchat.message + ";"
										+ zxchat.videoInfo);
							} else if ("video".equals(zxchat.command)) {
								params.put("messagetype", "5");
								params.put("content", zxchat.message + ";"
										+ zxchat.videoInfo);
							} else if ("img".equals(zxchat.command)) {
								params.put("messagetype", "6");
								params.put("content", zxchat.message);
							} else if ("houseinfo".equals(zxchat.command)) {
								params.put("messagetype", "7");
								params.put("content", zxchat.message);
							} else {
								params.put("messagetype", "3");
								params.put("content", zxchat.message);
							}
							params.put("messagename", "checklf");

							return HttpApi.getBeanByPullXml(params,
									Prompt.class).result;

						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					public void sendChatSocketState(boolean result) {
						if (result) {
							sendBroadcast(new Intent(
									"com.solvivo.agent.activity.socketstate")
									.putExtra("date", "1"));
						} else {
							sendBroadcast(new Intent(
									"com.solvivo.agent.activity.socketstate")
									.putExtra("date", "0"));
						}
					}

					@Override
					public HashMap<String, String> getHttpHeaders() {
						HashMap<String, String> headers;
						headers = new HashMap<String, String>();
						headers.put("loginid", "");
						headers.put("connmode",
								Apn.getApnName(Apn.M_APN_TYPE));
						headers.put("imei", Apn.imei);
						headers.put("phoneNumber", Apn.phoneNumber);
						headers.put("posmode", "gps,wifi");
						headers.put("ispos", Apn.ispos + "");
						headers.put("iscard", Apn.iscard);
						headers.put("company", Apn.APP_COMPANY);
						headers.put("deviceAgentType", "2");
						headers.put("app-name", "android_youtx");
						if (getSelf().getUserInfo() != null) {
						}
						return headers;
					}

					@Override
					public String imUserType() {
						return "youtx";
					}

					// The two characters of this prefix are what chatHttpInterFace strips from
					// sendto and form ids.
					@Override
					public String imUserTypePref() {
						return "y:";
					}

					@Override
					public boolean getUserLoginState() {
						return false;
					}

				});
		ChatManager.getInstance().setChatInterFacesByCommand(
				new ChatInterFacesByCommand() {

					@Override
					public String[] getChatCommandOther() {
						return null;
					}

					@Override
					public boolean isShouldShowNotification(ZxChat zxchat) {
						return true;
					}

				});
	}

	/**
	 * Called by the chat library through the Method from SetMessageRead above; it returns at once
	 * while the task runs.
	 */
	public static void SetMessageRead(final String fromuserid) {
		new SetMessageReadTask(fromuserid).execute();
	}

	/**
	 * Reached through reflection like SetMessageRead; the result arrives later as a
	 * "com.solvivo.travel.refreshHouse" broadcast.
	 */
	public static void getHouseDetailInfo(String houseid) {
		new HouseDetailTask(houseid).execute();
	}

	public static class HouseDetailTask extends
			AsyncTask<Void, Void, Query<HouseDetail, CzDate>> {
		String houseid;

		HouseDetailTask(String houseid) {
			this.houseid = houseid;
		}

		@Override
		protected Query<HouseDetail, CzDate> doInBackground(Void... params) {
			Query<HouseDetail, CzDate> result = null;
			try {
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("houseid", houseid);
				hm.put("uid", mApp.getUserInfo().result);
				hm.put("messagename", "hd");
				result = HttpApi.getQueryBeanAndList(hm, CzDate.class,
						"threedays", HouseDetail.class, "housedetail");
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Query<HouseDetail, CzDate> query) {
			// The loading indicator is dismissed whatever the outcome.
			Common.cancelLoading();
			if (query != null) {
				HouseDetail mHouseDetail = query.getBean();
				// Only a bean whose result is "1" produces a success broadcast, with the top
				// picture path built at 270 by 170; any other result sends nothing.
				if ("1".equals(mHouseDetail.result)) {
					mApp.sendBroadcast(new Intent(
							"com.solvivo.travel.refreshHouse")
							.putExtra("result", true)
							.putExtra("houseTitle", mHouseDetail.title)
							.putExtra("housePic",
									Common.getImgPathC(mHouseDetail.toppic,
											270, 170))
							.putExtra("houseAddress", mHouseDetail.community)
							.putExtra("housePrice", mHouseDetail.dayprice));
				}
			} else {
				// A failed request sends result false so listeners can stop waiting.
				mApp.sendBroadcast(new Intent(
						"com.solvivo.travel.refreshHouse").putExtra("result",
						false));
			}
		}
	}

	/**
	 * Marks messages from fromuserid to the current user as read. Failure is only logged; with no
	 * stored user (e.g. just after logout) nothing is sent.
	 */
	static class SetMessageReadTask extends AsyncTask<Void, Integer, Void> {

		String fromuserid;

		SetMessageReadTask(String fromuserid) {
			this.fromuserid = fromuserid;
		}

		@Override
		protected Void doInBackground(Void... args) {
			if (getSelf().getUserInfo() == null)
				return null;
			HashMap<String, String> params = new HashMap<String, String>();
			// The current user is the receiver, so messages sent by fromuserid to this user are
			// marked read.
			params.put("touserid", getSelf().getUserInfo().result);
			params.put("fromuserid", fromuserid);
			params.put("messagename", "UnReadMailMsg");

			try {
				HttpApi.getString(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
