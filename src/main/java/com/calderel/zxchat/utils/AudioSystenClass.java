/*
 * Routes audio output to the loudspeaker, using the Activity held by ChatManager as the Context.
 */
package com.calderel.zxchat.utils;

import android.content.Context;
import android.media.AudioManager;

import com.calderel.zxchat.comment.manage.ChatManager;

/**
 * 扬声器与听筒切换
 */
public class AudioSystenClass {

	/**
	 * 打开扬声器（外放）
	 */
	public static void setSpeakerOn() {
		Context context = ChatManager.getInstance().mActivity;
		// If no Activity is held, the call does nothing.
		if (context == null)
			return;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The mode is reset to normal before the speakerphone is turned on.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
	}
}
