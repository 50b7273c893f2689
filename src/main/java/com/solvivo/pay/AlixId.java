/*
 * Integer codes that tag payment messages; the values must stay distinct.
 */
package com.solvivo.pay;

/**
 * 支付宝id配置，id不能冲突。
 * 
 */
public final class AlixId {
	public final static int BASE_ID = 0;

	/**
	 * 请求报文发起支付
	 */
	public final static int RQF_PAY = BASE_ID + 1;
	
	public final static int RQF_INSTALL_CHECK = BASE_ID + 2;
}
