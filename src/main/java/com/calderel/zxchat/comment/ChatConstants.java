/*
 * Shared constants for the chat module. They cover broadcast actions, SharedPreferences keys,
 * server URLs and paths, local cache directories, and the command names carried in socket and HTTP
 * messages. Fields in an interface are implicitly public static final, and the primitive and
 * String ones are compile-time constants that callers inline. Changing a value therefore takes
 * effect only where callers are recompiled. SettingNotityManager implements this interface, so it
 * reads these names without a prefix.
 */
package com.calderel.zxchat.comment;

public interface ChatConstants {

    /**
     * Written as a full literal rather than derived from ROOT_DIR_PATH, so moving ROOT_DIR_PATH
     * leaves this path where it is.
     */
    public String BOOT_LOG_PATH = "/Solvivo_YouTX/log_cache";

    /** 监听 Network 的变化 */
    public String CHAT_INTNET_ACTION = "com.solvivo.intent.chat.refreshs.youtx";

    /** 监听 ChatActivity 的 关闭 */
    public String CHANGE_USERINFO_FINISH_CHATACTIVITY = "com.solvivo.agent.activity.chatactivity.finiah";

    /** 监听 Socket 状态更换的 */
    public String CHANGE_SOCKET_STATE_ACTION = "com.solvivo.agent.activity.socketstate";

    /** 关闭 QChatListActivity */
    public String FINISH_GROUP_LIST_ACTIVITY_ACTION = "com.solvivo.agent.activity.qchatlistactivity";
    /** IM刷新我的群组和同事群组字段intentAction */
    public String REFRESH_IM_GROUP_INTENT_ACTION = "com.solvivo.agent.im.group";
    /** 进入QChatListActivity 开始 登录同步 */
    public String SYNCH_USERS_ACTIVITY_ACTION = "com.solvivo.agent.activity.synchusers";
    /** 私有聊天接收信息，通知栏推送的方式 **/
    public String SP_CHAT_NOTIFY_SETTING = "sp_chat_notify_set";
    /**
     * Keys inside the per-user preferences file that SettingNotityManager names as IM username
     * plus SP_CHAT_NOTIFY_SETTING; each holds one boolean switch.
     */
    public String SP_CHAT_NOTIFY_SETTING_OPEN = "open";
    public String SP_CHAT_NOTIFY_SETTING_SOUND = "sound";
    public String SP_CHAT_NOTIFY_SETTING_VIBRATE = "vibrate";
    public String SP_CHAT_NOTIFY_SETTING_WAKELOCK = "wakelock";

    /**
     * Three ready-made reply phrases in one string, separated by '|'; splitting on that character
     * yields the individual entries.
     */
    public String CHAT_SPEED_CONTENT = "您好，现在方便吗？|这个房子不错哦，最近有空房吗？|不好意思，我现在有事，一会儿回复。";

    /** 图片转发与视频转发接口 */
    public String URL_CHAT_ZHONGZHUAN_HOST_PATH = "/HttpConnection"; // 转发路径
    /**
     * Path suffixes that begin with '/' and carry no host.
     */
    public String URL_CHAT_GROUPFLAG_HOST_PATH = "/Interface";
    public String URL_CHAT_HISTORY_REMARKS_HOST_PATH = "/ClientInterface";
    /**
     * No trailing slash, so it joins directly with the '/'-prefixed suffixes above.
     */
    public String URL_CHAT_HOST = "http://chat.example";
    public String URL_CHAT_PARSE_URL = "http://parse.example/OpenInterface"; // 解析聊天中的字段

    public String URL_CHAT_PARSE_COMMAND = "parserHtml";

    /**
     * Carries no scheme and ends with '/'; the scheme comes separately from URL_IM_HTTP_SCHEME or
     * URL_IM_HTTPS_SCHEME.
     */
    public String URL_IM_BASE = "im.example/zxbapp/";
    public String URL_IM_HTTP_SCHEME = "http";
    public String URL_IM_HTTPS_SCHEME = "https";

    /**
     * Charset name in the form accepted by java.nio and URLEncoder.
     */
    public String ENCODE = "UTF-8";

    /** key TCP 发送使用的加密的key **/
    public String NotifySend_SecretKey = "YOUR_NOTIFY_SEND_SECRET_KEY";

    /**
     * Derived paths are concatenated at interface initialization. For example,
     * MM_PIC_LARGE_CACHE_DIR_PATH is "/Solvivo_YouTX/cache/mm_pic_cache/large". Changing
     * ROOT_DIR_PATH moves all of them.
     */
    public String ROOT_DIR_PATH = "/Solvivo_YouTX"; // 主目录
    public String ROOT_PIC_PATH = ROOT_DIR_PATH + "/pic_cache";
    public String ROOT_VIDEO_PATH = ROOT_DIR_PATH + "/video_cache";
    public String ROOT_CACHE_DIR_PATH = ROOT_DIR_PATH + "/cache";
    public String PIC_CACHE_DIR_PATH = ROOT_CACHE_DIR_PATH + "/pic_cache";
    public String MM_PIC_CACHE_DIR_PATH = ROOT_CACHE_DIR_PATH + "/mm_pic_cache";
    public String MM_PIC_LARGE_CACHE_DIR_PATH = ROOT_CACHE_DIR_PATH + "/mm_pic_cache/large";
    public String MM_VOICE_CACHE_DIR_PATH = ROOT_CACHE_DIR_PATH + "/mm_voice_cache";
    public String MM_VIDEO_CACHE_DIR_PATH = ROOT_CACHE_DIR_PATH + "/mm_video_cache";
    public String MM_PIC_CACHE_PATH = ROOT_PIC_PATH + "/mm_pic_cache";
    /**
     * With the current root this resolves to "/Solvivo_YouTX/video_cache/mm_voice_cache".
     */
    public String MM_VIDEO_CACHE_PATH = ROOT_VIDEO_PATH + "/mm_voice_cache";
    public String MM_PIC_SAVE_DIR_PATH = ROOT_CACHE_DIR_PATH + "/搜房OA"; // 调用照相机保存图片
    public String MESSAGE_IMG__OPTION_FAIL = "fail";

    /**
     * Compile-time int, inlined into every caller that uses it as a page size.
     */
    public int PAGE_SIZE = 20;

    /**
     * Being static final, this cannot be switched at runtime; turning logging on means editing it
     * here and recompiling the code that reads it.
     */
    public boolean isLog = false;
    /** 群二维码聊天的时候 屏蔽掉语言用的 **/
    public boolean deault = false;
    public String GROUPNAME_MYFRIEND = "我的好友";

    /**
     * Upload type codes: 1 for pictures and voice, 2 for video. The two URLs below split by a
     * different rule: media (video and voice) versus photos.
     */
    public int UPLOAD_PIC_VOICE = 1;
    public int UPLOAD_VIDEO = 2;
    /** 视频音频上传 **/
    public String UPLOAD_URL = "http://upload.example/http/ChatVideo";
    /** 图片上传 **/
    public String IMG_UPLOAD_URL = "http://upload.example/http/ChatPhoto";

    /** 是否开启消息推送通知 **/
    public String NOTIFYURL = "http://chat.example/ClientInterface";

    /** 聊天接口 **/
    public String COMMONT_CHAT = "chat";
    public String COMMONT_MAP = "location";
    public String COMMONT_BREAK = "break";
    public String COMMONT_IMG = "img";
    public String COMMONT_VOICE = "voice";
    public String COMMONT_VIDEO = "video";
    /**
     * Group forms of the one-to-one message commands, built by putting "group_" in front of the
     * base name.
     */
    public String COMMONT_GROUP_IMG = "group_img";
    public String COMMONT_GROUP_VOICE = "group_voice";
    public String COMMONT_GROUP_VIDEO = "group_video";
    public String COMMONT_GROUP_MAP = "group_location";
    public String COMMONT_GROUP_CHAT = "group_chat";
    public String COMMONT_MOD_PASS = "modPassAndNoticeUser";// 审核通过通知

    /** 群聊接口 **/
    public String COMMONT_GROUP_LIST = "getgrouplist";
    public String COMMONT_GROUP_CREAT = "creategroup";
    /**
     * Each *_RET value here is the request name with "_ret" appended, marking the reply to that
     * command.
     */
    public String COMMONT_GROUP_CREAT_RET = "creategroup_ret";

    public String COMMONT_GROUP_INVITE = "invitegroup";
    public String COMMONT_GROUP_INVITE_RET = "invitegroup_ret";

    /** 接收通知和消息 **/
    public String COMMONT_NOTICE = "agent_notice";
    public String COMMONT_SYSKICK = "sysKickOutV2";

    public String COMMONT_GROUP_KICK = "kick";
    public String COMMONT_GROUP_KICK_RET = "kick_ret";

    public String COMMONT_GROUP_EXITE = "exitgroup";
    public String COMMONT_GROUP_EXITE_RET = "exitgroup_ret";

    public String COMMONT_GROUP_DELETE_RET = "deletegroup_ret";

    public String COMMONT_GROUP_USER_LIST = "groupuserlist";
    public String COMMONT_GROUP_USER_LIST_RET = "groupuserlist_ret";
    public String COMMONT_GROUP_MODIFY = "modifygroup";
    public String COMMONT_GROUP_MODIFY_RET = "modifygroup_ret";

    public String COMMONT_FRIEND_ONLINE = "getonlinestate";
    public String COMMONT_FRIEND_LIST = "getbuddyV2";
    public String COMMONT_FRIEND_ADD = "addbuddy";
    public String COMMONT_FRIEND_ADD_RET = "addbuddy_ret";

    public String COMMONT_FRIEND_MOVE = "movetoteam";
    public String COMMONT_FRIEND_MOVE_RET = "movetoteam_ret";

    public String COMMONT_FRIEND_DELETE = "deletebuddy";
    public String COMMONT_FRIEND_DELETE_RET = "deletebuddy_ret";

    public String COMMONT_GROUP_INFO = "getgroupinfo";

    /** 回复接口 **/
    public String COMMONT_REPLY_NOTICE = "replyNotice";
    public String COMMONT_REPLY_NOTICE_RET = "replyNotice_ret";

    ///////////聊天页面接受数据///////
    public String MESSAGE = "message";
    public String ALREADYSENDNOTIFY_COMMAND = "getNotification";

    public String MESSAGE_IMG_TYPE = "imgMessage";
    public String MESSAGE_VOICE_TYPE = "voiceMessage";
    public String MESSAGE_VIDEO_TYPE = "videoMessage";

    /**
     * Intent extra keys; the two values below are the ones stored under INTENT_FROMACTIVITY to
     * tell which screen started the chat.
     */
    public String INTENT_AGENTNAME = "agentName";
    public String INTENT_FROMACTIVITY = "fromActivity";
    public String INTENT_FROMACTIVITY_GROUPDETAIL = "群聊天信息";
    public String INTENT_FROMACTIVITY_FRIENDSLIST = "联系人列表";
    public String INTENT_ONLINE = "onLine";// 在线状态

    /**
     * A boxed Boolean, so unlike the primitive flags it is not a compile-time constant and is not
     * inlined, but it is still final.
     */
    public Boolean isCanScroll = false;

    public String COMMONT_GROUP_INVITE_BATCH = "batchInvite";
    public String COMMONT_GROUP_INVITE_BATCH_RET = "batchInvite_ret";
    public String COMMONT_GROUP_FLAG = "setGroupFlag";
    public String COMMONT_GROUP_FLAG_RET = "setGroupFlag_ret";
    /** 群聊标签管理员创建群 **/
    public String COMMONT_GROUP_INVITE_CREAT = "batchInviteCreate";
    public String COMMONT_GROUP_INVITE_CREAT_RET = "batchInviteCreate_ret";
}
