/*
 * Shows long toasts and turns AMap service result codes into user messages. showerror maps each
 * listed code to fixed text by throwing an AMapException that carries it inside a try block, so a
 * single catch shows and logs every listed code; codes not listed are shown with their number
 * instead. Logging goes through logError, which writes a framed block of lines to logcat under
 * TAG. The border is built once in a static initializer from LINE_CHAR and LENGTH.
 */
package com.solvivo.travel.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;

/**
 * 
 * Toast工具类
 * 
 */
public class ToastUtil {

	/**
	 * BOARD_CHAR marks the left and right edges of a framed row in printLog; LINE_CHAR repeated
	 * LENGTH times forms the horizontal border.
	 */
	static final String BOARD_CHAR = "|";
	static final String LINE_CHAR = "=";
	/**
	 * Total width of a framed row: two border characters plus up to 78 characters of text.
	 */
	static final int LENGTH = 80;
	static String LINE;
	public static final String TAG = "AMAP_ERROR";
	static {
		// Runs once at class load and yields 80 '=' characters, used as the top, middle and bottom
		// borders in logError.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append(LINE_CHAR);
		}
		LINE= sb.toString();
	}

	/**
	 * Toast.LENGTH_LONG显示消息
	 * 
	 * @param context
	 * @param info
	 */
	public static void show(Context context, String info) {
		// Uses LENGTH_LONG, as does the int overload, which takes a string resource id instead of
		// text.
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}

	/**
	 * Toast.LENGTH_LONG显示消息
	 * 
	 * @param context
	 * @param info
	 */
	public static void show(Context context, int info) {
		// Toast resolves the resource id through the given context's resources.
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}

	/**
	 * 根据错误码定位错误
	 * 
	 * @param context
	 * @param rCode
	 */
	public static void showerror(Context context, int rCode) {
		// Each listed case throws instead of showing the message, so control jumps to the catch
		// below carrying that case's text. No case falls through to the next, because the throw
		// ends it.
		try {
			switch (rCode) {
			case 1001:
				throw new AMapException("\u7528\u6237\u7b7e\u540d\u672a\u901a\u8fc7");
			case 1002:
				throw new AMapException("\u7528\u6237key\u4e0d\u6b63\u786e\u6216\u8fc7\u671f");
			case 1003:
				throw new AMapException("\u8bf7\u6c42\u670d\u52a1\u4e0d\u5b58\u5728");
			case 1004:
				throw new AMapException("\u8bbf\u95ee\u5df2\u8d85\u51fa\u65e5\u8bbf\u95ee\u91cf");
			case 1005:
				throw new AMapException("\u7528\u6237\u8bbf\u95ee\u8fc7\u4e8e\u9891\u7e41");
			case 1006:
				throw new AMapException("\u7528\u6237IP\u65e0\u6548");
			case 1007:
				throw new AMapException("\u7528\u6237\u57df\u540d\u65e0\u6548");
			case 1008:
				throw new AMapException("\u7528\u6237MD5\u5b89\u5168\u7801\u672a\u901a\u8fc7");
			case 1009:
				throw new AMapException("\u8bf7\u6c42key\u4e0e\u7ed1\u5b9a\u5e73\u53f0\u4e0d\u7b26");
			case 1010:
				throw new AMapException("IP\u8bbf\u95ee\u8d85\u9650");
			case 1011:
				throw new AMapException("\u670d\u52a1\u4e0d\u652f\u6301https\u8bf7\u6c42");
			case 1012:
				throw new AMapException("\u6743\u9650\u4e0d\u8db3\uff0c\u670d\u52a1\u8bf7\u6c42\u88ab\u62d2\u7edd");
			case 1013:
				throw new AMapException("\u5f00\u53d1\u8005\u5220\u9664\u4e86key\uff0ckey\u88ab\u5220\u9664\u540e\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528");
			case 1100:
				throw new AMapException("\u8bf7\u6c42\u670d\u52a1\u54cd\u5e94\u9519\u8bef");
			case 1101:
				throw new AMapException("\u5f15\u64ce\u8fd4\u56de\u6570\u636e\u5f02\u5e38");
			case 1102:
				throw new AMapException("\u670d\u52a1\u7aef\u8bf7\u6c42\u94fe\u63a5\u8d85\u65f6");
			case 1103:
				throw new AMapException("\u8bfb\u53d6\u670d\u52a1\u7ed3\u679c\u8d85\u65f6");
			case 1200:
				throw new AMapException("\u8bf7\u6c42\u53c2\u6570\u975e\u6cd5");
			case 1201:
				throw new AMapException("\u7f3a\u5c11\u5fc5\u586b\u53c2\u6570");
			case 1202:
				throw new AMapException("\u8bf7\u6c42\u534f\u8bae\u975e\u6cd5");
			case 1203:
				throw new AMapException("\u5176\u4ed6\u672a\u77e5\u9519\u8bef");
			case 1800:
				throw new AMapException("\u6ca1\u6709\u5bf9\u5e94\u7684\u9519\u8bef");
			case 1801:
				throw new AMapException("\u534f\u8bae\u89e3\u6790\u9519\u8bef - ProtocolException");
			case 1802:
				throw new AMapException("socket \u8fde\u63a5\u8d85\u65f6 - SocketTimeoutException");
			case 1803:
				throw new AMapException("url\u5f02\u5e38 - MalformedURLException");
			case 1804:
				throw new AMapException("\u672a\u77e5\u4e3b\u673a - UnKnowHostException");
			case 1806:
				throw new AMapException("http\u6216socket\u8fde\u63a5\u5931\u8d25 - ConnectionException");
			case 1900:
				throw new AMapException("\u672a\u77e5\u9519\u8bef");
			case 1901:
				throw new AMapException("\u65e0\u6548\u7684\u53c2\u6570 - IllegalArgumentException");
			case 1902:
				throw new AMapException("IO \u64cd\u4f5c\u5f02\u5e38 - IOException");
			case 1903:
				throw new AMapException("\u7a7a\u6307\u9488\u5f02\u5e38 - NullPointException");
			case 2000:
				throw new AMapException("tableID\u683c\u5f0f\u4e0d\u6b63\u786e\u4e0d\u5b58\u5728");
			case 2001:
				throw new AMapException("ID\u4e0d\u5b58\u5728");
			case 2002:
				throw new AMapException("\u670d\u52a1\u5668\u7ef4\u62a4\u4e2d");
			case 2003:
				throw new AMapException("key\u5bf9\u5e94\u7684tableID\u4e0d\u5b58\u5728");
			case 2100:
				throw new AMapException("\u627e\u4e0d\u5230\u5bf9\u5e94\u7684userid\u4fe1\u606f,\u8bf7\u68c0\u67e5\u60a8\u63d0\u4f9b\u7684userid\u662f\u5426\u5b58\u5728");
			case 2101:
				throw new AMapException("App key\u672a\u5f00\u901a\u201c\u9644\u8fd1\u201d\u529f\u80fd,\u8bf7\u6ce8\u518c\u9644\u8fd1KEY");
			case 2200:
				throw new AMapException("\u5df2\u5f00\u542f\u81ea\u52a8\u4e0a\u4f20");
			case 2201:
				throw new AMapException("USERID\u975e\u6cd5");
			case 2202:
				throw new AMapException("NearbyInfo\u5bf9\u8c61\u4e3a\u7a7a");
			case 2203:
				throw new AMapException("\u4e24\u6b21\u5355\u6b21\u4e0a\u4f20\u7684\u95f4\u9694\u4f4e\u4e8e7\u79d2");
			case 2204:
				throw new AMapException("Point\u4e3a\u7a7a\uff0c\u6216\u4e0e\u524d\u6b21\u4e0a\u4f20\u7684\u76f8\u540c");
			case 3000:
				throw new AMapException("\u89c4\u5212\u70b9\uff08\u5305\u62ec\u8d77\u70b9\u3001\u7ec8\u70b9\u3001\u9014\u7ecf\u70b9\uff09\u4e0d\u5728\u4e2d\u56fd\u9646\u5730\u8303\u56f4\u5185");
			case 3001:
				throw new AMapException("\u89c4\u5212\u70b9\uff08\u8d77\u70b9\u3001\u7ec8\u70b9\u3001\u9014\u7ecf\u70b9\uff09\u9644\u8fd1\u641c\u4e0d\u5230\u8def");
			case 3002:
				throw new AMapException("\u8def\u7ebf\u8ba1\u7b97\u5931\u8d25\uff0c\u901a\u5e38\u662f\u7531\u4e8e\u9053\u8def\u8fde\u901a\u5173\u7cfb\u5bfc\u81f4");
			case 3003:
				throw new AMapException("\u8d77\u70b9\u7ec8\u70b9\u8ddd\u79bb\u8fc7\u957f");
			case 4000:
				throw new AMapException("\u77ed\u4e32\u5206\u4eab\u8ba4\u8bc1\u5931\u8d25");
			case 4001:
				throw new AMapException("\u77ed\u4e32\u8bf7\u6c42\u5931\u8d25");
			// Codes not listed, including 0 or negative values, show the prefix followed by the
			// number (for example 9999) and are logged with the same prefix.
			default:
				Toast.makeText(context, "查询失败：" + rCode, Toast.LENGTH_LONG)
						.show();
				logError("查询失败", rCode);
				break;
			}
		} catch (Exception e) {
			// Shows and logs the message carried by the thrown AMapException, together with the
			// original rCode.
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			logError(e.getMessage(),rCode);
		}
	}

	/**
	 * Writes a fixed block to logcat: border, heading, border, the message, the code, help lines
	 * and a closing border. Each line is sent unchanged through print, so rows are neither padded
	 * nor boxed.
	 */
	private static void logError(String info, int errorCode) {
		print(LINE);
		print("                                   错误信息                                     ");
		print(LINE);
		print(info);
		print("错误码: "+errorCode);
		print("                                                                               ");
		print("如果需要更多信息，请根据错误码到以下地址进行查询");
		print("  http://lbs.amap.com/api/android-sdk/guide/map-tools/error-code/");
		print("如若仍无法解决问题，请将全部log信息提交到工单系统，多谢合作");
		print(LINE);
	}
	/**
	 * Boxes one text row to LENGTH characters. Shorter text is padded: 5 characters get 73 spaces,
	 * giving an 80-character row. Text of 78 or more prints its first 78 characters boxed and
	 * recurses on the rest. So exactly 78 characters print one full row, then a blank boxed row
	 * from the empty remainder. A null s throws at length().
	 */
	private static void printLog(String s) {
		if (s.length() < LENGTH - 2) {
			StringBuilder sb = new StringBuilder();
			sb.append(BOARD_CHAR).append(s);
			for (int i = 0; i < LENGTH - 2 - s.length(); i++) {
				sb.append(" ");
			}
			sb.append(BOARD_CHAR);
			print(sb.toString());
		} else {
			String anotherline = s.substring(0,LENGTH - 2);
			print(BOARD_CHAR + anotherline + BOARD_CHAR);
			printLog(s.substring(LENGTH-2));
		}
	}
	
	/**
	 * All output goes to Log.i with TAG, so it appears at info level under that tag.
	 */
	private static void print(String s){
		Log.i(TAG, s);
	}

}
