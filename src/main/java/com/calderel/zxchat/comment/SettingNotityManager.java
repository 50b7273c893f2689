/*
 * Holds the current user's chat notification settings (enabled, sound, vibrate, wake screen). They
 * are cached in a SettingNotityBean and backed by a SharedPreferences file named IM username plus
 * SP_CHAT_NOTIFY_SETTING. Every public method first recomputes that file name and drops the cache
 * when the user has changed. Reads then load the bean lazily from the file. Writes either save the
 * whole bean or change one key and clear the cache so the next read reloads it.
 */
package com.calderel.zxchat.comment;

import android.content.Context;
import android.content.SharedPreferences;

import com.calderel.zxchat.comment.bean.SettingNotityBean;
import com.calderel.zxchat.comment.manage.ChatManager;

public class SettingNotityManager implements ChatConstants {
    /**
     * Created on the first getInstance() call and reused afterwards.
     */
    static SettingNotityManager snm;
    SettingNotityBean snb;
    /**
     * Computed from the current IM username and refreshed before each use.
     */
    static String SharePName = ChatInit.getImusername() + SP_CHAT_NOTIFY_SETTING;

    public static SettingNotityManager getInstance() {
        if (snm == null)
            snm = new SettingNotityManager();
        return snm;
    }

    private String sharePName() {
        String name = ChatInit.getImusername() + SP_CHAT_NOTIFY_SETTING;
        // When the user changes, for example after a new login, the name differs, the cached bean
        // is dropped, and the next read loads the new user's file.
        if (!name.equals(SharePName)) {
            SharePName = name;
            snb = null;
        }
        return SharePName;
    }

    public SettingNotityBean getSettingNotityManager() {
        sharePName();
        if (snb == null) {
            snb = new SettingNotityBean();
            SharedPreferences sp = ChatManager.getInstance().getChatInterFaces().getApplication().getSharedPreferences(SharePName, Context.MODE_PRIVATE);
            // A missing key reads as true, so a user with no saved settings has every option
            // switched on.
            snb.isOpen = sp.getBoolean(SP_CHAT_NOTIFY_SETTING_OPEN, true);
            snb.isSoundOn = sp.getBoolean(SP_CHAT_NOTIFY_SETTING_SOUND, true);
            snb.isVibrateOn = sp.getBoolean(SP_CHAT_NOTIFY_SETTING_VIBRATE, true);
            snb.isWakeLockOn = sp.getBoolean(SP_CHAT_NOTIFY_SETTING_WAKELOCK, true);
        }
        return snb;
    }

    public void setSettingNotityManager(SettingNotityBean snb) {
        sharePName();
        // The cache is replaced with the caller's own bean object, so later changes the caller
        // makes to it show up here before being saved.
        this.snb = snb;
        SharedPreferences sp = ChatManager.getInstance().getChatInterFaces().getApplication().getSharedPreferences(SharePName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SP_CHAT_NOTIFY_SETTING_OPEN, snb.isOpen);
        editor.putBoolean(SP_CHAT_NOTIFY_SETTING_SOUND, snb.isSoundOn);
        editor.putBoolean(SP_CHAT_NOTIFY_SETTING_VIBRATE, snb.isVibrateOn);
        editor.putBoolean(SP_CHAT_NOTIFY_SETTING_WAKELOCK, snb.isWakeLockOn);
        editor.commit();
    }

    public void setSettingNotityManagerKey(String pre, boolean flag) {
        // Calling sharePName() inline also clears the cache if the user changed, before the file
        // is opened.
        SharedPreferences sp = ChatManager.getInstance().getChatInterFaces().getApplication().getSharedPreferences(sharePName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(pre, flag);
        editor.commit();
        // Clearing the cache makes the next getSettingNotityManager() reload all four values,
        // including the one just written.
        snb = null;// 把自己设为空重新创建
    }
}
