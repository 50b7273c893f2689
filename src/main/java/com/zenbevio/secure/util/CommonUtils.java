/*
 * Static helpers for parsing year and month text, reading '1' flags from status strings, signing
 * request parameters, formatting or masking card and phone numbers, and checking the network. Most
 * rely on isEmpty, which also treats the text "null" in any case as empty.
 */
package com.zenbevio.secure.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

	/**
	 * Takes the four characters before the last one when the text contains 年, so "2024年" gives
	 * 2024; otherwise, or if parsing fails, returns the year of now.
	 */
	public static int parseYear(String year, Calendar now) {
		try {
			return !isEmpty(year) && year.contains("年") ? Integer.parseInt(year.substring(year.length() - 5, year.length() - 1)) : now.get(Calendar.YEAR);
		} catch (Exception e) {
			return now.get(Calendar.YEAR);
		}
	}

	/**
	 * Returns a zero-based month to match Calendar.MONTH: "3月" gives 2; without 月 or on a parse
	 * error, now's month is used.
	 */
	public static int parseMonth(String month, Calendar now) {
		try {
			return !isEmpty(month) && month.contains("月") ? Integer.parseInt(month.substring(0, month.indexOf("月"))) - 1 : now.get(Calendar.MONTH);
		} catch (Exception e) {
			return now.get(Calendar.MONTH);
		}
	}

	/**
	 * Returns a new String even when nothing matches. An empty target puts the replacement around
	 * every character, e.g. "ab" with "-" gives "-a-b-"; a null originalString throws.
	 */
	public static String replaceAll(String originalString, CharSequence target, CharSequence replacement) {
		if (target == null) {
			throw new NullPointerException("target == null");
		}
		if (replacement == null) {
			throw new NullPointerException("replacement == null");
		}

		String targetString = target.toString();
		int startIndex = originalString.indexOf(targetString, 0);
		if (startIndex == -1) {
			return new String(originalString);
		}

		char[] originalChars = originalString.toCharArray();
		int originalLength = originalChars.length;

		String replacementString = replacement.toString();

		if (targetString.length() == 0) {
			StringBuilder buffer = new StringBuilder(
					((originalLength + 1) * replacementString.length()) + originalLength);

			buffer.append(replacementString);
			for (int i = 0; i < originalLength; i++) {
				buffer.append(originalChars[i]);
				buffer.append(replacementString);
			}

			return new String(buffer);
		} else {
			StringBuilder buffer = new StringBuilder(originalLength);
			int originalIndex = 0; // index in originalChars

			do {
				// copy up to the next match
				buffer = buffer.append(originalChars, originalIndex, startIndex - originalIndex);
				buffer = buffer.append(replacementString);

				// The search resumes after the replaced text, so matches never overlap: "aaa" with
				// target "aa" is replaced only once.
				originalIndex = startIndex + targetString.length();
				startIndex = originalString.indexOf(targetString, originalIndex);
			} while (startIndex != -1);

			buffer = buffer.append(originalChars, originalIndex, originalLength - originalIndex);

			return new String(buffer);
		}
	}

	/**
	 * Returns whether character 5 is '1', or flag unchanged when state is shorter than six
	 * characters; e.g. "0000010" gives true. The other readFlag methods do the same at indexes 6,
	 * 7 and 1.
	 */
	public static boolean readFlag5(String state, boolean flag) {
		if (!TextUtils.isEmpty(state) && state.length() >= 6)
			flag = state.charAt(5) == '1';

		return flag;
	}

	public static boolean readFlag6(String state, boolean flag) {
		if (!TextUtils.isEmpty(state) && state.length() >= 7)
			flag = state.charAt(6) == '1';

		return flag;

	}

	public static boolean readFlag7(String status, boolean support) {
		if (!TextUtils.isEmpty(status) && status.length() >= 8)
			support = status.charAt(7) == '1';

		return support;
	}

	public static boolean readFlag1(String status, boolean support) {
		if (!TextUtils.isEmpty(status) && status.length() >= 2)
			support = status.charAt(1) == '1';

		return support;
	}

	/**
	 * URL-encodes each value of params in place, then joins name=value& pairs sorted by name
	 * ignoring case, skipping empty values, appends sign_key=key and stores Md5Signer's result as
	 * signature. For {b:"2", a:"x y"} the signed text is "a=x+y&b=2&sign_type=MD5&sign_key=K". The
	 * same, now changed, object is returned.
	 */
	public static JSONObject signParams(JSONObject params, String key) {
		if (params == null)
			return null;

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		Iterator<String> iterator = params.keys();
		String k;
		
		while (iterator.hasNext()) {
			k =  iterator.next();
			try {
				params.put(k, URLEncoder.encode(JsonUtil.getString(params, k), "utf-8"));
			} catch (Exception e) {
				// If encoding fails, the original value is still listed.
				e.printStackTrace();
			}
			list.add(new BasicNameValuePair(k, JsonUtil.getString(params, k)));
		}
		list.add(new BasicNameValuePair("sign_type", "MD5"));

		Collections.sort(list, new ParamComparator());

		StringBuffer buffer = new StringBuffer();
		for (NameValuePair valuePair : list) {
			if (!isEmpty(valuePair.getValue())) {
				buffer.append(valuePair.getName());
				buffer.append("=");
				buffer.append(valuePair.getValue());
				buffer.append("&");
			}
		}

		buffer.append("sign_key").append("=").append(key);
		Md5Signer signer = new Md5Signer();
		try {
			params.put("signature", signer.sign(buffer.toString()));
			params.put("sign_type", "MD5");
			return params;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
	
	/**
	 * A 4x5 color matrix: the red, green and blue rows have zero weights and an offset of 136, and
	 * the alpha row keeps alpha, so each pixel becomes the same gray of 136 with its own
	 * transparency.
	 */
	private static final float[] grayMatrix = { 0, 0, 0, 0, 136, 0, 0, 0, 0, 136, 0, 0, 0, 0, 136, 0, 0, 0, 1,
		0 };

	public static void grayscale(Drawable drawable) {
		// mutate first so the filter does not spread to other drawables that share the same
		// resource state.
		drawable.mutate();
		ColorMatrix colorMatrix = new ColorMatrix(grayMatrix);
		drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
	}
	/**
	 * Removes spaces and regroups in fours: "6222021234567" gives "6222 0212 3456 7". Empty or
	 * null input is returned as is.
	 */
	public static String formatCardNumber(String cardNumber) {
		String cardNo = "";
		if (!isEmpty(cardNumber)) {
			String temp = cardNumber.replaceAll(" ", "");
			int length = temp.length();
			for (int i = 0; i < length; i++) {
				if (i % 4 == 0) {
					int end = (i + 4) > length ? length : i + 4;
					cardNo += temp.substring(i, end) + " ";
				}
			}
			cardNumber = cardNo.endsWith(" ") ? cardNo.substring(0, cardNo.length() - 1) : cardNo;
		}
		return cardNumber;
	}

	/**
	 * Groups as 3-4-rest, e.g. "13812345678" gives "138 1234 5678"; null input throws.
	 */
	public static String formatPhone(String phone) {
		StringBuffer phoneNo = new StringBuffer();
		String temp = phone.replaceAll(" ", "");
		int length = temp.length();

		if (length > 7) {
			phoneNo.append(temp.substring(0, 3)).append(" ").append(temp.substring(3, 7)).append(" ").append(temp.substring(7));
		} else if (length > 3) {
			phoneNo.append(temp.substring(0, 3)).append(" ").append(temp.substring(3));
		} else {
			phoneNo.append(temp);
		}

		phone = phoneNo.toString();
		return phone;
	}

	public static boolean isEmpty(String value) {
		return value == null || "".equals(value) || value.equalsIgnoreCase("NULL");
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context  
				.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo info = cm.getActiveNetworkInfo();  
        return info != null && info.isConnected();
	}
	
	public static void showNetworkError(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络错误")
				.setMessage("网络错误，请检查网络设置！")
				.setPositiveButton("设置网络", new SettingsClickListener(context))
				.setNegativeButton("取消", new CancelClickListener())
				.show();
	}
	
	public static String lastFour(String cardNo) {
		if(!isEmpty(cardNo) && cardNo.length() > 4)
			return cardNo.substring(cardNo.length() - 4, cardNo.length());
		
		return cardNo;
	}
	
	/**
	 * "13812345678" becomes "138****5678"; empty or invalid numbers give an empty string.
	 */
	public static String maskPhone(String phoneNo) {
		if(isEmpty(phoneNo))
			return "";
		
		if(FieldValidator.isValidPhone(phoneNo))
			return new StringBuilder(phoneNo.substring(0, 3)).append("****" ).append(phoneNo.substring(7, 11)).toString();
		
		return "";
	}
	
	/**
	 * Groups as 6-8-rest: a 19-digit number splits into 6, 8 and 5 digits.
	 */
	public static String formatBankCard(String cardNumber) {
		StringBuffer cardNo = new StringBuffer();
		String temp = cardNumber.replaceAll(" ", "");
		int length = temp.length();

		if (length > 14) {
			cardNo.append(temp.substring(0, 6)).append(" ").append(temp.substring(6, 14)).append(" ").append(temp.substring(14));
		} else if (length > 6) {
			cardNo.append(temp.substring(0, 6)).append(" ").append(temp.substring(6));
		} else {
			cardNo.append(temp);
		}

		return cardNo.toString();
	}
	
	/**
	 * Expects the month before 月 and a year ending in 年, e.g. "3月2027年": the year is the two
	 * characters before the last one ("27") and the month is zero-padded, giving "2703". Otherwise
	 * returns an empty string.
	 */
	public static String expiryDate(String validDate) {
		StringBuffer builder = new StringBuffer();
		
		if(!isEmpty(validDate) && validDate.contains("年") && validDate.contains("月")) {
			int index = validDate.indexOf("月");
			String month = validDate.substring(0, index);

			int i = validDate.length() -3;
			String year = validDate.substring(i, i + 2);

			builder.append(year).append(padTwo(month));
			return builder.toString();
		}
		return "";
	}

	private static String padTwo(String month) {
		return month.length() <=1 ? "0" + month : month;
	}
}
