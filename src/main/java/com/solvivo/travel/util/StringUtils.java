/*
 * Tests strings for null or blank, and reads a whole InputStream into a UTF-8 string.
 */
package com.solvivo.travel.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isNullOrEmpty(String str) {
		// Whitespace-only strings count as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 按UTF-8读出整个流并关闭它
	 */
	public static String getStringByStream(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			// The stream is closed on success and on failure, so the caller must not read it
			// afterwards.
			is.close();
		}
	}
}
