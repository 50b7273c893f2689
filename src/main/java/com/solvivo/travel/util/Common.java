/*
 * Static helpers used across screens: blank checks, toasts, a single shared loading dialog,
 * regex-based format checks and extractors, image URL sizing and small dialogs. The only shared
 * state is mLoading. showLoading and cancelLoading both go through it, so a new loading dialog
 * always closes the previous one, whichever screen opened it.
 */
package com.solvivo.travel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.solvivo.travel.ConstantValues;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共方法：空串判断、提示、加载框、格式校验、图片地址等
 */
public class Common {

	/**
	 * 同一时间只显示一个加载框
	 */
	private static ProgressDialog mLoading;

	/**
	 * null、空串或只有空白都算空
	 */
	public static boolean isNullOrEmpty(String str) {
		// trim removes every character up to the space, so a string of tabs or newlines also
		// counts as empty.
		return str == null || str.trim().length() == 0;
	}

	public static void createCustomToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void createCustomToast(Context context, int resId) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示加载框，已有的先关掉；按返回键取消时回调listener
	 */
	public static void showLoading(Context context, String msg, DialogInterface.OnCancelListener listener) {
		// Closing the previous dialog first keeps at most one open. A finishing activity gets no
		// dialog, and if show fails the field is reset so cancelLoading has nothing to dismiss.
		cancelLoading();
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		mLoading = new ProgressDialog(context);
		mLoading.setMessage(msg);
		// The dialog can be cancelled by the back key but not by touching outside, so outside
		// touches never trigger the listener.
		mLoading.setCancelable(true);
		mLoading.setCanceledOnTouchOutside(false);
		mLoading.setOnCancelListener(listener);
		try {
			mLoading.show();
		} catch (Exception e) {
			mLoading = null;
		}
	}

	public static void showLoading(Context context, String msg) {
		showLoading(context, msg, null);
	}

	public static void cancelLoading() {
		if (mLoading != null) {
			try {
				// Errors from dismissing, for example after the owning window is gone, are
				// swallowed, and the field is cleared either way.
				if (mLoading.isShowing()) {
					mLoading.dismiss();
				}
			} catch (Exception e) {
			}
			mLoading = null;
		}
	}

	/**
	 * 取xml文本中第一个&lt;tag&gt;的内容，没有该节点返回""
	 */
	public static String getRegText(String xml, String tag) {
		if (isNullOrEmpty(xml) || isNullOrEmpty(tag)) {
			return "";
		}
		// The match is non-greedy and DOTALL, so it takes the first element's content even across
		// lines, e.g. <a>x</a><a>y</a> gives x.
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
		if (m.find()) {
			String text = m.group(1);
			if (text.startsWith("<![CDATA[") && text.endsWith("]]>")) {
				// 9 and 3 are the lengths of the CDATA opening and closing markers, so
				// <![CDATA[hi]]> becomes hi.
				text = text.substring(9, text.length() - 3);
			}
			return text;
		}
		return "";
	}

	/**
	 * 按宽高取图片地址（等比缩放）
	 */
	public static String getImgPath(String url, int width, int height) {
		if (isNullOrEmpty(url)) {
			return url;
		}
		// Adds w and h after ? or & depending on whether the url already has a query, e.g. a.jpg
		// with 100 and 80 gives a.jpg?w=100&h=80.
		return url + (url.contains("?") ? "&" : "?") + "w=" + width + "&h=" + height;
	}

	/**
	 * 按宽高取裁剪后的图片地址
	 */
	public static String getImgPathC(String url, int width, int height) {
		if (isNullOrEmpty(url)) {
			return url;
		}
		// Adds c=1 after the sized url, e.g. a.jpg?w=100&h=80&c=1.
		return getImgPath(url, width, height) + "&c=1";
	}

	/**
	 * 大陆手机号：1开头的11位数字
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		return phoneNumber != null && phoneNumber.matches("^1\\d{10}$");
	}

	/**
	 * 带国家区号的手机号：+86按大陆手机号校验，其它区号5到20位数字
	 */
	public static boolean isPhoneNumberValid(String nationalCode, String phoneNumber) {
		if ("+86".equals(nationalCode)) {
			return isPhoneNumberValid(phoneNumber);
		}
		// Codes other than +86 accept 5 to 20 digits, with no + or spaces.
		return phoneNumber != null && phoneNumber.matches("^\\d{5,20}$");
	}

	/**
	 * 取时间中的"时:分"，如"2014-05-01 14:00:00"或"14:00:00"得到"14:00"；取不到返回""
	 */
	public static String getFormatDate(String time) {
		if (isNullOrEmpty(time)) {
			return "";
		}
		Matcher m = Pattern.compile("(\\d{1,2}):(\\d{2})").matcher(time);
		if (m.find()) {
			String hour = m.group(1);
			// The first h:mm or hh:mm anywhere in the text is used and a one-digit hour is padded,
			// e.g. a text such as at 9:05 gives 09:05.
			return (hour.length() == 1 ? "0" + hour : hour) + ":" + m.group(2);
		}
		return "";
	}

	public static void hideSoftKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// Without a focused view the decor view supplies a window token, so the keyboard can
			// still be hidden.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 输入框取得焦点，光标移到末尾
	 */
	public static void setFocus(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// Moving the selection to the text length places the cursor after the last character.
		editText.setSelection(editText.getText().length());
	}

	/**
	 * 非空且全是数字
	 */
	public static boolean isAllNumber(String str) {
		return str != null && str.matches("^\\d+$");
	}

	/**
	 * 值为空时提示msg并让输入框取得焦点，返回true
	 */
	public static boolean validateDataIsNull(EditText editText, String msg, String value, Context context) {
		if (isNullOrEmpty(value)) {
			createCustomToast(context, msg);
			setFocus(editText);
			return true;
		}
		return false;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"转成"刚刚"、"N分钟前"、"N小时前"、"N天前"，再早的显示日期；
	 * 格式不对时抛IllegalArgumentException
	 */
	public static String getCreateAt(String ctime) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(ctime);
		} catch (ParseException e) {
			throw new IllegalArgumentException(ctime, e);
		}
		// diff is in seconds. For example, 5400 seconds ago is under a day, so 5400/3600 gives
		// 1小时前. A time in the future gives a negative diff and shows 刚刚.
		long diff = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 60 * 60) {
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 60 * 60) {
			return diff / (60 * 60) + "小时前";
		} else if (diff < 30L * 24 * 60 * 60) {
			return diff / (24 * 60 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/**
	 * 非负整数
	 */
	public static boolean isNoFuZhengshu(String str) {
		// The same check as isAllNumber: one or more ASCII digits, so an empty string gives false.
		return str != null && str.matches("^\\d+$");
	}

	/**
	 * 密码由5-18位的数字或字母组成
	 */
	public static boolean isLegalPassword(String password) {
		return password != null && password.matches("^[0-9a-zA-Z]{5,18}$");
	}

	/**
	 * 搜索结果的坐标转成地图用的坐标
	 */
	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	/**
	 * 把assets中的文件fileName复制到目录dir下，成功返回true
	 */
	public static boolean retrieveApkFromAssets(String fileName, String dir, Context context) {
		InputStream is = null;
		OutputStream os = null;
		try {
			// An existing file of the same name is overwritten. If the folder cannot be created,
			// opening the output stream fails and the method returns false.
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			is = context.getAssets().open(fileName);
			os = new FileOutputStream(new File(folder, fileName));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Each stream is closed in its own try, so a failure closing one still lets the other
			// close.
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
			try {
				if (os != null)
					os.close();
			} catch (Exception e) {
			}
		}
	}

	public static boolean isEmailValid(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * 全是英文字母（可含空格）
	 */
	public static boolean isAllLetter(String str) {
		// The text must start with a letter, so a leading space fails; later spaces are allowed.
		return str != null && str.matches("^[a-zA-Z][a-zA-Z ]*$");
	}

	/**
	 * 全是汉字
	 */
	public static boolean isAllCharactor(String str) {
		// Only characters in the CJK range of the pattern pass, so any digit, space or punctuation
		// makes it false.
		return str != null && str.matches("^[\\u4e00-\\u9fa5]+$");
	}

	/**
	 * 保留一位小数
	 */
	public static String formatNumber(double number) {
		// Rounds with DecimalFormat's default half-even mode, e.g. 3.14159 gives 3.1 and 2.25
		// gives 2.2.
		return new DecimalFormat("0.0").format(number);
	}

	/**
	 * 护照号：5到17位字母或数字
	 */
	public static boolean isPassport(String str) {
		return str != null && str.matches("^[a-zA-Z0-9]{5,17}$");
	}

	/**
	 * 手机号中间四位换成*，如138****1234
	 */
	public static String getXPhoneNumber(String phoneNumber) {
		if (phoneNumber == null || phoneNumber.length() < 11) {
			return phoneNumber;
		}
		// The mask covers the four characters starting eight from the end, e.g. 8613812345678
		// becomes 86138****5678; numbers under 11 characters come back unchanged.
		int start = phoneNumber.length() - 8;
		return phoneNumber.substring(0, start) + "****" + phoneNumber.substring(start + 4);
	}

	/**
	 * 只有一个"确定"按钮的提示框
	 */
	public static void dialog(Context context, String title, String message, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null title leaves the dialog untitled; the only button just dismisses it.
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setCancelable(cancelable);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 字符数：汉字等非ASCII字符算2个，其它算1个
	 */
	public static int charCount(String str) {
		if (str == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			// Any char above 127 counts 2, e.g. ab中 gives 1+1+2=4. A character outside the BMP is
			// two chars and so counts 4.
			count += str.charAt(i) > 127 ? 2 : 1;
		}
		return count;
	}

	/**
	 * 从短信内容中取验证码（第一段4到6位数字），没有返回""
	 */
	public static String GetCheckNumber(String sms) {
		if (sms == null) {
			return "";
		}
		// The look-arounds require the 4 to 6 digits to stand alone, so in a text containing
		// 1234567 and then 8888 the result is 8888.
		Matcher m = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)").matcher(sms);
		return m.find() ? m.group(1) : "";
	}

	/**
	 * 登录已失效：清掉保存的用户信息，打开登录页
	 */
	public static void login(Context context) {
		// Saved user info is cleared before the login page opens.
		TravelApplication.getSelf().clearUserInfo();
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	/**
	 * 退出确认框：确定后发退出广播，各页面收到后关闭
	 */
	public static void showExitDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the broadcast is sent here; closing the screens is left to the
						// receivers of INTENT_ACTION_EXIT_APP.
						activity.sendBroadcast(new Intent(ConstantValues.INTENT_ACTION_EXIT_APP));
					}
				}).setNegativeButton("取消", null).show();
	}
}
