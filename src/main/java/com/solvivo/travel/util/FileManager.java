/*
 * Reads a file's size in bytes through its channel, and formats byte counts as B, K, M or G with
 * two decimals.
 */
package com.solvivo.travel.util;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

/**
 * 文件大小
 */
public class FileManager {

	/**
	 * 文件的字节数；文件不存在时抛出异常
	 */
	public static long getFileSizes(File f) throws Exception {
		FileInputStream fis = new FileInputStream(f);
		try {
			return fis.getChannel().size();
		} finally {
			fis.close();
		}
	}

	/**
	 * 字节数转成 B、K、M、G 表示
	 */
	public static String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Thresholds are 1024, 1024² and 1024³; for example, 1536 gives "1.50K" and 1048576 gives
		// "1.00M".
		if (fileS < 1024) {
			return df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			return df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			return df.format((double) fileS / 1048576) + "M";
		}
		return df.format((double) fileS / 1073741824) + "G";
	}
}
