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
			// The player is stopped if it is still playing, and released in any case.
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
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
			// A missing file releases the player and returns without preparing or starting it.
			if (!playFile.exists()) {
				mPlayer.release();
				mPlayer = null;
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
				mPlayer.release();
				mPlayer = null;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Log.e(TAGS, "播放出现异常" + e.toString());
				mPlayer.release();
				mPlayer = null;
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAGS, "播放出现异常" + e.toString());
				mPlayer.release();
				mPlayer = null;
			}
		}

	}

	/**
	 * False while no player is held, e.g. before startPlay, after stopPlay or after a failed start.
	 */
	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

}
