/*
 * Stand-in for the file-chooser library's FileUtils (not served by Maven Central), written from
 * its one caller, the chat's video picker: getPath resolves a picked content or file Uri to
 * "path;sizeInBytes;durationInMs".
 */
package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class FileUtils {

	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			File file = new File(uri.getPath());
			return file.getAbsolutePath() + ";" + file.length() + ";0";
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "_data", "_size", "duration" }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				long size = cursor.isNull(1) ? new File(path).length() : cursor.getLong(1);
				long duration = cursor.isNull(2) ? 0 : cursor.getLong(2);
				return path + ";" + size + ";" + duration;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
}
