package com.solvivo.voicerecord;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Plays one audio file through a single MediaPlayer, which is created on the first startPlay.
 */
public class VoiceDecoder {
	private final String TAGS = "VoiceDecoder";
	private MediaPlayer mPlayer;
	private String mFileName;

	public VoiceDecoder(String fileName) {
		mFileName = fileName;
	}

	/**
	 * 正常停止
	 */
	public void stopPlay() {
		try {
			// The player is released only while it is still playing.
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {
			mPlayer = null;
		}
	}

	/**
	 * 强制停止
	 */
	public void reset() {
		if (mPlayer != null) {
			mPlayer.reset();
		}
	}

	/**
	 * 设置文件路径
	 * 
	 * @param fileName
	 */
	public void setFilePath(String fileName) {
		mFileName = fileName;
	}

	/**
	 * 开始播放
	 */
	public void startPlay() {
		// A new player is created only when none is held, so a second call while one exists does
		// nothing.
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			File playFile = new File(mFileName);
			// A missing file returns without preparing or starting the player.
			if (!playFile.exists()) {
				return;
			}
			try {
				mPlayer.reset();
				mPlayer.setDataSource(playFile.getAbsolutePath());
				mPlayer.prepare();
				mPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e(TAGS, "播放出现异常" + e.toString());
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Log.e(TAGS, "播放出现异常" + e.toString());
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAGS, "播放出现异常" + e.toString());
			}
		}

	}

	/**
	 * startPlay must have run first, since mPlayer starts out null.
	 */
	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

}
