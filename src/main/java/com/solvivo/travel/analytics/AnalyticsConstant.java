/*
 * Holds the fixed strings the app uses as analytics page names and click labels, plus one lookup
 * of the installed app's versionName. getVersion runs once during class initialization to build
 * PAGE_PREFIX. The page names declared right after it are concatenated onto that prefix, so they
 * carry whatever version the package reports on the device. Every other constant is a literal:
 * either a page name with its version segment written in, or a click label of the form text,
 * separator, number. All fields are final, so the class only supplies values to callers.
 */
package com.solvivo.travel.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.util.UtilLog;

/**
 * Loading this class queries the package manager. TravelApplication.getSelf() must therefore
 * already return a usable Context by the time any prefixed page name is first read.
 */
public class AnalyticsConstant {

	/**
	 * Returns the installed package's versionName, or an empty string if the lookup throws for any
	 * reason, so callers never receive an exception from here.
	 */
	public static String getVersion() {
		String versionName;
		try {
			// Any exception from this chain, including one thrown inside getSelf or
			// getPackageInfo, lands in the catch below.
			Context mContext = TravelApplication.getSelf();
			// 获取packagemanager的实例
			PackageManager packageManager = mContext.getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(),0);
			// versionName comes from the running package's own PackageInfo, fetched with flags 0,
			// so no optional package details are requested.
			versionName = packInfo.versionName;
			UtilLog.i("versionName", versionName);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the prefix keeps both hyphens around an empty version. For versionName v,
			// HOUSE is 游天下-v-a-详情页; after a failed lookup it becomes 游天下--a-详情页.
			versionName = "";
		}
		return versionName;
	}

	/**
	 * Because this initializer calls a method, PAGE_PREFIX and every name built from it are not
	 * compile-time constants. They are fixed once at class initialization, and reading one of them
	 * triggers that initialization, whereas the pure literal constants are inlined into callers.
	 * The prefixed fields must stay declared after this line, since a forward reference to it by
	 * simple name in their initializers does not compile.
	 */
	public static final String PAGE_PREFIX = "游天下-" + getVersion() + "-a-"; // 页面名称为此前缀+页面名称
	/*****************页面*******************************/
	public static final String SCHEDULED = PAGE_PREFIX + "预订页(下一步)"; //立即预订页(下一步)
	public static final String GENERATE = PAGE_PREFIX + "预订页(提交)"; //立即预订页(提交)
	public static final String RECOMMEND = PAGE_PREFIX + "推荐页";
	public static final String HOUSE = PAGE_PREFIX + "详情页"; //民宿详情页
	public static final String HOUSELIST = PAGE_PREFIX + "列表页"; //民宿搜索列表页
	public static final String SET_PAGE = PAGE_PREFIX + "设置页"; //设置页
	/**
	 * These names carry neither the prefix nor any version, so they stay identical whatever
	 * versionName the device reports.
	 */
	public static final String REGISTER = "注册";
	public static final String LOGIN = "登录";

	public static final String MEMBER = "房东资料";
	public static final String PAY = "支付";
	public static final String CONTACT = "联系房东";

	/**
	 * This and the similar page names hard-code their version segment in the literal, so they do
	 * not follow the running versionName the way the PAGE_PREFIX names do.
	 */
	public static final String NEARBY = "游天下-1.4.0-附近";
	public static final String ACCOUNT = "游天下-2.1.0-a-账户页";
	public static final String ACCOUNT_PAY = "游天下-2.5.3-a-会员支付";
	public static final String SLIDEER = "滑动";
	public static final String HOUSECHILD_SCHEDULED = "游天下-2.5.0-a-我是房东";
	public static final String MY_EVALUTION = "游天下-2.1.0-a-评价列表页";//评价列表页
	public static final String TENANT_ASSESS = "游天下-2.1.0-a-撰写评价详情页（租客）";//撰写评价详情页（租客）
	public static final String HOUSEOWNER_ASSESS = "游天下-2.1.0-a-撰写评价详情页（房东）";//撰写评价详情页（房东）
	/**
	 * Page name of the evaluation detail page, distinct from MY_EVALUTION.
	 */
	public static final String EVALUTION_DETAIL = "游天下-2.1.0-a-评价详情页";
	
	public static final String RECOMMENDED_DOWNLOAD = "游天下-2.0-推荐下载页"; //推荐下载页
	
	public static final String ORDER_DETAIL = "订单详情";
	public static final String ORDER_DETAILS = "订单明细";
	public static final String TRAVEL_DETAIL = "行程详情";
	public static final String TRAVEL_DETAILS = "行程明细";
	/*****************点击*******************************/

	/**
	 * 点击
	 */
	public static final String CLICKER = "点击";
	/**
	 * 详情
	 */
	public static final String DETAIL = "详情";
	/**
	 * Labels in this group separate text and number with a full-width comma, while many others use
	 * an ASCII comma. Anything splitting labels on one of the two separators leaves labels of the
	 * other kind whole.
	 */
	public static final String FACILITY = "便利设施，1";
	public static final String RULES = "使用规则，1";
	public static final String MAP = "地图，1";
	public static final String LESSOR = "房东信息，1";
	public static final String WHICHDAYHAVEHOUSE = "哪天有房，1";
	public static final String HOUSEDESCRIBE = "房间描述，1";
	public static final String EDIT_EVALUTION = "撰写评价，1";
	public static final String ZKEVALUTION = "租客评价，1";
	public static final String CANCEL = "取消政策，1";
	
	public static final String MYEVALUTION = "我的评价，1";
	public static final String MY_EDITEVALUTION = "我撰写的，1";
	public static final String RECEVIED_EVALUTION = "我收到的，1";
	
	/**
	 * 列表模式
	 */
	public static final String TYPE_LIST = "列表模式,80";
	/**
	 * 地图模式
	 */
	public static final String TYPE_MAP = "地图模式,80";
	/**
	 * 图片模式
	 */
	public static final String TYPE_PIC = "图片模式,80";
	/**
	 * 图片
	 */
	public static final String PICTRURE = "图片,1";
	/**
	 * Holds the same value as PICTRURE, so a comparison by string value cannot tell these two
	 * clicks apart.
	 */
	public static final String CLICK_TITLEIMG = "图片,1";
	
	/**
	 * 列表项
	 */
	public static final String CLICK_LIST_ITEM = "列表项，1";
	/**
	 * 关于
	 */
	public static final String CLICK_ABOUT = "关于,1";
	/**
	 * 活动通知
	 */
	public static final String CLICK_ACTI_NOTI = "活动通知,1";
	/**
	 * 站内信通知
	 */
	public static final String CLICK_MSM_NOTI = "站内信通知,1";
	/**
	 * banner
	 */
	public static final String CLICK_BANNER = "banner,1";
	/**
	 * 帮助
	 */
	public static final String CLICK_HELP = "帮助,1";
	/**
	 * 意见反馈
	 */
	public static final String CLICK_FEEDBACK = "我有意见,1";
	/**
	 * 手动更新
	 */
	public static final String CLICK_NEWVERSION = "手动更新,1";
	/**
	 * 在线联系
	 */
	public static final String CLICK_CONTACT = "在线联系,1";
	/**
	 * 电话联系
	 */
	public static final String CLICK_PHONE = "电话联系,1";
	/**
	 * 客服电话
	 */
	public static final String CLICK_PHONE_400 = "客服电话,1";
	/**
	 * 酒店位置
	 */
	public static final String CLICK_HOUSE_LOCATION = "酒店位置,1";
	/**
	 * 收藏
	 */
	public static final String HOUSESTORE = "收藏,1";
	/**
	 * 分享
	 */
	public static final String CLICK_SHARE = "分享,1";
	/**
	 * 分享-新浪微博
	 */
	public static final String CLICK_SHARE_SINAWEIBO = "新浪微博,1";
	/**
	 * 分享-腾讯微博
	 */
	public static final String CLICK_SHARE_TENCENTWEIBO = "腾讯微博,1";
	/**
	 * 分享-QQ空间
	 */
	public static final String CLICK_SHARE_QZONE = "QQ空间,1";
	/**
	 * 分享-微信好友
	 */
	public static final String CLICK_SHARE_WECHAT = "微信好友,1";

	/**
	 * 分享-微信朋友圈
	 */
	public static final String CLICK_SHARE_WECHATMONMENTS = "微信朋友圈,1";
	/**
	 * 分享-取消
	 */
	public static final String CLICK_SHARE_CANCEL = "取消,1";

	public static final String CLICK_ALLHOUSE = "所有房间,1";
	public static final String CLICK_DATEMANAGE = "排期管理,1";
	public static final String CLICK_ORDERMANAGE = "订单管理,1";
	public static final String CLICK_LOGIN_OR_REGISTER = "登录或注册,1";
	public static final String CLICK_LOGIN = "登录,1";
	public static final String CLICK_REGISTER = "注册,1";
	public static final String CLICK_MOBILE_REGISTER = "手机注册,1";
	public static final String CLICK_EMAIL_REGISTER = "邮箱注册,1";
	/**
	 * Shares its text with CLICK_ASSESS_SUBMIT but differs in the trailing number, so the two
	 * remain distinct strings.
	 */
	public static final String CLICK_SUBMIT = "提交,90";
	public static final String CLICK_CONSUME_DETAILS = "明细列表，1";
	public static final String CLICK_CHECK_TICKET = "代金券-选择,1";
	public static final String ASSET_ACCOUNT = "游天下-1.4.0-资金账户";
	public static final String ASSET_ACCOUNT_HELP = "游天下-1.4.0-资金账户帮助";
	public static final String YTX_MONEY = "游天下-1.4.0-游天下币";
	public static final String YTX_MONEY_INTRODUCTION = "游天下-1.4.0-游天下币说明";
	public static final String INCOME_EXPENSE_DETAILS = "游天下-1.4.0-收支明细";
	public static final String RECHARGE_RECORDS = "游天下-1.4.0-充值记录";
	public static final String WIN_LOTTERY_RECORDS = "游天下-1.4.0-中奖记录";
	public static final String DAI_JIN_QUAN = "游天下-1.4.0-代金券";
	public static final String CHECK_DAIJINQUAN = "游天下-1.4.0-查看代金券";
	public static final String USE_RULES = "游天下-1.4.0-使用规则";
	public static final String CONSUME_DETAILS = "游天下-1.4.0-消费明细";
	public static final String LANDLORD_1_3_1 = "游天下-1.4.0-我是房东页";
	public static final String LOGIN_1_3_1 = "游天下-1.4.0-登录页";
	public static final String REGISTER_1_3_1 = "游天下-1.4.0-注册页";

	public static final String NOT_LOGIN_1_3_1 = "游天下-1.4.0-账户未登录首页";
	public static final String REGISTER_PAGE = "游天下-1.4.0-注册";
	
	public static final String RED_PACKAGE = "游天下-2.5.3-红包";
	public static final String CHECK_REDPACKAGE = "游天下-2.5.3-我的红包";
	public static final String ASSET_REDPACKAGE_HELP = "游天下-2.5.3-红包帮助";
	/**-----------------------支付------------------------------**/
	/**支付宝普通支付**/
	public static final String CLICK_ALI_PAY_ORDINARY = "支付宝普通支付,70";
	/**支付宝快捷支付**/
	public static final String CLICK_ALI_PAY_QUICK = "支付宝快捷支付,70";
	/**支付宝极简支付**/
	public static final String CLICK_ALI_PAY_SECURE = "支付宝极简支付,70";
	/**财付通普通支付**/
	public static final String CLICK_TEN_PAY_ORDINARY = "财付通普通支付,70";
	/**财付通安全支付**/
	public static final String CLICK_TEN_PAY_SECURE = "财付通安全支付,70";
	/**微信支付**/
	public static final String CLICK_WX_PAY = "微信支付,0";
	/**连连支付**/
	public static final String CLICK_LIANLIAN_PAY = "连连支付,0";
	/**立即支付**/
	public static final String CLICK_PAY = "立即支付,90";
	
	public static final String CLICK_ZIJIN = "使用资金账户,1";
	public static final String CLICK_DRAWBACK = "退款规则,1";
	public static final String CLICK_CANCEL_ORDER = "取消订单,70";
	/**
	 * Unlike the other hard-coded page names, this one has the segment -i- where PAGE_PREFIX names
	 * have -a-.
	 */
	public static final String HOUSE_LOCATION = "游天下-2.3.0-i-房源位置页";
	/**-----------------------支付------------------------------**/
	//立即预订下一步按钮
	public static final String CLICK_SCHEDULE = "立即预订,1";
	//选择代金券
	public static final String CHOOSE_DAIJINQUAN = "游天下-1.4.0-选择代金券";
	//点击立即预订中的确定
	public static final String CLICK_CHOOSE_DAIJINQUAN = "确定，1";
	//点击立即预订中的取消
	public static final String CLICK_CANCEL_CHECK = "代金券-取消选择,1";
	
	public static final String CHOOSE_DRAWBACK = "游天下-1.4.0-退款";
	
	public static final String HOUSEDETAIL = "详细信息，1";
	public static final String STORE = "我的收藏";
	//点击导航
	public static final String CLICK_MAP_DAOHANG = "导航,1";
	//点击我的位置
	public static final String CLICK_MY_LOCATION = "我的位置,1";
	/**
	 * Same text as CLICK_SUBMIT with a different trailing number; only the full string, not the
	 * text part alone, distinguishes the two.
	 */
	public static final String CLICK_ASSESS_SUBMIT = "提交,1";
	public static final String CLICK_CONFRIM = "确认,90";
	public static final String CLICK_TO_PAY = "去付款,90";//点击去付款
	/**
	 * Same text as CLICK_SHARE_CANCEL, differing only in the trailing number.
	 */
	public static final String CLICK_CANCEL = "取消,70";//点击取消
	
	public static final String CLICK_REFUSE_ORDER = "拒绝订单,70";//拒绝订单
	public static final String CLICK_ACCEPT_ORDER = "接受订单,90";//接受订单
	public static final String CLICK_ACCEPT = "接受,80";
	
	/**----周边----**/
	//点击更多精彩（更多热门景点）
	public static final String CLICK_NEARBY_SIGHT = "热门景点，1";
	//点击紧急入住（查看全部）
	public static final String CLICK_NEARBY_CHECKIN = "紧急入住，1";
	//点击附近房源
	public static final String CLICK_NEARBY_HOUSELIST = "附近房源，1";
	/**-----锚点-----**/
	//免费注册锚点点击
	public static final String CLICK_REGISTER_PHONE = "手机免费注册，1";
	//免费注册锚点点击
	public static final String CLICK_REGISTER_MESSAGE = "短信注册，1";
	//免费注册锚点点击
	public static final String CLICK_REGISTER_EMAIL = "邮箱注册，1";
	/**------统计返回---------**/
	//账户余额界面
	public static final String CLICK_RETURN_ACCOUNT = "退还资金账户,1";
	//支付界面
	public static final String CLICK_RETURN_PAY = "退还支付账户,1";
	
	/**
	 * These two login labels use an ASCII comma, unlike the full-width comma in the registration
	 * anchor labels above, so code handling both groups has to accept either separator.
	 */
	public static final String CLICK_LOGIN_SINA = "新浪微博登录,1";
	public static final String CLICK_LOGIN_QQ = "QQ登录,1";

}
