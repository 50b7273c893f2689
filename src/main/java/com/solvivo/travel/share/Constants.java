/*
 * Holds the weibo app key, the OAuth redirect address and the requested scope as interface
 * constants. The scopes are joined into one comma-separated string with no spaces.
 */
package com.solvivo.travel.share;

public interface Constants {
	 /** 微博应用的 APP_KEY */
    public static final String APP_KEY      = "YOUR_APP_KEY";

    /** 授权回调页 */
    public static final String REDIRECT_URL = "http://m.travel-app.example/";

    /** OAuth2.0 授权的 Scope，多个权限用逗号分隔 */
    public static final String SCOPE =
            "email," +
            "direct_messages_read," +
            "direct_messages_write," +
            "friendships_groups_read," +
            "friendships_groups_write," +
            "statuses_to_me_read," +
            "follow_app_official_microblog," +
            "invitation_write";
}
