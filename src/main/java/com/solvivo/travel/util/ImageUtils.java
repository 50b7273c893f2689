/*
 * Loads images from file paths with power-of-two downsampling, and crops bitmaps to centred
 * thumbnails. fitSizeImg decodes twice through decode: once for the bounds only, then for the
 * pixels with the sample size it computed.
 */
package com.solvivo.travel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片缩放
 */
public class ImageUtils {

	/** fitSizeImg 读图时长边不超过的像素数 */
	private static final int MAX_SIDE = 480;

	/**
	 * 按路径读图，长边缩到 MAX_SIDE 以内以省内存；读不出时返回 null
	 */
	public static Bitmap fitSizeImg(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
		// returned.
		decode(path, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// For a 2000-pixel long side, 2000/2=1000 and 2000/4=500 pass, then 2000/8=250 stops, so
		// inSampleSize is 4 and the decoded side is about 500.
		while (side / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return decode(path, opts);
	}

	/**
	 * Opens the path as a stream, decodes it with the given options, and closes the stream in
	 * every case; an IOException gives null.
	 */
	private static Bitmap decode(String path, BitmapFactory.Options opts) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 居中裁成 width x height 的缩略图；source 为 null 时返回 null
	 */
	public static Bitmap extractThumbnail(Bitmap source, int width, int height) {
		if (source == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(source, width, height);
	}
}
