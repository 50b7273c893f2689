/*
 * Shared constant pool: keys for intent extras, request maps and preferences, chat message-type
 * tags, request codes, broadcast actions and cache directory paths. BaseActivity implements the
 * interface, so its subclasses use these names unqualified, while other code writes
 * ConstantValues.NAME. Keys are matched by their string values, so the value, not the constant's
 * name, is what a writer and a reader must share.
 */
package com.solvivo.travel;

import android.os.Build;

public abstract interface ConstantValues {
	public static final String ENCODING = "UTF-8";
	/** 是否是代理商 1是 */
	public static final String IS_SALES = "isSales";
	public static final String TYPE = "type";
	/** 更新 */
	public static final String UPGRADE = "upgrade";
	public static final String DATELISTITEM = "datelistitem";
	/**
	 * Held as a String rather than an int, so arithmetic on the page size needs parsing first.
	 */
	public static final String PAGE_SIZE = "20";
	public static final String TITLE_NAME = "titleName";
	public static final String TELCODE = "telcode";
	public static final String KEYWORD = "keyword";
	/**
	 * The stored value differs from the constant name; code that uses a literal instead of this
	 * constant must match the exact value here.
	 */
	public static final String RESULT = "reuslt";
	public static final String YANZHENGTEL = "yanzhengetel";
	public static final String YANZHENGMA = "yanzhengma";
	public static final String VERIFYCODE = "verifycode";
	// 入住人
	public static final String CHECKINNAME = "checkinname";
	// 预留号码
	public static final String CHECKINTEL = "checkintel";
	public static final String CURRENTTAG = "currentTag";
	public static final String CURRENTTIME = "currentTime";
	public static final String SBTIME = "sbtime";
	public static final String SETIME = "setime";
	public static final String PID = "pid";
	public static final String ORDERID = "orderid";
	public static final String X = "x";
	public static final String Y = "y";
	public static final String CONTENT = "content";
	public static final String TOUSERID = "touserid";
	public static final String TITLE = "title";
	public static final String INTIME = "intime";
	public static final String OUTTIME = "outtime";
	public static final String ROOMS = "rooms";
	public static final String MANNUM = "manNum";
	public static final String HOUSE_DATE = "dateNum";
	public static final String ALLPIC = "allpic";
	public static final String MESSAGE_NAME = "messagename";
	public static final String UPLOAD_IMAGE_URL = "";
	public static final String LNG = "lng";
	public static final String LAT = "lat";
	public static final String APP_VERSION = "appversion";
	/** 我的好评 */
	public static final String ASSESS_RESULT = "assess_result";

	/** 推送消息类型 - 文本消息 */
	public static final String COMMONT_CHAT = "chat";
	/** 推送消息类型 - 图片消息 */
	public static final String COMMONT_IMG = "img";
	/** 推送消息类型 - 语音消息 */
	public static final String COMMONT_VOICE = "voice";
	/** 推送消息类型 - 视频消息 */
	public static final String COMMONT_VIDEO = "video";
	/** 连接中断消息 */
	public static final String COMMONT_BREAK = "break";
	/** 公告类消息 */
	public static final String COMMONT_NOTICE = "notice";
	/** 房屋推荐发送的消息 （用户发送给店家） */
	public static final String COMMONT_RECOMMEND = "houseinfo";
	/** 免费聊天中（服务器发给用户和店家） */
	public static final String FREE_CHAT = "freechat";

	/** 店家向单个用户发送是否支持多媒体功能 (店家发送给用户) */
	public static final String COMMONT_FUNCTION_SWITCHER = "checkMultimedia";

	/** 聊天状态 - 上一次使用时间 */
	public static final String CHAT_TIME_LAST = "chat_time_last";
	public static final String PROMOTETYPE = "promotiontype";
	public static final String PROMOTECHECKID = "promotioncheckid";
	public static final String PROMOTEPRICE = "promotionprice";
	public static final String PROMOTEBEGINTIME = "promotionbegintime";
	public static final String PROMOTEENDTIME = "promotionendtime";
	/** 我的筛选 */
	public static final String SIFT = "SIFT";
	// 订单号
	public static final String ORDER_NUM = "orderNum";
	public static final String SURPLUS = "surplus";
	// 是否是第一次发布
	public static final String ISFIRSTPUBLISH = "isfirstpublish";
	// 房源名称
	public static final String HOUSE_TITLE = "houseTitle";
	public static final String APP_NAME = "android_youtx";
	/** 版本更新 - 自动 */
	public static final int CODE_AUTO_UPDATE = 10;
	/** 版本更新 - 手动 */
	public static final int CODE_MANUAL_UPDATE = 20;

	// 帮助中心
	public static final String HELPLIST = "helplist";
	// 是否是外国人
	public static final String ISFOREIGN = "isforeign";
	// 房源地址
	public static final String HOUSE_ADDRESS = "houseAddress";
	// 房源主题
	public static final String HOUSE_TOPPIC = "houseToppic";
	public static final String HOUSE_GUIDE = "houseGuide";
	// 房源活动标题
	public static final String HUODONGNAME = "huodongname";
	public static final String HUODONGURL = "huodongurl";

	// 房源信息
	public static final String HOUSE_LIST = "houseList";
	public static final String HOUSENUM = "houseNum";
	// 是否是扫码入驻的标志
	public static final String ISSELFCHECKIN = "isselfcheckin";
	// 绑定房东
	public static final String BIND = "bind";
	// 房源状态
	public static final String HOUSESCHEDULED = "houseScheduled";
	public static final String HOUSEDETAIL = "houseDetail";
	public static final String NICKNAME = "nickName";
	// 手机号码
	public static final String LOGINCELLPHONE = "logincellphone";
	// 验证码
	public static final String YANZHENGMALOGIN = "yanzhengmalogin";
	public static final String YANZHENGEMAIL = "yanzhengemail";
	/**
	 * BaseActivity.onResume reads this from the NOTIFICATION preferences with a default of true,
	 * so push starts unless the flag was saved as false.
	 */
	public static final String OPEN_PUSH = "push";
	public static final String OPEN_MSG = "message";
	public static final String VIBRATE = "vibrate";
	public static final String ASSISTENT = "4000000000";
	public static final String YOUTX_EMAIL = "service@travel-app.example";
	/** OA 绑定 认证 */
	public static final int AUTH_FOR_GENERATE = 10;
	public static final int AUTH_FOR_MYINFO = 11;
	/** OA 完善用户资料 */
	public static final int PERFECT_MAIL = 12;
	// 标识
	public static final int SIFT_CODE = 1;
	public static final String POSITON = "positon";
	public static final String PHOTO = "photo";
	public static final String VOICE = "voice";
	// 地图
	public static final String NAVIGATE_STARTPOINT = "startpoint";
	public static final String NAVIGATE_ENDPOINT = "endpoint";
	/**
	 * Read from Build when the interface is initialized, so these hold the running device's
	 * values, are not compile-time constants and cannot serve as switch case labels.
	 */
	public static final String OS_VERSION = Build.VERSION.RELEASE;
	public static final String MODEL = Build.MODEL;
	/** 聊天图片 选取 */
	public static final int CHOOSE_COMERA = 101;
	public static final int CHOOSE_ALBUM = 102;
	public static final int CHOOSE_CUT = 103;
	public static final String BEGIN_DATE = "beginDate";
	public static final String END_DATE = "endDate";
	public static final String LESSORID = "Id";
	/**
	 * Bare scheme names, without the "://" separator.
	 */
	public static final String HTTP_SCHEME = "http";
	public static final String HTTP_SAFETY_SCHEME = "https";
	public static final String DEVICE_INFOMATION = "device_information";
	public static final String USER_INFO = "user_info";
	public static final String USER_NAME = "user_name";
	public static final String UID = "uid";
	public static final String CZ_LIST = "czList";
	public static final String FROM = "from";
	public static final String FROM_LIST = "list";
	public static final String FROM_PUSH = "push";
	public static final String FROM_SEARCH = "search";
	/**
	 * The platform's broadcast action for an incoming SMS.
	 */
	public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	public static final String SMS_NUMBER = "1065500000000000";
	/**
	 * Name of the private SharedPreferences file that BaseActivity reads OPEN_PUSH from.
	 */
	public static final String NOTIFICATION = "notification";
	/** 通知ID */
	public static final String NOTICE_ID = "notice_id";
	public static final String PUSH_TASK_ID = "tsid";
	/** 分享文本 */
	public static final String SHARE_REFUND_POLICY = "refund_policy";
	public static final String SHARE_CANCEL_POLICY = "cancel_policy";
	public static final String SHARE_RECOMMEND_AD = "RecommendAd";
	public static final String SHARE_ACCOUNT_AD = "AccountAd";
	public static final String HOUSEID = "houseid";
	/**
	 * Each BaseActivity registers for this action in onCreate, and sending it finishes every
	 * registered screen.
	 */
	public static final String INTENT_ACTION_EXIT_APP = "com.solvivo.travel.intent.action.EXIT_APP";
	public static final String SPAYTIME = "spaytime";

	public static final String OAUTHID = "oauthId";
	public static final String OPENID = "openId";

	/**
	 * CACHE_DIR_PATH repeats this text instead of appending to it, so changing the root means
	 * changing both.
	 */
	public static final String ROOT_DIR_PATH = "/solvivo/res";
	/**
	 * The cache paths nest under this one. For example, MM_PIC_LARGE_CACHE_DIR_PATH is
	 * "/solvivo/res/cache/mm_pic_cache/large".
	 */
	public static final String CACHE_DIR_PATH = "/solvivo/res/cache";// 缓存subRoot根路径
	public static final String STORE_PIC_CACHE_DIR_PATH = CACHE_DIR_PATH
			+ "/store_pic_cache";
	/**
	 * Resolves to "/solvivo/res/cache/list_cache"; each cache path joins literals onto
	 * CACHE_DIR_PATH, so the compiler folds it into one constant string.
	 */
	public static final String STORE_LIST_CACHE_DIR_PATH = CACHE_DIR_PATH + "/list_cache";

	public static final String PIC_CACHE_DIR_PATH = CACHE_DIR_PATH + "/pic_cache";
	public static final String MM_PIC_CACHE_DIR_PATH = CACHE_DIR_PATH + "/mm_pic_cache";
	public static final String MM_PIC_LARGE_CACHE_DIR_PATH = MM_PIC_CACHE_DIR_PATH
			+ "/large";
	/**
	 * Voice and video caches sit beside the picture caches, for example
	 * "/solvivo/res/cache/mm_voice_cache".
	 */
	public static final String MM_VOICE_CACHE_DIR_PATH = CACHE_DIR_PATH
			+ "/mm_voice_cache";
	public static final String MM_VIDEO_CACHE_DIR_PATH = CACHE_DIR_PATH
			+ "/mm_video_cache";

	/**
	 * A second set of type names whose values differ from every COMMONT_ tag above.
	 */
	public static final String MESSAGE_IMG_TYPE = "imgMessage";
	public static final String MESSAGE_VOICE_TYPE = "voiceMessage";
	public static final String MESSAGE_VIDEO_TYPE = "videoMessage";
	public static final String MESSAGE_RECOMMEND_TYPE = "recMessage";

	public static final int TYPE_COMMENT = 1;
	public static final int TYPE_RECOMMEND = 2;

	public static final String MESSAGE_IMG_OPTION_FAIL = "fail";

	public static final String MESSAGE_TENANTASSESS = "tenantssess";
	public static final String MESSAGE_HOUSEASSESS = "houseassess";

	public static final String LESSOR_NAME = "lessor_name";
	public static final String LESSOR_ICON = "lessor_icon";

	/**
	 * Further chat tags in the same family as the COMMONT_ values above.
	 */
	public static final String COMMONT_REQVIDEO = "reqvideo";
	public static final String COMMONT_REPVIDEO = "repvideo";
	public static final String COMMONT_HANDUPVIDEO = "handupvideo";

	/**
	 * Broadcast actions under a different prefix from INTENT_ACTION_EXIT_APP; senders and
	 * receivers must use these exact strings.
	 */
	public static final String CHAT_HANDUPVIDEO_STATIO_HOUSE_ACTION = "com.solvivo.app.activity.handupvideo";
	public static final String CHAT_HOUSE_STATIO_BACK_DATA = "com.solvivo.app.activity.statiobackdata";
	public static final String ISSHAN = "isshan";
	// 城市
	public static final String CITY = "city";
	// 评论类型
	public static final String COMMENTTYPE = "commenttype";
}
