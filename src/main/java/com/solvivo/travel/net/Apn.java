/*
 * Detects the active network type, collects device details such as IMEI, model, MAC, phone number,
 * app version and channel, and keeps them in public static fields that the header builders read.
 * init queries the connectivity and telephony services, classifies the lowercased APN extra info
 * into a TYPE_ constant, decides whether to route through the system proxy, and stores the
 * result's display name in conn_mode. getHeads and getHeadsNoZip lazily fill any empty fields
 * through getDeviceInfo, getWirelessCheckCode and getImeiAndVersion before putting them into a
 * header map. IMEI, model and check code persist in the "device_information" preferences, so later
 * runs reuse the stored values. Until init runs, M_APN_TYPE stays TYPE_WIFI and conn_mode stays
 * empty.
 */
package com.solvivo.travel.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.DES;
import com.solvivo.travel.util.ShareUtils;
import com.solvivo.travel.util.StringUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络类型
 */
public class Apn {
	
	/**
	 * Proxy host that init compares against to choose PROXY_TYPE_CT; any other non-empty proxy
	 * host gives PROXY_TYPE_CM.
	 */
	private static final String PROXY_CTWAP = "10.0.0.200";

	/**
	 * These codes are what init stores in M_APN_TYPE; getApnName turns each into an APN_ display
	 * string, e.g. TYPE_3G_WAP (3) becomes "3GWap".
	 */
	public static final int TYPE_UNKNOWN = 0;//网络未识别
	public static final int TYPE_NET     = 1;//net
	public static final int TYPE_3G_NET  = 2;//3g/4g net
	public static final int TYPE_3G_WAP  = 3;//3g/4g wap
	public static final int TYPE_WAP     = 4;//wap
	public static final int TYPE_WIFI    = 5;//wifi
	
	public static int M_APN_TYPE  = TYPE_WIFI;//当前网络类型
	public static final byte PROXY_TYPE_CM  = 0x0;//cmwap
	public static final byte PROXY_TYPE_CT  = 0x1;//ctwap
	
	/**
	 * Proxy host and port change only when init takes its proxy branch; otherwise the previous
	 * values remain.
	 */
	public static String M_APN_PROXY = null;//代理ip
	public static int M_APN_PORT = 80;//代理端口
	public static byte M_PROXY_TYPE = PROXY_TYPE_CM;//代理网络类型, 默认:移动
	/**
	 * Becomes true only when init sees a wap or unrecognised APN and the system reports a
	 * non-empty proxy host.
	 */
	public static boolean M_USE_PROXY = false;//使用代理

	public static final String APN_WIFI  = "Wifi";
	public static final String APN_NET   = "Net";
	public static final String APN_WAP   = "Wap";
	public static final String APN_3G_NET  = "3GNet";
	public static final String APN_3G_WAP  = "3GWap";
	public static final String APN_UNKNOWN  = "N/A";
	

	/**
	 * 网络类型
	 */
	public static String APN_CMWAP = "cmwap";
	/**
	 * Substrings matched with contains() against the lowercased extra info in init, in this order:
	 * the wap names, then 3gwap, then the net names, then 3gnet.
	 */
	public static String APN_CMNET = "cmnet";
	public static String APN_3GWAP = "3gwap";
	public static String APN_3GNET = "3gnet";
	public static String APN_UNIWAP = "uniwap";
	public static String APN_UNINET = "uninet";
	public static String APN_CTWAP = "ctwap";
	public static String APN_CTNET = "ctnet";
	
	
	/**
	 * Set from the active network in init; stays false when there is no active network.
	 */
	public static boolean is3gOrWifiNetTyp=false;
	
	/**
	 * MAC from getMac with colons replaced by dashes; sent as the "imei" header when the IMEI is
	 * empty.
	 */
	public static String macAddress="";
	/**
	 * 获取头部
	 * 
	 * @return
	 */
	public static Map<String, String> getHeads() {
		// Unlike getHeadsNoZip, this map advertises gzip through Accept-Encoding and carries
		// neither os_company nor wlan_mac.
		Map<String, String> map = new HashMap<String, String>();
		if (Common.isNullOrEmpty(model)) {
			model = getDeviceInfo(DEVICE_MODEL);
		}
		// The check code is put only when non-empty; getWirelessCheckCode yields "" when it cannot
		// get both IMEI and model.
		if (Common.isNullOrEmpty(wirelessCheckCode)) {
			wirelessCheckCode = getWirelessCheckCode();
		}
		if (!Common.isNullOrEmpty(wirelessCheckCode)) {
			map.put("wirelessCheckCode", wirelessCheckCode);
		}
		map.put("Accept-Encoding", HTTP_PRESSED_TYPE);
		// HashMap keys are case-sensitive, so both spellings end up as separate entries, each
		// reading "android_youtx~" + model + "~" + osVersion.
		map.put("User-Agent", "android_youtx~" + model + "~" + osVersion);
		map.put("user-agent", "android_youtx~" + model + "~" + osVersion);
		map.put("connmode", conn_mode);
		// If either value is empty, getImeiAndVersion refreshes IMEI, MAC and version together.
		if (Common.isNullOrEmpty(imei) || Common.isNullOrEmpty(version)) {
			getImeiAndVersion();
		}
		if (!Common.isNullOrEmpty(imei)) {
			map.put("imei", imei);
		} else if (!Common.isNullOrEmpty(macAddress)) {
			map.put("imei", macAddress);
		}
		map.put("version", version);
		map.put("app-name", "android_youtx");
		map.put("model", model);
		map.put("osVersion", osVersion);
		map.put("phoneNumber", phoneNumber);
		map.put("posmode", "gps,wifi");
		// ispos is an int, so it goes out as its decimal string, e.g. "0".
		map.put("ispos", ispos + "");
		map.put("iscard", iscard);
		map.put("company", APP_COMPANY);
		map.put("city", UtilsVar.CITY);
		map.put("X1", UtilsVar.LOCATION_X);
		map.put("Y1", UtilsVar.LOCATION_Y);
		return map;
	}

	/**
	 * 获取头部
	 * 
	 * @return
	 */
	public static Map<String, String> getHeadsNoZip() {
		Map<String, String> map = new HashMap<String, String>();
		if (Common.isNullOrEmpty(model)) {
			model = getDeviceInfo(DEVICE_MODEL);
		}
		map.put("User-Agent", "android_youtx~" + model + "~" + osVersion);
		map.put("user-agent", "android_youtx~" + model + "~" + osVersion);
		// Device manufacturer straight from Build, with no caching.
		map.put("os_company", Build.MANUFACTURER);
		map.put("connmode", conn_mode);

		if (Common.isNullOrEmpty(wirelessCheckCode)) {
			wirelessCheckCode = getWirelessCheckCode();
		}
		if (!Common.isNullOrEmpty(wirelessCheckCode)) {
			map.put("wirelessCheckCode", wirelessCheckCode);
		}
		
		if (Common.isNullOrEmpty(imei) || Common.isNullOrEmpty(version)) {
			getImeiAndVersion();
		}
		if (!Common.isNullOrEmpty(imei)) {
			map.put("imei", imei);
		} else if (!Common.isNullOrEmpty(macAddress)) {
			map.put("imei", macAddress);
		}
		// Put even when getMac failed, in which case the value is null.
		map.put("wlan_mac", macAddress);
		map.put("version", version);
		map.put("app-name", "android_youtx");
		map.put("model", model);
		map.put("osVersion", osVersion);
		map.put("phoneNumber", phoneNumber);
		map.put("posmode", "gps,wifi");
		map.put("ispos", ispos + "");
		map.put("iscard", iscard);
		map.put("company", APP_COMPANY);
		map.put("city", UtilsVar.CITY);
		map.put("X1", UtilsVar.LOCATION_X);
		map.put("Y1", UtilsVar.LOCATION_Y);
		return map;
	}
	
	public static final String HTTP_PRESSED_TYPE = "gzip";
	public static String APP_COMPANY="";  // 公司渠道号
	public static String imei="";// 手机imei
	public static String phoneNumber="";// 手机号码
	public static String version="";// 版本号
	public static final String osVersion = android.os.Build.VERSION.RELEASE;
	public static String model = android.os.Build.MODEL;// 手机型号
	/**
	 * Selectors for getDeviceInfo; any other value makes it return null.
	 */
	public static final int DEVICE_IMEI=0;
	public static final int DEVICE_MODEL=1;
	/**
	 * Written last in init's try block, so it stays "" if an exception is thrown before that
	 * point.
	 */
	public static String conn_mode = "";
	public static String iscard = "";// 是否插卡
	public static int ispos=0;// 是否使用定位
	public static String isfirstpublish = "";// 是否第一次使用
	public static String wirelessCheckCode = "";// Android手机唯一检验码

	/**
	 * 初始化,静态方法.如果不初始化,默认是wifi网络
	 */
	public static void init() {
		Context context=TravelApplication.getSelf();
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active; NetTyp then stays -1 and netType null, which ends as
		// TYPE_UNKNOWN or, through the proxy branch, TYPE_NET or TYPE_WAP.
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		
		TelephonyManager telMgr=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// An exception here skips the rest of this block, but the channel lookup after the catch
		// still runs.
		try {
			//判断是否插sim卡
			int simState = telMgr.getSimState();
			// Only SIM_STATE_READY counts as a card; absent, locked or unknown SIM states give
			// "0".
			if (simState == TelephonyManager.SIM_STATE_READY) {
				iscard = "1";
			} else {
				iscard = "0";
			}
			imei = getDeviceInfo(DEVICE_IMEI);
			model = getDeviceInfo(DEVICE_MODEL);
			// Returns the cached or stored code if present, so repeated init calls do not
			// re-encode.
			wirelessCheckCode = getWirelessCheckCode();
			//生成基于MAC地址的ID，需替换IMEI 
			macAddress = getMac();
			phoneNumber = telMgr.getLine1Number();// 获取本机电话号码
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName;// 获取版本号
			
			// 获取是否第一次使用
			isfirstpublish = new ShareUtils(context).getStringForShare(
					"isfirstpublish", "isfirstpublish");
			
			// -1 matches no ConnectivityManager type, so without an active network the wifi branch
			// is never taken.
			int NetTyp=-1;
			M_APN_TYPE = TYPE_UNKNOWN;
			String netType = null;
			if (activeInfo != null) {
				is3gOrWifiNetTyp = isConnectionFast(activeInfo.getType(), activeInfo
						.getSubtype());
				NetTyp = activeInfo.getType();
				netType = activeInfo.getExtraInfo();
				if (netType == null) {
					M_APN_TYPE = TYPE_UNKNOWN;
				} else {
					// Lowercasing lets the contains checks below match regardless of case, e.g.
					// "CMWAP" becomes "cmwap".
					netType = netType.trim().toLowerCase();
				}
			}

			// A wifi connection wins regardless of its extra info and never uses a proxy.
			if (NetTyp == ConnectivityManager.TYPE_WIFI) {
				M_APN_TYPE = TYPE_WIFI;
				M_USE_PROXY = false;
			} else {
				if (netType == null) {
					M_APN_TYPE = TYPE_UNKNOWN;
				} else if (netType.contains(APN_CMWAP) || netType.contains(APN_UNIWAP) || netType.contains(APN_CTWAP)) {
					M_APN_TYPE = TYPE_WAP;
				} else if (netType.contains(APN_3GWAP)) {
					M_APN_TYPE = TYPE_3G_WAP;
				} else if (netType.contains(APN_CMNET) || netType.contains(APN_UNINET) || netType.contains(APN_CTNET)) {
					M_APN_TYPE = TYPE_NET;
				} else if (netType.contains(APN_3GNET)) {
					M_APN_TYPE = TYPE_3G_NET;
				} else {
					M_APN_TYPE = TYPE_UNKNOWN;
				}

				// Reset on every classification so a stale true from an earlier init cannot
				// survive.
				M_USE_PROXY = false;
				
				// The port is taken from Proxy.getDefaultPort even when the host turns out empty.
				if (isProxyMode(M_APN_TYPE)) {
					M_APN_PROXY = Proxy.getDefaultHost();
					M_APN_PORT = Proxy.getDefaultPort();		
					if (M_APN_PROXY != null) {
						M_APN_PROXY = M_APN_PROXY.trim();
					}					
					// With no proxy host, both wap and unrecognised APNs are treated as direct
					// net, so conn_mode becomes "Net".
					if (M_APN_PROXY == null || "".equals(M_APN_PROXY)) {
						// 无代理ip时按net处理
						M_USE_PROXY = false;
						M_APN_TYPE = TYPE_NET;
					} else {
						// With a proxy host, an unrecognised APN is promoted to TYPE_WAP as well.
						M_USE_PROXY = true;
						M_APN_TYPE = TYPE_WAP;
						if (PROXY_CTWAP.equals(M_APN_PROXY)) {
							M_PROXY_TYPE = PROXY_TYPE_CT;
						} else {
							M_PROXY_TYPE = PROXY_TYPE_CM;
						}		
					}		
				}
			}
			// 网络类型
			conn_mode = getApnName(M_APN_TYPE);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs once per process while APP_COMPANY is empty: preferences first, else the trimmed
		// asset company.txt, else "". clear() wipes the "company" preferences file before the
		// value is stored, and a stored "" makes the next run read the asset again.
		if (Common.isNullOrEmpty(APP_COMPANY)) {
			String keyCompany="company";
			SharedPreferences sp=TravelApplication.getSelf().getSharedPreferences(keyCompany, Context.MODE_PRIVATE);
			String mCompany=sp.getString(keyCompany, "");
			if (Common.isNullOrEmpty(mCompany)) {
				try {
					mCompany=StringUtils.getStringByStream(TravelApplication.getSelf().getAssets().open(keyCompany+".txt")).trim();
				}catch (Exception e) {
				}
				sp.edit().clear().putString(keyCompany, mCompany).commit();
			}
			APP_COMPANY = mCompany;
		}
	}
	
	
	/**
	 * 根据当前网络类型,来判断是否使用代理模式
	 * 
	 * @param type 网络类型
	 * @return
	 */
	private static boolean isProxyMode(int type) {
		// TYPE_UNKNOWN is included so that an unrecognised APN still gets a proxy check in init.
		return (type == TYPE_WAP || type==TYPE_UNKNOWN);
	}

	/**
	 * 获取当前网络名称
	 * 
	 * @param type 网络类型
	 * @return
	 */
	public static String getApnName(int type) {
		// Values outside the six TYPE_ codes fall to the default and map to "N/A".
		String name;
		switch (type) {
		case TYPE_UNKNOWN:
			name = APN_UNKNOWN;
			break;
		case TYPE_WAP:
			name = APN_WAP;
			break;
		case TYPE_NET:
			name = APN_NET;
			break;
		case TYPE_3G_WAP:
			name = APN_3G_WAP;
			break;
		case TYPE_3G_NET:
			name = APN_3G_NET;
			break;
		case TYPE_WIFI:
			name = APN_WIFI;
			break;
		default:
			name = APN_UNKNOWN;
			break;
		}
		return name;
	}
	
	/**
	 * 网络连接是否快
	 * @param type 网络连接类型
	 * @param subType  网络连接子类型
	 * @return
	 */
    public static boolean isConnectionFast(int type, int subType){
        // Wifi is always fast; for mobile, only the subtypes listed as true count (e.g. HSDPA
        // true, EDGE false); any other connection type is false.
        if(type==ConnectivityManager.TYPE_WIFI){
            System.out.println("CONNECTED VIA WIFI");
            return true;
        }else if(type==ConnectivityManager.TYPE_MOBILE){
            switch(subType){
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return false; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_CDMA:
                        return false; // ~ 14-64 kbps
                case TelephonyManager.NETWORK_TYPE_EDGE:
                        return false; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return true; // ~ 400-1000 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return true; // ~ 600-1400 kbps
                case TelephonyManager.NETWORK_TYPE_GPRS:
                        return false; // ~ 100 kbps
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return true; // ~ 2-14 Mbps
                case TelephonyManager.NETWORK_TYPE_HSPA:
                        return true; // ~ 700-1700 kbps
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return true; // ~ 1-23 Mbps
                case TelephonyManager.NETWORK_TYPE_UMTS:
                        return true; // ~ 400-7000 kbps
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return true; // ~ 10-20 Mbps
                case TelephonyManager.NETWORK_TYPE_LTE:
                        return true; // ~ 10+ Mbps
                // Unknown
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                        return false;
            }
        }else{
            return false;
        }
    }
    /**
	 * 功 能：获取WiFi连接时的MAC地址
	 * @return 成功时返回String类型的MAC地址，失败时返回null
	 */
    public static String getMac() {
	  // Reads the wlan0 address through a shell cat and keeps only its first line; returns null if
	  // nothing could be read.
	  String macSerial = null;
	  String str = "";
	  Process pp = null;
	  try {
		pp = Runtime.getRuntime().exec(
		"cat /sys/class/net/wlan0/address ");
		InputStreamReader ir = new InputStreamReader(pp.getInputStream());
		LineNumberReader input = new LineNumberReader(ir);
		 // str starts as "", so the first pass reads a line; a null line loops once more and then
		 // breaks, and a non-null line is kept and ends the loop.
		 while (true) {
		  if (null == str){
		   break;
		  }
		  str = input.readLine();
		   if (str != null) {
			macSerial = str.trim();// 去空格
			break;
		   }
		  }
		 // Closed only on the success path; the finally block always destroys the process.
		 input.close();
		} catch (IOException ex) {
	 ex.printStackTrace();
	} finally {
		if (pp != null) {
			pp.destroy();
		}
	}
		if (!Common.isNullOrEmpty(macSerial)) {
			// Colons become dashes, e.g. "x:y:z" becomes "x-y-z".
			macSerial = macSerial.replace(":", "-");
		}
	return macSerial;
	}
    
	/**
	 * 获取手机imei,model
	 * 
	 * @param type
	 * @return
	 */
	public static String getDeviceInfo(int type) {
		Context context = TravelApplication.getSelf();
		SharedPreferences sharedPreference = context.getSharedPreferences("device_information", Context.MODE_PRIVATE);
		String device = null;
		switch (type) {
		case DEVICE_IMEI:
			// Lookup order is the in-memory field, then preferences, then
			// TelephonyManager.getDeviceId; the value found is written back to both the field and
			// preferences.
			if (!Common.isNullOrEmpty(imei)) {
				device = imei;
				break;
			}
			device = sharedPreference.getString("imei", "");
			if (Common.isNullOrEmpty(device)) {
				TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				device = telMgr.getDeviceId();// 获取手机id
				Editor editor = sharedPreference.edit();
				editor.putString("imei", device);
				editor.commit();
			}
			imei = device;
			break;
		case DEVICE_MODEL:
			// A model stored in preferences wins over Build.MODEL, so the first value recorded
			// keeps being returned.
			device = sharedPreference.getString("model", "");
			if (Common.isNullOrEmpty(device)) {
				device = android.os.Build.MODEL;// 获取手机型号
				Editor editor = sharedPreference.edit();
				editor.putString("model", device);
				editor.commit();
			}
			model = device;
			break;
		}
		return device;
	}
	
	/**
	 * A NameNotFoundException leaves version unchanged; IMEI and MAC are still refreshed.
	 */
	public static void getImeiAndVersion() {
			Context context = TravelApplication.getSelf();
			
			imei = getDeviceInfo(DEVICE_IMEI);
			
			//生成基于MAC地址的ID，需替换IMEI 
			macAddress = getMac();
			
			PackageManager manager;
			try {
				manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				version = info.versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	
	public static String getWirelessCheckCode() {
		// Resolution order is memory, then preferences, then DES over "imei;model" (e.g. IMEI
		// "123" with model "X" gives the input "123;X"); the encoded value is saved only when both
		// parts are non-empty.
		if (!Common.isNullOrEmpty(wirelessCheckCode)) {
			return wirelessCheckCode;
		}
		SharedPreferences sharedPreference = TravelApplication.getSelf()
				.getSharedPreferences("device_information", Context.MODE_PRIVATE);
		wirelessCheckCode = sharedPreference.getString("wirelessCheckCode", "");
		if (Common.isNullOrEmpty(wirelessCheckCode)) {
			// These locals shadow the static fields, but getDeviceInfo updates the static imei and
			// model as a side effect.
			String imei = getDeviceInfo(DEVICE_IMEI);
			String model = getDeviceInfo(DEVICE_MODEL);
			try {
				if (!Common.isNullOrEmpty(imei)
						&& !Common.isNullOrEmpty(model)) {
					String input = imei + ";" + model;
					wirelessCheckCode = DES.encodeDES(input);
					Editor editor = sharedPreference.edit();
					editor.putString("wirelessCheckCode", wirelessCheckCode);
					editor.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return wirelessCheckCode;
	}
}
