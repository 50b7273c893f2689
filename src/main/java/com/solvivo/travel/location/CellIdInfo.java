package com.solvivo.travel.location;

/**
 * 存储获取到的CellId信息
 */
public class CellIdInfo {
	/**
	 * For CDMA cells, cid holds the base station id, lac the network id and mnc the system id.
	 */
	public int cid;   //存储cId 
	public int lac;	  //存储locCode
	public String mnc;   //存储手机网号
	public String mcc;   //存储手机国别，电信服务提供商
	public String radioType;  //存储设备的Gsm cdma 类型
}
