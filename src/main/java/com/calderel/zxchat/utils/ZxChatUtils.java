/*
 * Collects Android helpers for the chat module. The only shared state is the application Context
 * kept by the toastMgr singleton, plus the timestamp that JudgeTime keeps in its own preferences
 * file. Contact sorting converts names through pinyin4j, so Chinese and Latin names share one A–Z
 * order. The class implements ChatConstants so it can read isLog and BOOT_LOG_PATH directly.
 */
package com.calderel.zxchat.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.calderel.zxchat.comment.ChatConstants;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.entity.ImContact;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 聊天模块通用工具
 */
public class ZxChatUtils implements ChatConstants {

	/**
	 * 吐丝工具：init 时记下应用的 Context，没有传入 Context 时用它弹出
	 */
	public enum toastMgr {
		/**
		 * The single enum constant makes this a process-wide singleton. init must run before
		 * display can work without a Context argument.
		 */
		builder;

		private Context context;

		public void init(Context context) {
			// The stored Context is the application Context, so it outlives any Activity that is
			// passed in.
			this.context = context.getApplicationContext();
		}

		public void display(Context ctx, String text) {
			// A null ctx falls back to the stored Context. If init never ran, both are null and no
			// toast is shown.
			Context c = ctx != null ? ctx : context;
			if (c != null)
				Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToast(Context context, String text) {
		toastMgr.builder.display(context, text);
	}

	public static Dialog showProcessDialog(Context context) {
		return showProcessDialog(context, "正在加载...");
	}

	public static Dialog showProcessDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// The dialog is already showing when it is returned, so callers only need to dismiss it. A
		// back press can also cancel it.
		dialog.setCancelable(true);
		dialog.show();
		return dialog;
	}

	/**
	 * 服务是否在运行，className 为服务类的全名
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE requests every entry. A null list counts as not running.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null)
			return false;
		for (ActivityManager.RunningServiceInfo info : services) {
			// The full class name is compared, so className must be fully qualified, as returned
			// by Class.getName().
			if (info.service.getClassName().equals(className))
				return true;
		}
		return false;
	}

	public static void hideSoftKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
			return false;
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Requires the active network to be connected. isNetConn below only requires it to be
		// available, which can be true before a connection is set up.
		return info != null && info.isConnected();
	}

	public static boolean isNetConn(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
			return false;
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/**
	 * 按显示的名字（备注、昵称、真实姓名……，见 Tools.getNickName）的拼音排序，设置每人的 FirstLetter，
	 * 并返回与列表一一对应的首字母（A-Z 以外为 '#'）
	 */
	public static List<Character> sortGroupItem(List<ImContact> list) {
		// The list is reordered in place. A null list returns an empty letter list.
		List<Character> letters = new ArrayList<Character>();
		if (list == null)
			return letters;
		for (ImContact contact : list) {
			// The display name from Tools.getNickName is converted to pinyin and upper-cased, so
			// 张三 gives "ZHANGSAN" and the letter Z.
			String pinyin = getPinyin(Tools.getNickName(contact, null)).toUpperCase();
			char letter = pinyin.length() > 0 ? pinyin.charAt(0) : '#';
			// Digits, symbols, empty names and characters that pinyin4j leaves unconverted all end
			// up as '#'.
			if (letter > 'Z' || letter < 'A')
				letter = '#';
			contact.FirstLetter = letter;
		}
		// The first loop must finish before sorting, because the comparator reads FirstLetter.
		Collections.sort(list, new Comparator<ImContact>() {
			@Override
			public int compare(ImContact lhs, ImContact rhs) {
				// '#' 排在字母之后
				if (lhs.FirstLetter != rhs.FirstLetter) {
					// Without this rule, plain char order would put '#' (35) before 'A' (65).
					if (lhs.FirstLetter == '#')
						return 1;
					if (rhs.FirstLetter == '#')
						return -1;
					return lhs.FirstLetter - rhs.FirstLetter;
				}
				// Contacts with the same letter are ordered by the pinyin of the display name
				// followed by name with its prefix up to the first colon removed.
				String name1 = Tools.getNickName(lhs, null) + ZxChatStringUtils.deleteMH(lhs.name);
				String name2 = Tools.getNickName(rhs, null) + ZxChatStringUtils.deleteMH(rhs.name);
				// Pinyin is recomputed on every comparison, so sorting n contacts does about n log
				// n conversions per side.
				return getPinyin(name1).toUpperCase().compareTo(getPinyin(name2).toUpperCase());
			}
		});
		// Letters are read after sorting, so index i of the result matches list.get(i).
		for (ImContact contact : list) {
			letters.add(contact.FirstLetter);
		}
		return letters;
	}

	private static String getPinyin(String chinese) {
		StringBuilder sb = new StringBuilder();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (char c : chinese.toCharArray()) {
			String[] pinyin = null;
			try {
				// Only the first reading of a polyphonic character is used.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// Characters with no reading, such as Latin letters, digits and spaces, give null and
			// are copied unchanged.
			if (pinyin == null || pinyin.length == 0)
				sb.append(c);
			else
				sb.append(pinyin[0]);
		}
		return sb.toString();
	}

	/**
	 * 系统是否允许本应用弹出通知
	 */
	public static boolean isNotificationEnabled(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A missing NotificationManager, or an SDK below N, counts as enabled, because
		// areNotificationsEnabled exists only from API 24.
		if (manager == null)
			return true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			return manager.areNotificationsEnabled();
		return true;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3dp at density
		// 1.5 gives 4.5 + 0.5, which is 5, where truncation alone would give 4.
		return (int) (dpValue * scale + 0.5f);
	}

	public static String toJson(Map<String, String> map) {
		return new JSONObject(map).toString();
	}

	/**
	 * 打开日志开关时把一行日志追加到 SD 卡的日志文件
	 */
	public static void createLog(String content) {
		// BOOT_LOG_PATH is joined to the storage path by plain string concatenation, so it needs
		// its own leading separator.
		if (!isLog)
			return;
		try {
			File dir = new File(Environment.getExternalStorageDirectory() + BOOT_LOG_PATH);
			if (!dir.exists())
				dir.mkdirs();
			// Timestamps use local time.
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
			// The true flag appends instead of overwriting. The finally block closes the writer
			// even if write fails, and any I/O error is only printed.
			FileWriter writer = new FileWriter(new File(dir, "zxchat_log.txt"), true);
			try {
				writer.write(time + " " + content + "\n");
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 守护进程的工作目录
	 */
	public static String createJniRootPath(Context context) {
		// The directory sits under the app's private files directory and is created on the first
		// call. The path is returned whether or not mkdirs succeeded.
		File dir = new File(context.getFilesDir(), "zxchat_jni");
		if (!dir.exists())
			dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * 一天内已经提示过则返回 true；否则记下本次时间并返回 false
	 */
	public static boolean JudgeTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences("zxchat_notify_prompt", Context.MODE_PRIVATE);
		// A missing key reads as 0, so the first call is always more than a day later, records the
		// time and returns false.
		long last = sp.getLong("time", 0);
		long now = System.currentTimeMillis();
		// 86,400,000 ms is one day. For example, a call 23 hours after the stored time returns
		// true without updating the time.
		if (now - last < 24 * 3600 * 1000L)
			return true;
		// Only a false result moves the stored time forward, so the window counts from the last
		// prompt.
		sp.edit().putLong("time", now).commit();
		return false;
	}
}
