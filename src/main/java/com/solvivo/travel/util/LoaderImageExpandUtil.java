package com.solvivo.travel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

/**
 * description:
 * <<显示网络图片扩展工具,封装Universal-Image-Loader图片加载框架>>
 */

public class LoaderImageExpandUtil {
	
	/**
	 * note:
	 * 1 每个模块的图片，在默认图片不变的组合下，设置的options属性应该是一致或者没有变化的
	 * 2 sourceID与当前options所对应的sourceID不同时，会重新生成options
	 */
	
	private static Bitmap defaultBmp = null,customtomBmp = null;
	/**
	 * options and defaultID are shared by every overload, so each call can replace the options a
	 * previous call built.
	 */
	private static DisplayImageOptions options = null;
	private static int defaultID = -1;
	
	static{
		 // Runs on first use of the class and calls TravelApplication.getSelf(). The application
		 // instance must already exist by then.
		 defaultBmp = BitmapFactory
			.decodeResource(TravelApplication.getSelf().getResources(), R.drawable.a_image_loding);
	}

	/**
	 * 显示网络图片 
	 * @param imageUrl 
	 * @param interImage
	 */
	public static void displayImage(String imageUrl, ImageView interImage) {
		ImageLoader.getInstance().displayImage(imageUrl, interImage);
	}
	
	/**
	 * 显示网络图片 
	 * @param imageUrl 
	 * @param interImage
	 * @param isLocalSaved,是否保存在本地
	 */
	public static void displayImage(String imageUrl, ImageView interImage,boolean isLocalSaved) {
		// Replaces the shared options with a cache-free set. defaultID is reset, so the next
		// sourceID call builds its own options again.
		if (!isLocalSaved) {
			options = new DisplayImageOptions.Builder().
			cacheInMemory(false).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).build();
			defaultID = -1;
			ImageLoader.getInstance().displayImage(imageUrl, interImage,options);
		}else {
			ImageLoader.getInstance().displayImage(imageUrl, interImage);
		}
	}
	
	/**
	 * 显示网络图片 
	 * @param imageUrl 
	 * @param interImage
	 * @param sourceID 本地图片资源id
	 */
	public static void displayImage(String imageUrl, ImageView interImage,int sourceID) {
		// 首先加载本地图片作默认显示
		if (options == null || defaultID != sourceID || !options.isCacheInMemory() || !options.isCacheOnDisk()) {
			// 本地默认图片格式bitmap
			options = new DisplayImageOptions.Builder().
			showImageOnLoading(sourceID)
			.showImageForEmptyUri(sourceID)
			.showImageOnFail(sourceID)
			.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			// Options are rebuilt when sourceID changes or the shared options do not cache.
			// Repeated calls with the same id reuse the existing options.
			defaultID=sourceID;
		}
		ImageLoader.getInstance().displayImage(imageUrl, interImage,options);
	}
	
	/**
	 * 显示网络图片 
	 * @param imageUrl 
	 * @param interImage
	 * @param sourceID 本地图片资源id
	 * @param isCacheOnDisc 是否缓存在磁盘
	 * @param isCacheInMemory 是否保存在本地内存
	 */
	public static void displayImage(String imageUrl, ImageView interImage,int sourceID,boolean isCacheInMemory,boolean isCacheOnDisc) {
		// 首先加载本地图片作默认显示
		if (options == null || defaultID != sourceID || options.isCacheInMemory() != isCacheInMemory
				|| options.isCacheOnDisk() != isCacheOnDisc) {
			// 本地默认图片格式bitmap
			options = new DisplayImageOptions.Builder().
			showImageOnLoading(sourceID)
			.showImageForEmptyUri(sourceID)
			.showImageOnFail(sourceID)
			.cacheInMemory(isCacheInMemory).cacheOnDisc(isCacheOnDisc).bitmapConfig(Bitmap.Config.RGB_565).build();
			// Options are rebuilt when sourceID or either cache flag changes.
			defaultID=sourceID;
		}
		ImageLoader.getInstance().displayImage(imageUrl, interImage,options);
	}
	
	
	/**清除网络图片缓存数据*/
	public static void clearDiscCache(){
		// Clears the disc cache only. The memory cache is untouched.
		ImageLoader.getInstance().clearDiscCache();
	}
}
