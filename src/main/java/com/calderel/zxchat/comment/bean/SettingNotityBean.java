/*
 * Serializable holder for four notification switches (alerts, sound, vibration, screen wake), each
 * starting as true; ChatManager reads and replaces it through the SettingNotityManager singleton.
 */
package com.calderel.zxchat.comment.bean;

import java.io.Serializable;

/**
 * 保存的本地用户设置类
 *
 */
public class SettingNotityBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**是否开启消息通知*/
	public boolean isOpen = true;
	/**是否开启消息提醒声音*/
	public boolean isSoundOn = true;
	/**是否开启震动*/
	public boolean isVibrateOn = true;
	/**是否开启屏幕唤醒*/
	public boolean isWakeLockOn = true;
	
	@Override
	public String toString() {
		// The printed label reads SettingNotityManager rather than this class's name.
		return "SettingNotityManager [isOpen=" + isOpen + ", isSoundOn=" + isSoundOn + ", isVibrateOn="
				+ isVibrateOn + ", isWakeLockOn=" + isWakeLockOn + "]";
	}

}
