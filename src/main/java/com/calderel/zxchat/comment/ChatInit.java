/*
 * Static accessors for the logged-in user's chat identity, read through ChatManager's interfaces
 * on every call with nothing cached. getChatZhongzhuan gathers these values into the parameter map
 * for the relay login request.
 */
package com.calderel.zxchat.comment;

import android.os.Build;

import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.entity.ZxChatUserInfo;

import java.util.HashMap;

public class ChatInit {

    public static String publickey = null;

    public static String getLogoUrl() {
        return getUserInfo().photourl;
    }

    public static ZxChatUserInfo getUserInfo() {
        ZxChatUserInfo ui = ChatManager.getInstance().getChatInterFaces().getUserInfo();
        // A missing user gives an empty ZxChatUserInfo instead of null, so callers can read fields
        // directly without a null check.
        if (ui == null)
            ui = new ZxChatUserInfo();
        return ui;
    }

    public static String getUserType() {

        return ChatManager.getInstance().getChatInterFacesBySocketAndHttp().imUserType();
    }

    public static String getImUserType() {

        return ChatManager.getInstance().getChatInterFacesBySocketAndHttp().imUserTypePref();
    }

    public static String getImusername() {

        // String concatenation of prefix and username; if username is null, Java appends the text
        // "null".
        return getImUserType() + getUserInfo().username;
    }

    public static String getNickname() {

        return getUserInfo().agentname;
    }

    public static String getPhoto() {
        ZxChatUserInfo info = getUserInfo();
        return info.photourl;
    }

    /**
     * 获取登录中转聊天的参数map
     */
    public static HashMap<String, String> getChatZhongzhuan() {
        ZxChatUserInfo info = getUserInfo();
        if (info == null)
            return null;
        // A new map on every call. command is always "login" and sdk is always "3.1", while
        // sysInfo carries the device model string from Build.MODEL.
        HashMap<String, String> map = new HashMap<>();
        map.put("imei", ChatManager.imei);
        map.put("os", "android");
        map.put("agentid", info.soufunid);
        map.put("username", getImusername());
        map.put("city", info.cityname);
        map.put("usertype", getUserType());
        map.put("nickname", getNickname());
        map.put("version", ChatManager.version);
        map.put("validate", info.validate);
        map.put("command", "login");

        map.put("sdk", "3.1");
        map.put("sysInfo", android.os.Build.MODEL);

        return map;

    }

}
