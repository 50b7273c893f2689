/*
 * Builds, once per process, the absolute paths of the chat app's image, video and voice cache
 * folders under the external storage root, creates those folders, and hands out the paths and
 * timestamped file names that callers combine into full paths. The path fields start as suffixes
 * and gain the storage root only if storage is mounted when the single instance is built;
 * otherwise they stay as "/ChatApp_Data/..." and no folder is created. The same object also
 * deletes files, lists cached JPEG names, picks a bitmap decode sample size, and copies a file
 * before registering the copy with the system gallery.
 */
package com.calderel.zxchat.chatmanager.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.calderel.zxchat.utils.ZxChatStringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatFileCacheManager {

	/**
	 * Each path field holds a suffix until createCachePath prefixes the storage root once; the
	 * getters return whatever the field holds at that moment.
	 */
	private String imgCacheDir = "/ChatApp_Data/cache/mm_pic_cache"; // 小图
	private String largeImgCacheDir = "/ChatApp_Data/cache/mm_pic_cache/large"; // 大图
	private String videoCacheDir = "/ChatApp_Data/cache/mm_video_cache"; // 视频
	private String voiceCacheDir = "/ChatApp_Data/cache/mm_voice_cache";// 声音
	private String sspVideoCacheDir = "/ChatApp_Data/video_cache/mm_voice_cache"; // sspVideo视频
	private String sspImgCacheDir = "/ChatApp_Data/pic_cache/mm_pic_cache"; // sspImg图片
	private String imgSaveDir = "/ChatApp_Data/cache/ChatAppOA"; // 保存的图片

	private static ChatFileCacheManager instance = null;

	private ChatFileCacheManager() {
		createCachePath();
	}

	/**
	 * Synchronized so that two threads calling first at the same time cannot both run the
	 * constructor and prefix or create the folders twice.
	 */
	public static synchronized ChatFileCacheManager getInstance() {
		if (instance == null) {
			instance = new ChatFileCacheManager();
		}
		return instance;
	}

	/**
	 * 判断存储卡是否存在
	 */
	private boolean hasSdcard() {
		// Only a writable mount counts; a read-only mount reports a different state and leaves the
		// paths unprefixed.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private void createCachePath() {
		if (hasSdcard()) {
			imgCacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + imgCacheDir;
			largeImgCacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + largeImgCacheDir;
			videoCacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + videoCacheDir;
			voiceCacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + voiceCacheDir;
			sspVideoCacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + sspVideoCacheDir;
			sspImgCacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + sspImgCacheDir;
			imgSaveDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + imgSaveDir;
			// createPath builds missing parents too, so the order below does not matter.
			createPath(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/ChatApp_Data/video_cache");
			createPath(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/ChatApp_Data/pic_cache");
			createPath(imgCacheDir);
			createPath(largeImgCacheDir);
			createPath(videoCacheDir);
			createPath(voiceCacheDir);
			createPath(sspVideoCacheDir);
			createPath(sspImgCacheDir);
			createPath(imgSaveDir);
		}
	}

	private void createPath(String path) {
		File file = new File(path);
		if (!file.exists()) {
			// The mkdirs result is ignored; missing parents are created with the directory.
			file.mkdirs();
		}
	}

	public String getLargeImgPath() {
		return largeImgCacheDir;
	}

	public String getSmallImgPath() {
		return imgCacheDir;
	}

	public String getVideoPath() {
		return videoCacheDir;
	}

	public String getVoicePath() {
		return voiceCacheDir;
	}

	public String getSSPVideoPath() {
		return sspVideoCacheDir;
	}

	public String getSSPPicPath() {
		return sspImgCacheDir;
	}

	public String getSavePicPath() {
		return imgSaveDir;
	}

	/**
	 * 创建一张图片缓存文件名
	 */
	public String createImgFile() {
		// Returns only a file name such as "img12345.jpg" built from the current milliseconds, not
		// a path; the caller joins it with getSmallImgPath, and two calls in the same millisecond
		// give the same name.
		if (ZxChatStringUtils.isNullOrEmpty(imgCacheDir))
			return null;
		return "img" + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * 创建一个视频缓存文件名
	 */
	public String createVideoFile() {
		if (ZxChatStringUtils.isNullOrEmpty(videoCacheDir))
			return null;
		return "video" +System.currentTimeMillis() + ".mp4";
	}

	/**
	 * 创建一个sspVideo缓存文件名
	 */
	public String createSSPVideoFile() {
		// Produces the same "video...mp4" pattern as createVideoFile; only the folder the caller
		// pairs it with tells the two apart.
		if (ZxChatStringUtils.isNullOrEmpty(sspVideoCacheDir))
			return null;
		return "video" +System.currentTimeMillis() + ".mp4";
	}

	/**
	 * 创建一个sspImg缓存文件名
	 */
	public String createSSPPicFile() {
		if (ZxChatStringUtils.isNullOrEmpty(sspImgCacheDir))
			return null;
		return "img" +System.currentTimeMillis() + ".jpg";
	}

	/**
	 * 创建一个wmv视频缓存文件名
	 */
	public String createVideoFileWMV() {
		if (ZxChatStringUtils.isNullOrEmpty(videoCacheDir))
			return null;
		return "video" + System.currentTimeMillis() + ".wmv";
	}

	/**
	 * 创建一个声音缓存文件名
	 */
	public String createVoiceFile() {
		if (ZxChatStringUtils.isNullOrEmpty(voiceCacheDir))
			return null;
		return "voice" + System.currentTimeMillis() + ".amr";
	}

	/**
	 * 删除指定的文件
	 */
	public boolean deleteFile(String dataPath) {
		// True means the file existed when checked; the result of delete() itself is not
		// consulted.
		boolean result = false;
		if (!ZxChatStringUtils.isNullOrEmpty(dataPath)) {
			File deleteFile = new File(dataPath);
			if (deleteFile.exists()) {
				deleteFile.delete();
				result = true;
			}
		}
		return result;
	}

	/**
	 * 加载图片文件缓存中所有的图片文件名
	 */
	public List<String> getImageNameFromSD() {
		List<String> picList = new ArrayList<String>();
		String imagePath = getSmallImgPath();
		// Null comes back only for an empty path; a missing or empty folder gives an empty list.
		if (ZxChatStringUtils.isNullOrEmpty(imagePath)) {
			picList = null;
		} else {
			File mfile = new File(imagePath);
			File[] files = mfile.listFiles();
			// listFiles() 在目录不存在时返回 null
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					// Matches ".jpg" anywhere in the name and collects bare names, not full paths.
					if (file.getName().contains(".jpg")) {
						picList.add(file.getName());
					}
				}
			}
		}
		return picList;
	}

	/**
	 * Rounds the initial size up to a power of two when it is 8 or less, else up to a multiple of
	 * 8: 3 becomes 4, 6 becomes 8, 10 becomes (10+7)/8*8 = 16.
	 */
	public int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * Needs outWidth and outHeight already filled, for example by a bounds-only decode; -1 in
	 * either limit means that limit is off.
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		// Smallest factor that keeps the pixel count within maxNumOfPixels: 4000x3000 with
		// 1,000,000 gives ceil(sqrt(12)) = 4.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		// Largest factor that keeps both sides at least minSideLength: 4000x3000 with 500 gives
		// min(8, 6) = 6, which is returned since 6 ≥ 4.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * 
	* @Description 拷贝文件
	* @param oldPath (源文件路径)
	* @param newPath (目标文件路径)
	 */
	public void copyFile(String oldPath,String newPath) {
		// The target is created only when the source exists.
		// Every error is only printed, so the caller cannot detect a failed copy.
		File file=new File(newPath);
		if (!file.exists() && oldPath != null && new File(oldPath).exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		FileInputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int byteread = 0; // 读取的字节数   
			// A null oldPath makes the File constructor throw NullPointerException, which the
			// catch below prints.
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时   
				inStream = new FileInputStream(oldPath); // 读入原文件   
				// Opening the output stream truncates any existing target, so an old file at
				// newPath is overwritten.
				fs = new FileOutputStream(newPath);   
				byte[] buffer = new byte[1444];   
				while ( (byteread = inStream.read(buffer)) != -1) {  
					fs.write(buffer, 0, byteread);   
				}   
				
			}   
		}   
		catch (Exception e) {   
			e.printStackTrace();   
		}
		finally{
			// Each stream is closed in its own try so a failure closing the input still lets the
			// output close.
			if(inStream!=null){
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fs!=null){
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/***
	 * 保存图片到系统相册
	 * @param context
	 * @param oldPath
	 * @param descPath
	 */
	public void saveImageToGallery(Context context,String oldPath,String descPath) {
		ChatFileCacheManager Cfcm = ChatFileCacheManager.getInstance();
		Cfcm.copyFile(oldPath, descPath);
		File file = new File(descPath);
		try {
			// MediaStore inserts its own gallery entry from the copied file; a missing file throws
			// here and is only printed.
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					file.getAbsolutePath(), file.getName(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The scan request is sent even when the copy or the insert failed.
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
				+ descPath)));
	}
}
