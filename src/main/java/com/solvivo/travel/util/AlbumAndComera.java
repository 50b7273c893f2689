/*
 * Builds a camera temp file path on external storage, resolves a Uri to a file path and checks
 * image extensions.
 */
package com.solvivo.travel.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 相册、拍照用到的文件路径
 */
public class AlbumAndComera {

	/**
	 * 拍照临时文件，SD卡不可用时返回null
	 */
	public static File getTempPath() {
		if (!Utils.checkSDCardPresent()) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "travel/temp");
		// A missing directory is created; if that fails, null is returned just as with no SD card.
		// Files are named after the current time in milliseconds.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Uri对应的本地文件路径：file://直接取路径，content://查媒体库
	 */
	public static String getFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// content Uris are looked up in the media store's DATA column, and no row, a query error
		// or a null cursor all give null. Other schemes, such as file, return uri.getPath().
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return null;
		}
		return uri.getPath();
	}

	public static String getImagePath(Context context, Uri uri) {
		return getFilePath(context, uri);
	}

	/**
	 * 按扩展名判断是不是图片
	 */
	public static boolean isImage(String path) {
		if (Common.isNullOrEmpty(path)) {
			return false;
		}
		// The path is lower-cased first, so A.JPG counts as an image.
		String p = path.toLowerCase();
		return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif")
				|| p.endsWith(".bmp");
	}
}
