/*
 * Loads a network image into an ImageView through the shared Universal-Image-Loader instance. Both
 * overloads end in the four-argument setImage, which builds new display options on each call.
 */
package com.calderel.zxchat.manager.image;

import android.widget.ImageView;

import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 网络图片加载（Universal-Image-Loader），加载中、失败或地址为空时显示默认图
 */
public class ImageUtils {

	public static void setImage(String url, int defaultRes, ImageView imageView) {
		setImage(url, defaultRes, imageView, 0);
	}

	/**
	 * @param roundPixels 大于 0 时图片切成该半径的圆角
	 */
	public static void setImage(String url, int defaultRes, ImageView imageView, int roundPixels) {
		// A blank url, or the literal "null", skips the loader and sets the default drawable at
		// once.
		if (ZxChatStringUtils.isNullOrEmpty(url)) {
			imageView.setImageResource(defaultRes);
			return;
		}
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes)
				.cacheInMemory(true).cacheOnDisk(true);
		// A radius of zero or less keeps square corners.
		if (roundPixels > 0)
			builder.displayer(new RoundedBitmapDisplayer(roundPixels));
		ImageLoader.getInstance().displayImage(url, imageView, builder.build());
	}
}
