/*
 * Holds shared keys and codes: intent-extra and preference key strings, request codes for the
 * photo flow (101 camera, 102 album, 103 crop, used by BaseGroup), broadcast action names, message
 * type tags and storage path pieces. Most fields are final. MODE, APP_COMPANY, CHAT_TIME_LAST,
 * OPEN, VOICE, VIBRATE and FLAG are mutable statics, so any class can change them at runtime and
 * every later reader sees the new value.
 */
package com.solvivo.travel.base;

public class Constant {
	
	/**
	 * Plain int codes 1 and 2; they share values with other codes here, such as SIFT_CODE, so they
	 * only mean something where one set is expected.
	 */
	public static final int TYPE_COMMENT = 1;
	public static final int TYPE_RECOMMEND = 2;
	// 日志类型标识
	public static final String ISSHAN = "isshan";//是否是故事会
	/**
	 * Same text as the "uid" literal BaseGroup uses when uploading the user icon.
	 */
	public static final String UID = "uid";//用户id
	/**
	 * Not final, so this key can be reassigned at runtime.
	 */
	public static String MODE = "mode";//模式
	public static final String PID = "pid";//pid
	public static final String FREE_CHAT = "freechat";//免费咨询标识
	
	/**
	 * The hex literals equal 10, 11 and 12.
	 */
	public static final int AUTH_FOR_GENERATE = 0x0a; // 验证手机号码（撰写游记）
	public static final int AUTH_FOR_MYINFO = 0x0b; // 验证手机号码（我的信息）
	public static final int PERFECT_MAIL = 0x0c; // 完善信息（MAIL）

	public static String APP_COMPANY = "";
	public static final int CODE_AUTO_UPDATE = 10;
	public static final int CODE_MANUAL_UPDATE = 20;
	public static final String APP_NAME = "android_youtx";
	public static final String APP_VERSION = "appversion";
	/**
	 * ROOT_DIR_PATH also starts with this same folder name.
	 */
	public static final String BASE_DIR = "solvivo";
	public static final String HOUSE_DIR = "travel";
	public static final String KEYWORD = "keyword";
	public static final String NICKNAME = "nickName";
	public static final String MANNUM = "manNum";
	/**
	 * Twenty per page; code that pages with it sees a short page when fewer remain.
	 */
	public static final int PAGE_SIZE = 20;
	
	/**
	 * Key strings for stay dates, map coordinates and filtering; a sender and a reader must use
	 * the same constant for the value to be found.
	 */
	public static final String OUTTIME = "outtime";
	public static final String INTIME = "intime";
	public static final String SIFT = "SIFT";
	public static final String X = "x";
	public static final String Y = "y";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final int SIFT_CODE = 1;
	/**
	 * Keys for promotion price, type, check id and time window.
	 */
	public static final String PROMOTEPRICE ="promotionprice";
	public static final String PROMOTETYPE ="promotiontype";
	public static final String PROMOTECHECKID ="promotioncheckid";
	public static final String PROMOTEBEGINTIME ="promotionbegintime";
	public static final String PROMOTEENDTIME ="promotionendtime";
	public static final String CZ_LIST ="czList";
	public static final String HELPLIST ="helplist";
	public static final String UPGRADE ="upgrade";
	public static final String DATELISTITEM ="datelistitem";
	public static final String COMMENTTYPE ="commenttype";
	public static final String ALLPIC ="allpic";
	public static final String HOUSEID = "houseid";
	/**
	 * Key for a boolean-like extra telling whether this is a first publish.
	 */
	public static final String ISFIRSTPUBLISH = "isfirstpublish";
	/**房源名称*/
	public static final String TITLE_NAME = "titleName";
	/** 开始时间 */
	public static final String BEGIN_DATE = "beginDate";
	/** 结束时间 */
	public static final String END_DATE = "endDate";
	/** 天数 */
	public static final String HOUSE_DATE = "dateNum";
	/**房间数*/
	public static final String ORDER_NUM = "orderNum";
	/**户型名称*/
	public static final String HOUSE_TITLE = "houseTitle";
	/**房源地址*/
	public static final String HOUSE_ADDRESS = "houseAddress";
	/**房东名字*/
	public static final String LESSOR_NAME = "lessor_name";
	/**房东头像*/
	public static final String LESSOR_ICON = "lessor_icon";
	/**出租人ID*/
	public static final String LESSORID = "Id";
	/**房源预订规则*/
	public static final String HOUSESCHEDULED = "houseScheduled";
	/**房源详情*/
	public static final String HOUSEDETAIL = "houseDetail";
	/**房主服务*/
	public static final String HOUSE_GUIDE = "houseGuide";
	 /**退订政策*/
	public static final  String HOUSE_TOPPIC = "houseToppic";
	/**
	 * 转码发送通知位置
	 * */
	public static final String ACCOUNT_FROM = "account";
	
	/**
	 * 照相
	 */
	public static final int CHOOSE_COMERA = 101;
	/**
	 * 相册
	 */
	public static final int CHOOSE_ALBUM = 102;
	/**
	 * 裁剪
	 */
	public static final int CHOOSE_CUT = 103;
	/**
	 * 是否是预约
	 */
	public static final String IS_SALES="isSales";
	
	/**
	 * 通知功能开关
	 */
	public static final String NOTIFI="notifi";
	
	/**
	 * Keys for third-party login identifiers.
	 */
	public static final String OPENID="openId";
	
	public static final String OAUTHID="oauthId";

	/**官方客服的电话号码*/
	public static final String ASSISTENT = "4000000000";
	
	/**
	 * Broadcast action names; a receiver only gets the broadcast if its filter uses exactly the
	 * same string.
	 */
	public static final String CHAT_HANDUPVIDEO_STATIO_HOUSE_ACTION = "com.solvivo.app.activity.handupvideo";
	public static final String CHAT_HOUSE_STATIO_BACK_DATA = "com.solvivo.app.activity.statiobackdata";
	
	/**
	 * Tags for kinds of chat traffic. COMMONT_RECOMMEND's value is "houseinfo", so match tags
	 * through these constants rather than by their names.
	 */
	public static final String COMMONT_NOTICE = "notice";
	public static final String COMMONT_HANDUPVIDEO = "handupvideo";
	public static final String COMMONT_REQVIDEO = "reqvideo";
	public static final String COMMONT_CHAT = "chat";
	public static final String COMMONT_BREAK = "break";
	public static final String COMMONT_IMG = "img";
	public static final String COMMONT_VOICE = "voice";
	public static final String COMMONT_VIDEO = "video";
	public static final String COMMONT_REPVIDEO = "repvideo";
	public static final String COMMONT_RECOMMEND = "houseinfo";
	public static final String COMMONT_FUNCTION_SWITCHER = "checkMultimedia";
	
	//游天下用户发送给房东的消息标识
	public static final String MESSAGE_VOICE_TYPE="voiceMessage";//语音
	/**
	 * Type tags for user messages; the image fail value is the plain word "fail".
	 */
	public static final String MESSAGE_VIDEO_TYPE="videoMessage";//视频
	public static final String MESSAGE_IMG_TYPE="imgMessage";//图片
	public static final String MESSAGE_RECOMMEND_TYPE="recMessage";//房源推荐
	public static final String MESSAGE_IMG__OPTION_FAIL="fail";


	//游天下新的上传接口指定type
	public static final String TYPE="type";
	/**
	 * Same text as the "photo" file field in BaseGroup's icon upload.
	 */
	public static final String PHOTO="photo";

	/**
	 * Keys for start, end and pay times.
	 */
	public static final String SBTIME = "sbtime";
	public static final String SETIME = "setime";
	public static final String SPAYTIME = "spaytime";
	/* 验证码配置 */
	public static final String VERIFYCODE = "verifycode";
	/* 当前时间 */
	public static final String CURRENTTIME = "currentTime";
	/**
	 * Keys for content text and the current tag.
	 */
	public static final String CONTENT = "content";
	public static final String CURRENTTAG = "currentTag";
	/* 当前chat标识符*/
	public static String CHAT_TIME_LAST = "chat_time_last";
	
	/**
	 * Mutable keys; VOICE has the same text as COMMONT_VOICE.
	 */
	public static String OPEN = "open";
	public static String VOICE = "voice";
	public static String VIBRATE = "vibrate";
	/**
	 * 推送标识
	 */
	public static final String NOTICE_ID = "notice_id";
	/**
	 * 推送标识
	 */
	public static final String PUSH_TASK_ID = "tsid";
	
	/**
	 * Key for a title value.
	 */
	public static final String  TITLE= "title";
	
	/**
	 * Holds the string "false", not a boolean, and is reassignable, so compare it with equals.
	 */
	public static String FLAG = "false";
	
	/**
	 * The stored key is the literal "reuslt", so callers must use this constant instead of typing
	 * the key.
	 */
	public static final String RESULT = "reuslt";
	/**
	 * Key for a remaining-amount value.
	 */
	public static final String SURPLUS = "surplus";
	
	//  ---------------------------------------------------------------------------------
	// sdcard当前目录路径
	public static final String ROOT_DIR_PATH = "/solvivo/res";
	// 图片缓存路径
	public static final String CACHE_DIR_PATH = ROOT_DIR_PATH + "/cache";
	/**
	 * Charset name for encoding and decoding text.
	 */
	public static final String ENCODING = "UTF-8";
	/**
	 * Keys for saved cancel and refund policy text.
	 */
	public static final String SHARE_CANCEL_POLICY = "cancel_policy";
	public static final String SHARE_REFUND_POLICY = "refund_policy";
	
	/**
	 * USER_INFO below is the key BaseGroup uses to save and restore the Member.
	 */
	public static final String USER_NAME = "user_name";
	/** 优天下用户信息 */
	public static final String USER_INFO="user_info";
	/** 优天下绑定手机信息 */
	public static final String BIND="bind";
	
	public final static String YOUTX_EMAIL="service@mail.example";
	
	// 图片详图缓存路径
	public static final String PIC_CACHE_DIR_PATH = CACHE_DIR_PATH + "/pic_cache";
	// 语音缓存路径
	public static final String MM_VOICE_CACHE_DIR_PATH = CACHE_DIR_PATH + "/mm_voice_cache";
	// 视频缓存路径
	public static final String MM_VIDEO_CACHE_DIR_PATH = CACHE_DIR_PATH + "/mm_video_cache";
	// 图片缓存路径
	public static final String MM_PIC_CACHE_DIR_PATH = CACHE_DIR_PATH + "/mm_pic_cache";
	// 大图缓存路径
	public static final String MM_PIC_LARGE_CACHE_DIR_PATH = MM_PIC_CACHE_DIR_PATH + "/large";
	
	/**
	 * All cache folders nest under ROOT_DIR_PATH, e.g. "/solvivo/res/cache/store_pic_cache".
	 */
	public static final String STORE_PIC_CACHE_DIR_PATH = CACHE_DIR_PATH + "/store_pic_cache";
}
